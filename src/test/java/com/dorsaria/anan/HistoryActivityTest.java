/*
 * Stores three transactions for the signed-in user, opens the history list, and checks that
 * tapping a row starts the receipt screen that matches its type, transfer or bill. The bill
 * receipt's re-query menu item is driven three ways: a pending reference that comes back approved,
 * a reference answered with a refusal text, and a re-query after StubServer.stop() that ends in a
 * toast. Both tests rely on store() having run, since open() clicks rows of the list it built.
 */
package com.dorsaria.anan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alterel.widerpay.utils.TransactionResponse;
import com.dorsaria.anan.model.TransactionEntity;
import com.dorsaria.anan.modules.BillerTransRespActivity;
import com.dorsaria.anan.modules.transfer.TransferResponseActivity;
import com.dorsaria.anan.stub.StubServer;
import com.dorsaria.anan.utils.PaymentMethod;
import com.dorsaria.anan.utils.Repository;
import com.dorsaria.anan.utils.TransactionType;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The signed-in user's stored transactions, opened from HistoryActivity and re-queried. */
public class HistoryActivityTest extends TestBase {
    private HistoryActivity history;

    /**
     * signIn runs first because save reads App.userEntity.cus_ID as each row's owner; the activity
     * is built only after all three inserts so its list can show them.
     */
    @Before
    public void store() throws InterruptedException {
        signIn();
        save("STB2024011500002", TransactionType.Transfer, "5000", "00", "Approved");
        save("STB2024011500001", TransactionType.PayBill, "10500", "09", "Pending");
        save("STB2099010100001", TransactionType.PayBill, "4850", "09", "Pending");
        history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.recyclerView);
        // Rows may not be laid out yet when setup() returns, so the test waits for three children;
        // the assertion after it fails the setup if the wait ended without them.
        idleUntil(() -> list.getChildCount() == 3);
        assertEquals(3, list.getChildCount());
    }

    @Test
    public void historyOpensTheTransferAndTheBillWhichIsReQueried() throws Exception {
        Intent transfer = open("STB2024011500002");
        assertEquals(TransferResponseActivity.class.getName(), transfer.getComponent().getClassName());
        Activity receipt = Robolectric.buildActivity(TransferResponseActivity.class, transfer).setup().get();
        assertEquals("STB2024011500002", text(receipt, R.id.txtTransRef));
        // The stored amount string appears unchanged after a currency sign.
        assertEquals("\u20a65000", text(receipt, R.id.txtAmount));

        Intent bill = open("STB2024011500001");
        assertEquals(BillerTransRespActivity.class.getName(), bill.getComponent().getClassName());
        Activity billReceipt = Robolectric.buildActivity(BillerTransRespActivity.class, bill).setup().get();
        assertEquals("Pending", text(billReceipt, R.id.txtTransResponse));
        // Re-querying the pending bill must turn its response text from "Pending" into "Approved"
        // and its result label into the success string.
        shadowOf(billReceipt).clickMenuItem(R.id.re_query);
        idleUntil(() -> "Approved".equals(text(billReceipt, R.id.txtTransResponse)));
        assertEquals("Approved", text(billReceipt, R.id.txtTransResponse));
        assertEquals(billReceipt.getString(R.string.success), text(billReceipt, R.id.responsetext));
    }

    @Test
    public void reQueryOfAnUnknownRefShowsTheRefusalAndAnUnreachableServerAToast() throws Exception {
        Activity receipt = Robolectric.buildActivity(BillerTransRespActivity.class, open("STB2099010100001")).setup().get();
        shadowOf(receipt).clickMenuItem(R.id.re_query);
        // The wait ends on any change away from "Pending", so the refusal text and the fail label
        // are checked afterwards.
        idleUntil(() -> !"Pending".equals(text(receipt, R.id.txtTransResponse)));
        assertEquals("No transaction with reference STB2099010100001", text(receipt, R.id.txtTransResponse));
        assertEquals(receipt.getString(R.string.fail), text(receipt, R.id.responsetext));

        // With the server stopped, the second re-query gives no new response text; a toast
        // starting with "Could not connect" is expected instead.
        StubServer.stop();
        shadowOf(receipt).clickMenuItem(R.id.re_query);
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not connect"));
    }

    /**
     * Builds a response with a fixed date and stores it as an mWallet transaction for the
     * signed-in customer; store() pairs code "00" with "Approved" and "09" with "Pending".
     */
    private static void save(String ref, TransactionType type, String amount, String code, String description) {
        TransactionResponse r = new TransactionResponse();
        r.transRef = ref;
        r.amount = amount;
        r.responseCode = code;
        r.responseDescription = description;
        r.transDate = "2024-01-15";
        Repository.insertTrans(App.db, new TransactionEntity(ref, r, type, PaymentMethod.mWallet, App.userEntity.cus_ID));
    }

    /**
     * Clicks each laid-out row holding a view whose text matches ref, then takes the next intent
     * the history screen started, or null if no row matched; rows that are not children yet cannot
     * be found.
     */
    private Intent open(String ref) {
        RecyclerView list = history.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, ref, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) list.getChildAt(i).performClick();
        }
        return shadowOf(history).getNextStartedActivity();
    }

}
