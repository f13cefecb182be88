/*
 * Shows editable payment records for a batch transfer, each with beneficiary, account number,
 * naira-prefixed amount and optional narration. Tapping a row opens a dialog to set its amount and
 * narration. Valid input is written back into the same list objects and every row is redrawn.
 * getPaymentRecordList returns that same list, so the caller sees the edits with no copy step.
 */
package com.dorsaria.anan.modules.transfer.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsaria.anan.R;
import com.dorsaria.anan.modules.transfer.utils.PaymentRecord;
import com.dorsaria.anan.utils.Repository;

import java.util.List;

public class BatchTransferListEditAdapter extends RecyclerView.Adapter<BatchTransferListEditAdapter.MyViewHolder> {
    private List<PaymentRecord> paymentRecordList;
    private Context context;
    public BatchTransferListEditAdapter(Context ctx){
        context = ctx;
    }
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.batch_transfer_layout,viewGroup,false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {
        PaymentRecord record = paymentRecordList.get(i);
        myViewHolder.txtAccountName.setText(record.Beneficiary);
        myViewHolder.txtAccountNo.setText(record.AccountNumber);
        myViewHolder.txtNarration.setText(record.Narration);
        // Amount is stored as text and shown right after the naira prefix resource, for example
        // "1500" showing as the prefix followed by 1500.
        myViewHolder.txtAmount.setText(context.getString(R.string.naira)+record.Amount);

        // A null or empty narration hides its row text entirely instead of leaving a blank line.
        boolean hasNarration = record.Narration != null && !record.Narration.isEmpty();

        myViewHolder.txtNarration.setVisibility(hasNarration ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return paymentRecordList == null ? 0 : paymentRecordList.size();
    }

    public void swapData(List<PaymentRecord> response) {
        paymentRecordList = response;
        notifyDataSetChanged();
    }

    public List<PaymentRecord> getPaymentRecordList() {
        return paymentRecordList;
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txtAmount;
        public TextView txtAccountName;
        public TextView txtAccountNo;
        public TextView txtNarration;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            txtAmount  = itemView.findViewById(R.id.txtAmount);
            txtAccountName = itemView.findViewById(R.id.txtAccountName);
            txtAccountNo = itemView.findViewById(R.id.txtAccountNo);
            txtNarration = itemView.findViewById(R.id.txtNarration);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The record read here only prefills the narration. The write-back in
            // setAmountNarration looks the row up again by position.
            PaymentRecord record = paymentRecordList.get(getAdapterPosition());
            final Dialog dialog = new Dialog(context);
            dialog.setContentView(R.layout.amount_narration_layout);

            final EditText txtAmount = dialog.findViewById(R.id.txtAmount);
            final EditText txtNarration = dialog.findViewById(R.id.txtNarration);

            txtNarration.setText(record.Narration);

            Button btnContinue = dialog.findViewById(R.id.btnContinue);
            Button btnCancel = dialog.findViewById(R.id.btnCancel);

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String amt = txtAmount.getText().toString();
                    String desc = txtNarration.getText().toString();

                    // Rejects an empty field or any value that parses to zero or less, for example
                    // "0" or "-5". The toast leaves the dialog open so the user can correct it.
                    double amount = Repository.getDoubleAmount(amt);
                    if(amt.isEmpty() || amount <= 0 ){
                        Toast.makeText(context, context.getString(R.string.invalid_amount), Toast.LENGTH_SHORT).show();
                    }else{
                        // The raw typed string is stored, not the parsed double, so "1500.50"
                        // stays as typed in the record.
                        setAmountNarration(amt,desc);
                        dialog.dismiss();
                    }
                }
            });

            dialog.show();
        }

        private void setAmountNarration(String amount,String narration){
            // Position is read when Continue is tapped, so it targets whatever item the holder
            // shows at that moment.
            paymentRecordList.get(getAdapterPosition()).Amount = amount;
            paymentRecordList.get(getAdapterPosition()).Narration = narration;
            // Redraws all rows so the new amount and narration visibility appear together.
            notifyDataSetChanged();
        }
    }
}
