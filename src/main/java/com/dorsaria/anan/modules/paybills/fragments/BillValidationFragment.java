/*
 * Takes a single bill product from the fragment arguments and lets the user enter a customer ID or
 * phone number, an amount and a payment method. Once the entries pass their checks, it moves on to
 * a review screen. Recharge categories only need a phone number of at least ten characters and
 * skip the network. Other categories post a customer validation request and continue only when
 * every returned customer carries the success response code. The product object itself carries the
 * chosen amount, method, ID and name into the review fragment.
 */
package com.dorsaria.anan.modules.paybills.fragments;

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
import android.widget.TextView;
import android.widget.Toast;

import com.alterel.widerpay.myutils.MyHandler;
import com.alterel.widerpay.myutils.listeners.MyCallBackListener;
import com.dorsaria.anan.R;
import com.dorsaria.anan.model.BillerProductEntity;
import com.dorsaria.anan.modules.paybills.utils.Customer;
import com.dorsaria.anan.modules.paybills.utils.ValCusRequest;
import com.dorsaria.anan.modules.paybills.utils.ValCusResponse;
import com.dorsaria.anan.utils.NetworkUtils;
import com.dorsaria.anan.utils.PaymentMethod;
import com.dorsaria.anan.utils.Repository;
import com.google.gson.Gson;

import java.util.List;

public class BillValidationFragment extends Fragment implements View.OnClickListener
        , MyCallBackListener {
    private BillerProductEntity productEntity;
    private EditText txtAmount, txtId;
    private Button btnContinue;
    private RadioGroup rdGPayMethod;
    private MyHandler handler;
    private TextView txtClientIdQues;
    private TextView txtMessage;
    private TextView txtProduct, txtClientId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold the product under the R.string.data key.
        productEntity = (BillerProductEntity) getArguments().getSerializable(getString(R.string.data));
        handler = new MyHandler(getContext(),false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bill_validation, container, false);
        rdGPayMethod = view.findViewById(R.id.rdGPayMethod);
        txtProduct = view.findViewById(R.id.txtProduct);
        txtAmount = view.findViewById(R.id.txtAmount);
        txtMessage = view.findViewById(R.id.txtMessage);
        txtId = view.findViewById(R.id.txtId);
        btnContinue = view.findViewById(R.id.btnContinue);
        txtClientIdQues = view.findViewById(R.id.txtClientIdQues);
        txtClientId = view.findViewById(R.id.txtClientId);
        btnContinue.setOnClickListener(this);
        fillDetails();
        return view;
    }

    private void fillDetails() {
        txtAmount.setText(String.valueOf(productEntity.itemFee));
        // The amount can be edited only when the product's fee is not fixed.
        txtAmount.setEnabled(!productEntity.isAmountFixed);
        txtProduct.setText(productEntity.paymentitemname);
        // Categories "4" and "8" ask for a phone number instead of a client ID.
        if (productEntity.categoryId.equals("4") || productEntity.categoryId.equals("8")) {
            txtClientIdQues.setText("What is your Phone Number?");
            txtClientId.setText("Phone Number");
        }
    }

    @Override
    public void onClick(View view) {
        attemptShowReview();
    }

    private void attemptShowReview() {
        String clientID = txtId.getText().toString().trim();
        // The ID, the amount and a payment method are all required, then the amount must be above
        // zero.
        if (clientID.isEmpty() || txtAmount.getText().toString().isEmpty() || getPaymentMethod() == null)
            Toast.makeText(getContext(), getString(R.string.required_field), Toast.LENGTH_SHORT).show();
        else if (getTransactionFee() <= 0)
            Toast.makeText(getContext(), getString(R.string.invalid_amount), Toast.LENGTH_SHORT).show();
        else
            isValidationNeeded(clientID);
    }

    private void isValidationNeeded(String clientID) {
        // Recharge products are checked locally, and all others go to the server.
        if (Repository.isRecharge(productEntity.categoryId))
            verifyPhoneNumber(clientID);
        else
            validateClient(clientID);
    }

    private void verifyPhoneNumber(String clientID) {
        // Checks only the length, for example nine characters are rejected; a number that passes
        // is formatted before review.
        if (clientID.length() < 10)
            Toast.makeText(getContext(), getString(R.string.invalid_phone_number), Toast.LENGTH_SHORT).show();
        else {
            showReview(null, Repository.formatPhoneNumberRecharge(clientID));
        }
    }

    private void validateClient(String clientID) {
        ValCusRequest request = new ValCusRequest(clientID, productEntity.paymentCode);
        handler.sendEmptyMessage(0);
        // Request code 100 is passed along but never checked in onProcessComplete.
        NetworkUtils.postRequest(getActivity()
                , "GetCustomerValidate", new Gson().toJson(request), this, 100);
    }

    private void showReview(Customer customerResponse, String clientID) {
        clearErrorMsg();
        // Writes the entries onto the argument product itself; fullName is "-" when there is no
        // validated customer, as with recharges.
        productEntity.itemFee = getTransactionFee();
        productEntity.paymentMethod = getPaymentMethod();
        productEntity.customerId = clientID;
        productEntity.fullName = customerResponse == null ? "-" : customerResponse.fullName;
        // The boolean argument here is true, whereas the POS result screen in the other fragment
        // passes false.
        Repository.swapFragment(Repository.newInstance(new BillReviewFragment()
                , productEntity, getContext()), getFragmentManager(), true);
    }

    private void clearErrorMsg() {
        txtMessage.setText("");
        txtMessage.setVisibility(View.GONE);
    }

    /**
     * Unparseable text such as "12a" falls back to itemFee, which showReview overwrites with the
     * last accepted amount.
     */
    private double getTransactionFee() {
        try {
            return Double.parseDouble(txtAmount.getText().toString());
        } catch (Exception e) {
            return productEntity.itemFee;
        }
    }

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
    public void onErrorOccur(@org.jetbrains.annotations.Nullable String message, int requestCode) {
        handler.obtainMessage(1, message).sendToTarget();
    }

    @Override
    public void onProcessComplete(@org.jetbrains.annotations.Nullable String result, int requestCode) {
        // Sends message 1 before parsing, whatever the reply contains.
        handler.sendEmptyMessage(1);
        ValCusResponse response = new Gson().fromJson(result, ValCusResponse.class);
        // A missing or empty customer list shows the error text under the form.
        if (response.Customers != null && response.Customers.size() > 0)
            validatedSuccessfully(response.Customers);
        else
            showErrorMsg("Could not validate client ID...Try again!");
    }

    private void showErrorMsg(String message) {
        txtMessage.setText(message);
        txtMessage.setVisibility(View.VISIBLE);
    }

    private void validatedSuccessfully(List<Customer> customers) {
        // The first customer without the success code stops the flow and shows its own
        // description, so review needs every customer to succeed.
        for (Customer customerResponse : customers) {
            if (!customerResponse.responseCode.equals(getString(R.string.pay_bill_success_code))) {
                showErrorMsg(customerResponse.responseDescription);
                return;
            }
        }
        // Review uses the first customer's ID from the server, not the typed ID.
        showReview(customers.get(0), customers.get(0).customerId);
    }
}
