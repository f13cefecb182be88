/*
 * Sends a single transfer to one saved beneficiary. It shows the bank, account number and account
 * name, with the name editable only for unverified entries. It collects an amount and a narration
 * and checks them against the account balance observed from App.db. Valid input opens
 * TransferReviewFragment with a one-item JSON list of PaymentRecord. For an unverified
 * beneficiary, the typed name is also saved through Repository.updateBeneficiary.
 */
package com.dorsaria.anan.modules.transfer.fragments;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorsaria.anan.App;
import com.dorsaria.anan.R;
import com.dorsaria.anan.data.MySharedPreference;
import com.dorsaria.anan.model.AccountBalEntity;
import com.dorsaria.anan.model.BeneficiaryEntity;
import com.dorsaria.anan.modules.transfer.utils.PaymentRecord;
import com.dorsaria.anan.utils.Repository;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

public class BeneficiaryDetailFragment extends Fragment implements View.OnClickListener, Observer<AccountBalEntity>
{

	private EditText txtBankName, txtAccountNo, txtAccountName, txtAmount, txtNarration;
	private Button btnContinue;
	private BeneficiaryEntity beneficiaryEntity;
	private AccountBalEntity accountBalEntity;
	private MySharedPreference pref;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Expects a Serializable BeneficiaryEntity under the R.string.data key;
		// BeneficiaryListAdapter passes one through Repository.swapFragment.
		beneficiaryEntity = (BeneficiaryEntity) getArguments().getSerializable(getString(R.string.data));
		pref = new MySharedPreference(getContext());
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_add_beneficiary, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		txtBankName = view.findViewById(R.id.txtBankName);
		txtAccountNo= view.findViewById(R.id.txtAccountNo);
		txtAccountName = view.findViewById(R.id.txtAccountName);
		txtAmount = view.findViewById(R.id.txtAmount);
		txtNarration = view.findViewById(R.id.txtNarration);
		btnContinue = view.findViewById(R.id.btnContinue);

		btnContinue.setOnClickListener(this);

		// The balance arrives asynchronously, so accountBalEntity stays null until the first
		// emission.
		App.db.getAccBal(App.userEntity.cus_ID).observe(this, this);

		fillData();
	}

	private void fillData()
	{
		txtBankName.setText(beneficiaryEntity.bank.bankName);
		txtAccountNo.setText(beneficiaryEntity.accountId);
		txtAccountName.setText(beneficiaryEntity.accName);
		// A verified beneficiary's name is locked; an unverified one can be corrected before
		// sending.
		txtAccountName.setEnabled(!beneficiaryEntity.verified);
	}

	@Override
	public void onClick(View view)
	{
		final String amount = txtAmount.getText().toString();
		final String accountName = txtAccountName.getText().toString();
		final String narration = txtNarration.getText().toString();

		// Narration is optional; amount and account name are required.
		if(!amount.isEmpty() && !accountName.isEmpty())
		{
			// Amounts of zero or below are rejected before the balance check.
			if (Repository.getDoubleAmount(amount) <= 0)
			{
				Toast.makeText(getContext(), getString(R.string.invalid_amount), Toast.LENGTH_SHORT).show();
				return;
			}

			if (isBalAvail(amount))
			{
				attemptPerformTransfer(amount, narration, accountName);
				// Uses the name as typed, so a corrected name is stored for the unverified
				// beneficiary.
				if (!beneficiaryEntity.verified)
					Repository.updateBeneficiary(beneficiaryEntity, accountName, getContext());
			}
			else
			{
				Toast.makeText(getContext(), getString(R.string.insufficient_fund), Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			Toast.makeText(getContext(), getString(R.string.required_field), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onChanged(@Nullable AccountBalEntity accountBalEntity)
	{
		this.accountBalEntity = accountBalEntity;
	}

	private boolean isBalAvail(String amount)
	{
		// A missing balance entity is passed to Repository.getRealAmount as null. The comparison
		// is >=, so an amount equal to the balance passes.
		return (Repository.getRealAmount(accountBalEntity == null ? null : accountBalEntity.bal) >= (Repository.getRealAmount(amount)));
	}

	private void attemptPerformTransfer(String amount, String narration, String accountName)
	{
		// A single record is wrapped in a list so the review screen gets the same JSON shape as a
		// batch.
		List<PaymentRecord> paymentRecordList = Arrays.asList(getPaymentRecord(amount, narration, accountName));
		Repository.swapFragment(new TransferReviewFragment(), getFragmentManager(), getContext(), new Gson().toJson(paymentRecordList), true);
	}

	private PaymentRecord getPaymentRecord(String amount, String narration, String accountName)
	{
		return new PaymentRecord(beneficiaryEntity.accountId, accountName, beneficiaryEntity.bank.cbnCode, amount, narration);
	}

}
