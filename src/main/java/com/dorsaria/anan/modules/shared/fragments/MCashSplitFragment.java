/*
 * Splits a payment amount into chunks of at most 10000, stores them through Repository, and lists
 * the stored chunks so each one can be dialled as a USSD payment. onCreate reads the amount
 * argument and builds the chunks, and onViewCreated then observes the DAO's MCash splits. Each
 * change to those splits refreshes the adapter. Dialling records the chunk's ref in shared
 * preferences before the call starts. Once Repository judges every stored chunk paid, the host
 * MCashPaymentActivity is told through onComplete.
 */
package com.dorsaria.anan.modules.shared.fragments;

import android.Manifest;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alterel.widerpay.myutils.StringUtils;
import com.dorsaria.anan.MCashPaymentActivity;
import com.dorsaria.anan.R;
import com.dorsaria.anan.data.AppDatabase;
import com.dorsaria.anan.data.DaoHelper;
import com.dorsaria.anan.data.MySharedPreference;
import com.dorsaria.anan.model.MCashEntity;
import com.dorsaria.anan.modules.shared.adapter.MCashListAdapter;
import com.dorsaria.anan.utils.MCashCompletedListener;
import com.dorsaria.anan.utils.MCashListener;
import com.dorsaria.anan.utils.Repository;

import java.util.ArrayList;
import java.util.List;

public class MCashSplitFragment extends Fragment implements MCashListener, Observer<List <MCashEntity>> {

    private RecyclerView recyclerView;
    private MCashListAdapter adapter ;
    private int amount ;
    /**
     * Upper bound for a single chunk's amount.
     */
    private final int MCASH_MAX = 10000;
    private DaoHelper db ;
    private MySharedPreference pref ;
    private MCashCompletedListener listener;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The amount is read as a double under the data key and rounded, so 2500.6 becomes 2501;
        // the arguments must be present or this throws.
        amount = (int) Math.round(getArguments().getDouble(getString(R.string.data)));
        adapter = new MCashListAdapter(getContext(), this);
        db = AppDatabase.getInstance(getContext()).userDao();
        pref = new MySharedPreference(getContext());
        // The host must be an MCashPaymentActivity, or this cast throws ClassCastException.
        listener = (MCashPaymentActivity) getContext();
        // Split once per payment: a restored fragment finds its chunks already stored.
        if (savedInstanceState == null)
            splitPayment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_mcash_split, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
        Repository.hideKeyBoard(getActivity());
        fillDetail();
    }

    private void fillDetail(){

        // The fragment is both lifecycle owner and observer, so onChanged receives every new list
        // until the fragment is destroyed.
        db.getMCashSplits().observe(this, this);
    }


    // Splits the amount into chunks of at most MCASH_MAX, each with its own reference
    private void splitPayment(){

        List <MCashEntity> mCashEntityList = new ArrayList<>();
        MCashEntity mCashEntity ;
        int count = 0 ;
        // Worked example: 25000 yields 10000, 10000 and then 5000; exactly 10000 yields one chunk,
        // because the <= check takes it whole.
        do{

            mCashEntity = new MCashEntity();
            // Each chunk's ref is a fresh transaction ref with the chunk's 1-based index appended
            // by the pre-increment.
            mCashEntity.ref = StringUtils.getTransactionRef()+ ++count;
            // A zero or negative amount also takes this branch, so a single chunk holding that
            // amount is stored.
            if(amount <= MCASH_MAX){
                mCashEntity.amount = amount;
                mCashEntityList.add(mCashEntity);
                break;
            }
            // The amount field is reduced in place, so after splitting it no longer holds the
            // original total.
            amount = amount - MCASH_MAX;
            mCashEntity.amount = MCASH_MAX;
            mCashEntityList.add(mCashEntity);

        }while (amount > 0);

        Repository.insertMCashSplit(db, mCashEntityList);
    }

    @Override
    public void onDial(MCashEntity mCash) {
        // From API 23 onward CALL_PHONE is a runtime permission; while it is denied the request
        // goes out with code 100 and no call is placed, so the user must tap again after granting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getContext().checkSelfPermission(
                    Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_DENIED) {
                getActivity().requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 100);
            } else {
                dialNumber(mCash);
            }
        }
        else {
            dialNumber(mCash);
        }
    }

    @Override
    public void onDelete(MCashEntity mCash) {
        // Removal goes through Repository using the same DAO the list is observed from.
        Repository.deleteMCash(db, mCash);
    }

    private void dialNumber(MCashEntity mCash){
        // The chunk's ref is saved in preferences before the call starts, recording which chunk is
        // being dialled.
        pref.setMCashDial(mCash.ref);
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        // The tel: string holds the mcash_code format filled with the amount, and it passes
        // through Repository.ussdToCallableUri before becoming the call's data.
        String uri = "tel:" + String.format(getString(R.string.mcash_code), String.valueOf(mCash.amount));
        callIntent.setData(Repository.ussdToCallableUri(uri));
        startActivity(callIntent);
    }

    @Override
    public void onChanged(@Nullable List <MCashEntity> mCashEntityList) {

        adapter.swapData(mCashEntityList);
        // A null or empty list never completes; otherwise completion needs
        // Repository.allPaymentMade to accept the whole list, and it fires again on every later
        // change while that holds.
        if(mCashEntityList != null && mCashEntityList.size() > 0 && Repository.allPaymentMade(mCashEntityList)){
            listener.onComplete(mCashEntityList);
        }
    }
}
