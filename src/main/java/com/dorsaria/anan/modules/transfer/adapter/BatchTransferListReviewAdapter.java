/*
 * Read-only list of payment records for review, each row showing the beneficiary name and the
 * amount after the naira prefix. It has no click handling, and its rows stay empty until swapData
 * supplies a list.
 */
package com.dorsaria.anan.modules.transfer.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsaria.anan.R;
import com.dorsaria.anan.modules.transfer.utils.PaymentRecord;

import java.util.List;

public class BatchTransferListReviewAdapter extends RecyclerView.Adapter<BatchTransferListReviewAdapter.MyViewHolder> {

    private List<PaymentRecord> paymentRecordList;
    private Context context;
    public BatchTransferListReviewAdapter(Context ctx){
        context = ctx;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.batch_transfer_review_list,viewGroup,false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {
        PaymentRecord record = paymentRecordList.get(i);
        myViewHolder.txtAccountName.setText(record.Beneficiary);
        // The amount text is concatenated as stored, so whatever string the edit step saved is
        // shown unchanged.
        myViewHolder.txtAmount.setText(context.getString(R.string.naira)+record.Amount);
    }

    @Override
    public int getItemCount() {
        return paymentRecordList == null ? 0 : paymentRecordList.size();
    }

    /**
     * Takes the list by reference, so records edited elsewhere show their current values on the
     * next redraw.
     */
    public void swapData(List<PaymentRecord> response) {
        paymentRecordList = response;
        notifyDataSetChanged();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        public TextView txtAmount;
        public TextView txtAccountName;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            txtAmount  = itemView.findViewById(R.id.txtAmount);
            txtAccountName = itemView.findViewById(R.id.txtAccountName);
        }
    }
}
