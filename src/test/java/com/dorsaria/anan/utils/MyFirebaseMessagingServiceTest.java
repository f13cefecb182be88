/*
 * Delivers Firebase messages straight to the app's messaging handling through TestBase.deliver and
 * checks two results: the system notification shown and any credit row saved in
 * transaction_entity. A message titled "transfer" carries a TransactionResponse as JSON in its
 * message field and becomes a Credit Alert. It is saved for the signed-in customer only when
 * someone is signed in. Any other title is shown as given.
 */
package com.dorsaria.anan.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.database.Cursor;

import com.alterel.widerpay.utils.TransactionResponse;
import com.dorsaria.anan.TestBase;
import com.dorsaria.anan.data.AppDatabase;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Push alerts as Firebase delivers them: on a background thread of MyFirebaseMessagingService. */
public class MyFirebaseMessagingServiceTest extends TestBase {
    /**
     * JSON of a 500.0 credit from ADEYEMI FOLAKE; its transRef is the key that stored() looks up.
     */
    private static final String CREDIT;

    static {
        TransactionResponse r = new TransactionResponse();
        r.transRef = "STB2024030100007";
        r.amount = "500.0";
        r.CustomerName = "ADEYEMI FOLAKE";
        r.responseCode = "00";
        CREDIT = new Gson().toJson(r);
    }

    @Test
    public void transferAlertSavesTheCreditAndNotifies() throws Exception {
        signIn();
        receive("transfer", CREDIT);
        // Saving happens off the calling thread, so the test waits until the row appears.
        idleUntil(() -> stored() != null);
        assertEquals("500.0", new Gson().fromJson(stored(), TransactionResponse.class).amount);
        // The alert text is built from CustomerName, amount and transRef, with two spaces after
        // "Ref:".
        assertNotified("Credit Alert", "Sender: ADEYEMI FOLAKE\n Amount: 500.0\n Ref:  STB2024030100007");
    }

    @Test
    public void otherAlertShowsItsTitleAndText() throws Exception {
        signIn();
        receive("Payment received", "Your mCash payment of 2000 was received");
        assertNotified("Payment received", "Your mCash payment of 2000 was received");
        // A message with no title is shown too.
        deliver(new RemoteMessage.Builder("anan@fcm.googleapis.com").addData("message", "Paid").build());
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertEquals("Paid", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());
    }

    @Test
    public void transferAlertWithNoSignedInUserIsOnlyNotified() throws Exception {
        receive("transfer", CREDIT);
        assertNotified("Credit Alert", "Sender: ADEYEMI FOLAKE\n Amount: 500.0\n Ref:  STB2024030100007");
        // The absence of a row cannot be waited for, so a fixed pause gives any save time to
        // happen before the check.
        Thread.sleep(300);
        assertNull(stored());
    }

    private static void receive(String title, String message) throws InterruptedException {
        // Both fields travel in the data part of the message, not in a notification part.
        deliver(new RemoteMessage.Builder("anan@fcm.googleapis.com")
                .addData("title", title).addData("message", message).build());
    }

    private static void assertNotified(String title, String text) {
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // Exactly one notification must exist, so the check also fails if the alert was posted
        // twice.
        assertEquals(1, all.size());
        assertEquals(title, shadowOf(all.get(0)).getContentTitle().toString());
        assertEquals(text, shadowOf(all.get(0)).getContentText().toString());
    }

    /**
     * Looks up the credit by its reference and by ANAN1001, the customer these tests sign in as;
     * it returns the stored JSON or null.
     */
    private static String stored() {
        Cursor c = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getOpenHelper().getReadableDatabase()
                .query("select response from transaction_entity where transRef = ? and client_id = ?", new Object[]{"STB2024030100007", "ANAN1001"});
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }
}
