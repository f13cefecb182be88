/*
 * Runs the app's main screen: a navigation drawer and a dashboard fragment whose clicks both go
 * through showClickedItem, which opens other activities, shows dialogs or sends balance requests.
 * Replies to network requests come back through onProcessComplete or onErrorOccur and are routed
 * by request code: 100 stores the account balance through Repository, and 200 parses the
 * membership balance and shows it in a dialog. The handler gets message 0 before each request and
 * message 1 when the request ends. Signing out goes through UIKits with this activity as the
 * ResponseListener, so responseReceived clears the stored user and opens the login screen.
 */
package com.dorsaria.anan;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.alterel.widerpay.myutils.MyHandler;
import com.alterel.widerpay.myutils.UIKits;
import com.alterel.widerpay.myutils.listeners.MyCallBackListener;
import com.alterel.widerpay.myutils.listeners.ResponseListener;
import com.dorsaria.anan.data.MySharedPreference;
import com.dorsaria.anan.fragments.DashbardFragment;
import com.dorsaria.anan.model.AccountBalEntity;
import com.dorsaria.anan.model.BillerEntity;
import com.dorsaria.anan.model.UserEntity;
import com.dorsaria.anan.modules.paybills.fragments.BillerDialogFragment;
import com.dorsaria.anan.modules.paybills.utils.BillerListener;
import com.dorsaria.anan.modules.transfer.TransferMainActivity;
import com.dorsaria.anan.utils.DashboardClickListener;
import com.dorsaria.anan.utils.MembershipNoBalanceEntity;
import com.dorsaria.anan.utils.NetworkUtils;
import com.dorsaria.anan.utils.Repository;
import com.google.gson.Gson;

import org.jetbrains.annotations.Nullable;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, ResponseListener, MyCallBackListener, DashboardClickListener, BillerListener, View.OnClickListener {

    private MySharedPreference pref;
    private MyHandler handler;
    private UserEntity userEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Read only once, at creation. onClick uses this copy, while the two balance requests read
        // App.userEntity each time they run.
        userEntity = App.userEntity;

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Created before any request can start, because the error and completion callbacks post to
        // it without checking for null.
        handler = new MyHandler(this, false);
        pref = new MySharedPreference(this);
        Repository.swapFragment(new DashbardFragment(), getSupportFragmentManager(), false);

        // The preference object here is a separate instance from the pref field.
        Repository.isNewVersionAvail(this, new MySharedPreference(this));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the stored balance is refreshed when the user comes back from
        // any activity started from the menu.
        Repository.getAccountBalance(this);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The selected item is not checked, so every options-menu item requests the account
        // balance.
        getAccountBalance();
        return super.onOptionsItemSelected(item);
    }

    private void getAccountBalance() {
        handler.sendEmptyMessage(0);
        // The customer ID is added to the path. For example, a cus_ID of "A12" gives
        // "GetAccountBalance/A12", and request code 100 sends the reply to the saveAccBal branch
        // of onProcessComplete.
        String url = "GetAccountBalance/" + App.userEntity.cus_ID;

        NetworkUtils.postRequest(getApplicationContext(), url, "", this, 100);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The dispatch runs before the drawer closes, so a started activity or dialog opens while
        // the drawer is sliding shut.
        showClickedItem(item.getItemId());
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning false tells NavigationView not to show the tapped item as selected, so no
        // drawer entry stays highlighted.
        return false;
    }

    /**
     * Shared by the drawer and the dashboard (through onItemClick), so one ID always leads to the
     * same action. An ID with no branch here does nothing.
     */
    private void showClickedItem(int id) {
        if (id == R.id.bill_payments) {
            // Passing null means PaymentActivity gets no extra and opens on the biller category
            // list, not a product list.
            showBillers(null);

        } else if (id == R.id.statementOfAccount) {
            startActivity(new Intent(this, AcctStmtActivity.class));

        } else if (id == R.id.transfer) {
            startActivity(new Intent(this, TransferMainActivity.class));

        } else if (id == R.id.accountBalance) {
            getMembershipAccountBal();
        }
        else if (id == R.id.cableTV) {
            // The cable TV and mobile recharge entries open the same BillerDialogFragment and
            // differ only in the string they pass as its argument.
            showMobileRecharge("2");

        } else if (id == R.id.printReceipt) {
            startActivity(new Intent(this, DwnldReceiptActivity.class));
        }
        else if (id == R.id.history) {
            startActivity(new Intent(this, HistoryActivity.class));
        }
        else if (id == R.id.fund_wallet) {
            startActivity(new Intent(this, FundWalletActivity.class));
        }
        else if (id == R.id.profile) {
            startActivity(new Intent(this, ProfileActivity.class));

        } else if (id == R.id.sign_out) {
            UIKits.Companion.promptLogout(this, this);

        } else if (id == R.id.mobile_recharge) {
            showMobileRecharge("3");

        } else if (id == R.id.mPos) {
            startActivity(new Intent(this, MPOSPaymentActivity.class));

        } else if (id == R.id.disconnect) {
            attemptDisconnect();
            
        } else if (id == R.id.contact_us) {
            showContactUs();
        } else if (id == R.id.make_payment) {
            startActivity(new Intent(this, ANANPaymentActivity.class));
        }
    }

    private void attemptDisconnect() {
        // Disconnecting is offered when at least one of the two stored MAC values is set. It is
        // skipped only when both are null.
        if (pref.getLastMacAddress() == null && pref.getLastPrinterMAC() == null) {
            Toast.makeText(this, getString(R.string.already_disconnected), Toast.LENGTH_SHORT).show();
        } else {
            disconnectDevice();
        }
    }

    private void disconnectDevice() {
        new AlertDialog.Builder(this)
                .setTitle("Message")
                .setIcon(R.drawable.disconnect)
                .setMessage("Are you sure you want to disconnect paired device(s)")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Both values are set back to null, so the next disconnect attempt reaches
                        // the already-disconnected toast.
                        pref.setLastMacAddress(null);
                        pref.setLastPrinterMAC(null);
                        Toast.makeText(MainActivity.this, getString(R.string.device_disconnected), Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    //Contact list
    private void showContactUs() {
        new AlertDialog.Builder(this)
                .setTitle("Contact Us")
                .setItems(getResources().getStringArray(R.array.contact_us), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The position in the contact_us array picks the action: index 0 dials and
                        // index 1 sends an email to that entry. Any other index does nothing.
                        // dialPhone also reads index 0, so the array order must keep the phone
                        // number first.
                        switch (which) {
                            case 0:
                                checkPermission();
                                break;
                            case 1:
                                // The enquiry email is addressed to the tapped array entry and has
                                // an empty body.
                                UIKits.Companion.sendMail(new String[]{getResources().getStringArray(R.array.contact_us)[which]}, "ENQUIRY", "", MainActivity.this);
                                break;
                        }
                    }
                }).setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    private void checkPermission() {
        // Before API 23 the permission is granted at install time, so the call is dialled at once.
        // From API 23 on, a denied permission is requested first, and the call is dialled later
        // from onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_DENIED){
                requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE},100);
            } else {
                dialPhone();
            }
        } else {
            dialPhone();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This 100 is the permission request code passed in checkPermission. It is separate from
        // network request code 100, which is handled in onProcessComplete.
        if (requestCode == 100) {
            // An empty grantResults array, which comes from an interrupted request, or a refusal
            // leaves the call undialled and shows nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                dialPhone();
            }
        }
    }

    private void dialPhone(){
        Intent intent = new Intent(Intent.ACTION_CALL);
        // The number is taken from the first contact_us entry with "tel:" in front, then turned
        // into a Uri by Repository before ACTION_CALL dials it.
        intent.setData(Repository.ussdToCallableUri("tel:" + getResources().getStringArray(R.array.contact_us)[0]));
        startActivity(intent);
    }

    private void getMembershipAccountBal() {
        handler.sendEmptyMessage(0);
        String url = "GetMembershipBalance/" + App.userEntity.cus_ID;

        // Unlike the account balance request, this one goes to the anan_address host. Code 200
        // sends the reply to the dialog branch.
        NetworkUtils.postRequestWithAddress(this, getString(R.string.anan_address), url, "", this, 200);
    }

    private void showBillers(BillerEntity entity) {
        Intent intent = new Intent(this, PaymentActivity.class);
        // When an entity is passed, PaymentActivity finds the extra and opens that biller's
        // product list instead of the categories.
        if (entity != null)
            intent.putExtra(getString(R.string.data), entity);
        startActivity(intent);
    }

    private void showMobileRecharge(String item) {
        BillerDialogFragment fragment = new BillerDialogFragment();
        Bundle args = new Bundle();
        // The receiving fragment reads the argument under the same R.string.data key that
        // PaymentActivity uses for its extra.
        args.putString(getString(R.string.data), item);
        fragment.setArguments(args);
        fragment.show(getSupportFragmentManager(), null);
    }

    @Override
    public void responseReceived(boolean userSignedOut) {
        // A false value is ignored, so the user stays on this screen.
        if (userSignedOut) {
            // The stored user is cleared before the login screen starts, so it does not find an
            // old session.
            new MySharedPreference(this).setUser(null);
            finish();
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    @Override
    public void onErrorOccur(@Nullable String errorMessage, int requestCode) {
        // The error text goes to the handler with message 1, the same code a completed request
        // uses.
        handler.obtainMessage(1, errorMessage).sendToTarget();
    }

    @Override
    public void onProcessComplete(@Nullable String responseBody, int requestCode) {
        // Sent before the branch, so the handler gets message 1 for every completed request,
        // including ones with an unknown code.
        handler.sendEmptyMessage(1);
        switch (requestCode) {
            case 100://Get Account balance
                // The raw response body is stored as it is, together with the customer ID that was
                // used in the request URL.
                Repository.saveAccBal(new AccountBalEntity(responseBody, App.userEntity.cus_ID), getApplicationContext());
                break;

            case 200:
                // Gson returns null for a null or empty body, and in that case no dialog is shown.
                MembershipNoBalanceEntity data = new Gson().fromJson(responseBody, MembershipNoBalanceEntity.class);
                if (data != null)
                    showBalance(data);
                break;
        }
    }

    private void showBalance(MembershipNoBalanceEntity data) {
        new AlertDialog.Builder(this)
                .setTitle("Account Balance")
                .setIcon(R.drawable.wallet)
                .setMessage("Your account balance is:  " + data.amount + " " + data.AmountSign)
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onItemClick(int itemId) {
        // Dashboard taps reuse the drawer dispatch, so both entry points open the same screens.
        showClickedItem(itemId);
    }

    @Override
    public void onBillerSelect(BillerEntity data) {
        // A biller picked in BillerDialogFragment opens PaymentActivity straight on that biller's
        // products.
        showBillers(data);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the full-name view is handled. It starts card payment with the customer ID, email
        // and phone number from the copy taken in onCreate.
        if (id == R.id.txtFullName) {
            Intent intent = new Intent(this, CardPaymentActivity.class);
            intent.putExtra("customerID", userEntity.cus_ID);
            intent.putExtra("customerEmail", userEntity.cemail);
            intent.putExtra("phoneNumber", userEntity.phoneno);
            startActivity(intent);
        }
    }
}
