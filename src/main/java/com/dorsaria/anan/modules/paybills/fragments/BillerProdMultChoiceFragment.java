/*
 * Shows subscription products from the local database as a multi-select list and passes the chosen
 * ones on to BillValMultChoiceFragment. The observed DAO subscription list fills the adapter. When
 * that list is null or empty, the products are requested from a separate server address, and the
 * reply is stored in the database so it returns through the observer. A message view appears when
 * the server reply is empty, and the continue button requires at least one selected item.
 */
package com.dorsaria.anan.modules.paybills.fragments;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alterel.widerpay.myutils.MyHandler;
import com.alterel.widerpay.myutils.listeners.MyCallBackListener;
import com.dorsaria.anan.R;
import com.dorsaria.anan.data.AppDatabase;
import com.dorsaria.anan.data.DaoHelper;
import com.dorsaria.anan.model.ProductEntity;
import com.dorsaria.anan.modules.paybills.adapter.BillerProdListMultChoiceAdapter;
import com.dorsaria.anan.utils.NetworkUtils;
import com.dorsaria.anan.utils.Repository;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BillerProdMultChoiceFragment extends Fragment implements View.OnClickListener, Observer<List<ProductEntity>>, MyCallBackListener {
    private RecyclerView recyclerView;
    private Button btnContinue;
    private TextView txtMessage;

    private DaoHelper db;
    private MyHandler handler;
    private BillerProdListMultChoiceAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new MyHandler(getContext(), true);
        db = AppDatabase.getInstance(getContext()).userDao();
        // The adapter takes no listener; onClick reads the selections from it on demand.
        adapter = new BillerProdListMultChoiceAdapter();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_anansubscription, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        btnContinue = view.findViewById(R.id.btnContinue);
        txtMessage = view.findViewById(R.id.txtMessage);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
        btnContinue.setOnClickListener(this);
        loadFromDB();
        return view;
    }

    private void loadFromDB() {
        db.getSubscriptions().observe(this, this);
    }

    @Override
    public void onProcessComplete(String response, int code) {
        // Every reply is parsed whatever its code; the only request made here uses code 100.
        handler.sendEmptyMessage(1);
        Gson gson = new Gson();
        Type listType = new TypeToken<List<ProductEntity>>(){}.getType();

        List<ProductEntity> subscriptionEntities = gson.fromJson(response, listType);

        // Storing the reply lets the observer refresh the list, since the adapter is not updated
        // directly here.
        Repository.insertSubscriptions(db, subscriptionEntities);

        // Returns early when products arrived. A null or empty reply leaves the list empty and
        // shows txtMessage instead.
        if(subscriptionEntities != null && subscriptionEntities.size() != 0) return;

        txtMessage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onErrorOccur(String err, int code) {
        handler.obtainMessage(1, err).sendToTarget();
    }

    @Override
    public void onClick(View v) {

        ArrayList<ProductEntity> selectedItems = adapter.getSelectedItems();

        // Guards against both null and empty selections. For example, two checked items produce a
        // fragment carrying both through Repository.newInstance, which swapFragment then puts in
        // place of this one.
        if(selectedItems != null && selectedItems.size() > 0){
            BillValMultChoiceFragment billValMultChoiceFragment = new BillValMultChoiceFragment();
            Fragment fragment = Repository.newInstance(billValMultChoiceFragment, selectedItems, getContext());
            Repository.swapFragment(fragment, getFragmentManager(), true);
        }else
            Toast.makeText(getContext(), "No item selected!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onChanged(@Nullable List<ProductEntity> subscriptionEntities) {
        // The adapter is updated before the size check, so an empty result also clears the list
        // while the server request runs.
        adapter.swapData(subscriptionEntities);

        if(subscriptionEntities == null || subscriptionEntities.size() == 0 )
            loadProduct();

    }

    private void loadProduct(){
        handler.sendEmptyMessage(0);
        // Uses the address from the R.string.anan_address resource rather than the one postRequest
        // uses, and sends an empty body.
        NetworkUtils.postRequestWithAddress(getActivity(), getString(R.string.anan_address), "GetSubscriptions",
                "", this, 100);
    }
}
