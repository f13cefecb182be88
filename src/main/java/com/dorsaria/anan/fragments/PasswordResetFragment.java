/*
 * Collects a new password twice for a reset and, when both entries are non-empty and identical,
 * passes it to the host activity through PhoneVerificationListener.passwordEntered. All checks run
 * in the click handler, which shows a toast and stops at the first failed check.
 */
package com.dorsaria.anan.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorsaria.anan.R;
import com.dorsaria.anan.utils.PhoneVerificationListener;

public class PasswordResetFragment extends Fragment implements View.OnClickListener {

    private EditText txtPassword, txtRePassword;
    private Button btnContinue;

    private PhoneVerificationListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host activity must implement PhoneVerificationListener, otherwise this cast throws.
        listener = (PhoneVerificationListener) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_password_reset, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are bound only after the layout exists, which is why this happens here and not in
        // onCreateView.
        btnContinue = view.findViewById(R.id.btnContinue);
        txtPassword = view.findViewById(R.id.txtPassword);
        txtRePassword = view.findViewById(R.id.txtRePassword);

        btnContinue.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        String password = txtPassword.getText().toString();
        String rePassword = txtRePassword.getText().toString();

        // TextUtils.isEmpty is true only for null or zero length, so a password made only of
        // spaces passes this check.
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(rePassword)) {
            Toast.makeText(getContext(), getString(R.string.required_field), Toast.LENGTH_SHORT).show();
            return;
        }

        // A case-sensitive, exact comparison; "Secret" and "secret" are treated as different.
        if (!password.equals(rePassword)) {
            Toast.makeText(getContext(), getString(R.string.password_mismatch), Toast.LENGTH_SHORT).show();
            return;
        }

        // Only the password is forwarded; the activity is expected to know which account is being
        // reset.
        listener.passwordEntered(password);
    }
}
