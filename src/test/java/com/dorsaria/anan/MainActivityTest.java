/*
 * Tests the dashboard built by main(), which signs in first, by driving its toolbar menu, drawer
 * items and tiles, then checking dialogs, toasts, started intents and stored preferences.
 * Robolectric only records started services, so MyIntentService work is run by hand through
 * runService. The version tests set the reported version through a system property and clear it in
 * finally so later tests see the default. The last tests follow wallet funding from amount entry
 * into the card, mPOS and mCash screens.
 */
package com.dorsaria.anan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dorsaria.anan.data.MySharedPreference;
import com.dorsaria.anan.modules.shared.fragments.MCashSplitFragment;
import com.dorsaria.anan.utils.MyIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The dashboard (balance, tiles, name), the drawer items and the version check. */
public class MainActivityTest extends TestBase {
    /**
     * Every dashboard test goes through here so a stored user exists before MainActivity is built.
     */
    private MainActivity main() {
        signIn();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void nav(MainActivity m, int id) {
        m.onNavigationItemSelected(((NavigationView) m.findViewById(R.id.nav_view)).getMenu().findItem(id));
    }

    /**
     * Null when there is no latest dialog or it is not an AlertDialog, so dialogText() and
     * sameVersionShowsNoPrompt can treat "no prompt" as null.
     */
    private AlertDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog ? (AlertDialog) d : null;
    }

    private String dialogText() {
        return dialog() == null ? null : ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Idles the main looper after the click so the button's handler work has run before the caller
     * asserts.
     */
    private void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Runs the next started MyIntentService job with this action as Android would. */
    private void runService(int action) {
        // Takes started services one by one until the action equals the string resource; if none
        // matches, i becomes null and getAction() throws, failing the test. The matching intent is
        // then handled directly on a freshly created MyIntentService.
        Intent i;
        do i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!i.getAction().equals(RuntimeEnvironment.getApplication().getString(action)));
        Robolectric.buildIntentService(MyIntentService.class, i).create().handleIntent();
    }

    /**
     * The balance is read from the hint of txtAmount, not from its text.
     */
    private String balance(MainActivity m) {
        return ((TextView) m.findViewById(R.id.txtAmount)).getHint().toString();
    }

    @Test
    public void balanceFetchRefreshesDashboard() throws Exception {
        MainActivity m = main();
        runService(R.string.account_balance);
        // The fetched balance shows as a double after the currency sign, "₦50000.0", while before
        // any fetch menuItemRefreshesBalance sees "₦0".
        idleUntil(() -> balance(m).equals("₦50000.0"));
        assertEquals("₦50000.0", balance(m));
    }

    @Test
    public void menuItemRefreshesBalance() throws Exception {
        MainActivity m = main();
        assertEquals("₦0", balance(m));
        // The refresh item comes from the toolbar menu and goes straight to onOptionsItemSelected.
        m.onOptionsItemSelected(((Toolbar) m.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_refresh_balance));
        idleUntil(() -> balance(m).equals("₦50000.0"));
        assertEquals("₦50000.0", balance(m));
    }

    @Test
    public void membershipBalanceTileShowsAmountAndSign() throws Exception {
        MainActivity m = main();
        m.findViewById(R.id.accountBalance).performClick();
        idleUntil(() -> dialogText() != null);
        // The membership tile reports its balance in a dialog with a DR sign; the doubled space is
        // part of the exact expected message.
        assertEquals("Your account balance is:  15000.0 DR", dialogText());
    }

    @Test
    public void newerServerVersionPromptsUpdate() throws Exception {
        // The property sets the version reported as current; clearing it in finally lets
        // sameVersionShowsNoPrompt see "1.0".
        System.setProperty("anan.stub.version", "2.0");
        try {
            runService(R.string.version_code);
            MySharedPreference pref = new MySharedPreference(RuntimeEnvironment.getApplication());
            // The check saves the reported version in preferences, so waiting for it shows the
            // check finished before any screen opens.
            idleUntil(() -> "2.0".equals(pref.getVersionCode()));
            Robolectric.buildActivity(LoginActivity.class).setup();
            AlertDialog first = dialog();
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.update_message), dialogText());
            main();
            // Both screens must raise the update prompt; assertNotSame shows the dashboard opened
            // its own dialog instead of the login one still being the latest.
            assertNotSame(first, dialog());
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.update_message), dialogText());
        } finally {
            System.clearProperty("anan.stub.version");
        }
    }

    @Test
    public void sameVersionShowsNoPrompt() throws Exception {
        runService(R.string.version_code);
        MySharedPreference pref = new MySharedPreference(RuntimeEnvironment.getApplication());
        idleUntil(() -> "1.0".equals(pref.getVersionCode()));
        Robolectric.buildActivity(LoginActivity.class).setup();
        main();
        // With equal versions no AlertDialog appears even after both screens open.
        assertNull(dialog());
    }

    @Test
    public void signOutAsksFirst() {
        MainActivity m = main();
        nav(m, R.id.sign_out);
        // The negative button keeps the user and starts nothing; only the positive button clears
        // the user, opens LoginActivity and finishes the dashboard.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertNotNull(new MySharedPreference(m).getUser());
        assertNull(shadowOf(m).getNextStartedActivity());

        nav(m, R.id.sign_out);
        press(AlertDialog.BUTTON_POSITIVE);
        assertNull(new MySharedPreference(m).getUser());
        assertEquals(LoginActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        assertTrue(m.isFinishing());
    }

    @Test
    public void contactUsDialsOrMails() {
        MainActivity m = main();
        nav(m, R.id.contact_us);
        // Item 0 asks for CALL_PHONE; the grant is simulated and the result delivered by hand with
        // request code 100, after which a direct call intent is expected.
        dialog().getListView().performItemClick(null, 0, 0);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(m).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        m.onRequestPermissionsResult(100, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:08001234567", call.getDataString());

        nav(m, R.id.contact_us);
        // Item 1 starts a SENDTO mail intent with no permission step.
        dialog().getListView().performItemClick(null, 1, 1);
        Intent mail = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@example.com", mail.getDataString());
    }

    @Test
    public void disconnectClearsSavedDevices() {
        MainActivity m = main();
        MySharedPreference pref = new MySharedPreference(m);
        pref.setLastMacAddress("00:11:22:33:44:55");
        pref.setLastPrinterMAC("00:11:22:33:44:66");
        // Confirming disconnect clears both saved device addresses; a second disconnect then finds
        // nothing saved and only shows the already-disconnected toast.
        nav(m, R.id.disconnect);
        press(AlertDialog.BUTTON_POSITIVE);
        assertNull(pref.getLastMacAddress());
        assertNull(pref.getLastPrinterMAC());
        nav(m, R.id.disconnect);
        assertEquals(m.getString(R.string.already_disconnected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingNameOpensCardPageFilledWithCustomer() {
        MainActivity m = main();
        m.findViewById(R.id.txtFullName).performClick();
        CardPaymentActivity card = Robolectric.buildActivity(CardPaymentActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
        WebView web = card.findViewById(R.id.webView1);
        final List<String> js = new ArrayList<>();
        // The page's WebView client is called by hand on a WebView subclass that records every
        // loadUrl call, so the script injected after loading can be searched.
        shadowOf(web).getWebViewClient().onPageFinished(new WebView(card) {
            @Override public void loadUrl(String url) { js.add(url); }
            @Override public void loadUrl(String url, Map<String, String> headers) { js.add(url); }
        }, shadowOf(web).getLastLoadedUrl());
        // The joined text is also the assertion message, so a missing field shows all injected
        // script.
        String all = String.join("\n", js);
        assertTrue(all, all.contains("getElementById('CustomerId').value='ANAN1001'"));
        assertTrue(all, all.contains("getElementById('EmailAddress').value='chinedu.okafor@example.com'"));
        assertTrue(all, all.contains("getElementById('PhoneNumber').value='08031234567'"));
    }

    /**
     * Types the amount, picks the payment method's radio button and continues; returns the started
     * intent, or null when validation stops the flow.
     */
    private Intent fund(Activity fw, String amount, int method) {
        ((EditText) fw.findViewById(R.id.txtAmount)).setText(amount);
        fw.findViewById(method).performClick();
        fw.findViewById(R.id.btnContinue).performClick();
        return shadowOf(fw).getNextStartedActivity();
    }

    @Test
    public void fundWalletByCardPosOrMCash() throws Exception {
        MainActivity m = main();
        m.findViewById(R.id.fund_wallet).performClick();
        FundWalletActivity fw = Robolectric.buildActivity(FundWalletActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();

        Intent card = fund(fw, "2500", R.id.rdCard);
        assertEquals(CardPaymentActivity.class.getName(), card.getComponent().getClassName());
        // The card screen gets the amount as the text of the parsed double, "2500" becoming
        // "2500.0", plus the customer ID.
        assertEquals("2500.0", card.getStringExtra("amountMain"));
        assertEquals("ANAN1001", card.getStringExtra("customerID"));

        Intent pos = fund(fw, "2500", R.id.rdMPos);
        assertEquals(AccountTypeActivity.class.getName(), pos.getComponent().getClassName());
        // The mPOS route passes the amount as a double extra keyed by the data string resource.
        assertEquals(2500.0, pos.getDoubleExtra(fw.getString(R.string.data), 0), 0);

        // Funding 25000 by mCash opens the split fragment, whose list shows three rows once
        // loaded; the texts of the first and third rows are checked.
        MCashPaymentActivity mc = Robolectric.buildActivity(MCashPaymentActivity.class, fund(fw, "25000", R.id.rdMCash)).setup().get();
        assertTrue(mc.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MCashSplitFragment);
        RecyclerView list = mc.findViewById(R.id.recyclerView);
        idleUntil(() -> list.getChildCount() == 3);
        assertEquals("*402*10000#", ((TextView) list.getChildAt(0).findViewById(R.id.txtId)).getText().toString());
        assertEquals("₦5000", ((TextView) list.getChildAt(2).findViewById(R.id.txtAmount)).getText().toString());
    }

    @Test
    public void fundWalletNeedsAPositiveAmount() {
        signIn();
        FundWalletActivity fw = Robolectric.buildActivity(FundWalletActivity.class).setup().get();
        // An empty amount and a zero amount each start nothing, showing the required-field toast
        // and then the invalid-amount toast.
        assertNull(fund(fw, "", R.id.rdCard));
        assertEquals(fw.getString(R.string.required_field), ShadowToast.getTextOfLatestToast());
        assertNull(fund(fw, "0", R.id.rdCard));
        assertEquals(fw.getString(R.string.invalid_amount), ShadowToast.getTextOfLatestToast());
    }
}
