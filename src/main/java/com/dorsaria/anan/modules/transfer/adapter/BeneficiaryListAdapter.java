/*
 * Shows saved beneficiaries in a list: each row has the account name, the bank name with the
 * account id, and a marker shown only for unverified entries. Tapping a row opens
 * BeneficiaryDetailFragment with that entity. Tapping the delete text asks for confirmation before
 * the entity is removed through Repository. Rows come only from swapData, so the adapter reports
 * zero items until it is first called. Clicks read the adapter's current list, so each tap maps to
 * whatever entity holds that position after the latest swap.
 */
package com.dorsaria.anan.modules.transfer.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsaria.anan.R;
import com.dorsaria.anan.data.AppDatabase;
import com.dorsaria.anan.model.BeneficiaryEntity;
import com.dorsaria.anan.modules.transfer.fragments.BeneficiaryDetailFragment;
import com.dorsaria.anan.utils.Repository;

import java.util.List;

public class BeneficiaryListAdapter extends RecyclerView.Adapter<BeneficiaryListAdapter.MyViewHolder>
{
	/**
	 * Stays null until swapData is called; getItemCount checks for this so an empty adapter can
	 * still be attached.
	 */
	private List<BeneficiaryEntity> beneficiaryEntityList;
	private FragmentManager fragmentManager;
	private Context context;

	public BeneficiaryListAdapter(FragmentManager fragmentManager, Context context)
	{
		this.context = context;
		this.fragmentManager = fragmentManager;
	}

	@NonNull
	@Override
	public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.beneficiary_list_layout, parent, false);
		return new MyViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull MyViewHolder holder, int position)
	{

		BeneficiaryEntity entity = beneficiaryEntityList.get(position);
		holder.txtFullName.setText(entity.accName);
		holder.txtAccountNo.setText(entity.bank.bankName + " - " + entity.accountId);
		holder.txtFullName.setText(entity.accName);
		// A verified beneficiary hides the marker; an unverified one shows it.
		holder.txtUnverified.setVisibility(entity.verified ? View.GONE : View.VISIBLE);
	}

	@Override
	public int getItemCount()
	{
		return beneficiaryEntityList == null ? 0 : beneficiaryEntityList.size();
	}

	/**
	 * Replaces the list reference and redraws every row with notifyDataSetChanged. Passing null
	 * empties the list.
	 */
	public void swapData(List<BeneficiaryEntity> beneficiaryEntityList)
	{
		this.beneficiaryEntityList = beneficiaryEntityList;
		notifyDataSetChanged();
	}

	/**
	 * One listener serves both the whole row and the delete text; onClick tells them apart by view
	 * id.
	 */
	public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		private TextView txtFullName, txtAccountNo, txtUnverified, txtDelete;

		public MyViewHolder(View view)
		{
			super(view);
			txtDelete = view.findViewById(R.id.txtDelete);
			txtFullName = view.findViewById(R.id.txtFullName);
			txtAccountNo = view.findViewById(R.id.txtAccountNo);
			txtUnverified = view.findViewById(R.id.txtUnverified);
			view.setOnClickListener(this);
			txtDelete.setOnClickListener(this);
		}

		@Override
		public void onClick(View view)
		{

			// A holder has no adapter position while a swap is pending layout or the row is being
			// removed; returning here avoids calling get(-1).
			if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
			final BeneficiaryEntity beneficiaryEntity = beneficiaryEntityList.get(getAdapterPosition());

			switch (view.getId())
			{
				case R.id.txtDelete:
					warnDeleteBeneficiary(beneficiaryEntity);
					break;
				// Any click that is not on txtDelete is a click on the row itself.
				default:
					Repository.swapFragment(new BeneficiaryDetailFragment(), fragmentManager, context, beneficiaryEntity, true);
			}
		}
	}

	/**
	 * The entity is captured as final, so a Yes click deletes the beneficiary that was tapped even
	 * if the list has been swapped in the meantime.
	 */
	private void warnDeleteBeneficiary(final BeneficiaryEntity beneficiaryEntity)
	{
		new AlertDialog.Builder(context).setTitle("Message").setIcon(android.R.drawable.ic_menu_info_details).
				setMessage("Are you sure you want to delete this beneficiary?" + "\n" + beneficiaryEntity.accName)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogInterface, int i)
					{
						dialogInterface.dismiss();
						deleteBeneficiary(beneficiaryEntity);
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
				dialogInterface.dismiss();
			}
		}).show();
	}

	/**
	 * Only the database row is removed here; the adapter's list is untouched, and the row
	 * disappears only when the caller passes new data to swapData.
	 */
	private void deleteBeneficiary(BeneficiaryEntity beneficiaryEntity)
	{
		Repository.deleteBeneficiary(AppDatabase.getInstance(context).userDao(), beneficiaryEntity);
	}
}
