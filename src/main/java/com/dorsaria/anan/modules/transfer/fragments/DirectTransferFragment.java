/*
 * Takes an amount and a recipient phone number, asks the server for the recipient's name, and
 * moves to the review screen with a DirectTransferRequest once a name comes back. onClick
 * validates the input, validateClientName posts the lookup, and onProcessComplete reads the reply.
 * proceedToReview then re-reads both text boxes, so the request holds whatever they contain when
 * the reply arrives. MyHandler gets message 0 before the call and message 1 in either callback.
 */
package com.dorsaria.anan.modules.transfer.fragments;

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
import android.widget.Toast;

import com.alterel.widerpay.myutils.MyHandler;
import com.alterel.widerpay.myutils.listeners.MyCallBackListener;
import com.dorsaria.anan.R;
import com.dorsaria.anan.data.MySharedPreference;
import com.dorsaria.anan.modules.transfer.utils.DirectTransferRequest;
import com.dorsaria.anan.utils.NetworkUtils;
import com.dorsaria.anan.utils.Repository;
import com.dorsaria.anan.utils.UserVerification;
import com.google.gson.Gson;

public class DirectTransferFragment extends Fragment implements View.OnClickListener, MyCallBackListener{

    private EditText txtAmount, txtPhoneNumber;
    private Button btnContinue;
    private TextView txtMessage;

    private MyHandler handler;
    private MySharedPreference pref;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate so both exist before any click can reach validateClientName or
        // proceedToReview.
        handler = new MyHandler(getContext(),false);
        pref = new MySharedPreference(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_direct_transfer, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        txtAmount = view.findViewById(R.id.txtAmount);
        txtPhoneNumber = view.findViewById(R.id.txtPhoneNumber);
        btnContinue = view.findViewById(R.id.btnContinue);
        txtMessage = view.findViewById(R.id.txtMessage);

        btnContinue.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String amt = txtAmount.getText().toString();
        String phone = txtPhoneNumber.getText().toString();

        // If either box is empty, only a toast is shown and no network call is made.
        if (amt.isEmpty() || phone.isEmpty()){
            Toast.makeText(getContext(), getString(R.string.required_field), Toast.LENGTH_SHORT).show();
        }else{
            // The text is parsed by Repository.getRealAmount, and zero or negative results are
            // rejected, so "0" shows the invalid-amount toast.
            double amount = Repository.getRealAmount(amt);
            if (amount <= 0){
                Toast.makeText(getContext(), getString(R.string.invalid_amount), Toast.LENGTH_SHORT).show();
            }else {
                // The lookup uses the formatted number, and proceedToReview applies the same
                // formatting, so the name check and the request use the same form of the number.
                String no = Repository.formatPhoneNumber(phone);
                validateClientName(no);
            }
        }
    }

    private void validateClientName(String no) {
        handler.sendEmptyMessage(0);
        // The number is appended to the path and the body is empty. Replies come back to this
        // fragment's callbacks with request code 100, which neither callback checks.
        NetworkUtils.postRequest(getActivity(),"GetClientName/" + no,
                "",this,100);
    }

    private void proceedToReview(UserVerification verification) {
        String amt = txtAmount.getText().toString();
        String phone = Repository.formatPhoneNumber(txtPhoneNumber.getText().toString());
        double realAmount = Repository.getRealAmount(amt);
        // The sender is the stored user's phoneno. The recipient name and token come from the
        // lookup reply.
        DirectTransferRequest request = new DirectTransferRequest(realAmount,
                pref.getUser().phoneno,phone, verification.userfullname,verification.usertoken);
        Fragment fragment = new DirectTransferReviewFragment();
        Repository.swapFragment(fragment, getFragmentManager(), getContext(), request, true);
    }


    @Override
    public void onErrorOccur(@Nullable String errorMessage, int requestCode) {
        // The error text rides as the message object with what = 1.
        handler.obtainMessage(1,errorMessage).sendToTarget();
    }

    @Override
    public void onProcessComplete(@Nullable String result, int requestCode) {
        handler.sendEmptyMessage(1);
        // A reply that parses to null, or that has no full name, shows txtMessage and keeps the
        // user on this screen.
        UserVerification verification = new Gson().fromJson(result,UserVerification.class);
        if (verification != null && !TextUtils.isEmpty(verification.userfullname)){
            txtMessage.setVisibility(TextView.GONE);
            proceedToReview(verification);
        }else {
            txtMessage.setVisibility(TextView.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

    }

}
