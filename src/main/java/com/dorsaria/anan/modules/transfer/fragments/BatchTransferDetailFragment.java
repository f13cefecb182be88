/*
 * This is the second step of a batch transfer. It takes a JSON list of beneficiaries from the
 * arguments and turns each one into a PaymentRecord with amount "0" and an empty narration. The
 * records are shown in an editable adapter. On Continue it reads the records back from the
 * adapter. Only when every amount is positive are they serialized to JSON and passed to
 * TransferReviewFragment; otherwise a toast is shown.
 */
package com.dorsaria.anan.modules.transfer.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.dorsaria.anan.R;
import com.dorsaria.anan.model.BeneficiaryEntity;
import com.dorsaria.anan.modules.transfer.adapter.BatchTransferListEditAdapter;
import com.dorsaria.anan.modules.transfer.utils.PaymentRecord;
import com.dorsaria.anan.utils.Repository;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class BatchTransferDetailFragment extends Fragment implements View.OnClickListener
{
	private List<PaymentRecord> paymentRecordList;
	private RecyclerView recyclerView;
	private BatchTransferListEditAdapter adapter;
	private Button btnContinue;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		String json = getArguments().getString(getString(R.string.data));
		// The anonymous TypeToken keeps the generic element type, so Gson builds BeneficiaryEntity
		// objects instead of plain maps.
		List<BeneficiaryEntity> beneficiaryEntityList = new Gson().fromJson(json, new TypeToken<List<BeneficiaryEntity>>(){}.getType());
		paymentRecordList = getPaymentRecord(beneficiaryEntityList);
		adapter = new BatchTransferListEditAdapter(getContext());
	}

	private List<PaymentRecord> getPaymentRecord(List<BeneficiaryEntity> beneficiaryEntityList)
	{
		List<PaymentRecord> paymentRecordList = new ArrayList<>();
		for (BeneficiaryEntity entity: beneficiaryEntityList)
		{
			// The account id and CBN code both come from the nested bank object. Because the
			// amount starts at "0", any row left unedited fails the check on Continue.
			paymentRecordList.add(new PaymentRecord(entity.bank.accountId, entity.accName, entity.bank.cbnCode, "0", ""));
		}
		return paymentRecordList;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_batch_transfer_detail, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		recyclerView = view.findViewById(R.id.recyclerView);
		recyclerView.setAdapter(adapter);
		recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
		// The records built in onCreate are handed to the adapter only after it is attached to the
		// view.
		adapter.swapData(paymentRecordList);

		btnContinue = view.findViewById(R.id.btnContinue);
		btnContinue.setOnClickListener(this);
	}

	@Override
	public void onClick(View view)
	{
		// Reads the list from the adapter, where the edited amounts are kept, rather than the
		// field built in onCreate.
		List<PaymentRecord> paymentRecordList = adapter.getPaymentRecordList();
		if(isAllAmountFilled(paymentRecordList))
			proceedToReview(paymentRecordList);
		else
			Toast.makeText(getContext(), "Check Transaction(s) Amount", Toast.LENGTH_SHORT).show();
	}

	private void proceedToReview(List<PaymentRecord> paymentRecordList)
	{
		Repository.swapFragment(new TransferReviewFragment(), getFragmentManager(), getContext(), new Gson().toJson(paymentRecordList), true);
	}

	/**
	 * Stops at the first amount that Repository.getDoubleAmount reads as zero or below. An empty
	 * list returns true.
	 */
	private boolean isAllAmountFilled(List<PaymentRecord> paymentRecordList)
	{
		boolean allFilled = true;
		for (PaymentRecord record: paymentRecordList)
		{
			if(Repository.getDoubleAmount(record.Amount) <= 0)
			{
				allFilled = false;
				break;
			}
		}
		return allFilled;
	}
}
