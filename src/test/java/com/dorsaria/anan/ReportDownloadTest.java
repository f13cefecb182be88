/*
 * Tests DwnldReceiptActivity and AcctStmtActivity: dates are set through DatePickerDialog, and
 * Continue fetches a document and hands it to PrintManager. Before each test a user is signed in,
 * storage permission and the printing feature are enabled, and the print service binder is
 * replaced by a proxy that records every print call. printed takes the recorded adapter and asks
 * it to write the PDF into a temp file, so assertions run on the bytes the app produced.
 */
package com.dorsaria.anan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.IPrintManager;
import android.print.PageRange;
import android.print.PrintDocumentAdapter;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Receipts and statements downloaded as PDF for picked dates and handed to the print framework. */
public class ReportDownloadTest extends TestBase {
    /**
     * The argument arrays of print calls in call order; the tests read only the first.
     */
    private final List<Object[]> printJobs = new ArrayList<>();

    @Before
    public void printService() {
        signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_PRINTING, true);
        // Every proxied method returns null; only print calls are recorded.
        ShadowServiceManager.addBinderService(Context.PRINT_SERVICE, IPrintManager.class, (IPrintManager) Proxy.newProxyInstance(
                IPrintManager.class.getClassLoader(), new Class<?>[]{IPrintManager.class}, (p, m, args) -> {
                    if (m.getName().equals("print")) printJobs.add(args);
                    return null;
                }));
    }

    /** Started as Android starts it: its context is the activity itself, which PrintManager requires. */
    private static <T extends Activity> T start(Class<T> c) {
        T a = Robolectric.buildActivity(c).setup().get();
        ReflectionHelpers.callInstanceMethod(a.getBaseContext(), "setOuterContext", ClassParameter.from(Context.class, a));
        return a;
    }

    /**
     * Callers pass a 1-based month, while DatePickerDialog counts months from 0, so month 1 is set
     * as 0. The field then shows year-month-day without zero padding.
     */
    private static void pickDate(Activity a, int field, int year, int month, int day) {
        a.findViewById(field).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(year, month - 1, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The document the app's print adapter writes when the print framework asks for it. */
    private String printed() throws Exception {
        idleUntil(() -> !printJobs.isEmpty());
        // The second argument of the recorded print call is a wrapper, and the app's
        // PrintDocumentAdapter is read from its private mDocumentAdapter field.
        Object delegate = printJobs.get(0)[1];
        Field f = delegate.getClass().getDeclaredField("mDocumentAdapter");
        f.setAccessible(true);
        File out = File.createTempFile("printed", ".pdf");
        ((PrintDocumentAdapter) f.get(delegate)).onWrite(new PageRange[]{PageRange.ALL_PAGES},
                ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_WRITE_ONLY), new CancellationSignal(),
                new PrintDocumentAdapter.WriteResultCallback() {});
        // Decoded as ASCII so that the %PDF header and the reference strings can be matched as
        // text.
        return new String(Files.readAllBytes(out.toPath()), "US-ASCII");
    }

    /**
     * txtTransRef starts filled with the signed-in user's ID. The PDF must hold both references
     * from the picked day and no entry from a later day.
     */
    @Test
    public void receiptOfAPickedDateIsDownloadedAndPrinted() throws Exception {
        DwnldReceiptActivity a = start(DwnldReceiptActivity.class);
        assertEquals("ANAN1001", text(a, R.id.txtTransRef));
        pickDate(a, R.id.txtStartDate, 2024, 1, 15);
        assertEquals("2024-1-15", text(a, R.id.txtStartDate));
        a.findViewById(R.id.btnContinue).performClick();
        String pdf = printed();
        assertTrue(pdf.startsWith("%PDF"));
        assertTrue(pdf.contains("STB2024011500001") && pdf.contains("STB2024011500002"));
        assertFalse(pdf.contains("2024-02-03"));
    }

    /**
     * Refusals before anything is printed: no date, then an empty reference, then an account
     * StubServer does not know, which gives "File not found" and records no print job.
     */
    @Test
    public void receiptNeedsADateAndAKnownAccount() throws Exception {
        DwnldReceiptActivity a = start(DwnldReceiptActivity.class);
        a.findViewById(R.id.btnContinue).performClick();
        assertEquals(a.getString(R.string.required_field), ShadowToast.getTextOfLatestToast());
        pickDate(a, R.id.txtStartDate, 2024, 1, 15);
        ((EditText) a.findViewById(R.id.txtTransRef)).setText("");
        // The earlier toast has the same text, so resetting makes the assertion prove that a new
        // toast was shown.
        ShadowToast.reset();
        a.findViewById(R.id.btnContinue).performClick();
        assertEquals(a.getString(R.string.required_field), ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.txtTransRef)).setText("ANAN9999");
        a.findViewById(R.id.btnContinue).performClick();
        idleUntil(() -> "File not found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("File not found", ShadowToast.getTextOfLatestToast());
        assertTrue(printJobs.isEmpty());
    }

    /**
     * The statement needs both dates, and the end date alone being missing is refused. The fields
     * show unpadded dates, while the PDF title uses zero-padded ones.
     */
    @Test
    public void statementBetweenTwoPickedDatesIsDownloadedAndPrinted() throws Exception {
        AcctStmtActivity a = start(AcctStmtActivity.class);
        pickDate(a, R.id.txtStartDate, 2024, 1, 1);
        a.findViewById(R.id.btnContinue).performClick();
        assertEquals(a.getString(R.string.required_field), ShadowToast.getTextOfLatestToast());
        pickDate(a, R.id.txtEndDate, 2024, 1, 31);
        assertEquals("2024-1-1", text(a, R.id.txtStartDate));
        assertEquals("2024-1-31", text(a, R.id.txtEndDate));
        a.findViewById(R.id.btnContinue).performClick();
        String pdf = printed();
        assertTrue(pdf.contains("Statement of account ANAN1001 from 2024-01-01 to 2024-01-31"));
        assertTrue(pdf.contains("STB2024011500001") && pdf.contains("STB2024011500002"));
        assertFalse(pdf.contains("2024-02-03"));
    }
}
