/*
 * Lets the user edit profile details on a copy of the signed-in user. Submitting checks that all
 * fields are filled and that the entered PIN equals the copy's cpin. It then sends two requests in
 * order: UpdateProfile with code 100, and, only if that reply has code "00",
 * UpdateMembershipDetails at the anan_address host with code 200. The copy is saved to preferences
 * and App.userEntity only when the second reply's code is "00". The handler gets message 0 before
 * the first request and message 1 with a message when the chain ends.
 */
package com.dorsaria.anan;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alterel.widerpay.myutils.MyHandler;
import com.alterel.widerpay.myutils.listeners.MyCallBackListener;
import com.dorsaria.anan.data.MySharedPreference;
import com.dorsaria.anan.model.UserEntity;
import com.dorsaria.anan.modules.paybills.utils.BillerResponse;
import com.dorsaria.anan.utils.JsonResponse;
import com.dorsaria.anan.utils.NetworkUtils;
import com.google.gson.Gson;

import org.jetbrains.annotations.Nullable;

public class ProfileActivity extends AppCompatActivity implements View.OnClickListener, MyCallBackListener {

    private EditText txtEmail;
    private EditText txtPhoneNumber;
    private EditText txtAddress;
    private Button btnContinue;
    private MyHandler handler;
    private EditText txtOtherName;
    private EditText txtLastName;
    private EditText txtPin;
    /**
     * A copy of App.userEntity. The assignments in attemptSubmit change only this copy, which
     * replaces App.userEntity once both requests succeed.
     */
    private UserEntity userEntity = new Gson().fromJson(new Gson().toJson(App.userEntity), UserEntity.class);
    private MySharedPreference pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtPin = findViewById(R.id.txtPin);
        txtPhoneNumber = findViewById(R.id.txtPhoneNumber);
        txtLastName = findViewById(R.id.txtLastName);
        txtOtherName = findViewById(R.id.txtOtherName);
        txtEmail = findViewById(R.id.txtEmail);
        txtAddress = findViewById(R.id.txtAddress);
        btnContinue = findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(this);

        handler = new MyHandler(this, false);
        pref = new MySharedPreference(this);

        fillProfileDetail();
    }

    /**
     * Phone and names are read from the phoneno and m-prefixed fields. The PIN box is left empty,
     * so the user must type the PIN each time.
     */
    private void fillProfileDetail() {
        txtPhoneNumber.setText(userEntity.phoneno);
        txtLastName.setText(userEntity.msurname);//surname
        txtOtherName.setText(userEntity.mothername);
        txtEmail.setText(userEntity.cemail);
        txtAddress.setText(userEntity.caddress);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnContinue) {
            attemptSubmit();
        }
    }

    private void attemptSubmit() {
        String email = txtEmail.getText().toString();
        String phoneNumber = txtPhoneNumber.getText().toString();
        String address = txtAddress.getText().toString();
        String lastName = txtLastName.getText().toString();
        String otherName = txtOtherName.getText().toString();
        String pin = txtPin.getText().toString();

        // If any field is empty, a toast is shown and no request is sent. The PIN is included in
        // this check.
        if (email.isEmpty() || phoneNumber.isEmpty() || address.isEmpty() || lastName.isEmpty() || otherName.isEmpty() || pin.isEmpty()) {
            Toast.makeText(this, getString(R.string.required_field), Toast.LENGTH_SHORT).show();
            return;
        }
        // The PIN is compared with cpin on the copy. A mismatch stops the submit before any field
        // of the copy is changed.
        if (!userEntity.cpin.equals(pin)) {
            Toast.makeText(this, getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
            return;
        }

        // The names go into both the c- and m-prefixed fields. The phone goes only into cphoneno
        // here and is copied into phoneno later, in updateANANMembershipDetail.
        userEntity.cothername = otherName;
        userEntity.mothername = otherName;
        userEntity.cemail = email;
        userEntity.csurname = lastName;
        userEntity.msurname = lastName;
        userEntity.caddress = address;
        userEntity.cphoneno = phoneNumber;
        handler.sendEmptyMessage(0);
        // The whole edited copy is sent as the body. Code 100 sends the reply to the first branch
        // of onProcessComplete.
        NetworkUtils.postRequest(this, "UpdateProfile", new Gson().toJson(userEntity), this, 100);
    }

    @Override
    public void onErrorOccur(@Nullable String errorMessage, int requestCode) {
        handler.obtainMessage(1, errorMessage).sendToTarget();
    }

    @Override
    public void onProcessComplete(@Nullable String responseBody, int requestCode) {
        switch (requestCode) {
            case 100:
                try {
                    BillerResponse jsonResponse = new Gson().fromJson(responseBody, BillerResponse.class);
                    // Only "00" moves on to the second request. Any other code shows the server's
                    // responseMessage. A body that cannot be parsed or read lands in the catch,
                    // which shows a general error.
                    if (jsonResponse.responseCode.equals("00")) {
                        updateANANMembershipDetail();
                    } else {
                        handler.obtainMessage(1, jsonResponse.responseMessage).sendToTarget();
                    }
                } catch (Exception e) {
                    handler.obtainMessage(1, "Error occurs...Try again!").sendToTarget();
                }
                break;

            case 200:
                try {
                    JsonResponse jsonResponse = new Gson().fromJson(responseBody, JsonResponse.class);
                    if (jsonResponse != null && jsonResponse.code != null && jsonResponse.code.equals("00")) {
                        // On "00" the copy is saved and becomes the app-wide user. The server's
                        // msg is shown whatever the code is.
                        pref.setUser(userEntity);
                        App.userEntity = userEntity;
                    }
                    handler.obtainMessage(1, jsonResponse.msg).sendToTarget();
                } catch (Exception e) {
                    handler.obtainMessage(1, "Error occurs...Try again!").sendToTarget();
                }
                break;
        }
    }

    /**
     * Copies the contact fields into their membership fields (for example cemail into memail and
     * cphoneno into phoneno) and uses cus_ID as the membership number before sending code 200.
     * These changes stay on the copy even if the request fails, but App.userEntity is changed only
     * on success.
     */
    private void updateANANMembershipDetail() {
        userEntity.memail = userEntity.cemail;
        userEntity.paddress = userEntity.caddress;
        userEntity.phoneno = userEntity.cphoneno;
        userEntity.membershipno = userEntity.cus_ID;
        NetworkUtils.postRequestWithAddress(this, getString(R.string.anan_address), "UpdateMembershipDetails", new Gson().toJson(userEntity), this, 200);
    }
}
