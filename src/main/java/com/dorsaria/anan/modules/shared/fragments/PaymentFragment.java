/*
 * Reads an amount typed on a custom KeyPad, sends it to AccountTypeActivity for a POS payment, and
 * shows the returned TransactionResponse on BillPayResFragment. next_fab validates the displayed
 * text and starts the activity with request code 100, while cancel clears the text.
 * onActivityResult builds a TransactionEntity for the current user and swaps in the result
 * fragment. It then refreshes the account balance on the success code and empties the back stack.
 */
package com.dorsaria.anan.modules.shared.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alterel.widerpay.utils.TransactionResponse;
import com.dorsaria.anan.AccountTypeActivity;
import com.dorsaria.anan.App;
import com.dorsaria.anan.R;
import com.dorsaria.anan.model.TransactionEntity;
import com.dorsaria.anan.modules.paybills.fragments.BillPayResFragment;
import com.dorsaria.anan.modules.shared.customui.KeyPad;
import com.dorsaria.anan.utils.PaymentMethod;
import com.dorsaria.anan.utils.Repository;
import com.dorsaria.anan.utils.TransactionType;

public class PaymentFragment extends Fragment implements View.OnClickListener{

    private KeyPad keyPad;
    private ImageView cancel_action;
    private FloatingActionButton next_fab;
    private TextView amountText ;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_payment, container, false);
        keyPad = view.findViewById(R.id.keyPad);
        cancel_action = view.findViewById(R.id.cancel_action);
        next_fab = view.findViewById(R.id.next_fab);
        amountText = view.findViewById(R.id.amountText);
        // The keypad writes its input into amountText, which validateAmount later reads.
        keyPad.registerDisplayDelegate(amountText);

        cancel_action.setOnClickListener(this);
        next_fab.setOnClickListener(this);

        return view;
    }


    private void validateAmount(){

        String amountString = amountText.getText().toString();

        // Empty text shows "Enter an amount"; text that parses to zero or less, such as "0", shows
        // "Invalid amount".
        if(!TextUtils.isEmpty(amountString)){
            double amount = Repository.getDoubleAmount(amountString);
            if( amount > 0){
                startAccountSelectionActivity(amount);
            }
            else {
                showMessage("Invalid amount");
            }
        }
        else showMessage("Enter an amount");
    }

    private void clearFields(){
        // The clear runs on the UI thread because it changes a view.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                amountText.setText("");
            }
        });
    }

    private void showMessage(String message){
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    private void startAccountSelectionActivity(Double amount){

        Intent intent = new Intent(getContext() , AccountTypeActivity.class);
        // The amount travels as a Double extra under the data key.
        intent.putExtra(getString(R.string.data), amount);
        startActivityForResult(intent, 100);
        // The field is cleared right after launching, so returning to this screen shows an empty
        // amount.
        clearFields();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 100 with RESULT_OK is handled, and any other result leaves the screen
        // unchanged; data must then carry a TransactionResponse under the data key.
        if(requestCode == 100 && resultCode == Activity.RESULT_OK){
            TransactionResponse response = (TransactionResponse) data.getSerializableExtra(getString(R.string.data));
            ShowTransactionResponse(response);
        }
    }

    private void ShowTransactionResponse(TransactionResponse response){
        // The entity is keyed by the response's transRef and tagged as a POS transaction paid
        // through mPos for the logged-in App.userEntity.
        TransactionEntity transactionEntity = new TransactionEntity(response.transRef,response,
                TransactionType.Pos,PaymentMethod.mPos ,App.userEntity.cus_ID);
        transactionEntity.client_id = App.userEntity.cus_ID;
        Repository.swapFragment(Repository.newInstance(new BillPayResFragment(), transactionEntity, getContext()),
                getFragmentManager(), false);
        // responseCode must be non-null here, and only pay_bill_success_code triggers a balance
        // refresh.
        if(response.responseCode.equals(getString(R.string.pay_bill_success_code))) {
            Repository.getAccountBalance(getContext());
        }
        // Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every back stack entry
        // after the result fragment is swapped in.
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancel_action:
                clearFields();
                break;
            case R.id.next_fab:
                validateAmount();
                break;
        }
    }
}
