/*
 * Lets the user pick a bank for an account number passed in the arguments, using sort codes stored
 * in the local database. It observes the DAO's sort-code LiveData. When that list is null or
 * empty, it shows progress with handler message 0 and posts "GetBanksCode" to the network. On
 * success it sends message 1, parses the JSON and inserts the rows into the database. A text field
 * filters the shown banks by name. When the adapter reports a choice through BankCodeListener, the
 * resulting beneficiary is inserted and the fragment pops itself off the back stack.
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
import android.widget.EditText;
import android.widget.TextView;

import com.alterel.widerpay.myutils.MyHandler;
import com.alterel.widerpay.myutils.listeners.MyCallBackListener;
import com.dorsaria.anan.R;
import com.dorsaria.anan.data.AppDatabase;
import com.dorsaria.anan.model.BankSortCodeEntity;
import com.dorsaria.anan.model.BeneficiaryEntity;
import com.dorsaria.anan.modules.transfer.adapter.BankListAdapter;
import com.dorsaria.anan.modules.transfer.utils.BankCodeListener;
import com.dorsaria.anan.utils.NetworkUtils;
import com.dorsaria.anan.utils.Repository;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class BankListFragment extends Fragment implements Observer<List<BankSortCodeEntity>>, MyCallBackListener, BankCodeListener, TextWatcher
{
	/**
	 * Holds the full, unfiltered list. Filtering builds new lists from it; only onChanged and
	 * onProcessComplete replace it.
	 */
	private List<BankSortCodeEntity> bankSortCodeEntityList;
	private RecyclerView recyclerView;
	private BankListAdapter adapter;
	private EditText txtBankName;
	private TextView  txtAccountNo;
	private String accno;
	private MyHandler handler;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Reads the account number stored under the R.string.data key, so the fragment must be
		// created with arguments.
		accno = getArguments().getString(getString(R.string.data));
		handler = new MyHandler(getContext(), false);
		// The adapter is built in onCreate and receives this fragment as its BankCodeListener, so
		// it survives recreation of the view.
		adapter = new BankListAdapter(accno, this, getActivity(), handler);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_bank_sort_code, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		recyclerView = view.findViewById(R.id.recyclerView);
		txtAccountNo = view.findViewById(R.id.txtAccountNo);

		recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
		recyclerView.setAdapter(adapter);

		txtBankName = view.findViewById(R.id.txtBankName);
		txtBankName.addTextChangedListener(this);
		txtAccountNo.setText("Select your Bank ( " + accno + " )");

		loadBankSortCode();
	}

	private void loadBankSortCode()
	{
		// Observation is tied to the fragment's lifecycle, and every emission arrives in
		// onChanged.
		AppDatabase.getInstance(getContext()).userDao().getSortCodes().observe(this, this);
	}

	@Override
	public void onChanged(@Nullable List<BankSortCodeEntity> bankSortCodeEntityList)
	{
		this.bankSortCodeEntityList = bankSortCodeEntityList;

		adapter.swapData(this.bankSortCodeEntityList);
		// Every null or empty emission starts a new download.
		if(this.bankSortCodeEntityList == null || this.bankSortCodeEntityList.size() == 0)
		{
			downloadSortCodes();
		}
	}

	private void downloadSortCodes()
	{
		handler.sendEmptyMessage(0);
		// Request code 100 is passed back to both callbacks, which do not read it; the request
		// body is empty.
		NetworkUtils.postRequest(getActivity(), "GetBanksCode", "", this, 100);
	}

	@Override
	public void onErrorOccur(@Nullable String errorMessage, int requestCode)
	{
		// Message 1 carries the error text as its object; the success path sends 1 without one.
		handler.obtainMessage(1, errorMessage).sendToTarget();
	}

	@Override
	public void onProcessComplete(@Nullable String response, int requestCode)
	{
		handler.sendEmptyMessage(1);
		// The TypeToken keeps the full List<BankSortCodeEntity> type for Gson. Assigning the field
		// directly lets search work before the database emits the inserted rows.
		bankSortCodeEntityList = new Gson().fromJson(response, new TypeToken<List<BankSortCodeEntity>>(){}.getType());
		Repository.insertSortCodes(AppDatabase.getInstance(getContext()).userDao(), this.bankSortCodeEntityList);
	}

	@Override
	public void onSortCodeSelected(BeneficiaryEntity beneficiaryEntity)
	{
		Repository.insertBeneficiary(AppDatabase.getInstance(getContext()).userDao(), beneficiaryEntity);
		// Pops this screen immediately after the insert is handed to Repository.
		getFragmentManager().popBackStackImmediate();
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
	{

	}

	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
	{
		// Clearing the search restores the full list, as does a search before the list has loaded.
		if(TextUtils.isEmpty(charSequence) || bankSortCodeEntityList == null)
			adapter.swapData(bankSortCodeEntityList);
		else
		{
			// Both the query and each bank name are lowercased, so matching is a case-insensitive
			// substring test: "ple" matches "Sample Bank".
			List<BankSortCodeEntity> filteredList = filterRecord(charSequence.toString().toLowerCase());
			adapter.swapData(filteredList);
		}
	}

	@Override
	public void afterTextChanged(Editable editable)
	{

	}

	private List<BankSortCodeEntity> filterRecord(String search)
	{
		List<BankSortCodeEntity> filteredList = new ArrayList<>();
		for (BankSortCodeEntity bankSortCode : this.bankSortCodeEntityList)
		{
			if(bankSortCode.bankName.toLowerCase().contains(search))
			{
				filteredList.add(bankSortCode);
			}
		}
		return filteredList;
	}
}
