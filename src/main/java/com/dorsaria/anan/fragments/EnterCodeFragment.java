/*
 * Shows the verification-code screen during phone verification. It forwards either a non-empty
 * code, or a request for a new code, to the host activity through PhoneVerificationListener. One
 * click handler serves both the verify button and the resend link and tells them apart by view id.
 */
package com.dorsaria.anan.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsaria.anan.R;
import com.dorsaria.anan.utils.PhoneVerificationListener;

public class EnterCodeFragment extends Fragment implements View.OnClickListener {

    private EditText txtVerificationCode;
    private TextView txtMessage, tvResendCode;
    private Button btnVerify;

    private PhoneVerificationListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must implement PhoneVerificationListener, otherwise creation fails with
        // ClassCastException.
        listener = (PhoneVerificationListener) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enter_code, container, false);
        txtVerificationCode = view.findViewById(R.id.txtVerificationCode);
        txtMessage = view.findViewById(R.id.txtMessage);
        // The verify button uses the btnContinue id, and onClick must switch on that same id.
        btnVerify = view.findViewById(R.id.btnContinue);
        tvResendCode = view.findViewById(R.id.tvResendCode);

        btnVerify.setOnClickListener(this);
        tvResendCode.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnContinue:
                attemptVerify();
                break;

            case R.id.tvResendCode:
                // Resending is left to the activity, and this screen keeps whatever the user has
                // already typed.
                listener.resendAuthenticationCode();
                break;

        }
    }

    /**
     * The only check is that the code is not empty; its length and characters go through
     * unchecked.
     */
    private void attemptVerify() {
        String pin = txtVerificationCode.getText().toString();
        if (pin.isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.required_field), Toast.LENGTH_SHORT).show();
            return;
        }

        // This is the same pinEntered callback that EnterPINFragment uses, so the activity
        // receives codes and new PINs through one method.
        listener.pinEntered(pin);
    }
}
