/*
 * Drives LoginActivity through its form: a correct password opens the dashboard and stores the
 * user, a wrong one leaves only a toast, and an already stored user skips the form at launch.
 */
package com.dorsaria.anan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dorsaria.anan.data.MySharedPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends TestBase {
    /**
     * Fills both fields on a fresh activity and presses continue; the outcome comes later, so
     * callers wait before asserting.
     */
    private LoginActivity type(String user, String password) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.txtPhoneNumber)).setText(user);
        ((EditText) a.findViewById(R.id.txtPassword)).setText(password);
        a.findViewById(R.id.btnContinue).performClick();
        return a;
    }

    @Test
    public void signInOpensDashboardWithNameAndBalance() throws Exception {
        LoginActivity a = type("08031234567", "secret1");
        // peek leaves the intent queued so the next line can take it with getNextStartedActivity.
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // After opening the dashboard the login screen finishes, and the customer ID from the
        // sign-in is kept in MySharedPreference.
        assertTrue(a.isFinishing());
        assertEquals("ANAN1001", new MySharedPreference(a).getUser().cus_ID);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TextView name = main.findViewById(R.id.txtFullName);
        // The expected name holds two spaces between its parts and must match the dashboard text
        // exactly.
        assertEquals("OKAFOR  CHINEDU", name.getText().toString());
        assertEquals("08031234567", ((TextView) main.findViewById(R.id.txtPhoneNumber)).getText().toString());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        LoginActivity a = type("08031234567", "wrong");
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        // A refused sign-in starts no screen and saves no user.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(new MySharedPreference(a).getUser());
    }

    @Test
    public void storedUserSkipsTheForm() {
        // signIn stores a user before the activity is built, so setup() alone must start
        // MainActivity.
        signIn();
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
