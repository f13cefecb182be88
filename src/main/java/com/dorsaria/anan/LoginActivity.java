/*
 * Logs a user in by phone number and password, or skips straight to the main screen when a user is
 * already saved in shared preferences. attemptToLogin checks the input and posts it as JSON to
 * "UserValidate". On a "00" reply, the message body is parsed as the user, stored in
 * App.userEntity and in preferences, and the main screen opens. The register and forgot-password
 * links start their own activities.
 */
package com.dorsaria.anan;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alterel.widerpay.myutils.MyHandler;
import com.alterel.widerpay.myutils.listeners.MyCallBackListener;
import com.dorsaria.anan.data.MySharedPreference;
import com.dorsaria.anan.model.UserEntity;
import com.dorsaria.anan.utils.JsonResponse;
import com.dorsaria.anan.utils.NetworkUtils;
import com.dorsaria.anan.utils.Repository;
import com.google.gson.Gson;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener, MyCallBackListener {

    private EditText txtPhoneNumber;
    private EditText txtPassword;
    private MyHandler handler;
    private MySharedPreference pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        txtPhoneNumber  = findViewById(R.id.txtPhoneNumber);
        txtPassword     = findViewById(R.id.txtPassword);
        handler         = new MyHandler(this, false);

        findViewById(R.id.txtForgotPassword).setOnClickListener(this);
        findViewById(R.id.txtRegister).setOnClickListener(this);
        findViewById(R.id.btnContinue).setOnClickListener(this);

        pref = new MySharedPreference(this);
        // The version check runs on every start, before the saved-user shortcut.
        Repository.isNewVersionAvail(this, pref);

        // A saved user bypasses the form entirely. gotoMainActivity finishes this activity, so
        // back does not return to login.
        if (pref.getUser() != null)
            gotoMainActivity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtRegister: {
                startActivity(new Intent(this, RegistrationActivity.class));
                break;
            }
            case R.id.txtForgotPassword: {
                startActivity(new Intent(this, ForgotPasswordActivity.class));
                break;
            }
            case R.id.btnContinue: {
                attemptToLogin();
                break;
            }
        }
    }

    private void attemptToLogin() {
        // Both values are trimmed, so input made only of spaces counts as empty and is rejected.
        String phoneNumber = txtPhoneNumber.getText().toString().trim();
        String password    = txtPassword.getText().toString().trim();

        if (phoneNumber.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, getString(R.string.required_field), Toast.LENGTH_SHORT).show();
            return;
        }
        // Message 0 is sent before the request. onErrorOccur and a rejected reply later send
        // message 1 with the reply text.
        handler.sendEmptyMessage(0);
        UserEntity userEntity = getUser(phoneNumber, password);
        NetworkUtils.postRequest(this, "UserValidate", new Gson().toJson(userEntity), LoginActivity.this, 100);
    }

    private UserEntity getUser(String phoneNumber, String password) {
        // Only username and user_password are set, so the JSON body carries just these two fields
        // with any others left at their defaults.
        UserEntity userEntity = new UserEntity();
        userEntity.username = phoneNumber;
        userEntity.user_password = password;
        return userEntity;
    }

    @Override
    public void onErrorOccur(@Nullable String errorMessage, int requestCode) {
        handler.obtainMessage(1, errorMessage).sendToTarget();
    }

    @Override
    public void onProcessComplete(@Nullable String result, int requestCode) {
        JsonResponse responseResult = new Gson().fromJson(result, JsonResponse.class);
        // The code "00" means success. Any other code shows the server's msg text.
        if (!responseResult.code.equals("00"))
            handler.obtainMessage(1, responseResult.msg).sendToTarget();
        else {
            loginSuccessfully(responseResult.msg);
        }
    }

    private void loginSuccessfully(String res) {
        handler.sendEmptyMessage(1);
        // On success, msg is itself the user record as JSON and is parsed a second time.
        App.userEntity = new Gson().fromJson(res, UserEntity.class);
        pref.setUser(App.userEntity);
        gotoMainActivity();
    }

    private void gotoMainActivity() {
        // The user token is refreshed on both the saved-user path and the fresh-login path, before
        // MainActivity starts.
        Repository.updateUserToken(this);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
