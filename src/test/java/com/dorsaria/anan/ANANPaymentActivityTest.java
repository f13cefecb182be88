/*
 * Robolectric tests that drive the dues screens through their real views. They click widgets found
 * by id or by visible text, then wait with idleUntil until background work shows its result. They
 * rely on TestBase for signIn, idleUntil, find, shown, text and history, and on fixture data that
 * the assertions name, such as member ANAN1001 and a starting balance of 50000.0. subscribe and
 * confirmMember hold the two steps every test repeats: ticking subscriptions on the first list and
 * accepting the confirmation dialog.
 */
package com.dorsaria.anan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorsaria.anan.data.AppDatabase;
import com.dorsaria.anan.modules.paybills.fragments.BillPayResFragment;
import com.dorsaria.anan.modules.paybills.fragments.BillValMultChoiceFragment;
import com.dorsaria.anan.modules.shared.fragments.MCashSplitFragment;
import com.dorsaria.anan.utils.MyIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Association dues: subscriptions, member, payment by wallet or mCash, receipt. */
public class ANANPaymentActivityTest extends TestBase {

    @Test
    public void payDuesByWallet() throws Exception {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent i;
        // Robolectric only records started services, so each one MainActivity started is run by
        // hand as MyIntentService until none is left.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
            Robolectric.buildIntentService(MyIntentService.class, i).create().handleIntent();
        TextView bal = main.findViewById(R.id.txtAmount);
        // The balance arrives as the hint of txtAmount, prefixed with the naira sign and shown
        // with one decimal.
        idleUntil(() -> "₦50000.0".equals(String.valueOf(bal.getHint())));
        main.findViewById(R.id.make_payment).performClick();
        ANANPaymentActivity a = Robolectric.buildActivity(ANANPaymentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        subscribe(a, "Development Levy", "Conference Fee");
        // The second screen shows the member id and the summed total of both ticked subscriptions,
        // 30000.0.
        assertEquals("ANAN1001", text(a, R.id.txtId));
        assertEquals("30000.0", text(a, R.id.txtAmount));
        ((EditText) a.findViewById(R.id.txtPin)).setText("1234");
        confirmMember(a);
        idleUntil(() -> shown(a) instanceof BillPayResFragment);
        assertEquals("Transaction Successful", text(a, R.id.responsetext));
        assertEquals("OKAFOR CHINEDU", text(a, R.id.txtFullName));
        assertEquals("₦30000.0", text(a, R.id.txtAmount));
        // The payment is also stored in history under the member id, with the amount kept as a
        // string.
        assertEquals("30000.0", history("ANAN1001").get(0).response.amount);
        main.findViewById(R.id.accountBalance).performClick();
        idleUntil(() -> dialogText().startsWith("Your account balance"));
        // The balance is fetched again through MainActivity's accountBalance view and shown in a
        // dialog, not in a field.
        assertEquals("Your account balance is:  15000.0 CR", dialogText());
    }

    @Test
    public void noSelectionUnknownMemberAndWrongPinAreRefused() throws Exception {
        signIn();
        ANANPaymentActivity a = Robolectric.buildActivity(ANANPaymentActivity.class).setup().get();
        // Waits for the subscription list to load, so Continue is pressed with nothing ticked
        // rather than before the list exists.
        idleUntil(() -> find(a.getWindow().getDecorView(), "Annual Dues") != null);
        a.findViewById(R.id.btnContinue).performClick();
        assertEquals("No item selected!", ShadowToast.getTextOfLatestToast());
        subscribe(a, "Annual Dues");
        ((EditText) a.findViewById(R.id.txtId)).setText("ANAN9999");
        a.findViewById(R.id.btnContinue).performClick();
        TextView msg = a.findViewById(R.id.txtMessage);
        idleUntil(() -> msg.getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.invalid_member), msg.getText().toString());
        ((EditText) a.findViewById(R.id.txtId)).setText("ANAN1002");
        ((EditText) a.findViewById(R.id.txtPin)).setText("5678");
        confirmMember(a);
        assertEquals(a.getString(R.string.incorrect_pin), ShadowToast.getTextOfLatestToast());
        // A wrong PIN keeps the user on BillValMultChoiceFragment so the PIN can be entered again.
        assertTrue(shown(a) instanceof BillValMultChoiceFragment);
        // No balance is stored yet.
        ((EditText) a.findViewById(R.id.txtPin)).setText("1234");
        confirmMember(a);
        assertEquals(a.getString(R.string.insufficient_fund), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void duesByMCashOpenTheSplitListForTheAmount() throws Exception {
        signIn();
        ANANPaymentActivity a = Robolectric.buildActivity(ANANPaymentActivity.class).setup().get();
        subscribe(a, "Annual Dues");
        // Choosing mCash instead of the wallet makes confirmation start MCashPaymentActivity for a
        // result.
        a.findViewById(R.id.rdMCash).performClick();
        confirmMember(a);
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        ActivityController<MCashPaymentActivity> c = Robolectric.buildActivity(MCashPaymentActivity.class, req.intent).setup();
        MCashPaymentActivity m = c.get();
        assertTrue(shown(m) instanceof MCashSplitFragment);
        // The split list shows both amounts, ₦5000 and ₦10000, as text anywhere in the window.
        idleUntil(() -> find(m.getWindow().getDecorView(), "₦5000") != null);
        assertNotNull(find(m.getWindow().getDecorView(), "₦10000"));
        // Turning the screen splits nothing again.
        c.recreate();
        idleUntil(() -> find(c.get().getWindow().getDecorView(), "₦5000") != null);
        Thread.sleep(200);
        Cursor n = AppDatabase.getInstance(m).getOpenHelper().getReadableDatabase().query("select count(*) from mcash_entity");
        n.moveToFirst();
        // Exactly two mcash_entity rows, one per amount shown, are still there after the recreate.
        assertEquals(2, n.getInt(0));
        n.close();
    }

    /**
     * Items are clicked by their visible text, so each name must match a label exactly. Once all
     * are ticked, Continue is pressed and the test checks that BillValMultChoiceFragment is now
     * shown.
     */
    private static void subscribe(ANANPaymentActivity a, String... names) throws InterruptedException {
        for (String name : names) {
            idleUntil(() -> find(a.getWindow().getDecorView(), name) != null);
            find(a.getWindow().getDecorView(), name).performClick();
        }
        a.findViewById(R.id.btnContinue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(a) instanceof BillValMultChoiceFragment);
    }

    /**
     * Waits for the dialog whose message contains "Are you sure", accepts it, then drains the main
     * looper so the result of accepting is on screen when this returns.
     */
    private static void confirmMember(ANANPaymentActivity a) throws InterruptedException {
        a.findViewById(R.id.btnContinue).performClick();
        idleUntil(() -> dialogText().contains("Are you sure"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns an empty string, never null, when no dialog or message view exists, so callers can
     * use startsWith and contains directly.
     */
    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null ? null : d.findViewById(android.R.id.message);
        return t == null ? "" : t.getText().toString();
    }

}
