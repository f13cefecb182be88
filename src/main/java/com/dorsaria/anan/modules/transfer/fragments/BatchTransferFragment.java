/*
 * This is the first step of a batch transfer. It lists the logged-in user's beneficiaries, looked
 * up by phone number, in an adapter that tracks selections. Each emission decides which control is
 * visible: Continue when any beneficiaries exist, or a button that opens BeneficiaryFragment to
 * add one when there are none. Typing filters by account name or account id. Continue collects the
 * selected entries and, if there are any, passes them as JSON to BatchTransferDetailFragment.
 */
package com.dorsaria.anan.modules.transfer.fragments;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.dorsaria.anan.R;
import com.dorsaria.anan.data.AppDatabase;
import com.dorsaria.anan.model.BeneficiaryEntity;
import com.dorsaria.anan.modules.transfer.adapter.BatchBeneficiaryListAdapter;
import com.dorsaria.anan.utils.Repository;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class BatchTransferFragment extends Fragment implements View.OnClickListener, Observer<List<BeneficiaryEntity>>, TextWatcher
{
	private EditText txtSearch;
	private RecyclerView recyclerView;
	private BatchBeneficiaryListAdapter adapter;
	private Button btnContinue;
	/**
	 * Full list from the latest database emission; this is the source for filtering.
	 */
	private List<BeneficiaryEntity> beneficiaryEntities;
	private FloatingActionButton fab;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		adapter = new BatchBeneficiaryListAdapter();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_batch_transfer, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		recyclerView = view.findViewById(R.id.recyclerView);
		txtSearch = view.findViewById(R.id.txtSearch);
		fab = view.findViewById(R.id.fab);

		recyclerView.setAdapter(adapter);
		recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));


		btnContinue = view.findViewById(R.id.btnContinue);
		btnContinue.setOnClickListener(this);
		fab.setOnClickListener(this);
		txtSearch.addTextChangedListener(this);

		loadBeneficiaries();

		Repository.hideKeyBoard(getActivity());
	}

	private void loadBeneficiaries()
	{
		String phoneNo = (Repository.getUser(getContext())).phoneno;
		// Bound to the view's lifecycle owner, so updates stop when the view is destroyed and
		// never reach buttons from an old view.
		AppDatabase.getInstance(getContext()).userDao().getBeneficiaries(phoneNo).observe(getViewLifecycleOwner(), this);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.btnContinue:
				proceedToAmountEdit();
				break;
			case R.id.fab:
				Repository.swapFragment(new BeneficiaryFragment(), getFragmentManager(), true);
				break;
			default:
		}
	}

	private void proceedToAmountEdit()
	{
		Enumeration<BeneficiaryEntity> beneficiaryEntityEnumeration = adapter.getSelectedBeneficiaries();
		// Copies the selected entries into an ArrayList, in the order the enumeration yields them.
		List<BeneficiaryEntity> beneficiaryEntityList = Collections.list(beneficiaryEntityEnumeration);
		// With nothing selected, Continue does nothing.
		if(beneficiaryEntityList.size() > 0)
		{
			Repository.swapFragment(new BatchTransferDetailFragment(), getFragmentManager(), getContext(), new Gson().toJson(beneficiaryEntityList), true);
		}
	}

	@Override
	public void onChanged(@Nullable List<BeneficiaryEntity> beneficiaryEntityList)
	{
		this.beneficiaryEntities = beneficiaryEntityList;
		adapter.swapData(beneficiaryEntityList);
		// Empty state: hide Continue and offer the add button instead.
		if (beneficiaryEntityList == null || beneficiaryEntityList.size() == 0)
		{
			btnContinue.setVisibility(View.GONE);
			fab.setVisibility(View.VISIBLE);
		}
		else
		{
			btnContinue.setVisibility(View.VISIBLE);
			fab.setVisibility(View.GONE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
	{

	}

	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
	{
		// There is no empty-query check because every string contains "", so clearing the search
		// returns a new list with every row.
		List<BeneficiaryEntity> filteredList = filterRecord(charSequence.toString().toLowerCase());
		adapter.swapData(filteredList);
	}

	@Override
	public void afterTextChanged(Editable editable)
	{

	}

	private List<BeneficiaryEntity> filterRecord(String search) {
		List<BeneficiaryEntity> beneficiaryEntityList = new ArrayList<>();
		// If an exception is thrown, such as typing before the first emission while
		// beneficiaryEntities is still null, the result keeps only the matches found so far.
		try
		{
			for (BeneficiaryEntity beneficiaryEntity : beneficiaryEntities) {
				if (beneficiaryEntity.accName.toLowerCase().contains(search) || beneficiaryEntity.accountId.toLowerCase().contains(search)) {
					beneficiaryEntityList.add(beneficiaryEntity);
				}
			}
		}
		catch (Exception e)
		{

		}
		return beneficiaryEntityList;
	}
}
