/*
 * Reviews a selected biller product and carries out its payment. The product arrives as a
 * serialized BillerProductEntity. The screen shows it with a flat charge, lets the user edit a
 * non-fixed amount in a dialog, and observes the stored account balance. Continue dispatches by
 * payment method: mPos and mCash launch an activity whose result (request codes 100 and 200) leads
 * to makePayment, while mWallet checks the PIN and balance first. makePayment posts a
 * PostBillPayment request. onProcessComplete turns the reply into a TransactionEntity, replaces
 * the back stack with BillPayResFragment, and refreshes the balance on the success code.
 */
package com.dorsaria.anan.modules.paybills.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alterel.widerpay.myutils.MyHandler;
import com.alterel.widerpay.myutils.listeners.MyCallBackListener;
import com.alterel.widerpay.utils.TransactionResponse;
import com.dorsaria.anan.AccountTypeActivity;
import com.dorsaria.anan.App;
import com.dorsaria.anan.MCashPaymentActivity;
import com.dorsaria.anan.R;
import com.dorsaria.anan.data.MySharedPreference;
import com.dorsaria.anan.model.AccountBalEntity;
import com.dorsaria.anan.model.BillerProductEntity;
import com.dorsaria.anan.model.MCashEntity;
import com.dorsaria.anan.model.TransactionEntity;
import com.dorsaria.anan.model.UserEntity;
import com.dorsaria.anan.modules.paybills.utils.BillerRequest;
import com.dorsaria.anan.modules.paybills.utils.BillerResponse;
import com.dorsaria.anan.utils.NetworkUtils;
import com.dorsaria.anan.utils.PaymentMethod;
import com.dorsaria.anan.utils.Repository;
import com.dorsaria.anan.utils.TransactionType;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Also acts as the observer of the account-balance LiveData, and as the callback for network
 * replies.
 */
public class BillReviewFragment extends Fragment implements View.OnClickListener, MyCallBackListener, Observer<AccountBalEntity> {

    private Button btnContinue;
    private TextView txtProduct, txtId, txtAmount, txtPayMethod, txtFullName, txtTitle, txtCharges;
    private TextView txtChangeAmount;
    private BillerProductEntity productEntity;
    private EditText txtPin;
    private CardView pinLayout;
    private UserEntity userEntity;
    private AccountBalEntity accountBalEntity;
    private MyHandler handler;
    private MySharedPreference pref;
    private EditText txtAmountChange;
    /**
     * Created by changeTransactionAmount; the btnCancel and btnContinueChange clicks that dismiss
     * it come only from inside this dialog.
     */
    private Dialog dialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // itemFee on this entity is the working amount: it is shown, checked against the balance,
        // and sent; updateAmount changes it in place.
        productEntity = (BillerProductEntity) getArguments().getSerializable(getString(R.string.data));
        userEntity = Repository.getUser(getContext());
        handler = new MyHandler(getContext(), false);
        pref = new MySharedPreference(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bill_review, container, false);
        txtTitle = view.findViewById(R.id.txtTitle);
        txtCharges = view.findViewById(R.id.txtCharges);
        pinLayout = view.findViewById(R.id.pinLayout);
        txtPin = view.findViewById(R.id.txtPin);
        txtProduct = view.findViewById(R.id.txtProduct);
        txtFullName = view.findViewById(R.id.txtFullName);
        txtChangeAmount = view.findViewById(R.id.txtChangeAmount);
        txtId = view.findViewById(R.id.txtId);
        txtAmount = view.findViewById(R.id.txtAmount);
        txtPayMethod = view.findViewById(R.id.txtPayMethod);

        txtChangeAmount.setOnClickListener(this);
        btnContinue = view.findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(this);

        Repository.hideKeyBoard(getActivity());
        fillDetail();
        // Observed with the fragment as lifecycle owner. Until the first emission,
        // accountBalEntity stays null.
        App.db.getAccBal(userEntity.cus_ID).observe(this, this);

        return view;
    }

    private void fillDetail() {
        try {
            // The user's names are placed in front of whatever title text the layout already
            // holds.
            txtTitle.setText(userEntity.msurname + " " + userEntity.mothername+", "+txtTitle.getText());
            txtProduct.setText(productEntity.paymentitemname);
            txtId.setText(productEntity.customerId);
            // Rounded for display, so an itemFee of 1499.6 shows as 1500, while updateAmount later
            // shows the raw double, such as 1500.0.
            txtAmount.setText(getString(R.string.naira) + Math.round(productEntity.itemFee));
            txtPayMethod.setText(productEntity.paymentMethod.getTitle());
            txtFullName.setText(productEntity.fullName);
            txtChangeAmount.setVisibility(productEntity.isAmountFixed ? View.GONE : View.VISIBLE);
            pinLayout.setVisibility(productEntity.paymentMethod == PaymentMethod.mWallet ? View.VISIBLE : View.GONE);
            // The charge is appended to the label's existing text from the layout.
            txtCharges.setText(txtCharges.getText() + getString(R.string.naira) + getCharges());
        }catch (Exception ignored){
        }
    }

    private double getCharges() {
        // Recharge categories carry no charge and all others a flat 100. The same value is used in
        // the balance check and sent as request.fee.
        return Repository.isRecharge(productEntity.categoryId) ? 0 : 100;
    }

    @Override
    public void onClick(View v) {
        // One listener serves both the screen's buttons and the buttons of the change-amount
        // dialog.
        switch (v.getId()){
            case R.id.btnContinue:
                attemptMakePayment();
                break;
            case R.id.txtChangeAmount:
                changeTransactionAmount();
                break;
            case R.id.btnCancel:
                dialog.dismiss();
                break;
            case R.id.btnContinueChange:
                attemptUpdateAmount();
                break;
        }
    }

    private void attemptUpdateAmount() {
        String amount = txtAmountChange.getText().toString();
        // Empty input asks for the field. Input that does not parse becomes 0 and is rejected as
        // invalid, as are negative values: "abc" and "-5" are refused, while "250" sets the fee to
        // 250.0.
        if(amount.isEmpty()){
            Toast.makeText(getContext(), getString(R.string.required_field), Toast.LENGTH_SHORT).show();
        }else if(getTransactionFee(amount) <= 0){
            Toast.makeText(getContext(), getString(R.string.invalid_amount), Toast.LENGTH_SHORT).show();
        }else{
            updateAmount(getTransactionFee(amount));
        }
    }

    private void updateAmount(double fee) {
        productEntity.itemFee = fee;
        txtAmount.setText(getString(R.string.naira)+fee);
        dialog.dismiss();
    }

    private double getTransactionFee(String amount) {
        try{
            return Double.parseDouble(amount);
        }catch (Exception ignored){
            return 0;
        }
    }

    private void changeTransactionAmount() {
        dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.change_amount_layout);
        txtAmountChange = dialog.findViewById(R.id.txtAmount);
        // Pre-filled with the current fee as a double string, such as "1500.0".
        txtAmountChange.setText(String.valueOf(productEntity.itemFee));
        dialog.findViewById(R.id.btnCancel).setOnClickListener(this);
        dialog.findViewById(R.id.btnContinueChange).setOnClickListener(this);
        dialog.show();
    }

    private void attemptMakePayment() {
        // Only these three methods start a payment; any other value makes Continue do nothing.
        switch (productEntity.paymentMethod){
            case mPos:
                startPosTransaction();
                break;
            case mWallet:
                checkWalletBal();
                break;
            case mCash:
                startMCashTransaction();
                break;
        }
    }

    private void startMCashTransaction() {
        // The converted int is boxed as a Double because the extra is read back as a Double;
        // request code 200 routes the result to onActivityResult.
        int amount = Repository.getRealAmount(productEntity.itemFee);
        Intent intent = new Intent(getContext(), MCashPaymentActivity.class);
        intent.putExtra(getString(R.string.data), new Double(amount));
        startActivityForResult(intent, 200);
    }

    private void checkWalletBal() {
        String cpin = txtPin.getText().toString();
        // Checks run in order: empty PIN, wrong PIN, then the balance. Only then is itemFee sent,
        // for example 1500.0 as "1500.0".
        if(cpin.isEmpty()){
            Toast.makeText(getContext(), getString(R.string.required_field), Toast.LENGTH_SHORT).show();
        }else if(!isCorrectPin(cpin)){
            Toast.makeText(getContext(), getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
        }else if(isBalanceInsufficient()){
            Toast.makeText(getContext(), getString(R.string.insufficient_fund), Toast.LENGTH_SHORT).show();
        }else{
            makePayment(String.valueOf(productEntity.itemFee));
        }
    }

    private boolean isCorrectPin(String cpin) {
        // Compares against the user held in preferences, not userEntity from Repository.
        return pref.getUser().cpin.equals(cpin);
    }

    // True when the amount plus charges exceeds the wallet balance
    private boolean isBalanceInsufficient() {
        // A null balance is passed on when no balance has been observed yet.
        return productEntity.itemFee + getCharges() > Repository.getRealAmount(accountBalEntity == null ? null : accountBalEntity.bal);
    }

    private void startPosTransaction() {
        Intent intent = new Intent(getContext(), AccountTypeActivity.class);
        // The fee goes as a double extra; request code 100 brings the card result back to
        // onActivityResult.
        intent.putExtra(getString(R.string.data), productEntity.itemFee);
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result is ignored; on RESULT_OK the intent is assumed to carry data.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case 100:
                    TransactionResponse transactionResponse = (TransactionResponse) data.getSerializableExtra(getString(R.string.data));
                    // Only code "00" goes on to pay the biller, using the amount reported by the
                    // card transaction. Any other code shows the card result directly, without
                    // calling the biller.
                    if("00".equals(transactionResponse.responseCode))
                        makePayment(transactionResponse.amount);
                    else
                        ShowTransactionresponse(transactionResponse);
                    break;
                case 200:
                    String dataStr = data.getStringExtra(getString(R.string.data));
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<MCashEntity>>(){}.getType();
                    // The activity returns its payments as a JSON list. The bill is paid only when
                    // Repository confirms all of them were made; otherwise nothing happens.
                    List<MCashEntity> mCashEntityList = gson.fromJson(dataStr, type);
                    if(Repository.allPaymentMade(mCashEntityList)){
                        makePayment(getMCashAmount(mCashEntityList));
                    }
                    break;
            }
        }
    }

    /**
     * Sums the collected amounts into an int; for example, entries of 1000 and 500 give "1500".
     */
    private String getMCashAmount(List<MCashEntity> mCashEntityList) {
        int amount = 0;
        for (MCashEntity entity : mCashEntityList)
            amount += entity.amount;
        return String.valueOf(amount);
    }

    private void makePayment(String transactionAmount) {
        BillerRequest request = new BillerRequest();
        // For example, "1500.0" becomes "150000", and input that does not parse is sent as "0".
        request.amount = convertToStringInt(transactionAmount);
        request.customerEmail = userEntity.cemail;
        request.customerId = productEntity.customerId;
        request.customerMobile = userEntity.phoneno;
        request.paymentCode = productEntity.paymentCode;
        request.ClientID = userEntity.cus_ID;
        request.fee = getCharges();
        // Message 0 goes to the handler before the request; both reply paths send message 1.
        handler.sendEmptyMessage(0);
        // The reply arrives in onProcessComplete or onErrorOccur; the urlCode passed back is not
        // checked.
        NetworkUtils.postRequest(getActivity(), "PostBillPayment", new Gson().toJson(request), this, 100);
    }

    // Expresses the amount in minor units, kobo included
    private String convertToStringInt(String transactionAmount) {
        try{
            return String.valueOf(Math.round(Double.parseDouble(transactionAmount) * 100));
        }catch (Exception ignored){
            return "0";
        }
    }

    @Override
    public void onProcessComplete(String response, int urlCode) {
        try{
            handler.sendEmptyMessage(1);
            BillerResponse billerResponse = new Gson().fromJson(response, BillerResponse.class);
            // A reply without a transaction reference is treated as not completed, and the user
            // stays on this screen.
            if(billerResponse.transactionRef != null){
                TransactionResponse transactionResponse = new TransactionResponse();
                transactionResponse.transRef = billerResponse.transactionRef;
                transactionResponse.responseCode = billerResponse.responseCode;
                transactionResponse.responseDescription = billerResponse.responseMessage;
                // The recorded amount is the product's itemFee, not a value taken from the server
                // reply.
                transactionResponse.amount = String.valueOf(productEntity.itemFee);
                transactionResponse.CardHolderName = productEntity.paymentitemname;
                transactionResponse.transDate = Repository.getDate();
                transactionResponse.transTime = Repository.getTime();
                TransactionEntity transactionEntity = new TransactionEntity(billerResponse.transactionRef, transactionResponse, TransactionType.PayBill, productEntity.paymentMethod, userEntity.cus_ID);
                // Clearing the whole back stack inclusively means Back from the result screen
                // cannot return to this review.
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                Repository.swapFragment(Repository.newInstance(new BillPayResFragment(), transactionEntity, getContext()), getFragmentManager(), false);
                // The balance is refreshed only when the code equals the pay_bill_success_code
                // resource.
                if(getString(R.string.pay_bill_success_code).equals(billerResponse.responseCode))
                    Repository.getAccountBalance(getContext());
            }else{
                Toast.makeText(getContext(), "Could not complete", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception ignored){
            handler.obtainMessage(1, "Could not complete").sendToTarget();
        }
    }

    private void ShowTransactionresponse(TransactionResponse transactionResponse) {
        // Used when a card transaction is declined: it follows the same navigation as a biller
        // reply, but records the card transaction's own response and reference.
        TransactionEntity transactionEntity = new TransactionEntity(transactionResponse.transRef, transactionResponse, TransactionType.PayBill, productEntity.paymentMethod, userEntity.cus_ID);
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Repository.swapFragment(Repository.newInstance(new BillPayResFragment(), transactionEntity, getContext()), getFragmentManager(), false);
        if(getString(R.string.pay_bill_success_code).equals(transactionResponse.responseCode))
            Repository.getAccountBalance(getContext());
    }

    @Override
    public void onErrorOccur(String error, int urlCode) {
        handler.obtainMessage(1, error).sendToTarget();
    }

    @Override
    public void onChanged(@Nullable AccountBalEntity accountBalEntity) {
        this.accountBalEntity = accountBalEntity;
    }

    /**
     * Nothing is written to outState; onCreate rebuilds the product from the arguments and the
     * user from Repository.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
    }
}
