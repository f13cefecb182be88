/*
 * Review step for a batch transfer. The arguments carry a JSON list of PaymentRecord, which is
 * shown in a list with a naira total. After the PIN and balance checks pass, all records are
 * posted in one PaymentRequest, and the reply is shown through Repository. getTotal recomputes the
 * sum from the records each time it is called: for the display, for the balance check and for the
 * response. As on the direct transfer review, the balance comes from an observed AccountBalEntity
 * that onChanged stores.
 */
package com.dorsaria.anan.modules.transfer.fragments;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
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
import com.dorsaria.anan.modules.transfer.adapter.BatchTransferListReviewAdapter;
import com.dorsaria.anan.modules.transfer.utils.PaymentRecord;
import com.dorsaria.anan.modules.transfer.utils.PaymentRequest;
import com.dorsaria.anan.utils.NetworkUtils;
import com.dorsaria.anan.utils.Repository;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class TransferReviewFragment extends Fragment implements View.OnClickListener,
        MyCallBackListener, Observer<AccountBalEntity> {

    private EditText txtPin;
    private TextView txtAmount;
    private Button btnContinue;
    private RecyclerView recyclerView;

    private BatchTransferListReviewAdapter adapter;
    /**
     * Parsed once in onCreate. It feeds the adapter, the total and the outgoing request.
     */
    private List<PaymentRecord> paymentRecordList;
    /**
     * Null until makeTransfer runs. showResponse reads it, which works because only makeTransfer
     * starts the call whose reply reaches showResponse.
     */
    private PaymentRequest request;
    private MySharedPreference pref;
    private MyHandler handler;
    private UserEntity userEntity;
    private AccountBalEntity accountBalEntity;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new BatchTransferListReviewAdapter(getContext());

        // Requires arguments holding a JSON array string under the R.string.data key.
        String data = getArguments().getString(getString(R.string.data));
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // PaymentRecord objects rather than untyped maps.
        Type type = new TypeToken<List<PaymentRecord>>(){}.getType();
        paymentRecordList = new Gson().fromJson(data,type);

        pref = new MySharedPreference(getContext());
        handler = new MyHandler(getContext(),false);
        userEntity = Repository.getUser(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transfer_review,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recyclerView);
        txtPin = view.findViewById(R.id.txtPin);
        txtAmount = view.findViewById(R.id.txtAmount);
        btnContinue = view.findViewById(R.id.btnContinue);

        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(),
                DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);

        // Fills the list with the parsed records; the adapter itself was created in onCreate.
        adapter.swapData(paymentRecordList);

        btnContinue.setOnClickListener(this);
        // Balance rows for App.userEntity.cus_ID. Until the first emission, accountBalEntity stays
        // null.
        App.db.getAccBal(App.userEntity.cus_ID).observe(this,this);

        calculateTotal();
    }

    private void calculateTotal() {
        double total = getTotal();
        // For record amounts "1000" and "250.50", the total is 1250.5, shown after the
        // R.string.naira prefix.
        txtAmount.setText(getString(R.string.naira) + total);
    }

    private double getTotal() {
        double total = 0;
        // An empty list gives a total of 0.
        for (PaymentRecord record: paymentRecordList){
            total += Repository.getDoubleAmount(record.Amount);
        }

        return total;
    }

    @Override
    public void onClick(View v) {
        String pin = txtPin.getText().toString();

        // Order matters: empty PIN first, then balance against the total, then PIN.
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

    private boolean isCorrectPin(String pin) {
        // The PIN is checked against the user held in MySharedPreference, while userEntity from
        // Repository.getUser feeds the response.
        return pref.getUser().cpin.equals(pin);
    }

    private void makeTransfer() {
        request = new PaymentRequest();
        // ClientID is the stored user's cus_ID, and every parsed record goes in one request.
        request.ClientID = pref.getUser().cus_ID;
        request.PaymentRecords = paymentRecordList;
        handler.sendEmptyMessage(0);
        NetworkUtils.postRequest(getActivity(),"TransferPayPlus",
                new Gson().toJson(request),this,100);
    }

    private boolean isBalAvail() {
        double bal = Repository.getRealAmount(accountBalEntity == null ? null : accountBalEntity.bal);
        // Uses >=, so a balance exactly equal to the total passes.
        return bal >= getTotal();
    }

    @Override
    public void onErrorOccur(@Nullable String errorMessage, int requestCode) {
        // The error text rides as the message object with what = 1.
        handler.obtainMessage(1,errorMessage).sendToTarget();
    }

    @Override
    public void onProcessComplete(@Nullable String result, int requestCode) {
        handler.sendEmptyMessage(1);
        showResponse(new Gson().fromJson(result,BillerResponse.class));
    }

    private void showResponse(BillerResponse response) {
        // Needs at least one record. A single record supplies its own Beneficiary and
        // AccountNumber; with two or more, fixed labels replace them.
        PaymentRecord record = request.PaymentRecords.get(0);
        TransactionResponse transactionResponse = Repository.prepareTransferResponse(response,
                request.PaymentRecords.size() > 1 ? "Multiple Beneficiary" : record.Beneficiary,
                request.PaymentRecords.size() > 1 ? "Multiple Account" : record.AccountNumber,
                userEntity,String.valueOf(getTotal()));
        Repository.showFundTransferResp(transactionResponse,
                getFragmentManager(),getContext(),userEntity.cus_ID);
    }

    @Override
    public void onChanged(@Nullable AccountBalEntity accountBalEntity) {
        this.accountBalEntity = accountBalEntity;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

    }
}
