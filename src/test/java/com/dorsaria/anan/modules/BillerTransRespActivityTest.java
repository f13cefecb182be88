/*
 * Opens BillerTransRespActivity under Robolectric from a stored pending bill payment and checks
 * its re-query menu item, both with the stub server answering and with it stopped. Both tests
 * start from receipt(), which also checks the screen before any re-query.
 */
package com.dorsaria.anan.modules;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.alterel.widerpay.utils.TransactionResponse;
import com.dorsaria.anan.R;
import com.dorsaria.anan.TestBase;
import com.dorsaria.anan.model.TransactionEntity;
import com.dorsaria.anan.stub.StubServer;
import com.dorsaria.anan.utils.PaymentMethod;
import com.dorsaria.anan.utils.TransactionType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Re-querying a stored bill payment from its receipt. */
public class BillerTransRespActivityTest extends TestBase {

    /**
     * Builds the receipt for a PayBill paid by mWallet with response code 09, which the screen
     * shows as Transaction Failed. It returns only after checking that the options menu has the
     * re_query item.
     */
    private BillerTransRespActivity receipt() {
        signIn();
        TransactionResponse r = new TransactionResponse();
        r.transRef = "STB2024011500001";
        r.responseCode = "09";
        r.responseDescription = "Pending";
        r.amount = "10500.0";
        TransactionEntity e = new TransactionEntity(r.transRef, r, TransactionType.PayBill, PaymentMethod.mWallet, "ANAN1001");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BillerTransRespActivity.class).putExtra("data", e);
        BillerTransRespActivity a = Robolectric.buildActivity(BillerTransRespActivity.class, i).setup().get();
        assertEquals("Transaction Failed", text(a, R.id.responsetext));
        assertNotNull(shadowOf(a).getOptionsMenu().findItem(R.id.re_query));
        return a;
    }

    @Test
    public void reQueryShowsTheServersAnswer() throws Exception {
        BillerTransRespActivity a = receipt();
        shadowOf(a).clickMenuItem(R.id.re_query);
        // The answer arrives after the click returns, so the test waits for the view to change
        // before asserting.
        idleUntil(() -> "Approved".equals(text(a, R.id.txtTransResponse)));
        assertEquals("Approved", text(a, R.id.txtTransResponse));
        assertEquals("Transaction Successful", text(a, R.id.responsetext));
    }

    @Test
    public void unreachableServerLeavesTheReceipt() throws Exception {
        BillerTransRespActivity a = receipt();
        StubServer.stop();
        shadowOf(a).clickMenuItem(R.id.re_query);
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not connect"));
        // A failed re-query only raises a toast; the stored response text stays on screen.
        assertEquals("Pending", text(a, R.id.txtTransResponse));
    }

}
