/*
 * Drives TransferMainActivity through its fragments the way a user would: adding and deleting
 * beneficiaries, transfers to one bank account, to several, and to a wallet by phone number.
 * Room's disk work is routed to counted background threads, so shown() can wait until that work
 * and the main looper are both quiet before any view is read. Every view lookup goes through
 * shown(), which makes each tap and read wait for the screen to settle. State is checked on
 * screen, in toasts and dialogs, and directly in the app's database through one().
 */
package com.dorsaria.anan.modules.transfer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.arch.core.executor.ArchTaskExecutor;
import android.arch.core.executor.TaskExecutor;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorsaria.anan.R;
import com.dorsaria.anan.TestBase;
import com.dorsaria.anan.data.AppDatabase;
import com.dorsaria.anan.data.MySharedPreference;
import com.dorsaria.anan.model.UserEntity;
import com.dorsaria.anan.modules.transfer.fragments.*;
import com.dorsaria.anan.utils.MyIntentService;
import com.dorsaria.anan.utils.Repository;
import com.dorsaria.anan.stub.StubServer;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

/** Beneficiaries, bank transfers and wallet transfers from TransferMainActivity. */
public class TransferMainActivityTest extends TestBase {
    /**
     * Number of disk-IO tasks started but not yet finished; shown() waits for it to reach zero.
     */
    private final AtomicInteger io = new AtomicInteger();
    private TransferMainActivity a;

    @Before
    public void open() {
        // Each disk task runs on its own thread with the counter raised first, so no window exists
        // in which work is pending but uncounted.
        ArchTaskExecutor.getInstance().setDelegate(new TaskExecutor() {
            @Override
            public void executeOnDiskIO(Runnable r) {
                io.incrementAndGet();
                new Thread(() -> {
                    r.run();
                    io.decrementAndGet();
                }).start();
            }

            @Override
            public void postToMainThread(Runnable r) {
                // Main-thread work is posted to the main looper, where the looper idling done in
                // shown() and assertToast runs it.
                new Handler(Looper.getMainLooper()).post(r);
            }

            @Override
            public boolean isMainThread() {
                return Looper.getMainLooper().isCurrentThread();
            }
        });
        signIn();
        a = Robolectric.buildActivity(TransferMainActivity.class).setup().get();
    }

    @After
    public void close() {
        // Clears the delegate so later tests do not keep these threads and counter.
        ArchTaskExecutor.getInstance().setDelegate(null);
    }

    @Test
    public void beneficiariesAddedVerifiedAndUnverifiedSearchedAndDeleted() throws Exception {
        add("0123456789", "Access Bank");
        // The account number 0123456789 with Access Bank resolves to a name during enquiry, so the
        // row shows that name and hides the unverified mark.
        assertEquals(View.GONE, row("OKAFOR CHINEDU").findViewById(R.id.txtUnverified).getVisibility());

        type(R.id.txtAccountNo, "9999999999");
        tap(R.id.btnContinue);
        row("First Bank").performClick();
        // For this account the enquiry does not give a name; the dialog asks whether to save it
        // anyway, and the positive button saves it unverified.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        button(DialogInterface.BUTTON_POSITIVE);
        View unverified = row("First Bank - 9999999999");
        assertEquals(View.VISIBLE, unverified.findViewById(R.id.txtUnverified).getVisibility());
        // The verified column is read as text, so the unverified beneficiary shows up as "0".
        assertEquals("0", one("select verified from beneficiary_entity where accountId = ?", "9999999999"));

        type(R.id.txtAccountNo, "0123");
        // Typing part of an account number filters the list to matching beneficiaries, leaving
        // only one here.
        assertRows(1);
        type(R.id.txtAccountNo, "");
        row("9999999999").findViewById(R.id.txtDelete).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        // Deletion finishes on a background thread, so the test waits for the row to leave the
        // table before counting rows.
        idleUntil(() -> one("select accountId from beneficiary_entity where accountId = ?", "9999999999") == null);
        assertRows(1);
    }

    @Test
    public void accountNumberMustBeGivenLongEnoughAndNew() throws Exception {
        tap(R.id.btnContinue);
        // An empty account number is refused with required_field, a 5-digit one with Invalid
        // Account Number, and an existing one with Beneficiary already exists.
        assertToast(a.getString(R.string.required_field));
        type(R.id.txtAccountNo, "12345");
        tap(R.id.btnContinue);
        assertToast("Invalid Account Number");
        add("0123456789", "Access Bank");
        type(R.id.txtAccountNo, "0123456789");
        tap(R.id.btnContinue);
        assertToast("Beneficiary already exists");
        // After the duplicate is refused, the screen stays on the beneficiary list.
        assertTrue(shown() instanceof BeneficiaryFragment);
    }

    @Test
    public void declinedUnverifiedAccountOrUnreachableEnquiryAddsNothing() throws Exception {
        type(R.id.txtAccountNo, "9999999999");
        tap(R.id.btnContinue);
        row("First Bank").performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The negative button declines saving the unverified account.
        button(DialogInterface.BUTTON_NEGATIVE);
        // With the server down, the enquiry for a second bank fails with a connection toast and
        // the bank list stays shown.
        StubServer.stop();
        row("Access Bank").performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not connect"));
        assertTrue(shown() instanceof BankListFragment);
        // The table being empty shows that neither the declined nor the failed attempt saved a
        // row.
        assertNull(one("select accountId from beneficiary_entity"));
    }

    @Test
    public void bankTappedThenSearchedKeepsTheTappedBank() throws Exception {
        type(R.id.txtAccountNo, "0123456789");
        tap(R.id.btnContinue);
        row("Access Bank").performClick();
        ((EditText) a.findViewById(R.id.txtBankName)).setText("first");
        idleUntil(() -> one("select bank from beneficiary_entity") != null);
        assertTrue(one("select bank from beneficiary_entity").contains("Access Bank"));
    }

    @Test
    public void transfersWithNoStoredBalanceAreRefused() throws Exception {
        add("0123456789", "Access Bank");
        row("OKAFOR CHINEDU").performClick();
        type(R.id.txtAmount, "1500");
        tap(R.id.btnContinue);
        assertToast(a.getString(R.string.insufficient_fund));
        // Clears the last toast so the next assertToast cannot pass on the earlier one.
        ShadowToast.reset();
        a.findViewById(R.id.multipleBankTransfer).performClick();
        row("OKAFOR").findViewById(R.id.chSelect).performClick();
        tap(R.id.btnContinue);
        amount("OKAFOR", "1000");
        tap(R.id.btnContinue);
        type(R.id.txtPin, "1234");
        tap(R.id.btnContinue);
        assertToast(a.getString(R.string.insufficient_fund));
        ShadowToast.reset();
        a.findViewById(R.id.directTransfer).performClick();
        type(R.id.txtPhoneNumber, "08039876543");
        type(R.id.txtAmount, "500");
        tap(R.id.btnContinue);
        idleUntil(() -> shown() instanceof DirectTransferReviewFragment);
        type(R.id.txtPin, "1234");
        tap(R.id.btnContinue);
        assertToast(a.getString(R.string.insufficient_fund));
    }

    @Test
    public void transferToOneBeneficiary() throws Exception {
        add("0123456789", "Access Bank");
        fetchBalance("50000.00");
        row("OKAFOR CHINEDU").performClick();
        type(R.id.txtAmount, "1500");
        tap(R.id.btnContinue);
        type(R.id.txtPin, "1234");
        tap(R.id.btnContinue);
        idleUntil(() -> shown() instanceof TransferResponseFragment);
        assertEquals("Approved", text(R.id.txtTransResponse));
        assertEquals("OKAFOR CHINEDU", text(R.id.txtFullName));
        assertEquals("0123456789", text(R.id.txtPhoneNumber));
        String stored = "select transRef from transaction_entity where client_id = 'ANAN1001'";
        idleUntil(() -> one(stored) != null);
        // The reference shown on the result screen must match the one stored for the signed-in
        // customer.
        assertEquals(text(R.id.txtTransRef), one(stored));
        runServices();
        // 50000.00 minus 1500 gives 48500.00, stored once runServices has run.
        assertBalance("48500.00");
    }

    @Test
    public void transferToSeveralBeneficiariesWithAmountsPerRecord() throws Exception {
        add("0123456789", "Access Bank");
        add("0234567891", "Guaranty Trust Bank");
        fetchBalance("50000.00");
        a.findViewById(R.id.multipleBankTransfer).performClick();
        row("OKAFOR").findViewById(R.id.chSelect).performClick();
        row("ADEYEMI").findViewById(R.id.chSelect).performClick();
        tap(R.id.btnContinue);
        amount("OKAFOR", "1000");
        amount("ADEYEMI", "2500");
        tap(R.id.btnContinue);
        // 1000 plus 2500 gives the total of 3500.0 on the review screen; the balance check below
        // then expects 50000.00 minus 3500, that is 46500.00.
        assertTrue(shows("Total") && shows("\u20a63500.0"));
        type(R.id.txtPin, "1234");
        tap(R.id.btnContinue);
        idleUntil(() -> shown() instanceof TransferResponseFragment);
        assertEquals("Approved", text(R.id.txtTransResponse));
        // A batch result shows "Multiple Beneficiary" in place of a single name.
        assertEquals("Multiple Beneficiary", text(R.id.txtFullName));
        runServices();
        assertBalance("46500.00");
    }

    @Test
    public void singleTransferRefusesShortBalanceMissingAndWrongPin() throws Exception {
        add("0123456789", "Access Bank");
        fetchBalance("50000.00");
        row("OKAFOR CHINEDU").performClick();
        type(R.id.txtAmount, "60000");
        tap(R.id.btnContinue);
        // 60000 exceeds the 50000.00 balance, so the refusal comes before the review screen.
        assertToast(a.getString(R.string.insufficient_fund));
        type(R.id.txtAmount, "1500");
        tap(R.id.btnContinue);
        // The second tap reaches the PIN check with the PIN left empty, which gives
        // required_field.
        tap(R.id.btnContinue);
        assertToast(a.getString(R.string.required_field));
        // A PIN other than the 1234 that the passing tests use is refused with incorrect_pin, and
        // the review screen stays.
        type(R.id.txtPin, "9999");
        tap(R.id.btnContinue);
        assertToast(a.getString(R.string.incorrect_pin));
        assertTrue(shown() instanceof TransferReviewFragment);
    }

    @Test
    public void batchTransferRefusesUnsetAmountsAndShortBalance() throws Exception {
        add("0123456789", "Access Bank");
        fetchBalance("50000.00");
        a.findViewById(R.id.multipleBankTransfer).performClick();
        tap(R.id.btnContinue);
        // With no beneficiary selected, Continue does not move on to the amounts screen.
        assertFalse(shown() instanceof BatchTransferDetailFragment);
        row("OKAFOR").findViewById(R.id.chSelect).performClick();
        tap(R.id.btnContinue);
        tap(R.id.btnContinue);
        // A selected beneficiary with no amount set is refused with "Check Transaction(s) Amount".
        assertToast("Check Transaction(s) Amount");
        amount("OKAFOR", "60000");
        tap(R.id.btnContinue);
        type(R.id.txtPin, "1234");
        tap(R.id.btnContinue);
        assertToast(a.getString(R.string.insufficient_fund));
        assertTrue(shown() instanceof TransferReviewFragment);
    }

    @Test
    public void walletTransferByPhoneCreditAlertReachesTheBeneficiary() throws Exception {
        fetchBalance("50000.00");
        a.findViewById(R.id.directTransfer).performClick();
        type(R.id.txtPhoneNumber, "08039876543");
        type(R.id.txtAmount, "500");
        tap(R.id.btnContinue);
        idleUntil(() -> shown() instanceof DirectTransferReviewFragment);
        // The phone number resolves to the beneficiary's name on the review screen before the PIN
        // is asked for.
        assertEquals("ADEYEMI FOLAKE", text(R.id.txtFullName));
        type(R.id.txtPin, "1234");
        tap(R.id.btnContinue);
        idleUntil(() -> shown() instanceof TransferResponseFragment);
        assertEquals("Approved", text(R.id.txtTransResponse));
        runServices();
        // 50000.00 minus 500 gives 49500.00.
        assertBalance("49500.00");
        idleUntil(() -> !StubServer.pushes().isEmpty());
        String push = StubServer.pushes().get(0);
        // The stub server records the push it was asked to send; it must be addressed to the
        // recipient's token.
        assertTrue(push, push.contains("\"to\":\"token-ANAN1002\""));
        // The beneficiary's phone (its own user and history): Firebase hands the payload's keys to the service.
        AppDatabase.getInstance(a).getOpenHelper().getWritableDatabase().execSQL("delete from transaction_entity");
        // Clearing the history and signing in as ANAN1002 makes the phone act as the recipient's,
        // so the credit stored below can only come from the push.
        new MySharedPreference(a).setUser(new Gson().fromJson("{\"cus_ID\":\"ANAN1002\"}", UserEntity.class));
        JSONObject n = new JSONObject(push).getJSONObject("notification");
        Bundle b = new Bundle();
        // Each notification field is copied under the gcm.n. prefix next to gcm.n.e, so that the
        // RemoteMessage carries the push's notification part.
        b.putString("gcm.n.e", "1");
        for (Iterator<String> k = n.keys(); k.hasNext(); ) {
            String key = k.next();
            b.putString("gcm.n." + key, n.getString(key));
        }
        deliver(new RemoteMessage(b));
        String credit = "select response from transaction_entity where client_id = ?";
        idleUntil(() -> one(credit, "ANAN1002") != null);
        // The stored credit must name the sender, taken from the push.
        assertTrue(one(credit, "ANAN1002"), one(credit, "ANAN1002").contains("\"CustomerName\":\"OKAFOR CHINEDU\""));
        Notification alert = null;
        // The loop keeps the last notification titled Credit Alert; if none has that title, alert
        // stays null and the final assertion fails.
        for (Notification x : shadowOf(a.getSystemService(NotificationManager.class)).getAllNotifications())
            if ("Credit Alert".equals(shadowOf(x).getContentTitle().toString())) alert = x;
        assertTrue(shadowOf(alert).getContentText().toString().startsWith("Sender: OKAFOR CHINEDU\n Amount: 500"));
    }

    @Test
    public void walletTransferToUnknownPhoneOrUnreachableServerGoesNoFurther() throws Exception {
        fetchBalance("50000.00");
        a.findViewById(R.id.directTransfer).performClick();
        type(R.id.txtPhoneNumber, "08000000000");
        type(R.id.txtAmount, "500");
        tap(R.id.btnContinue);
        // An unknown phone number shows the message view instead of moving to review.
        idleUntil(() -> v(R.id.txtMessage).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, v(R.id.txtMessage).getVisibility());
        type(R.id.txtPhoneNumber, "+2348039876543");
        tap(R.id.btnContinue);
        idleUntil(() -> shown() instanceof DirectTransferReviewFragment);
        // A number given as +234… is shown on review in the local 0… form.
        assertEquals("08039876543", text(R.id.txtPhoneNumber));
        StubServer.stop();
        type(R.id.txtPin, "1234");
        tap(R.id.btnContinue);
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not connect"));
        // With the server stopped, the transfer fails with a connection toast and the review
        // screen stays.
        assertTrue(shown() instanceof DirectTransferReviewFragment);
    }

    /**
     * Enters an account number, picks a bank, and waits until the list is back and holds a row
     * containing that account number; it only suits accounts whose enquiry needs no confirm
     * dialog.
     */
    private void add(String accno, String bank) throws InterruptedException {
        type(R.id.txtAccountNo, accno);
        tap(R.id.btnContinue);
        row(bank).performClick();
        idleUntil(() -> shown() instanceof BeneficiaryFragment && find(list(), accno) != null);
    }

    /**
     * Tapping a selected row opens a dialog; the amount goes in there and is confirmed.
     */
    private void amount(String name, String amount) throws InterruptedException {
        row(name).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.txtAmount)).setText(amount);
        d.findViewById(R.id.btnContinue).performClick();
    }

    /**
     * Fetches the balance through Repository and waits until the expected figure is stored, so
     * later transfer checks start from a known balance.
     */
    private void fetchBalance(String expected) throws InterruptedException {
        Repository.getAccountBalance(a);
        runServices();
        assertBalance(expected);
    }

    private void assertBalance(String expected) throws InterruptedException {
        // The balance is compared as stored text, so formatting matters: "48500.00" does not match
        // "48500.0".
        idleUntil(() -> expected.equals(one("select bal from account_entity")));
        assertEquals(expected, one("select bal from account_entity"));
    }

    private static void assertToast(String text) {
        // Idling the main looper first lets any toast posted by the last tap be shown before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Lets the database work the screen started (Room's LiveData queries) finish, as a person would wait. */
    private Fragment shown() {
        try {
            idleUntil(() -> io.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Looks only inside the fragment currently in the container, so an id resolves against the
     * screen now shown and not a hidden one.
     */
    private <T extends View> T v(int id) {
        return shown().getView().findViewById(id);
    }

    private void type(int id, String s) {
        ((EditText) v(id)).setText(s);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private boolean shows(String text) {
        ArrayList<View> out = new ArrayList<>();
        shown().getView().findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
        return !out.isEmpty();
    }

    private void tap(int id) {
        v(id).performClick();
    }

    private RecyclerView list() {
        return v(R.id.recyclerView);
    }

    private View row(String text) throws InterruptedException {
        // Waits until the fragment has a view and some list row contains the text, since rows load
        // from the database after the screen opens.
        idleUntil(() -> shown().getView() != null && find(list(), text) != null);
        return find(list(), text);
    }

    /**
     * Only the children currently laid out are searched, and findViewsWithText matches any text
     * containing the string, ignoring case, so "OKAFOR" finds "OKAFOR CHINEDU". The first matching
     * child is returned.
     */
    private static View find(RecyclerView rv, String text) {
        ArrayList<View> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            rv.getChildAt(i).findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
            if (!out.isEmpty()) return rv.getChildAt(i);
        }
        return null;
    }

    private void assertRows(int n) throws InterruptedException {
        // Rows change after database work, so the count is waited for before it is asserted.
        idleUntil(() -> list().getChildCount() == n);
        assertEquals(n, list().getChildCount());
    }

    private static void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    }

    /**
     * Returns the first column of the first row as text, or null when the query returns no rows.
     */
    private String one(String sql, Object... args) {
        Cursor c = AppDatabase.getInstance(a).getOpenHelper().getReadableDatabase().query(sql, args);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }
}
