/*
 * Final step of a direct transfer: it shows the DirectTransferRequest from the arguments, asks for
 * the PIN, checks the balance and PIN locally, then posts the request and shows the outcome. The
 * balance comes from an observed AccountBalEntity that onChanged stores. The PIN is compared with
 * the UserEntity loaded in onCreate. When the server replies, showResponse builds a
 * TransactionResponse, hands it to Repository for display, and sends a push notification using the
 * token carried in the request.
 */
package com.dorsaria.anan.modules.transfer.fragments;

import android.arch.lifecycle.Observer;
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

import com.alterel.widerpay.myutils.MyHandler;
import com.alterel.widerpay.myutils.listeners.MyCallBackListener;
import com.alterel.widerpay.utils.TransactionResponse;
import com.dorsaria.anan.App;
import com.dorsaria.anan.R;
import com.dorsaria.anan.data.MySharedPreference;
import com.dorsaria.anan.model.AccountBalEntity;
import com.dorsaria.anan.model.UserEntity;
import com.dorsaria.anan.modules.paybills.utils.BillerResponse;
import com.dorsaria.anan.modules.transfer.utils.DirectTransferRequest;
import com.dorsaria.anan.utils.NetworkUtils;
import com.dorsaria.anan.utils.Repository;
import com.google.gson.Gson;

public class DirectTransferReviewFragment extends Fragment implements View.OnClickListener, MyCallBackListener, Observer<AccountBalEntity> {

    private TextView txtAmount, txtPhoneNumber, txtFullName;
    private EditText txtPin;
    private Button btnContinue;

    private DirectTransferRequest request;
    private MyHandler handler;
    private UserEntity userEntity;
    private MySharedPreference pref;
    private AccountBalEntity accountBalEntity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments holding a serializable DirectTransferRequest under the R.string.data
        // key; it is read once and reused by every later step.
        request = (DirectTransferRequest) getArguments().getSerializable(getString(R.string.data));
        handler = new MyHandler(getContext(),false);
        userEntity = Repository.getUser(getContext());
        pref = new MySharedPreference(getContext());
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_direct_transfer_review, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        txtAmount = view.findViewById(R.id.txtAmount);
        txtPhoneNumber = view.findViewById(R.id.txtPhoneNumber);
        btnContinue = view.findViewById(R.id.btnContinue);
        txtFullName = view.findViewById(R.id.txtFullName);
        txtPin = view.findViewById(R.id.txtPin);

        btnContinue.setOnClickListener(this);

        // Balance rows for App.userEntity.cus_ID. Until the first emission, accountBalEntity stays
        // null.
        App.db.getAccBal(App.userEntity.cus_ID).observe(this,this);

        fillDetails();
    }

    private void fillDetails() {
        txtPhoneNumber.setText(request.Beneficiary);
        // Shows the R.string.naira prefix followed by the double as Java prints it, so an amount
        // of 1500 appears as 1500.0 after the prefix.
        txtAmount.setText(getString(R.string.naira) + request.amount);
        txtFullName.setText(request.BeneficiaryName);
    }

    @Override
    public void onClick(View v) {
        attemptToTransfer();
    }

    private void attemptToTransfer() {
        String pin = txtPin.getText().toString();
        // Order matters: empty PIN first, then balance, then PIN. A wrong PIN on a short balance
        // is reported as insufficient funds.
        if (pin.isEmpty()){
            Toast.makeText(getContext(), getString(R.string.required_field), Toast.LENGTH_SHORT).show();
        }else if (!isBalAvail()){
            Toast.makeText(getContext(), getString(R.string.insufficient_fund), Toast.LENGTH_SHORT).show();
        }else if (!isCorrectPin(pin)){
            Toast.makeText(getContext(), getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
        }else{
            makeTransfer();
        }

    }

    /**
     * Exact string match against the cpin of the user loaded in onCreate.
     */
    private boolean isCorrectPin(String pin) {
        return userEntity.cpin.equals(pin);
    }

    private boolean isBalAvail() {
        // With no balance received yet, null is passed to getRealAmount. The comparison uses >=,
        // so a balance of 1500 covers an amount of 1500.0.
        double bal = Repository.getRealAmount(accountBalEntity == null ? null : accountBalEntity.bal);
        // The double is turned back into text so both sides go through the same parser.
        double amount = Repository.getRealAmount(String.valueOf(request.amount));
        return bal >= amount;
    }

    private void makeTransfer() {
        handler.sendEmptyMessage(0);
        // The whole request is serialized as the JSON body; the reply arrives in the callbacks
        // below.
        NetworkUtils.postRequest(getActivity(),"eAccountTransfer",
                new Gson().toJson(request),this,100);
    }

    @Override
    public void onErrorOccur(@Nullable String errorMessage, int requestCode) {
        handler.obtainMessage(1,errorMessage).sendToTarget();
    }

    @Override
    public void onProcessComplete(@Nullable String result, int requestCode) {
        handler.sendEmptyMessage(1);
        // The reply is parsed as BillerResponse, the same type the batch transfer screen uses.
        BillerResponse response = new Gson().fromJson(result,BillerResponse.class);
        showResponse(response);
    }

    private void showResponse(BillerResponse response) {
        // The recipient name and number come from the request, and the amount is passed as the
        // double's text.
        TransactionResponse transactionResponse = Repository.prepareTransferResponse(response,request.BeneficiaryName,
                request.Beneficiary,userEntity,String.valueOf(request.amount));
        Repository.showFundTransferResp(transactionResponse, getFragmentManager(), getContext(),
                userEntity.cus_ID);

        // request.token is the usertoken returned by the name lookup on the previous screen.
        Repository.sendPushNotification(transactionResponse, request.token, getContext());
    }

    @Override
    public void onChanged(@Nullable AccountBalEntity accountBalEntity) {
        // Caches the latest balance row, or null, for isBalAvail.
        this.accountBalEntity =accountBalEntity;
    }
}
