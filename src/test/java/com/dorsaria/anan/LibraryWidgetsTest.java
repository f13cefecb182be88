/*
 * Exercises three widgets from the com.alterel.widerpay.myutils library, each hosted in a bare
 * AppCompatActivity: PictureAdapter inside a RecyclerView, the TimePickerFragment dialog, and
 * MyWebAdapter as a WebView client. After each action the main looper is idled so posted list
 * updates and dialog callbacks have run before the assertions.
 */
package com.dorsaria.anan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.alterel.widerpay.myutils.MyHandler;
import com.alterel.widerpay.myutils.R;
import com.alterel.widerpay.myutils.adapter.MyWebAdapter;
import com.alterel.widerpay.myutils.adapter.PictureAdapter;
import com.alterel.widerpay.myutils.fragments.TimePickerFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The library's picture list, time picker and web client, each in an app screen. */
public class LibraryWidgetsTest extends TestBase {
    /**
     * JUnit 4 makes a new instance for each test, so every test gets its own activity from this
     * initializer.
     */
    private final AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    /**
     * Every pixel of the 4x4 bitmap has the one color, so any pixel, such as the (1, 1) that
     * color() reads, tells which picture a byte array came from.
     */
    private static Bitmap filled(int color) {
        Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /**
     * Decodes one entry of getBitmap() and reads a pixel; the exact color comparisons rely on the
     * encoding keeping the color unchanged.
     */
    private static int color(byte[] png) {
        return BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(1, 1);
    }

    @Test
    public void picturesAreAddedDeletedAndReadAsBytes() {
        RecyclerView list = new RecyclerView(a);
        list.setLayoutManager(new LinearLayoutManager(a));
        PictureAdapter pictures = new PictureAdapter();
        list.setAdapter(pictures);
        a.setContentView(list);
        pictures.addBitMap(filled(Color.RED));
        // A null bitmap goes in between the two; the later count of 2 shows it adds neither a row
        // nor an entry in getBitmap().
        pictures.addBitMap(null);
        pictures.addBitMap(filled(Color.BLUE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getChildCount());
        List<byte[]> bytes = pictures.getBitmap();
        assertEquals(Color.RED, color(bytes.get(0)));
        assertEquals(Color.BLUE, color(bytes.get(1)));

        // Deleting the first row must drop both its row and its bytes, leaving the blue picture at
        // index 0.
        list.getChildAt(0).findViewById(R.id.deleteBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getChildCount());
        assertEquals(1, pictures.getBitmap().size());
        assertEquals(Color.BLUE, color(pictures.getBitmap().get(0)));
    }

    /**
     * The one-element array lets the listener lambda hand back the formatted "hour:minute amPm"
     * string; it stays null if the listener never runs. The dialog is set to the given time and
     * its positive button clicked to fire the listener.
     */
    private String pickTime(int hour, int minute) {
        final String[] picked = new String[1];
        TimePickerFragment.Companion.getInstance((h, m, amPm) -> picked[0] = h + ":" + m + " " + amPm)
                .show(a.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(hour, minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return picked[0];
    }

    @Test
    public void pickedTimeIsReportedOnATwelveHourClock() {
        // Worked cases: 9:15 stays 9 am, 12:10 becomes 12 pm, and 13:05 becomes 1 pm with the
        // minute unpadded as "5".
        assertEquals("9:15 am", pickTime(9, 15));
        assertEquals("12:10 pm", pickTime(12, 10));
        assertEquals("1:5 pm", pickTime(13, 5));
    }

    @Test
    public void phoneLinksOpenTheDialerAndOthersStayInTheView() {
        WebView web = new WebView(a);
        MyWebAdapter client = new MyWebAdapter(new MyHandler(a, false), a);
        // A tel: link is consumed (true) and starts ACTION_DIAL with the same URI, so the number
        // is shown for dialing rather than called.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:08001234567"));
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:08001234567", dial.getDataString());

        // A messaging link is expected to go to another app through ACTION_VIEW.
        client.shouldOverrideUrlLoading(web, "https://api.whatsapp.com/send?phone=2348001234567");
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());

        // Any other URL starts no activity and is loaded by the WebView itself.
        client.shouldOverrideUrlLoading(web, "https://localhost:18443/terms");
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("https://localhost:18443/terms", shadowOf(web).getLastLoadedUrl());
    }
}
