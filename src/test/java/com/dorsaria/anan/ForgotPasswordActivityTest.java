/*
 * Walks through the password reset screens with helpers that each fill in one step and press the
 * same btnContinue. phone starts a fresh ForgotPasswordActivity, code waits for EnterCodeFragment,
 * and password submits both password fields. The fixture's codes follow the sends: 100001 is
 * accepted for the first code and 100002 only after a resend. That is why 100002 without a resend
 * is rejected.
 */
package com.dorsaria.anan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.dorsaria.anan.fragments.EnterCodeFragment;
import com.dorsaria.anan.fragments.PasswordResetFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Password reset: phone, one-time code, new password twice; then sign-in. */
public class ForgotPasswordActivityTest extends TestBase {
    private ForgotPasswordActivity a;

    private void type(android.app.Activity act, int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }

    /**
     * The fragment currently in R.id.container is the step on screen.
     */
    private Fragment shown() {
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when the latest dialog is not an AlertDialog, including when no dialog has
        // been shown, so a test can assert that none appeared.
        return !(d instanceof AlertDialog) ? null : ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private void phone(String phone) throws Exception {
        a = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        type(a, R.id.editText_carrierNumber, phone);
        a.findViewById(R.id.btnContinue).performClick();
    }

    private void code(String code) throws Exception {
        idleUntil(() -> shown() instanceof EnterCodeFragment);
        type(a, R.id.txtVerificationCode, code);
        a.findViewById(R.id.btnContinue).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void password(String password, String again) {
        type(a, R.id.txtPassword, password);
        type(a, R.id.txtRePassword, again);
        a.findViewById(R.id.btnContinue).performClick();
    }

    @Test
    public void resetThenSignInWithNewPassword() throws Exception {
        phone("08031234567");
        code("100001");
        password("fresh9", "fresh9");
        idleUntil(() -> dialogText() != null);
        // Success is judged by the start of the dialog message only.
        assertTrue(dialogText().startsWith("Password Reset Successfully!!"));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.txtPhoneNumber, "08031234567");
        type(login, R.id.txtPassword, "fresh9");
        login.findViewById(R.id.btnContinue).performClick();
        // The new password is proven by a real sign-in that starts MainActivity.
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resentCodeIsAccepted() throws Exception {
        phone("08031234567");
        idleUntil(() -> shown() instanceof EnterCodeFragment);
        Fragment first = shown();
        a.findViewById(R.id.tvResendCode).performClick();
        // Resend puts a new code fragment in place of the first, so waiting for a different
        // instance confirms the resend took effect.
        idleUntil(() -> shown() != first);
        code("100002");
        password("fresh9", "fresh9");
        idleUntil(() -> dialogText() != null);
        assertTrue(dialogText().startsWith("Password Reset Successfully!!"));
    }

    @Test
    public void wrongCodeOrMismatchedPasswordsAreRefused() throws Exception {
        phone("08031234567");
        code("100002");
        // The wrong code still reaches PasswordResetFragment.
        assertTrue(shown() instanceof PasswordResetFragment);
        password("fresh9", "fresh8");
        assertEquals(a.getString(R.string.password_mismatch), ShadowToast.getTextOfLatestToast());
        password("", "");
        assertEquals(a.getString(R.string.required_field), ShadowToast.getTextOfLatestToast());
        // Both the mismatch and the empty fields are caught locally with toasts, before any dialog
        // appears.
        assertNull(dialogText());
        // The code is checked by the server, which never sent it to the app.
        password("fresh9", "fresh9");
        idleUntil(() -> dialogText() != null);
        assertEquals("Invalid one-time code", dialogText());
    }

    @Test
    public void unknownPhoneIsRefused() throws Exception {
        phone("08000000000");
        idleUntil(() -> dialogText() != null);
        assertEquals("No user with that phone number", dialogText());
        // An unknown phone keeps the user off EnterCodeFragment.
        assertFalse(shown() instanceof EnterCodeFragment);
    }
}
