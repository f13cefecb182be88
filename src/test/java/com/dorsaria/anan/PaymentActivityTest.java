/*
 * Drives PaymentActivity end to end against StubServer, starting each test from a signed-in user
 * created by TestBase.signIn. A test opens the bill screen either from a MainActivity tile or
 * directly with a BillerEntity extra, then moves through the product list, BillValidationFragment,
 * BillReviewFragment and BillPayResFragment using the helpers at the bottom. Balances are checked
 * on the dashboard hint and in the Room row. runServices must run before those checks so that
 * MyIntentService work the app started actually executes. Requests and Room queries finish off the
 * main thread, so waits on their results go through idleUntil rather than a single looper idle.
 */
package com.dorsaria.anan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorsaria.anan.data.MySharedPreference;
import com.dorsaria.anan.model.BillerEntity;
import com.dorsaria.anan.model.UserEntity;
import com.dorsaria.anan.modules.paybills.fragments.BillPayResFragment;
import com.dorsaria.anan.modules.paybills.fragments.BillReviewFragment;
import com.dorsaria.anan.modules.paybills.fragments.BillValidationFragment;
import com.dorsaria.anan.modules.paybills.fragments.BillerProductsFragment;
import com.dorsaria.anan.stub.StubServer;
import com.dorsaria.anan.utils.MyIntentService;
import com.dorsaria.anan.utils.Repository;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Bill payment: categories, billers, pay items, validation, review, wallet or mCash, receipt. */
public class PaymentActivityTest extends TestBase {

    /**
     * Wallet path from the dashboard: the bill-payments tile starts PaymentActivity without the
     * data extra, so the user picks a category, then a biller in a dialog, then a product. The
     * last dashboard check expects 39400, which is 10600 below 50000, or 100 beyond the 10500
     * shown on the receipt.
     */
    @Test
    public void payDstvByWallet() throws Exception {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView bal = dashboardBalance(main, "₦50000.0");
        main.findViewById(R.id.bill_payments).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertFalse(next.hasExtra(main.getString(R.string.data)));
        PaymentActivity a = Robolectric.buildActivity(PaymentActivity.class, next).setup().get();
        // The category list lives in the activity window, while the billers appear in a
        // DialogFragment, so the next tap searches the dialog's own decor view.
        tap(a.getWindow().getDecorView(), "Cable TV");
        tap(dialog(a), "DStv");
        tap(a.getWindow().getDecorView(), "DStv Compact");
        validate(a, "7023456789");
        assertEquals("CHUKWU EMEKA", text(a, R.id.txtFullName));
        // 1234 is the cpin in TestBase.USER, the user signIn stored.
        pay(a, "1234");
        assertEquals("Transaction Successful", text(a, R.id.responsetext));
        assertEquals("₦10500.0", text(a, R.id.txtAmount));
        dashboardBalance(main, "₦39400.0");
    }

    /**
     * Both shortcut tiles open a biller dialog on MainActivity itself, and picking an entry starts
     * PaymentActivity directly at BillerProductsFragment. The GOtv leg only checks that its
     * products load and is never paid.
     */
    @Test
    public void rechargeAndCableTvTilesReachTheBillFlow() throws Exception {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        dashboardBalance(main, "₦50000.0");
        main.findViewById(R.id.cableTV).performClick();
        tap(dialog(main), "GOtv");
        PaymentActivity tv = Robolectric.buildActivity(PaymentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(shown(tv) instanceof BillerProductsFragment);
        idleUntil(() -> find(tv.getWindow().getDecorView(), "GOtv Max") != null);

        // Airtime leg: the balance falls by exactly 500, with nothing added on top, unlike the
        // bill payments in the other tests.
        main.findViewById(R.id.mobile_recharge).performClick();
        tap(dialog(main), "MTN");
        PaymentActivity a = Robolectric.buildActivity(PaymentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        tap(a.getWindow().getDecorView(), "MTN Airtime");
        ((EditText) a.findViewById(R.id.txtAmount)).setText("500");
        ((EditText) a.findViewById(R.id.txtId)).setText("0803");
        a.findViewById(R.id.btnContinue).performClick();
        // The toast is asserted without idling, so the short number is refused on the click
        // itself, before any request is made.
        assertEquals(a.getString(R.string.invalid_phone_number), ShadowToast.getTextOfLatestToast());
        validate(a, "08031234567");
        // The local number entered comes back in international form on the review screen: the
        // leading 0 is replaced by +234.
        assertEquals("+2348031234567", text(a, R.id.txtId));
        pay(a, "1234");
        assertEquals("Transaction Successful", text(a, R.id.responsetext));
        dashboardBalance(main, "₦49500.0");
    }

    /**
     * A payment with an edited amount: an empty amount is refused, 5000.5 passes validation, and
     * the review dialog then changes it to 7500. The stored balance ends at 42400.00, which is
     * 50000 - 7500 - 100.
     */
    @Test
    public void changeAmountOnReview() throws Exception {
        signIn();
        PaymentActivity a = billerScreen("101", "Ikeja Electric", "1");
        // fetchBalance stores the balance row that the payment is later checked against, as the
        // insufficient-fund case shows.
        fetchBalance("50000.00");
        tap(a.getWindow().getDecorView(), "Prepaid Meter");
        ((EditText) a.findViewById(R.id.txtAmount)).setText("");
        ((EditText) a.findViewById(R.id.txtId)).setText("45012345678");
        a.findViewById(R.id.btnContinue).performClick();
        assertEquals(a.getString(R.string.required_field), ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.txtAmount)).setText("5000.5");
        validate(a, "45012345678");
        a.findViewById(R.id.txtChangeAmount).performClick();
        // The change-amount dialog is not a fragment, so it is found through ShadowDialog rather
        // than the fragment manager.
        Dialog d = ShadowDialog.getLatestDialog();
        EditText amount = d.findViewById(R.id.txtAmount);
        // The dialog is pre-filled with the amount already entered, kept as typed rather than
        // formatted.
        assertEquals("5000.5", amount.getText().toString());
        amount.setText("");
        d.findViewById(R.id.btnContinueChange).performClick();
        assertEquals(a.getString(R.string.required_field), ShadowToast.getTextOfLatestToast());
        amount.setText("7500");
        d.findViewById(R.id.btnContinueChange).performClick();
        // The dialog closes only once a non-empty amount is accepted, and the review header then
        // shows it formatted with one decimal.
        assertFalse(d.isShowing());
        assertEquals("₦7500.0", text(a, R.id.txtAmount));
        pay(a, "1234");
        assertEquals("Transaction Successful", text(a, R.id.responsetext));
        // The deduction reaches Room through a started service, so runServices must run before the
        // stored balance is read.
        runServices();
        assertEquals("42400.00", storedBalance("42400.00"));
    }

    /**
     * A fixed-price product fills the amount field itself, here 1575.5. The kobo part is kept in
     * the deduction: 50000 - 1575.5 - 100 = 48324.50.
     */
    @Test
    public void fixedFeeWithKoboIsChargedInFull() throws Exception {
        signIn();
        PaymentActivity a = billerScreen("202", "GOtv", "2");
        fetchBalance("50000.00");
        tap(a.getWindow().getDecorView(), "GOtv Lite");
        assertEquals("1575.5", text(a, R.id.txtAmount));
        validate(a, "2011223344");
        pay(a, "1234");
        assertEquals("Transaction Successful", text(a, R.id.responsetext));
        runServices();
        assertEquals("48324.50", storedBalance("48324.50"));
    }

    /**
     * The signed-in user is replaced with one whose PIN is 5678. Writing it both to App.userEntity
     * and to MySharedPreference keeps the two in agreement, as signIn does.
     */
    @Test
    public void wrongPinAndShortBalanceAreRefused() throws Exception {
        App.userEntity = new Gson().fromJson("{\"cus_ID\":\"ANAN1002\",\"phoneno\":\"08039876543\",\"msurname\":\"ADEYEMI\","
                + "\"mothername\":\"FOLAKE\",\"cemail\":\"folake.adeyemi@example.com\",\"cpin\":\"5678\"}", UserEntity.class);
        new MySharedPreference(RuntimeEnvironment.getApplication()).setUser(App.userEntity);
        PaymentActivity a = billerScreen("201", "DStv", "2");
        fetchBalance("2000.00");
        tap(a.getWindow().getDecorView(), "DStv Compact");
        // With 2000.00 stored and a 10500 bill, a wrong PIN is refused first, and only the correct
        // PIN reaches the balance check.
        validate(a, "7023456789");
        // Waits until the balance LiveData has loaded, so the balance check below sees the stored
        // row rather than nothing.
        storedBalance(null);
        ((EditText) a.findViewById(R.id.txtPin)).setText("1234");
        a.findViewById(R.id.btnContinue).performClick();
        assertEquals(a.getString(R.string.incorrect_pin), ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.txtPin)).setText("5678");
        a.findViewById(R.id.btnContinue).performClick();
        assertEquals(a.getString(R.string.insufficient_fund), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Validation failures, in order: an empty ID gives a toast; an unknown ID reaches StubServer
     * and comes back as text on the validation screen; with the server stopped, a connection toast
     * appears. In every case the screen stays on BillValidationFragment.
     */
    @Test
    public void unknownCustomerAndUnreachableServerAreRefused() throws Exception {
        signIn();
        PaymentActivity a = billerScreen("201", "DStv", "2");
        tap(a.getWindow().getDecorView(), "DStv Compact");
        a.findViewById(R.id.btnContinue).performClick();
        assertEquals(a.getString(R.string.required_field), ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.txtId)).setText("7000000000");
        a.findViewById(R.id.btnContinue).performClick();
        TextView msg = a.findViewById(R.id.txtMessage);
        idleUntil(() -> msg.getVisibility() == View.VISIBLE);
        assertEquals("Customer ID not found", msg.getText().toString());
        StubServer.stop();
        ((EditText) a.findViewById(R.id.txtId)).setText("7023456789");
        a.findViewById(R.id.btnContinue).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Could not connect"));
        // idleUntil gives up silently after its attempts, so the condition is asserted again here
        // to make a timeout fail the test.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not connect"));
        assertTrue(shown(a) instanceof BillValidationFragment);
    }

    /**
     * mCash path: with rdMCash checked, Continue on review starts MCashPaymentActivity for a
     * result and passes the bill amount 10500 as a double extra. That screen splits the amount
     * into chunks, here 10000 and 500. For each chunk it dials a USSD code and waits for a push
     * message confirming it, and after the last chunk it finishes with RESULT_OK.
     */
    @Test
    public void payBillByMCashInTwoChunks() throws Exception {
        signIn();
        PaymentActivity a = billerScreen("201", "DStv", "2");
        tap(a.getWindow().getDecorView(), "DStv Compact");
        a.findViewById(R.id.rdMCash).performClick();
        validate(a, "7023456789");
        a.findViewById(R.id.btnContinue).performClick();
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(10500, req.intent.getDoubleExtra(a.getString(R.string.data), 0), 0);
        // CALL_PHONE is granted before the activity starts so that each chunk's dial can start the
        // call activity checked below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        MCashPaymentActivity m = Robolectric.buildActivity(MCashPaymentActivity.class, req.intent).setup().get();
        View root = m.getWindow().getDecorView();
        idleUntil(() -> find(root, "₦500") != null);
        for (String chunk : new String[]{"10000", "500"}) {
            assertFalse(m.isFinishing());
            View row = row(find(root, "₦" + chunk));
            row.findViewById(R.id.btnContinue).performClick();
            // The chunk amount is embedded in the tel: URI, and %23 is the percent-encoded # that
            // ends the code.
            assertEquals("tel:*402*" + chunk + "%23", shadowOf(m).getNextStartedActivity().getDataString());
            // deliver joins the handler thread, so the message has been processed on return, but
            // any UI it posts still needs the looper idled.
            deliver(new RemoteMessage.Builder("x@gcm.googleapis.com")
                    .addData("title", "mcash").addData("message", "Paid " + chunk).build());
            // A confirmed chunk's row hides its Continue button; after the final chunk the
            // activity finishes instead, and either state ends the wait.
            idleUntil(() -> m.isFinishing() || row.findViewById(R.id.btnContinue).getVisibility() == View.GONE);
        }
        assertTrue(m.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
        // The two activities were built separately, so the result is handed back to
        // PaymentActivity by hand with receiveResult.
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(m).getResultIntent());
        idleUntil(() -> shown(a) instanceof BillPayResFragment);
        assertEquals("Transaction Successful", text(a, R.id.responsetext));
        assertEquals("mCash", text(a, R.id.txtPayMethod));
    }

    /**
     * Builds a BillerEntity holding only id, name and category and passes it as the "data" extra.
     * This opens PaymentActivity past category and biller choice, directly at that biller's
     * products.
     */
    private static PaymentActivity billerScreen(String id, String name, String category) {
        BillerEntity b = new BillerEntity();
        b.billerid = id;
        b.billername = name;
        b.categoryid = category;
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class).putExtra("data", b);
        return Robolectric.buildActivity(PaymentActivity.class, i).setup().get();
    }

    /**
     * Precondition: a product is already tapped and any amount is filled in. The ID is submitted,
     * then the helper waits for the review fragment.
     */
    private static void validate(PaymentActivity a, String id) throws InterruptedException {
        ((EditText) a.findViewById(R.id.txtId)).setText(id);
        a.findViewById(R.id.btnContinue).performClick();
        idleUntil(() -> shown(a) instanceof BillReviewFragment);
    }

    /**
     * The balance row is loaded and observed before the PIN is submitted; the helper then waits
     * for the receipt fragment. If it never appears, idleUntil returns anyway and the caller's
     * asserts fail.
     */
    private static void pay(PaymentActivity a, String pin) throws InterruptedException {
        storedBalance(null);
        ((EditText) a.findViewById(R.id.txtPin)).setText(pin);
        a.findViewById(R.id.btnContinue).performClick();
        idleUntil(() -> shown(a) instanceof BillPayResFragment);
    }

    /**
     * Runs pending services, then waits for the hint (not the text) of the dashboard's txtAmount
     * to read, for example, "₦50000.0".
     */
    private static TextView dashboardBalance(MainActivity main, String expected) throws InterruptedException {
        runServices();
        TextView bal = main.findViewById(R.id.txtAmount);
        idleUntil(() -> expected.equals(String.valueOf(bal.getHint())));
        assertEquals(expected, bal.getHint());
        return bal;
    }

    /**
     * runServices executes whatever service getAccountBalance started, and storedBalance then
     * waits for the Room row to hold the expected figure.
     */
    private static void fetchBalance(String expected) throws InterruptedException {
        Repository.getAccountBalance(RuntimeEnvironment.getApplication());
        runServices();
        assertEquals(expected, storedBalance(expected));
    }

    /**
     * Idles first so that a DialogFragment shown by the last click is attached. Returns the decor
     * view of the first DialogFragment's dialog, or null if none is present.
     */
    private static View dialog(FragmentActivity a) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof DialogFragment) return ((DialogFragment) f).getDialog().getWindow().getDecorView();
        return null;
    }

    /**
     * The click goes to the RecyclerView row that encloses the matching text, not to the TextView
     * itself. Idling afterwards lets the resulting fragment or dialog change commit.
     */
    private static void tap(View root, String text) throws InterruptedException {
        idleUntil(() -> find(root, text) != null);
        row(find(root, text)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Climbs parents until it reaches the direct child of a RecyclerView, so v must sit inside a
     * RecyclerView.
     */
    private static View row(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

}
