/*
 * Collects an amount to fund the wallet and routes it to a payment flow chosen by radio button:
 * card, mPOS or MCash. Each flow is a separate activity started for a result with its own request
 * code. onActivityResult turns a successful mPOS result into a TransactionEntity and shows the
 * receipt fragment. A returning card flow closes the host activity and refreshes the balance.
 * App.userEntity supplies the customer details sent to the card flow and stored on the mPOS
 * transaction.
 */
package com.dorsaria.anan.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alterel.widerpay.utils.TransactionResponse;
import com.dorsaria.anan.AccountTypeActivity;
import com.dorsaria.anan.App;
import com.dorsaria.anan.CardPaymentActivity;
import com.dorsaria.anan.MCashPaymentActivity;
import com.dorsaria.anan.R;
import com.dorsaria.anan.model.TransactionEntity;
import com.dorsaria.anan.model.UserEntity;
import com.dorsaria.anan.modules.paybills.fragments.BillPayResFragment;
import com.dorsaria.anan.utils.PaymentMethod;
import com.dorsaria.anan.utils.Repository;
import com.dorsaria.anan.utils.TransactionType;

public class EnterAmountFragment extends Fragment implements View.OnClickListener {

    private EditText txtAmount;
    private RadioGroup rdGPayMethod;
    private Button btnContinue;

    private UserEntity userEntity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_enter_amount, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        txtAmount = view.findViewById(R.id.txtAmount);
        btnContinue = view.findViewById(R.id.btnContinue);
        rdGPayMethod = view.findViewById(R.id.rdGPayMethod);

        btnContinue.setOnClickListener(this);

        // The user is read when the view is created, so the card flow uses the customer details
        // current at that moment.
        userEntity = App.userEntity;
    }

    @Override
    public void onClick(View v) {
        attemptToPay();
    }


    /**
     * Rejects empty input first, then anything that Repository.getRealAmount turns into zero or
     * less, before any payment screen opens.
     */
    private void attemptToPay() {
        String sAmount = txtAmount.getText().toString();
        if (sAmount.isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.required_field), Toast.LENGTH_SHORT).show();
            return;
        }

        double amount = Repository.getRealAmount(sAmount);
        if (amount <= 0) {
            Toast.makeText(getContext(), getString(R.string.invalid_amount), Toast.LENGTH_SHORT).show();
            return;
        }

        // If no radio button is checked the id is -1, no case matches, and the click does nothing.
        switch (rdGPayMethod.getCheckedRadioButtonId()) {

            case R.id.rdCard:
                payByCard(amount);
                break;

            case R.id.rdMPos:
                payByPos(amount);
                break;


            case R.id.rdMCash:
                payByMCash(amount);
                break;

        }
    }


    /**
     * The amount is sent as a string, so 1500 arrives as "1500.0", while the MCash and mPOS flows
     * receive a double.
     */
    private void payByCard(double amount) {
        Intent intent = new Intent(getContext(), CardPaymentActivity.class);
        intent.putExtra("amountMain", String.valueOf(amount));
        intent.putExtra("customerID", userEntity.cus_ID);
        intent.putExtra("customerEmail", userEntity.cemail);
        intent.putExtra("phoneNumber", userEntity.phoneno);
        startActivityForResult(intent, 300);
    }

    private void payByMCash(double amount) {
        Intent intent = new Intent(getContext(), MCashPaymentActivity.class);
        intent.putExtra(getString(R.string.data), amount);
        // onActivityResult has no branch for request code 200, so the MCash result is not acted on
        // in this fragment.
        startActivityForResult(intent, 200);
    }

    private void payByPos(double amount) {
        Intent intent = new Intent(getContext(), AccountTypeActivity.class);
        intent.putExtra(getString(R.string.data), amount);
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            // mPOS payment
            case 100:

                if (resultCode == Activity.RESULT_OK) {
                    // A RESULT_OK return must carry a TransactionResponse under R.string.data,
                    // because it is dereferenced immediately.
                    TransactionResponse response = (TransactionResponse) data.getSerializableExtra(getString(R.string.data));
                    // The response's transRef becomes the entity key, tagged as a FundWallet paid
                    // by mPos for the current customer.
                    TransactionEntity entity = new TransactionEntity(response.transRef, response, TransactionType.FundWallet, PaymentMethod.mPos, App.userEntity.cus_ID);
                    // Replaces the amount screen with the receipt; the final false is passed to
                    // Repository.swapFragment unchanged.
                    Repository.swapFragment(new BillPayResFragment(), getFragmentManager(), getContext(), entity, false);
                }

                break;

            // card payment
            case 300:

                // The card branch ignores resultCode, so a cancelled card payment also closes the
                // activity and triggers a balance refresh.
                if (getActivity() != null)
                    getActivity().finish();
                Repository.getAccountBalance(getContext());
                break;
        }
    }
}
