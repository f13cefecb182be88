/*
 * Registers a member in steps shown in one fragment container. The phone-number step reports a
 * membership number and surname. GetClientName (code 50) checks whether that member already has an
 * account. If no name comes back, ValidateUser (code 200) at the anan_address host returns the
 * member's details for the bio-data step. The bio-data step hands back a filled entity and shows
 * the PIN step, and the PIN is sent with RegisterDirectCustomer (code 100). A "00" reply shows a
 * dialog that closes the screen.
 */
package com.dorsaria.anan;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;

import com.alterel.widerpay.myutils.MyHandler;
import com.alterel.widerpay.myutils.listeners.MyCallBackListener;
import com.dorsaria.anan.fragments.BioDataFragment;
import com.dorsaria.anan.fragments.EnterPINFragment;
import com.dorsaria.anan.fragments.PhoneNumberFragment;
import com.dorsaria.anan.model.UserEntity;
import com.dorsaria.anan.utils.JsonResponse;
import com.dorsaria.anan.utils.NetworkUtils;
import com.dorsaria.anan.utils.PhoneVerificationListener;
import com.dorsaria.anan.utils.Repository;
import com.dorsaria.anan.utils.UserVerification;
import com.google.gson.Gson;

public class RegistrationActivity extends AppCompatActivity implements PhoneVerificationListener, MyCallBackListener {

    private MyHandler handler;
    /**
     * Kept apart from userEntity because bioDataFilled replaces that object. pinEntered copies
     * this number back into username and cus_ID.
     */
    private String membershipno;
    private UserEntity userEntity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_holder);

        // The first step is added directly, so pressing Up there has nothing to pop and closes the
        // activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new PhoneNumberFragment()).commit();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        handler = new MyHandler(this, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up steps back to the earlier fragment while one can be popped. Once nothing is popped,
        // the activity closes.
        if (!getSupportFragmentManager().popBackStackImmediate()) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Part of the listener contract, but nothing happens here. resendAuthenticationCode below is
     * also empty.
     */
    @Override
    public void passwordEntered(String password) {

    }

    @Override
    public void onMembershipDetailEntered(String membershipno, String surname) {
        this.membershipno = membershipno;
        // A new entity is made for each submission. It carries only the membership number and
        // surname, and it is the body sent to ValidateUser.
        userEntity = new UserEntity();
        userEntity.membershipno = membershipno;
        userEntity.surname = surname;
        checkIfUserAlreadyRegister();
    }

    private void checkIfUserAlreadyRegister() {
        handler.sendEmptyMessage(0);

        // The membership number is added to the path. For example, "M001" gives
        // "GetClientName/M001".
        NetworkUtils.postRequest(this, "GetClientName/" + userEntity.membershipno, "", this, 50);
    }

    @Override
    public void resendAuthenticationCode() {

    }

    @Override
    public void bioDataFilled(UserEntity userEntity) {
        this.userEntity = userEntity;

        Repository.swapFragment(new EnterPINFragment(), getSupportFragmentManager(), true);
    }

    @Override
    public void pinEntered(String pin) {
        // The PIN, username and customer ID are set on the entity from the bio-data step just
        // before it is sent.
        userEntity.cpin = pin;
        userEntity.username = membershipno;
        userEntity.cus_ID = membershipno;
        handler.sendEmptyMessage(0);
        NetworkUtils.postRequest(this, "RegisterDirectCustomer", new Gson().toJson(userEntity), this, 100);
    }

    @Override
    public void onErrorOccur(String errorMessage, int requestCode) {
        handler.obtainMessage(1, errorMessage).sendToTarget();
    }

    @Override
    public void onProcessComplete(String responseBody, int requestCode) {
        switch (requestCode) {
            case 50:
                isUserExist(responseBody);
                break;
            case 100:
                registrationResponse(new Gson().fromJson(responseBody, JsonResponse.class));
                break;
            case 200:
                isValidMember(responseBody);
                break;
        }
    }

    private void isUserExist(String responseBody) {
        UserVerification userVerification = new Gson().fromJson(responseBody, UserVerification.class);
        // A missing reply or an empty userfullname counts as not yet registered, so validation
        // continues. A non-empty name stops here with handler message 3.
        if (userVerification == null || TextUtils.isEmpty(userVerification.userfullname)) {
            NetworkUtils.postRequestWithAddress(this, getString(R.string.anan_address), "ValidateUser", new Gson().toJson(userEntity), this, 200);
        } else {
            handler.obtainMessage(3, "User already exists!").sendToTarget();
        }
    }

    private void isValidMember(String responseBody) {
        JsonResponse jsonResponse = new Gson().fromJson(responseBody, JsonResponse.class);
        if (jsonResponse != null && jsonResponse.code != null && jsonResponse.code.equals("00")) {
            // Message 1 is sent only on success. The failure path below sends message 3 instead.
            handler.sendEmptyMessage(1);
            // The reply's msg field is itself JSON for a UserEntity. This local object only
            // prefills BioDataFragment; the field is replaced later, in bioDataFilled.
            UserEntity userEntity = new Gson().fromJson(jsonResponse.msg, UserEntity.class);
            Repository.swapFragment(new BioDataFragment(), getSupportFragmentManager(), this, userEntity, true);//Load data field
        } else {
            handler.obtainMessage(3, "Invalid Membership Detail!").sendToTarget();
        }
    }

    private void registrationResponse(JsonResponse jsonResponse) {
        // Calling equals on the "00" literal keeps a null code on the error path without throwing.
        if (jsonResponse == null || !"00".equals(jsonResponse.code)) {
            handler.obtainMessage(3, "Error occurs...Try again!").sendToTarget();
        } else {
            successfulReg(jsonResponse.msg);
        }
    }

    private void successfulReg(String msg) {
        new AlertDialog.Builder(this)
                .setTitle("Message")
                .setMessage(msg + "Proceed to Login")
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The registration screen closes only after the user confirms the dialog.
                        finish();
                    }
                }).show();
    }
}
