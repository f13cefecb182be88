/*
 * Shows the biller categories stored in the local database as a searchable list, and opens a
 * dialog of billers for the category the user picks. Data flows one way. The DAO's observed
 * category list feeds onChanged, which fills the adapter. When that list is null or empty, the
 * categories are requested from the server, and onProcessComplete writes the parsed reply into the
 * database rather than into the adapter. The search box filters the last list onChanged received,
 * and the button forces a fresh server request. categoryId is shared by the arguments, onChanged
 * and onCategorySelect.
 */
package com.dorsaria.anan.modules.paybills.fragments;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.alterel.widerpay.myutils.MyHandler;
import com.alterel.widerpay.myutils.listeners.MyCallBackListener;
import com.dorsaria.anan.R;
import com.dorsaria.anan.data.AppDatabase;
import com.dorsaria.anan.data.DaoHelper;
import com.dorsaria.anan.model.BillerCategoryEntity;
import com.dorsaria.anan.modules.paybills.adapter.BillerCategoryAdapter;
import com.dorsaria.anan.modules.paybills.utils.BillerCategoryListener;
import com.dorsaria.anan.utils.NetworkUtils;
import com.dorsaria.anan.utils.Repository;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BillerCategoryFragment extends Fragment implements MyCallBackListener, View.OnClickListener, BillerCategoryListener, Observer<List<BillerCategoryEntity>>, TextWatcher {
    private DaoHelper db;
    private MyHandler handler;
    private BillerCategoryAdapter billerCategoryAdapter;
    private RecyclerView recyclerViewCat;
    private EditText txtSearch;
    private Button btnContinue;

    /**
     * Category to preselect or the last one selected. It is read from the arguments under the
     * R.string.data key and replaced on selection; if it is still null when data arrives,
     * onChanged sets it to the first category's id.
     */
    private String categoryId;
    /**
     * Last unfiltered list from the database. The search filter and getCategory read it, so the
     * adapter may show only a subset of it.
     */
    private List<BillerCategoryEntity> billerCategoryEntityList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        billerCategoryAdapter = new BillerCategoryAdapter(this);
        handler = new MyHandler(getContext(), true);
        db = AppDatabase.getInstance(getContext()).userDao();

        // Both checks are needed. With no arguments or no such key, categoryId stays null until
        // onChanged picks a default.
        if (getArguments() != null && getArguments().containsKey(getString(R.string.data)))
            categoryId = getArguments().getString(getString(R.string.data));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_biller_category, container, false);
        txtSearch = view.findViewById(R.id.txtSearch);
        btnContinue = view.findViewById(R.id.btnContinue);
        recyclerViewCat = view.findViewById(R.id.recyclerView);

        recyclerViewCat.setAdapter(billerCategoryAdapter);
        recyclerViewCat.setHasFixedSize(true);
        btnContinue.setOnClickListener(this);
        txtSearch.addTextChangedListener(this);
        // Observing starts only after the adapter is attached, so the first delivered list has
        // somewhere to go.
        loadFromLocalDB();

        Repository.hideKeyBoard(getActivity());
        return view;
    }

    private void loadFromLocalDB() {
        db.getAllBillerCategories().observe(this, this);
    }

    private void loadBillerCategoryFromServer() {
        // Message 0 goes out before the request. onProcessComplete and onErrorOccur later send
        // message 1, the error variant carrying the error text as its object.
        handler.sendEmptyMessage(0);
        NetworkUtils.postRequest(getActivity(), "GetBillerCategories",
                "GetBillerCategories", this, 100);
    }

    @Override
    public void onProcessComplete(String response, int code) {
        // Message 1 is sent for every reply whatever its code, but only code 100, the code passed
        // in loadBillerCategoryFromServer, is parsed.
        handler.sendEmptyMessage(1);
        if(code == 100){
            Gson gson = new Gson();
            Type listType = new TypeToken<List<BillerCategoryEntity>>(){}.getType();

            List<BillerCategoryEntity> loadedBillers = gson.fromJson(response, listType);
            // The parsed list is not handed to the adapter. It reaches the screen only when the
            // observed database query delivers it to onChanged.
            Repository.insertBillerCategories(db, loadedBillers);
        }
    }

    @Override
    public void onErrorOccur(String err, int code) {
        handler.obtainMessage(1, err).sendToTarget();
    }

    @Override
    public void onClick(View v) {
        loadBillerCategoryFromServer();
    }

    @Override
    public void onCategorySelect(BillerCategoryEntity entity) {
        // Stores the choice and passes its id to the dialog under the same R.string.data key that
        // onCreate reads.
        categoryId = entity.categoryid;
        BillerDialogFragment billerDialogFragment = new BillerDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString(getString(R.string.data), categoryId);
        billerDialogFragment.setArguments(bundle);
        billerDialogFragment.show(getFragmentManager(), null);
    }

    /**
     * Scans linearly for the entity whose categoryid equals categoryId and falls back to entry 0,
     * so it needs a non-empty list; onChanged only calls it after checking that. When categoryId
     * is null nothing equals it, so entry 0 is returned.
     */
    public BillerCategoryEntity getCategory(){
        for(int i = 0, n = billerCategoryEntityList.size(); i < n; i++){
            BillerCategoryEntity entity = billerCategoryEntityList.get(i);

            if(entity.categoryid.equals(categoryId))
                return entity;
        }

        return billerCategoryEntityList.get(0);
    }

    @Override
    public void onChanged(@Nullable List<BillerCategoryEntity> billerCategoryEntities) {
        billerCategoryEntityList = billerCategoryEntities;

        if(billerCategoryEntityList == null || billerCategoryEntityList.size() <= 0)
            loadBillerCategoryFromServer();
        else {
            billerCategoryAdapter.swapData(billerCategoryEntityList);
            BillerCategoryEntity entity = getCategory();
            // An existing id is kept and only a null one is replaced. Example: with list [A(id
            // "3"), B(id "7")], a null categoryId becomes "3", while a categoryId of "7" stays
            // "7".
            categoryId = categoryId != null ? categoryId : entity.categoryid;
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Filters the full list rather than the shown one, so deleting characters widens the
        // results again.
        List<BillerCategoryEntity> filteredList = filterRecord(s);
        billerCategoryAdapter.swapData(filteredList);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Case-insensitive substring match on categoryname, for example "wat" keeps "Water Bills", and
     * an empty query keeps every entry. With no list yet the result is empty, which clears the
     * adapter.
     */
    private List<BillerCategoryEntity> filterRecord(CharSequence s){
        List<BillerCategoryEntity> filteredList = new ArrayList<>();

        if(billerCategoryEntityList != null){
            for(BillerCategoryEntity entity : billerCategoryEntityList){
                String category_name = entity.categoryname;

                if(category_name.toLowerCase().contains(s.toString().toLowerCase())){
                    filteredList.add(entity);
                }
            }
        }

        return filteredList;
    }
}
