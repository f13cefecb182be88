/*
 * Runs a three-step password reset by swapping fragments in one holder: phone number, received
 * code, then new password. Each fragment reports back through the PhoneVerificationListener
 * methods. Two server calls are made: request 100 asks for a code for the phone number, and
 * request 300 sends the phone number, the code and the new password together. onProcessComplete
 * moves to the next step or shows success only when the reply code is "00". phoneNumber and
 * verificationId carry the user's input between steps.
 */
package com.dorsaria.anan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.alterel.widerpay.myutils.MyHandler;
import com.alterel.widerpay.myutils.listeners.MyCallBackListener;
import com.dorsaria.anan.fragments.EnterCodeFragment;
import com.dorsaria.anan.fragments.PasswordResetFragment;
import com.dorsaria.anan.fragments.PhoneNumberFragment;
import com.dorsaria.anan.model.UserEntity;
import com.dorsaria.anan.utils.JsonResponse;
import com.dorsaria.anan.utils.NetworkUtils;
import com.dorsaria.anan.utils.PhoneVerificationListener;
import com.dorsaria.anan.utils.Repository;
import com.dorsaria.anan.utils.UpdateResetPassword;
import com.google.gson.Gson;

public class ForgotPasswordActivity extends AppCompatActivity implements MyCallBackListener, PhoneVerificationListener {

    private MyHandler handler;
    private String verificationId, phoneNumber;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_holder);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Unlike the later swaps, this call passes the title "Reset Password" and false, so the
        // first fragment is not added to the back stack.
        Repository.swapFragment(new PhoneNumberFragment(), getSupportFragmentManager(), this, "Reset Password", false);
        handler     = new MyHandler(this, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onErrorOccur(String errorMessage, int requestCode) {
        // Any network error only sends message 1; the error text is not passed on.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onProcessComplete(String result, int requestCode) {
        JsonResponse response = new Gson().fromJson(result, JsonResponse.class);
        // A reply that cannot be parsed, or whose code is missing or not "00", is shown with
        // message 3 and does not advance the flow.
        if (response == null || response.code == null || !response.code.equals("00"))
            handler.obtainMessage(3, response == null ? "Error occurs...Try again!" : response.msg).sendToTarget();
        else {
            handler.sendEmptyMessage(1);
            switch (requestCode) {
                case 100: {
                    Repository.swapFragment(new EnterCodeFragment(), getSupportFragmentManager(), true);
                    break;
                }
                case 300: /*Update password*/ {
                    passwordResetSuccessful();
                    break;
                }
            }
        }
    }

    public void passwordResetSuccessful() {
        // The extra arguments 0 and 1 go to MyHandler as arg1 and arg2 along with the success
        // text.
        handler.obtainMessage(3, 0, 1,
                "Password Reset Successfully!! \nYou can now login with the newly created password.").sendToTarget();
    }

    @Override
    public void onMembershipDetailEntered(String phoneNumber, String type) {
        // The phone number is kept here because both the code request and the final reset call
        // need it; the type argument is ignored.
        this.phoneNumber = phoneNumber;
        verifyPhoneNumber();
    }

    @Override
    public void pinEntered(String code) {
        verifyOTPCode(code);
    }

    @Override
    public void passwordEntered(String password) {
        resetPassword(password);
    }

    @Override
    public void bioDataFilled(UserEntity userEntity) { }

    @Override
    public void resendAuthenticationCode() {
        // Resending just repeats request 100 with the phone number already stored.
        verifyPhoneNumber();
    }

    private void resetPassword(String password) {
        handler.sendEmptyMessage(0);
        // verificationId holds the code from pinEntered, so this call only works after the code
        // step.
        UpdateResetPassword resetPassword = new UpdateResetPassword(phoneNumber, verificationId, password);
        NetworkUtils.postRequest(this, "UpdateResetPassword", new Gson().toJson(resetPassword), this, 300);
    }

    private void verifyPhoneNumber() {
        handler.sendEmptyMessage(0);
        // The phone number is sent in the path with an empty body.
        NetworkUtils.postRequest(this, "ResetPassword/" + phoneNumber, "", this, 100);
    }

    // The server sends the code to the phone alone and checks it with the new password.
    private void verifyOTPCode(String code) {
        verificationId = code;
        Repository.swapFragment(new PasswordResetFragment(), getSupportFragmentManager(), true);
    }
}
