/*
 * Shows the registration bio-data form, pre-filled from a UserEntity passed in the fragment
 * arguments, and hands the completed entity back to the host activity. The full name, phone, email
 * and address fields are filled in onViewCreated, after onCreateView has bound them. On submit,
 * the form checks that every field except the full name is filled and that both passwords match.
 * It then copies the values into the entity's c-prefixed fields and passes the same object to
 * PhoneVerificationListener.bioDataFilled.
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
import com.dorsaria.anan.model.UserEntity;
import com.dorsaria.anan.utils.PhoneVerificationListener;

public class BioDataFragment extends Fragment implements View.OnClickListener {

    private UserEntity userEntity;

    private EditText txtFullName, txtPhoneNumber, txtEmail, txtPassword, txtRePassword, txtAddress;
    private Button btnSubmit;

    private PhoneVerificationListener listener;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host activity must implement PhoneVerificationListener, otherwise this cast throws
        // ClassCastException when the fragment is created.
        listener = (PhoneVerificationListener) getActivity();

        // The caller must supply arguments holding a serialised UserEntity under the R.string.data
        // key; without arguments this line throws.
        userEntity = (UserEntity) getArguments().getSerializable(getString(R.string.data));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bio_data, container, false);

        txtFullName = view.findViewById(R.id.txtFullName);
        txtPhoneNumber = view.findViewById(R.id.txtPhoneNumber);
        txtEmail = view.findViewById(R.id.txtEmail);
        txtPassword = view.findViewById(R.id.txtPassword);
        txtRePassword = view.findViewById(R.id.txtRePassword);
        txtAddress = view.findViewById(R.id.txtAddress);

        btnSubmit = view.findViewById(R.id.btnSubmit);

        btnSubmit.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The name is shown read-only for reference, with the two parts joined by two spaces, and
        // it is never read back on submit.
        txtFullName.setText(userEntity.surname + "  " + userEntity.othername);
        txtPhoneNumber.setText(userEntity.phoneno);
        txtEmail.setText(userEntity.memail);
        txtAddress.setText(userEntity.paddress);
    }

    @Override
    public void onClick(View v) {
        attemptToSubmit();
    }


    private void attemptToSubmit() {
        String address = txtAddress.getText().toString();
        String phoneNumber = txtPhoneNumber.getText().toString();
        String email = txtEmail.getText().toString();
        String pass = txtPassword.getText().toString();
        String rePass = txtRePassword.getText().toString();

        // The full name is not checked here because it is not submitted; an input of only spaces
        // still counts as filled.
        if (address.isEmpty() || phoneNumber.isEmpty() || email.isEmpty() || pass.isEmpty() || rePass.isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.required_field), Toast.LENGTH_SHORT).show();
            return;
        }

        // The comparison is exact and case-sensitive, so "Abc" and "abc" are rejected as a
        // mismatch.
        if (!pass.equals(rePass)) {
            Toast.makeText(getContext(), getString(R.string.password_mismatch), Toast.LENGTH_SHORT).show();
            return;
        }

        userEntity.user_password = pass;
        userEntity.caddress = address;
        userEntity.cphoneno = phoneNumber;
        userEntity.cemail = email;
        // The c-prefixed name fields come from the entity's original surname and othername, not
        // from the text box.
        userEntity.csurname = userEntity.surname;
        userEntity.cothername = userEntity.othername;

        // The entity object received in the arguments is changed in place and handed on, not
        // copied.
        listener.bioDataFilled(userEntity);
    }


}
