/*
 * Lists the pay items of one biller from the local database, with the biller's name as the title.
 * The biller arrives as a Serializable argument and is shared by the adapter, the DAO query and
 * the server request. The observed product list fills the adapter. A null or empty list triggers a
 * server request, whose parsed reply is stored so the observer delivers it, and an empty reply
 * reveals txtMessage. The continue button repeats the server request.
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

import com.alterel.widerpay.myutils.MyHandler;
import com.alterel.widerpay.myutils.listeners.MyCallBackListener;
import com.dorsaria.anan.R;
import com.dorsaria.anan.data.AppDatabase;
import com.dorsaria.anan.data.DaoHelper;
import com.dorsaria.anan.model.BillerEntity;
import com.dorsaria.anan.model.BillerProductEntity;
import com.dorsaria.anan.modules.paybills.adapter.BillerProductListAdapter;
import com.dorsaria.anan.utils.NetworkUtils;
import com.dorsaria.anan.utils.Repository;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class BillerProductsFragment extends Fragment implements MyCallBackListener, Observer<List<BillerProductEntity>>, View.OnClickListener  {
    private RecyclerView recyclerView;
    private BillerEntity billerEntity;
    private TextView txtTitle, txtMessage;
    private Button btnContinue;
    private DaoHelper db;
    private BillerProductListAdapter adapter;
    private MyHandler handler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires arguments holding a Serializable BillerEntity under R.string.data. onCreateView
        // and loadFromDB dereference it without a null check.
        billerEntity = (BillerEntity)getArguments().getSerializable(getString(R.string.data));
        handler = new MyHandler(getContext(), true);
        db = AppDatabase.getInstance(getContext()).userDao();
        // The adapter is built with the fragment manager, context and biller at creation, before
        // any views exist.
        adapter = new BillerProductListAdapter(getFragmentManager(), getContext(), billerEntity);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_biller_products, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        btnContinue = view.findViewById(R.id.btnContinue);
        txtTitle = view.findViewById(R.id.txtTitle);
        txtMessage = view.findViewById(R.id.txtMessage);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
        txtTitle.setText(billerEntity.billername);
        btnContinue.setOnClickListener(this);
        loadFromDB();

        return view;
    }

    private void loadFromDB() {
        // The query is keyed by billerid, and the same id forms the server path in loadProduct.
        db.getBillerProducts(billerEntity.billerid).observe(this, this);
    }

    @Override
    public void onProcessComplete(String response, int code) {
        // Every reply is parsed whatever its code; the only request here uses code 100.
        handler.sendEmptyMessage(1);
        Gson gson = new Gson();
        Type listType = new TypeToken<List<BillerProductEntity>>(){}.getType();

        List<BillerProductEntity> productEntities = gson.fromJson(response, listType);

        // The stored rows reach the list through onChanged rather than directly.
        Repository.insertBillerProducts(db, productEntities);

        // Non-empty replies stop here, while a null or empty reply shows txtMessage.
        if(productEntities != null && productEntities.size() != 0) return;

        txtMessage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onErrorOccur(String err, int code) {
        handler.obtainMessage(1, err).sendToTarget();
    }

    @Override
    public void onChanged(@Nullable List<BillerProductEntity> billerProductEntities) {
        // The adapter is updated even when the list is empty, so a stale list is cleared before
        // the server load.
        adapter.swapData(billerProductEntities);

        if(billerProductEntities == null || billerProductEntities.size() == 0)
            loadProduct();
    }

    private void loadProduct(){
        handler.sendEmptyMessage(0);
        // The biller id travels in the path and the body is empty. For example, a billerid of "12"
        // requests GetPayItemByBillerId/12.
        NetworkUtils.postRequest(getActivity(), "GetPayItemByBillerId/" + billerEntity.billerid, "", this, 100);
    }

    @Override
    public void onClick(View v) {
        // Requests from the server even when the database already holds products for this biller.
        loadProduct();
    }
}
