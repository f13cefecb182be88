/*
 * Dialog that lists the billers of one category from the local database, filters them by name, and
 * hands the chosen biller to its host before closing. The category id arrives in the arguments.
 * onViewCreated wires the views and starts observing the DAO query for that id; onChanged then
 * either fills the adapter or, when no rows exist, asks the server for that category. Server
 * replies are parsed and stored in the database, so they appear through the same observer. The
 * search box acts on the latest observed list, and the button repeats the server request.
 */
package com.dorsaria.anan.modules.paybills.fragments;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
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
import com.dorsaria.anan.model.BillerEntity;
import com.dorsaria.anan.modules.paybills.adapter.BillerListAdapter;
import com.dorsaria.anan.modules.paybills.utils.BillerListener;
import com.dorsaria.anan.utils.NetworkUtils;
import com.dorsaria.anan.utils.Repository;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BillerDialogFragment extends DialogFragment implements BillerListener, Observer<List<BillerEntity>>, MyCallBackListener, View.OnClickListener, TextWatcher {
    private BillerListAdapter billerListAdapter;
    private DaoHelper db;
    private MyHandler handler;
    private RecyclerView recyclerView;
    private BillerListener listener;

    /**
     * Set only from the arguments. It is used as the DAO query key and as both the server path
     * suffix and the request body.
     */
    private String categoryId;
    private EditText txtSearch;
    private Button btnContinue;
    /**
     * Full list from the last onChanged; the search filter reads it.
     */
    private List<BillerEntity> billerEntities;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        billerListAdapter = new BillerListAdapter(this);
        handler = new MyHandler(getContext(), true);
        db = AppDatabase.getInstance(getContext()).userDao();
        // Arguments must be present, as onCategorySelect in the category screen supplies them;
        // otherwise this getString call throws.
        categoryId = getArguments().getString(getString(R.string.data));
        // The context this dialog is attached to must implement BillerListener, or this cast
        // throws ClassCastException during onCreate.
        listener = (BillerListener)getContext();
    }

    private void loadBillerFromDB(){
        db.getBillerByCategory(categoryId).observe(this, this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout; the views are looked up and wired in onViewCreated.
        View view = inflater.inflate(R.layout.fragment_biller_dialog,container, false);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recyclerView);
        txtSearch = view.findViewById(R.id.txtSearch);
        btnContinue = view.findViewById(R.id.btnContinue);

        recyclerView.setAdapter(billerListAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        btnContinue.setOnClickListener(this);
        txtSearch.addTextChangedListener(this);
        loadBillerFromDB();
    }

    @Override
    public void onBillerSelect(BillerEntity entity) {
        // Forwards the selection first and then dismisses, so the host receives it while the
        // dialog is still attached.
        this.listener.onBillerSelect(entity);
        dismiss();
    }

    private void loadBillerFromServer(String billerCategory){
        handler.sendEmptyMessage(0);
        // The category id goes into both the endpoint path and the body. Code 200 tags the reply
        // for onProcessComplete.
        NetworkUtils.postRequest(getActivity(), "GetBillerByCategory/" + billerCategory,
                billerCategory, this, 200);
    }

    @Override
    public void onChanged(@Nullable List<BillerEntity> billerEntities) {
        this.billerEntities = billerEntities;

        // Null or empty triggers a server load. A non-empty list replaces the adapter contents in
        // full, which drops any active search filter until the next keystroke.
        if(billerEntities == null || billerEntities.size() == 0)
            loadBillerFromServer(this.categoryId);
        else
            billerListAdapter.swapData(billerEntities);
    }

    @Override
    public void onErrorOccur(@Nullable String err, int code) {
        handler.obtainMessage(1, err).sendToTarget();
    }

    @Override
    public void onProcessComplete(@Nullable String response, int code) {
        // Message 1 is sent for every reply, but only code 200 is parsed and stored.
        handler.sendEmptyMessage(1);
        if(code == 200){
            Gson gson = new Gson();
            Type listType = new TypeToken<List<BillerEntity>>(){}.getType();
            List<BillerEntity> billerEntityList = gson.fromJson(response, listType);

            // The stored rows come back through onChanged and are not passed to the adapter here.
            Repository.insertBillers(db, billerEntityList);
        }
    }

    @Override
    public void onClick(View v) {
        loadBillerFromServer(this.categoryId);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The query is lower-cased once here, so filterRecord compares against an already
        // lower-cased string. For example, "POW" becomes "pow" and matches a biller named "Power
        // Co".
        String search_text = s.toString().toLowerCase();
        List<BillerEntity> filteredList = filterRecord(search_text);
        billerListAdapter.swapData(filteredList);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Keeps entries whose lower-cased billername contains s. An empty s keeps all entries, and a
     * null list yields an empty result.
     */
    private List<BillerEntity> filterRecord(String s){
        List<BillerEntity> filteredList = new ArrayList<>();

        if(billerEntities != null){
            for(BillerEntity entity : billerEntities){
                String biller_name = entity.billername.toLowerCase();

                if(biller_name.contains(s)){
                    filteredList.add(entity);
                }
            }
        }

        return filteredList;
    }
}
