/*
 * Lists the signed-in user's stored transactions from the database's LiveData, and refreshes the
 * list whenever the stored rows change. The adapter starts with a null list, and onChanged
 * replaces its whole list each time. A tap reaches showHistory through the HistoryListener passed
 * to the adapter. It opens TransferResponseActivity for transfers and BillerTransRespActivity for
 * every other type, passing the entity under R.string.data.
 */
package com.dorsaria.anan.modules.shared.fragments;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorsaria.anan.App;
import com.dorsaria.anan.R;
import com.dorsaria.anan.model.TransactionEntity;
import com.dorsaria.anan.modules.BillerTransRespActivity;
import com.dorsaria.anan.modules.shared.adapter.HistoryAdapter;
import com.dorsaria.anan.modules.transfer.TransferResponseActivity;
import com.dorsaria.anan.utils.HistoryListener;
import com.dorsaria.anan.utils.TransactionType;

import java.util.List;

/**
 * The signed-in user's stored transactions. Tapping one opens its receipt, where it can be
 * re-queried.
 */
public class HistoryFragment extends Fragment implements HistoryListener, Observer<List<TransactionEntity>> {

    private HistoryAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        adapter = new HistoryAdapter(getContext(), null, this);
        ((RecyclerView) view.findViewById(R.id.recyclerView)).setAdapter(adapter);
        // The query uses App.userEntity.cus_ID, so a user must be signed in before this view is
        // created. The fragment is the lifecycle owner, so updates stop once it is destroyed.
        App.db.getAllTrans(App.userEntity.cus_ID).observe(this, this);
        return view;
    }

    @Override
    public void onChanged(@Nullable List<TransactionEntity> transactions) {
        adapter.swapList(transactions);
    }

    @Override
    public void showHistory(TransactionEntity transactionEntity) {
        Intent intent = new Intent(getContext(), transactionEntity.transactionType == TransactionType.Transfer
                ? TransferResponseActivity.class : BillerTransRespActivity.class);
        intent.putExtra(getString(R.string.data), transactionEntity);
        startActivity(intent);
    }
}
