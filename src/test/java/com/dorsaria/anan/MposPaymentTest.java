/*
 * Runs card payments through MPOSPaymentActivity and AccountTypeActivity against shadowed
 * Bluetooth: setup grants BLUETOOTH_CONNECT, enables the adapter, bonds a reader and a printer,
 * and saves the reader as last used. keyIn enters an amount and picks an account type; receipt
 * hands the account screen's result back to the payment screen and returns the receipt fragment's
 * view. Tests change the saved reader or printer address to cover picking, remembering and
 * forgetting devices, and printing is checked through a file named by a system property that
 * @After clears.
 */
package com.dorsaria.anan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alterel.widerpay.utils.TransactionResponse;
import com.dorsaria.anan.data.MySharedPreference;
import com.dorsaria.anan.model.BillerEntity;
import com.dorsaria.anan.model.TransactionEntity;
import com.dorsaria.anan.modules.paybills.fragments.BillPayResFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** mPOS card payment from the keypad to the receipt, and that receipt printed. */
public class MposPaymentTest extends TestBase {
    /**
     * READER and PRINTER are bonded in setup; GONE is never bonded, so any attempt to reach it
     * fails.
     */
    private static final String READER = "00:11:22:33:44:55", PRINTER = "00:11:22:33:44:66", GONE = "00:11:22:33:44:77";
    /**
     * The same preference store the activities read, so addresses written here steer which device
     * they use.
     */
    private final MySharedPreference pref = new MySharedPreference(RuntimeEnvironment.getApplication());
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private MPOSPaymentActivity mpos;

    @Before
    public void pairDevices() {
        signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(bond(READER, "Reader"), bond(PRINTER, "Printer"))));
        pref.setLastMacAddress(READER);
    }

    @After
    public void noPrinterFile() {
        System.clearProperty("anan.printer.file");
    }

    /**
     * Marks the adapter's device for the address as named and bonded so it can go into the bonded
     * set.
     */
    private BluetoothDevice bond(String mac, String name) {
        BluetoothDevice d = adapter.getRemoteDevice(mac);
        shadowOf(d).setName(name);
        shadowOf(d).setBondState(BluetoothDevice.BOND_BONDED);
        return d;
    }

    /**
     * Each character is clicked by finding the first keypad view whose text matches it. The
     * account screen is built from the for-result intent, only peeked so receipt() can still take
     * it.
     */
    private AccountTypeActivity keyIn(String keys, int accountType) {
        mpos = Robolectric.buildActivity(MPOSPaymentActivity.class).setup().get();
        ViewGroup pad = mpos.findViewById(R.id.keyPad);
        for (char c : keys.toCharArray()) {
            ArrayList<View> key = new ArrayList<>();
            pad.findViewsWithText(key, String.valueOf(c), View.FIND_VIEWS_WITH_TEXT);
            key.get(0).performClick();
        }
        mpos.findViewById(R.id.next_fab).performClick();
        AccountTypeActivity acct = Robolectric.buildActivity(AccountTypeActivity.class,
                shadowOf(mpos).peekNextStartedActivityForResult().intent).setup().get();
        acct.findViewById(accountType).performClick();
        acct.findViewById(R.id.btnContinue).performClick();
        return acct;
    }

    /**
     * Waits for the account screen to finish with RESULT_OK, delivers its result against the
     * original request, and idles; the container must then hold BillPayResFragment.
     */
    private View receipt(AccountTypeActivity acct) throws Exception {
        idleUntil(acct::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(acct).getResultCode());
        shadowOf(mpos).receiveResult(shadowOf(mpos).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(acct).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = mpos.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(f instanceof BillPayResFragment);
        return f.getView();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Clicks every item of the latest AlertDialog's list whose text equals name; an absent name
     * clicks nothing.
     */
    private static void pick(String name) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getCount(); i++)
            if (name.equals(list.getAdapter().getItem(i).toString()))
                list.performItemClick(null, i, i);
    }

    @Test
    public void keypadAmountIsPaidByCardAndShownOnTheReceipt() throws Exception {
        AccountTypeActivity acct = keyIn("1500", R.id.rdSavings);
        // The keyed "1500" reaches the account screen as the double 1500.0 under the data key.
        assertEquals(1500.0, acct.getIntent().getDoubleExtra(acct.getString(R.string.data), 0), 0);
        View r = receipt(acct);
        assertEquals(mpos.getString(R.string.success), text(r, R.id.responsetext));
        assertTrue(text(r, R.id.txtTransRef).startsWith("STB"));
        assertEquals("41111**************111111", text(r, R.id.cardNumber));
        assertEquals("Savings", text(r, R.id.accountType));
        assertEquals("A0000000031010", text(r, R.id.aid));
        assertEquals("301231", text(r, R.id.cardExpiry));
    }

    @Test
    public void billPaidByCardShowsTheBillsReceiptAloneAndKeepsIt() throws Exception {
        BillerEntity dstv = new BillerEntity();
        dstv.billerid = "201";
        dstv.categoryid = "2";
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PaymentActivity.class).putExtra("data", dstv)).setup().get();
        // The biller entity carries only its IDs, so the test waits for the plan list to load and
        // clicks the parent row of the plan's text.
        idleUntil(() -> find(pay.getWindow().getDecorView(), "DStv Compact") != null);
        ((View) find(pay.getWindow().getDecorView(), "DStv Compact").getParent()).performClick();
        idleUntil(() -> pay.findViewById(R.id.txtId) != null);
        ((TextView) pay.findViewById(R.id.txtId)).setText("7023456789");
        pay.findViewById(R.id.rdMPos).performClick();
        pay.findViewById(R.id.btnContinue).performClick();
        idleUntil(() -> pay.findViewById(R.id.txtChangeAmount) != null);
        pay.findViewById(R.id.btnContinue).performClick();
        // After the amount confirmation, continue starts the card flow for a result; the account
        // screen then continues with no account type chosen.
        ShadowActivity.IntentForResult card = shadowOf(pay).getNextStartedActivityForResult();
        AccountTypeActivity acct = Robolectric.buildActivity(AccountTypeActivity.class, card.intent).setup().get();
        acct.findViewById(R.id.btnContinue).performClick();
        idleUntil(acct::isFinishing);
        Intent approved = shadowOf(acct).getResultIntent();
        shadowOf(pay).receiveResult(card.intent, Activity.RESULT_OK, approved);
        idleUntil(() -> shown(pay) instanceof BillPayResFragment);
        // Only the bill receipt fills the container, as a single child.
        assertEquals(1, ((ViewGroup) pay.findViewById(R.id.container)).getChildCount());
        String ref = text(pay, R.id.txtTransRef);
        // The receipt reference differs from the card approval's transRef, and only that receipt
        // reference is kept in the customer's history, exactly once.
        assertNotEquals(((TransactionResponse) approved.getSerializableExtra("data")).transRef, ref);
        List<TransactionEntity> history = history("ANAN1001");
        assertEquals(1, history.size());
        assertEquals(ref, history.get(0).transRef);
        // Pending services are run before the stored balance is read.
        runServices();
        assertEquals("49900.00", storedBalance("49900.00"));
    }

    @Test
    public void amountAboveTheCardLimitShowsTheDeclinedReceipt() throws Exception {
        // 150000 is over the card limit, so the receipt shows the fail label and a response
        // starting with "Declined".
        View r = receipt(keyIn("150000", R.id.rdDefault));
        assertEquals(mpos.getString(R.string.fail), text(r, R.id.responsetext));
        assertTrue(text(r, R.id.txtTransResponse).startsWith("Declined"));
    }

    @Test
    public void firstPaymentPicksABondedReaderAndRemembersIt() throws Exception {
        // With no saved reader, a picker lists both bonded devices; picking "Reader" saves its
        // address before the payment goes on to the receipt.
        pref.setLastMacAddress(null);
        AccountTypeActivity acct = keyIn("2000", R.id.rdCurrent);
        assertEquals(2, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
        pick("Reader");
        assertEquals(READER, pref.getLastMacAddress());
        assertEquals("Current", text(receipt(acct), R.id.accountType));
    }

    @Test
    public void noReachableReaderCancelsThePayment() throws Exception {
        // An unbonded saved address cancels the account screen with a toast; with neither a saved
        // address nor bonded devices it is finished already when keyIn returns.
        pref.setLastMacAddress(GONE);
        AccountTypeActivity acct = keyIn("500", R.id.rdDefault);
        idleUntil(acct::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(acct).getResultCode());
        assertEquals("No card reader could be reached", ShadowToast.getTextOfLatestToast());

        pref.setLastMacAddress(null);
        shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>());
        acct = keyIn("500", R.id.rdDefault);
        assertTrue(acct.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(acct).getResultCode());
    }

    @Test
    public void receiptPrintsOnThePrinterPickedFromTheBondedDevices() throws Exception {
        // Printer output goes to the temp file named by the property; a non-empty file shows
        // printing has written.
        File out = File.createTempFile("printer", ".txt");
        System.setProperty("anan.printer.file", out.getPath());
        View r = receipt(keyIn("1500", R.id.rdCurrent));
        r.findViewById(R.id.printReceipt).performClick();
        pick("Printer");
        idleUntil(() -> out.length() > 0);
        assertEquals(PRINTER, pref.getLastPrinterMAC());
        String printed = new String(Files.readAllBytes(out.toPath()), "UTF-8");
        // Each printed field ends with "\n"; the card line is checked as its own string, not as
        // the on-screen cardNumber text.
        assertTrue(printed.contains("REF: " + text(r, R.id.txtTransRef) + "\n"));
        assertTrue(printed.contains("AMOUNT: 1500.0\nRESPONSE: 00 Approved\n"));
        assertTrue(printed, printed.contains("CARD: 411111******1111\nCARD HOLDER: TEST/CARDHOLDER\n"
                + "ACCOUNT: Current\nAID: A0000000031010\nEXPIRY: 301231\n"));
    }

    @Test
    public void failedPrinterConnectionForgetsThePrinter() throws Exception {
        File out = File.createTempFile("printer", ".txt");
        System.setProperty("anan.printer.file", out.getPath());
        // A saved printer that is not bonded makes printing fail, after which the address is
        // cleared and nothing reaches the file.
        pref.setLastPrinterMAC(GONE);
        receipt(keyIn("1500", R.id.rdDefault)).findViewById(R.id.printReceipt).performClick();
        idleUntil(() -> pref.getLastPrinterMAC() == null);
        assertNull(pref.getLastPrinterMAC());
        assertEquals(0, out.length());
    }
}
