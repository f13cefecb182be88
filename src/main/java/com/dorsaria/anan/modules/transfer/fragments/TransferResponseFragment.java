/*
 * Shows the outcome of a transfer from a TransactionEntity passed in the arguments, and writes
 * that entity to the local database as soon as the fragment is created. fillDetails copies the
 * response fields into the views. It picks the success or failure image by comparing responseCode
 * with R.string.transfer_success_code, and hides the extra block when there is no PAN. Continue
 * closes the host activity.
 */
package com.dorsaria.anan.modules.transfer.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alterel.widerpay.utils.TransactionResponse;
import com.dorsaria.anan.R;
import com.dorsaria.anan.data.AppDatabase;
import com.dorsaria.anan.model.TransactionEntity;
import com.dorsaria.anan.utils.Repository;

public class TransferResponseFragment extends Fragment implements View.OnClickListener{

    private TextView txtPhoneNumber, txtFullName, txtTransRef, txtTime, txtDate,
            txtAmount, txtTransResponse, txtPhoneNumber2, txtFullName2;
    private Button btnContinue;
    private ImageView imageView;
    private LinearLayout extraLayout;

    private TransactionEntity transactionEntity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments holding a serializable TransactionEntity under the R.string.data key.
        transactionEntity = (TransactionEntity) getArguments().getSerializable(getString(R.string.data));
        // The insert runs in onCreate, before any view exists, so it happens each time this
        // fragment is created, whether or not the view is ever shown.
        Repository.insertTrans(AppDatabase.getInstance(getContext()).userDao(),transactionEntity);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transfer_response, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        extraLayout = view.findViewById(R.id.extraLayout);
        txtPhoneNumber = view.findViewById(R.id.txtPhoneNumber);
        txtPhoneNumber2 = view.findViewById(R.id.txtPhoneNumber2);
        txtFullName2 = view.findViewById(R.id.txtFullName2);
        txtFullName = view.findViewById(R.id.txtFullName);
        txtTransRef = view.findViewById(R.id.txtTransRef);
        txtTime = view.findViewById(R.id.txtTime);
        txtDate = view.findViewById(R.id.txtDate);
        txtAmount = view.findViewById(R.id.txtAmount);
        txtTransResponse = view.findViewById(R.id.txtTransResponse);
        btnContinue = view.findViewById(R.id.btnContinue);
        imageView = view.findViewById(R.id.responseimg);

        btnContinue.setOnClickListener(this);

        fillDetails();
    }

    private void fillDetails() {
        TransactionResponse response = transactionEntity.response;
        txtDate.setText(response.transDate);
        txtFullName.setText(response.CardHolderName);
        // The PAN and CardHolderName fill the first number and name rows. CustomerPhoneNo and
        // CustomerName fill the second pair, inside extraLayout.
        txtPhoneNumber.setText(response.PAN);
        txtFullName2.setText(response.CustomerName);
        txtPhoneNumber2.setText(response.CustomerPhoneNo);
        txtTime.setText(response.transTime);
        txtTransRef.setText(transactionEntity.transRef);
        txtAmount.setText(getString(R.string.naira) + response.amount);
        txtTransResponse.setText(response.responseDescription);
        // responseCode must be non-null because equals is called on it. Any code other than the
        // success string shows the failure image.
        imageView.setImageResource(response.responseCode.equals(getString(R.string.transfer_success_code)) ?
                R.drawable.successful : R.drawable.fail);
        // A null or empty PAN hides extraLayout, with the second name and number rows in it.
        extraLayout.setVisibility(response.PAN == null || response.PAN.isEmpty() ?
                View.GONE : View.VISIBLE);
        // Hides the keyboard still open from the PIN entry on the earlier screen.
        Repository.hideKeyBoard(getActivity());
    }

    @Override
    public void onClick(View v) {
        // Finishes the whole host activity rather than going back one screen.
        getActivity().finish();
    }
}
