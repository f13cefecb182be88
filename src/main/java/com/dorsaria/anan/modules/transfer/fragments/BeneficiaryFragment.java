/*
 * Lists the signed-in user's saved beneficiaries from the local database and narrows that list as
 * an account number is typed. On Continue it checks the typed number and, if it passes, opens the
 * bank list screen. The database query is observed as LiveData, and each emission replaces
 * beneficiaryEntityList and the adapter's data. That one list backs the on-screen list, the
 * duplicate check and the text filter, so all three see the latest rows.
 */
package com.dorsaria.anan.modules.transfer.fragments;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorsaria.anan.R;
import com.dorsaria.anan.data.AppDatabase;
import com.dorsaria.anan.model.BeneficiaryEntity;
import com.dorsaria.anan.modules.transfer.adapter.BeneficiaryListAdapter;
import com.dorsaria.anan.utils.Repository;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own click listener, LiveData observer and text watcher, so button taps,
 * database updates and typing all work on the fields below.
 */
public class BeneficiaryFragment extends Fragment implements View.OnClickListener, Observer<List<BeneficiaryEntity>>, TextWatcher {

    private RecyclerView recyclerView;
    private EditText txtAccountNo;
    private Button btnContinue;
    private BeneficiaryListAdapter adapter;

    /**
     * Latest rows from the database observer, or null before the first emission arrives.
     */
    private List<BeneficiaryEntity> beneficiaryEntityList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate so it already exists when onViewCreated attaches it and starts the
        // query that fills it.
        adapter = new BeneficiaryListAdapter(getFragmentManager(),getContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_beneficiary,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recyclerView);
        txtAccountNo = view.findViewById(R.id.txtAccountNo);
        btnContinue = view.findViewById(R.id.btnContinue);

        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(),DividerItemDecoration.VERTICAL));
        btnContinue.setOnClickListener(this);
        txtAccountNo.addTextChangedListener(this);

        // Runs last, after the adapter is attached, so the first emission has a list to show in.
        loadBeneficiaries();
    }

    private void loadBeneficiaries(){
        // The stored user's phone number is the key that picks which beneficiaries are loaded.
        String phoneNo = Repository.getUser(getContext()).phoneno;
        // Observing with this fragment as lifecycle owner means onChanged gets the current rows,
        // then gets them again on each change, and stops when the fragment is destroyed.
        AppDatabase.getInstance(getContext()).userDao().getBeneficiaries(phoneNo).observe(this,this);
    }

    @Override
    public void onClick(View v) {
        attemptAddNewBeneficiary();
    }

    private void attemptAddNewBeneficiary() {
        String accountNo = txtAccountNo.getText().toString();
        // Checks run in this order: empty, then duplicate, then length. A saved number is reported
        // as existing before its length is checked; an unsaved "12345" gets "Invalid Account
        // Number", and an unsaved ten-character number proceeds.
        if (accountNo.isEmpty()){
            Toast.makeText(getContext(), getString(R.string.required_field), Toast.LENGTH_SHORT).show();
        }else if (isBeneficiaryExist(accountNo)){
            Toast.makeText(getContext(), "Beneficiary already exists", Toast.LENGTH_SHORT).show();
        }else if(accountNo.length() < 10){
            Toast.makeText(getContext(), "Invalid Account Number", Toast.LENGTH_SHORT).show();
        }else{
            addNewBeneficiary(accountNo);
        }
    }

    private void addNewBeneficiary(String accountNo) {
        Fragment fragment = new BankListFragment();
        // The account number goes to BankListFragment through Repository.swapFragment.
        Repository.swapFragment(fragment,getFragmentManager(),getContext(),accountNo, true);
    }

    /**
     * Linear scan comparing accountNo with each accountId by exact string equality; it stops at
     * the first match.
     */
    private boolean isBeneficiaryExist(String accountNo) {
        boolean isExist = false;
        for (BeneficiaryEntity entity:beneficiaryEntityList){
            if (accountNo.equals(entity.accountId)){
                isExist = true;
                break;
            }
        }

        return isExist;
    }

    @Override
    public void onChanged(@Nullable List<BeneficiaryEntity> beneficiaryEntities) {
        // Each emission shows the full list, replacing whatever filtered view was on screen.
        beneficiaryEntityList = beneficiaryEntities;
        adapter.swapData(beneficiaryEntityList);
    }

    /**
     * Builds a new list of rows whose accountId contains s anywhere, so "45" matches "0012345678".
     * If no data has arrived yet it returns an empty list.
     */
    private List<BeneficiaryEntity> filterRecord(final String s){
        List<BeneficiaryEntity> list = new ArrayList<>();

        if (beneficiaryEntityList != null){
            for (BeneficiaryEntity entity: beneficiaryEntityList){
                if (entity.accountId.contains(s)){
                    list.add(entity);
                }
            }
        }

        return list;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Clearing the box restores the full list.
        if (TextUtils.isEmpty(charSequence)){
            adapter.swapData(beneficiaryEntityList);
        }else {
            // The text is lowercased before it goes to the substring match in filterRecord.
            String input = charSequence.toString().toLowerCase();

            List<BeneficiaryEntity> mList = filterRecord(input);
            adapter.swapData(mList);
        }


    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
