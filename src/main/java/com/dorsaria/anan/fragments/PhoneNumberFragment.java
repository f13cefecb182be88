/*
 * Collects a carrier number and a surname, checks that both are non-empty, and hands them to the
 * hosting activity through PhoneVerificationListener. An optional string argument stored under the
 * R.string.data key changes the screen: the message reads "Forgot your password?", the value
 * becomes the button label, and it fills the surname field, which is then hidden. The hidden field
 * is still read on submit, so the argument is sent as the surname. Views are bound in
 * onCreateView, so clicks depend on that having run.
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
import android.widget.TextView;

import com.dorsaria.anan.R;
import com.dorsaria.anan.utils.PhoneVerificationListener;

public class PhoneNumberFragment extends Fragment implements View.OnClickListener {
    private PhoneVerificationListener listener;
    private Button btnVerify;
    private TextView txtMessage;
    private EditText txtSurname;
    private EditText editTextCarrierNumber;
    private String param;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must implement PhoneVerificationListener, otherwise this cast throws
        // ClassCastException during onCreate.
        listener = (PhoneVerificationListener) getActivity();
        if (getArguments() != null && getArguments().containsKey(getString(R.string.data))) {
            param = getArguments().getString(getString(R.string.data));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_phone_number, container, false);
        btnVerify = v.findViewById(R.id.btnContinue);
        txtMessage = v.findViewById(R.id.txtMessage);
        txtSurname = v.findViewById(R.id.txtSurname);
        btnVerify.setOnClickListener(this);
        // param is read in onCreate, which runs before onCreateView, so it is already set when
        // this check runs.
        if (param != null) {
            txtMessage.setText("Forgot your password?");
            btnVerify.setText(param);

            txtSurname.setText(param);
            txtSurname.setVisibility(View.GONE);
        }
        editTextCarrierNumber = v.findViewById(R.id.editText_carrierNumber);

        return v;
    }

    private void verifyNumber() {
        String carrierNumber = editTextCarrierNumber.getText().toString();
        String surname = txtSurname.getText().toString();
        // The carrier number is checked first, so each click shows at most one error. The listener
        // is called only when both fields pass. TextUtils.isEmpty checks length only, so
        // whitespace-only input passes.
        if (TextUtils.isEmpty(carrierNumber)) {
            editTextCarrierNumber.setError(getString(R.string.required_field));
            return;
        }
        if (TextUtils.isEmpty(surname)) {
            txtSurname.setError(getString(R.string.required_field));
            return;
        }
        listener.onMembershipDetailEntered(carrierNumber, surname);
    }

    @Override
    public void onClick(View view) {
        verifyNumber();
    }
}
