/*
 * Builds the dashboard home screen: it shows the signed-in user's name and phone number, forwards
 * each tile click to the host activity as a view id, and displays the account balance from the
 * local database. The balance arrives through a LiveData observer tied to this fragment's
 * lifecycle, so it updates whenever the stored account row changes. The user comes from
 * App.userEntity, which must be set before the fragment is created.
 */
package com.dorsaria.anan.fragments;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsaria.anan.App;
import com.dorsaria.anan.R;
import com.dorsaria.anan.model.AccountBalEntity;
import com.dorsaria.anan.model.UserEntity;
import com.dorsaria.anan.utils.DashboardClickListener;
import com.dorsaria.anan.utils.Repository;

public class DashbardFragment extends Fragment implements View.OnClickListener, Observer<AccountBalEntity> {

    private DashboardClickListener listener;

    private UserEntity userEntity;

    private TextView txtFullName, txtPhoneNumber, txtAmount;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null App.userEntity at this point would make fillDetail and the balance query throw
        // later, in onViewCreated.
        userEntity = App.userEntity;
        // The host activity must implement DashboardClickListener, and it must also implement
        // View.OnClickListener because of the cast in onViewCreated.
        listener = (DashboardClickListener) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dashbard, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        txtFullName = view.findViewById(R.id.txtFullName);
        txtPhoneNumber = view.findViewById(R.id.txtPhoneNumber);
        txtAmount = view.findViewById(R.id.txtAmount);
        // Clicks on the name go straight to the activity instead of through onClick, so the
        // activity tells them apart by view id.
        txtFullName.setOnClickListener((View.OnClickListener) getActivity());

        // Every tile shares one handler, and onClick forwards only the clicked view's id, so the
        // activity must recognise each of these ids.
        view.findViewById(R.id.fund_wallet).setOnClickListener(this);
        view.findViewById(R.id.make_payment).setOnClickListener(this);
        view.findViewById(R.id.bill_payments).setOnClickListener(this);
        view.findViewById(R.id.mobile_recharge).setOnClickListener(this);
        view.findViewById(R.id.cableTV).setOnClickListener(this);
        view.findViewById(R.id.transfer).setOnClickListener(this);
        view.findViewById(R.id.accountBalance).setOnClickListener(this);
        view.findViewById(R.id.statementOfAccount).setOnClickListener(this);
        view.findViewById(R.id.printReceipt).setOnClickListener(this);
        view.findViewById(R.id.history).setOnClickListener(this);
        view.findViewById(R.id.mPos).setOnClickListener(this);
        view.findViewById(R.id.profile).setOnClickListener(this);

        fillDetail();

        // Queries by cus_ID, and because the observer is bound to this fragment it stops on
        // destroy, so no manual removal is needed.
        App.db.getAccBal(userEntity.cus_ID).observe(this, this);
    }

    private void fillDetail() {

        // The dashboard uses the m-prefixed name fields, not the plain or c-prefixed ones used
        // during registration.
        txtFullName.setText(userEntity.msurname + "  " + userEntity.mothername);
        txtPhoneNumber.setText(userEntity.phoneno);
    }

    @Override
    public void onClick(View v) {
        listener.onItemClick(v.getId());
    }


    @Override
    public void onChanged(@Nullable AccountBalEntity accountBalEntity) {

        if (accountBalEntity != null) {
            // The balance is set as a hint, not as text; a null row, meaning no balance stored
            // yet, leaves the field unchanged.
            txtAmount.setHint(getString(R.string.naira) + Repository.getRealAmount(accountBalEntity.bal));
        }

    }
}
