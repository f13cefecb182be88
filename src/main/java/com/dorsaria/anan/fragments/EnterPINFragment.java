/*
 * Asks the user to type a new PIN twice and, once both entries are non-empty and identical, passes
 * it to the host activity through PhoneVerificationListener.pinEntered. The views are bound in
 * onViewCreated, after onCreateView inflates the layout.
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
import android.widget.Toast;

import com.dorsaria.anan.R;
import com.dorsaria.anan.utils.PhoneVerificationListener;

public class EnterPINFragment extends Fragment implements View.OnClickListener {

    private EditText txtPin, txtReNewPin;
    private Button btnContinue;

    private PhoneVerificationListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Casting here means a host that does not implement PhoneVerificationListener fails as
        // soon as the fragment is created.
        listener = (PhoneVerificationListener) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enter_pin, container, false);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        txtPin = view.findViewById(R.id.txtPin);
        txtReNewPin = view.findViewById(R.id.txtReNewPin);
        btnContinue = view.findViewById(R.id.btnContinue);

        btnContinue.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        attemptSubmitPin();
    }

    /**
     * Empty fields are checked before the match, so two blank entries get the required-field
     * message rather than a mismatch.
     */
    private void attemptSubmitPin() {
        String pin = txtPin.getText().toString();
        String rePin = txtReNewPin.getText().toString();

        if (pin.isEmpty() || rePin.isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.required_field), Toast.LENGTH_SHORT).show();
            return;
        }

        // The match is exact, so "1234" and "1234 " count as different PINs.
        if (!pin.equals(rePin)) {
            Toast.makeText(getContext(), getString(R.string.pin_mismatch), Toast.LENGTH_SHORT).show();
            return;
        }

        // The activity receives only the PIN and must know from its own state that this is a new
        // PIN, not a verification code.
        listener.pinEntered(pin);
    }
}
