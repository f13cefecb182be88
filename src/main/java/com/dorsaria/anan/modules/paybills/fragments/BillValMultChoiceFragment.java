/*
 * Collects payment for a list of bill products whose total comes from the fragment arguments. The
 * user picks wallet, POS or cash payment and can first check that the entered ID belongs to a
 * member. A click checks the ID and amount, then either pays at once or posts a membership lookup
 * whose reply opens a confirmation dialog before paying. POS and cash payments go through other
 * activities whose results come back in onActivityResult under codes 100 and 200. Wallet and cash
 * payments end in a bill-payment post answered in onProcessComplete. The same request codes serve
 * both activity results and network replies, so each switch must be read against its own callback.
 */
package com.dorsaria.anan.modules.paybills.fragments;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alterel.widerpay.myutils.MyHandler;
import com.alterel.widerpay.myutils.listeners.MyCallBackListener;
import com.alterel.widerpay.utils.CustomerDetail;
import com.alterel.widerpay.utils.TransactionResponse;
import com.dorsaria.anan.AccountTypeActivity;
import com.dorsaria.anan.App;
import com.dorsaria.anan.MCashPaymentActivity;
import com.dorsaria.anan.R;
import com.dorsaria.anan.model.AccountBalEntity;
import com.dorsaria.anan.model.MCashEntity;
import com.dorsaria.anan.model.ProductEntity;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for the continue button, the payment radio group, the member check box,
 * network replies and the observed account balance.
 */
public class BillValMultChoiceFragment extends Fragment implements View.OnClickListener
        , RadioGroup.OnCheckedChangeListener, MyCallBackListener
        , Observer<AccountBalEntity>, CompoundButton.OnCheckedChangeListener {
    private ArrayList<ProductEntity> productEntityArrayList;
    /**
     * Total of the product list, computed once in onCreate; edits to txtAmount never change it,
     * and every payment path uses this value instead of the field.
     */
    private double amountD;
    /**
     * Latest balance delivered through onChanged; it stays null until the first emission, and
     * isBalanceInsufficient passes null on to getRealAmount in that case.
     */
    private AccountBalEntity accountBalEntity;
    private EditText txtPin, txtId;
    private RadioGroup rdGPayMethod;
    private EditText txtAmount;
    private Button btnContinue;
    private CardView pinLayout;
    private CheckBox chMember;
    /**
     * Member returned by the membership lookup; confirmUser and getFullName read it after the
     * reply arrives.
     */
    private UserEntity userEntity;
    /**
     * This class sends message 0 before each network request and message 1, optionally with text,
     * when a reply or error arrives.
     */
    private MyHandler handler;
    /**
     * Captured from txtId on each click and reused by the payment request and the POS customer
     * detail, so later edits to the field do not affect them.
     */
    private String customerId;
    private TextView txtMessage, txtClientId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold the serializable product list under the R.string.data key;
        // without arguments this call throws.
        productEntityArrayList = (ArrayList<ProductEntity>)
                getArguments().getSerializable(getString(R.string.data));
        amountD = Repository.getTotalAmount(productEntityArrayList);
        handler = new MyHandler(getContext(), false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_multiple_bill_validation, container, false);
        rdGPayMethod = view.findViewById(R.id.rdGPayMethod);
        txtAmount = view.findViewById(R.id.txtAmount);
        pinLayout = view.findViewById(R.id.pinLayout);
        txtPin = view.findViewById(R.id.txtPin);
        txtId = view.findViewById(R.id.txtId);
        btnContinue = view.findViewById(R.id.btnContinue);
        chMember = view.findViewById(R.id.chMember);
        txtMessage = view.findViewById(R.id.txtMessage);
        txtClientId = view.findViewById(R.id.txtClientId);
        btnContinue.setOnClickListener(this);
        chMember.setOnCheckedChangeListener(this);
        rdGPayMethod.setOnCheckedChangeListener(this);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Balance updates for the logged-in customer flow into onChanged for as long as this
        // fragment's lifecycle is active.
        App.db.getAccBal(App.userEntity.cus_ID).observe(this, this);
        fillDetails();
    }

    private void fillDetails() {
        txtAmount.setText(String.valueOf(amountD));
        // Prefills the logged-in customer's ID; toggling the member box clears it again.
        txtId.setText(App.userEntity.cus_ID);
    }

    @Override
    public void onClick(View view) {
        attemptShowReview();
    }

    private void attemptShowReview() {
        customerId = txtId.getText().toString().trim();
        if (customerId.isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.required_field), Toast.LENGTH_SHORT).show();
            return;
        }
        if (amountD <= 0) {
            Toast.makeText(getContext(), getString(R.string.invalid_amount), Toast.LENGTH_SHORT).show();
            return;
        }
        // Without the member box, payment starts at once with no member entity; with it, the
        // lookup must succeed and the user must confirm first.
        if (!chMember.isChecked())
            attemptMakePayment(null);
        else
            validateMembership();
    }

    private void validateMembership() {
        handler.sendEmptyMessage(0);
        // Request code 200 routes the reply to the membership branch of onProcessComplete.
        NetworkUtils.postRequestWithAddress(getActivity()
                , getString(R.string.anan_membership_address), customerId, "", this, 200);
    }

    private void attemptMakePayment(UserEntity entity) {
        // The switch has no default branch, so it only acts on the three listed methods.
        switch (getPaymentMethod()) {
            case mPos:
                payByPos(customerId, entity);
                break;
            case mWallet:
                checkWalletBal();
                break;
            case mCash:
                startMCashTransaction();
        }
    }

    private void startMCashTransaction() {
        // Rounds the total to a whole number before handing it to the cash screen, for example
        // 1250.6 becomes 1251 and is sent as 1251.0; the result returns under request code 200.
        int amount = (int) Math.round(amountD);
        Intent intent = new Intent(getContext(), MCashPaymentActivity.class);
        intent.putExtra(getString(R.string.data), (double) amount);
        startActivityForResult(intent, 200);
    }

    private void checkWalletBal() {
        // Wallet payment needs three checks in order: a non-empty PIN, a PIN equal to the stored
        // one, and a balance that covers the total.
        String text = txtPin.getText().toString();
        if (text.isEmpty())
            Toast.makeText(getContext(), getString(R.string.required_field), Toast.LENGTH_SHORT).show();
        else {
            if (!isCorrectPin(text))
                Toast.makeText(getContext(), getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
            else {
                if (isBalanceInsufficient()) {
                    Toast.makeText(getContext(), getString(R.string.insufficient_fund), Toast.LENGTH_SHORT).show();
                } else
                    makePayment(String.valueOf(this.amountD));
            }
        }
    }

    private boolean isCorrectPin(String text) {
        return App.userEntity.cpin.equals(text);
    }

    private boolean isBalanceInsufficient() {
        return (amountD > Repository.getRealAmount(accountBalEntity == null ? null : accountBalEntity.bal));
    }

    private void payByPos(String customerId, UserEntity entity) {
        CustomerDetail customerDetail = new CustomerDetail();
        customerDetail.client_trans_id = getString(R.string.posBIllerID);
        // Non-members are sent with client ID "NN"; the surname holds the member's full name only
        // when a looked-up entity exists, and otherwise the entered ID.
        customerDetail.client_id = chMember.isChecked() ? customerId : "NN";
        customerDetail.surname = chMember.isChecked() && entity != null ?
                entity.surname + " " + entity.otherName : customerId;
        Intent intent = new Intent(getContext(), AccountTypeActivity.class);
        intent.putExtra(getString(R.string.data), this.amountD);
        intent.putExtra(getString(R.string.custname), customerDetail);
        intent.putExtra(getString(R.string.product_list), productEntityArrayList);
        // Request code 100 routes the POS result to ShowTransactionResponse through
        // onActivityResult.
        startActivityForResult(intent, 100);
    }


    //Transaction From POS completed
    private void ShowTransactionResponse(TransactionResponse response) {
        // Records the POS result as a bill payment by the logged-in customer, tagged with the ID
        // currently in the field.
        TransactionEntity transactionEntity = new TransactionEntity(response.transRef, response
                , TransactionType.PayBill, PaymentMethod.mPos, App.userEntity.cus_ID);
        transactionEntity.client_id = txtId.getText().toString();
        Fragment fragment = Repository.newInstance(new BillPayResFragment(), transactionEntity, getContext());
        Repository.swapFragment(fragment, getFragmentManager(), false);
        // The account balance is refreshed only when the response code equals the success code.
        if (getString(R.string.pay_bill_success_code).equals(response.responseCode))
            Repository.getAccountBalance(getContext());
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed activity results are ignored, leaving the form as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    TransactionResponse response = (TransactionResponse) data.getSerializableExtra(getString(R.string.data));
                    ShowTransactionResponse(response);
                    break;
                case 200:
                    String result = data.getStringExtra(getString(R.string.data));
                    // The cash screen returns a JSON list of cash entries; the bill payment is
                    // posted only when allPaymentMade accepts that list.
                    List<MCashEntity> entityList = new Gson().fromJson(result, new TypeToken<List<MCashEntity>>() {
                    }.getType());
                    if (Repository.allPaymentMade(entityList))
                        makePayment(getMCashAmount(entityList));
                    break;
            }
        }
    }

    private String getMCashAmount(List<MCashEntity> entityList) {
        // Sums the entries as an integer, for example entries of 500 and 750 give "1250".
        int amount = 0;
        for (MCashEntity entity : entityList) {
            amount += entity.amount;
        }
        return String.valueOf(amount);
    }

    private void makePayment(String amount) {
        BillerRequest request = new BillerRequest();
        // The amount travels as text, and the fee is always sent as zero.
        request.amount = amount;
        request.customerEmail = App.userEntity.cemail;
        request.customerId = customerId;
        request.customerMobile = App.userEntity.phoneno;
        request.paymentCode = getString(R.string.biller_id);
        request.productList = productEntityArrayList;
        // ClientID is the logged-in user, while customerId is the ID typed in for the payee.
        request.ClientID = App.userEntity.cus_ID;
        request.fee = 0;
        handler.sendEmptyMessage(0);
        // Request code 100 routes the reply to the payment branch of onProcessComplete.
        NetworkUtils.postRequest(getActivity()
                , "PostBillPayment", new Gson().toJson(request), this, 100);
    }

    /**
     * Returns null when no radio button is checked.
     */
    public PaymentMethod getPaymentMethod() {
        switch (rdGPayMethod.getCheckedRadioButtonId()) {
            case R.id.rdMWallet:
                return PaymentMethod.mWallet;
            case R.id.rdMPos:
                return PaymentMethod.mPos;
            case R.id.rdMCash:
                return PaymentMethod.mCash;
            default:
                return null;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The PIN entry is shown only for wallet payment, since only checkWalletBal reads it.
        switch (checkedId) {
            case R.id.rdMWallet:
                pinLayout.setVisibility(View.VISIBLE);
                break;
            default:
                pinLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onErrorOccur(@org.jetbrains.annotations.Nullable String message, int requestCode) {
        handler.obtainMessage(1, message).sendToTarget();
    }

    @Override
    public void onProcessComplete(@org.jetbrains.annotations.Nullable String result, int requestCode) {
        try {
            // Sends message 1 before parsing, so it is sent even when the reply cannot be used.
            handler.sendEmptyMessage(1);
            switch (requestCode) {
                case 100:
                    BillerResponse response = new Gson().fromJson(result, BillerResponse.class);
                    // A non-null transaction reference is the only sign of success here.
                    if (response.transactionRef != null) {
                        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        // Overwrites the first product in the shared list with the payee name (the
                        // upper-cased ID for non-members), the ID ("NN" for non-members) and the
                        // total, so the response screen shows them.
                        ProductEntity productEntity = productEntityArrayList.get(0);
                        productEntity.name = chMember.isChecked() ? getFullName() : txtId.getText()
                                .toString().toUpperCase();
                        productEntity.id = chMember.isChecked() ? customerId : "NN";
                        productEntity.amount = amountD;
                        Repository.showResponse(response, productEntity, getContext()
                                , getFragmentManager(), getPaymentMethod());

                    } else
                        Toast.makeText(getContext(), "Could not complete", Toast.LENGTH_SHORT).show();
                    break;
                case 200:
                    userEntity = new Gson().fromJson(result, UserEntity.class);
                    // A reply counts as a member only when it parses to a user that has a surname.
                    if (userEntity != null && userEntity.surname != null) {
                        txtMessage.setText("");
                        confirmUser();
                    } else {
                        txtMessage.setText(getString(R.string.invalid_member));
                    }
                    txtMessage.setVisibility((userEntity != null && userEntity.surname != null)
                            ? View.GONE : View.VISIBLE);
                    break;
            }
        } catch (Exception e) {
            // Any exception while handling either reply ends in one generic message sent with
            // message 1.
            handler.obtainMessage(1, "Could not complete").sendToTarget();
        }
    }

    private void confirmUser() {
        new AlertDialog.Builder(getContext()).setIcon(R.drawable.about)
                .setTitle("Membership Confirmation").setMessage(getFullName()
                + "\nAre you sure you want to make payment for this member?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Pays with the member found by the lookup, which payByPos uses for the
                        // surname.
                        attemptMakePayment(userEntity);
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    private String getFullName() {
        try {
            // When no member has been looked up, userEntity is null, the exception is caught and
            // null is returned.
            return userEntity.surname + " " + userEntity.otherName;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onChanged(@Nullable AccountBalEntity accountBalEntity) {
        // Keeps only the latest balance; nothing else happens on change.
        this.accountBalEntity = accountBalEntity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        txtClientId.setText(getString(isChecked ? R.string.member : R.string.inductee));
        // Clears the ID so an ID entered under the other label, or the prefilled one, is not
        // reused.
        txtId.setText("");
    }
}
