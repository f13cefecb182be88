/*
 * Tests ProfileActivity: submit signs in the TestBase user, fills in the address and PIN, and
 * clicks Continue. Results are read from toasts, the user stored in MySharedPreference and
 * App.userEntity. A successful update writes the new address to both caddress and paddress. A
 * wrong PIN, an empty field or an unreachable server leaves caddress at its signed-in value.
 */
package com.dorsaria.anan;

import static org.junit.Assert.*;

import android.widget.EditText;

import com.dorsaria.anan.data.MySharedPreference;
import com.dorsaria.anan.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Profile update: UpdateProfile, then UpdateMembershipDetails, then the stored user. */
public class ProfileActivityTest extends TestBase {
    /**
     * Returns right after the click; callers idle themselves when the result comes from the
     * server.
     */
    private ProfileActivity submit(String address, String pin) {
        signIn();
        ProfileActivity a = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.txtAddress)).setText(address);
        ((EditText) a.findViewById(R.id.txtPin)).setText(pin);
        a.findViewById(R.id.btnContinue).performClick();
        return a;
    }

    @Test
    public void updateStoresTheEditedUser() throws Exception {
        ProfileActivity a = submit("3 Allen Avenue, Ikeja", "1234");
        idleUntil(() -> "Membership details updated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3 Allen Avenue, Ikeja", new MySharedPreference(a).getUser().caddress);
        assertEquals("3 Allen Avenue, Ikeja", new MySharedPreference(a).getUser().paddress);
    }

    @Test
    public void wrongPinOrEmptyFieldIsRefused() throws Exception {
        ProfileActivity a = submit("3 Allen Avenue, Ikeja", "9999");
        // The PIN is checked against the signed-in user's cpin on the click, before any request,
        // so no idling is needed.
        assertEquals(a.getString(R.string.incorrect_pin), ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.txtAddress)).setText("");
        a.findViewById(R.id.btnContinue).performClick();
        assertEquals(a.getString(R.string.required_field), ShadowToast.getTextOfLatestToast());
        assertEquals("12 Marina Road, Lagos", App.userEntity.caddress);
    }

    @Test
    public void failedUpdateLeavesTheUserAsItWas() throws Exception {
        // The server is stopped before submitting, so the update request fails to connect.
        StubServer.stop();
        submit("3 Allen Avenue, Ikeja", "1234");
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not connect"));
        assertEquals("12 Marina Road, Lagos", App.userEntity.caddress);
    }
}
