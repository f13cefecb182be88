/*
 * Walks RegistrationActivity through the fragments it shows in R.id.container. PhoneNumberFragment
 * takes a membership number and surname, BioDataFragment shows the phone the server returns for
 * that member and takes a password pair, and EnterPINFragment takes a PIN pair. A final dialog
 * then closes the activity. Each test gets a fresh activity from open. The helpers build on each
 * other: bioData first passes the membership step, and pin assumes the bio step has just been
 * submitted. Server replies arrive off the main thread as AlertDialogs or toasts, so they are
 * polled with idleUntil.
 */
package com.dorsaria.anan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.dorsaria.anan.data.MySharedPreference;
import com.dorsaria.anan.fragments.BioDataFragment;
import com.dorsaria.anan.fragments.EnterPINFragment;
import com.dorsaria.anan.fragments.PhoneNumberFragment;
import com.dorsaria.anan.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Registration: membership check, bio data, PIN, RegisterDirectCustomer; then sign-in. */
public class RegistrationActivityTest extends TestBase {
    private RegistrationActivity a;

    @Before
    public void open() {
        a = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
    }

    private Fragment shown() {
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Returns null both before any dialog exists (null is not an AlertDialog) and when the latest
     * dialog is of another kind, so callers can poll it.
     */
    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return !(d instanceof AlertDialog) ? null : ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private void member(String number, String surname) {
        type(a, R.id.editText_carrierNumber, number);
        type(a, R.id.txtSurname, surname);
        a.findViewById(R.id.btnContinue).performClick();
    }

    /**
     * ANAN1003 with the matching surname passes the membership check. The phone number asserted is
     * the one StubServer holds for that member.
     */
    private void bioData(String password, String again) throws Exception {
        member("ANAN1003", "Ibrahim");
        idleUntil(() -> shown() instanceof BioDataFragment);
        assertEquals("08051112233", ((TextView) a.findViewById(R.id.txtPhoneNumber)).getText().toString());
        type(a, R.id.txtPassword, password);
        type(a, R.id.txtRePassword, again);
        a.findViewById(R.id.btnSubmit).performClick();
    }

    /**
     * Idles first so the fragment change started by the bio-data submit has committed and the PIN
     * fields exist before typing.
     */
    private void pin(String pin, String again) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        type(a, R.id.txtPin, pin);
        type(a, R.id.txtReNewPin, again);
        a.findViewById(R.id.btnContinue).performClick();
    }

    /**
     * Success is proved from the other side: after registration, the login for ANAN1003 with the
     * new password opens MainActivity and stores the chosen PIN 4321 with the user.
     */
    @Test
    public void registerThenSignInWithNewPassword() throws Exception {
        bioData("musa123", "musa123");
        pin("4321", "4321");
        idleUntil(() -> dialogText() != null && dialogText().endsWith("Proceed to Login"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(a::isFinishing);
        assertTrue(a.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.txtPhoneNumber, "ANAN1003");
        type(login, R.id.txtPassword, "musa123");
        login.findViewById(R.id.btnContinue).performClick();
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("4321", new MySharedPreference(login).getUser().cpin);
    }

    /**
     * ANAN1001 is already registered and gets the exists message. ANAN1003 with the wrong surname
     * is rejected as invalid, and the activity stays on the first fragment.
     */
    @Test
    public void registeredOrUnknownMemberIsRefused() throws Exception {
        member("ANAN1001", "Okafor");
        idleUntil(() -> dialogText() != null);
        assertEquals("User already exists!", dialogText());
        member("ANAN1003", "Okafor");
        idleUntil(() -> "Invalid Membership Detail!".equals(dialogText()));
        assertTrue(shown() instanceof PhoneNumberFragment);
    }

    @Test
    public void unreachableServerIsReported() throws Exception {
        StubServer.stop();
        member("ANAN1003", "Ibrahim");
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not connect"));
        assertTrue(shown() instanceof PhoneNumberFragment);
    }

    /**
     * The membership step marks empty fields with EditText errors, while later steps use toasts. A
     * password mismatch is reported; with matching passwords but an empty email, required_field is
     * reported instead. On the PIN step a mismatch is reported, and an empty PIN gives
     * required_field. The home button then goes back one fragment without finishing the activity.
     */
    @Test
    public void emptyOrMismatchedFieldsStopEachStep() throws Exception {
        member("", "Ibrahim");
        assertNotNull(((EditText) a.findViewById(R.id.editText_carrierNumber)).getError());
        member("ANAN1003", "");
        assertNotNull(((EditText) a.findViewById(R.id.txtSurname)).getError());

        bioData("musa123", "musa124");
        assertEquals(a.getString(R.string.password_mismatch), ShadowToast.getTextOfLatestToast());
        type(a, R.id.txtEmail, "");
        type(a, R.id.txtRePassword, "musa123");
        a.findViewById(R.id.btnSubmit).performClick();
        assertEquals(a.getString(R.string.required_field), ShadowToast.getTextOfLatestToast());
        type(a, R.id.txtEmail, "musa@example.com");
        // With the email filled in, this submit moves on to EnterPINFragment, which pin idles for
        // before typing.
        a.findViewById(R.id.btnSubmit).performClick();

        pin("4321", "1234");
        assertEquals(a.getString(R.string.pin_mismatch), ShadowToast.getTextOfLatestToast());
        pin("", "1234");
        assertEquals(a.getString(R.string.required_field), ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof EnterPINFragment);
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertTrue(shown() instanceof BioDataFragment);
        assertFalse(a.isFinishing());
    }
}
