/*
 * Lists stored MCash payment chunks with their amount, dial code and two actions, and reports
 * those actions to an MCashListener. The adapter starts with no list, and swapData sets or
 * replaces it and redraws. The continue button calls onDial and the delete text calls onDelete,
 * each with the entity at the row's current position.
 */
package com.dorsaria.anan.modules.shared.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorsaria.anan.R;
import com.dorsaria.anan.model.MCashEntity;
import com.dorsaria.anan.utils.MCashListener;

import java.util.List;

public class MCashListAdapter extends RecyclerView.Adapter<MCashListAdapter.MyViewHolder> {

    private List <MCashEntity> mCashEntityList ;
    private Context context;
    private MCashListener listener ;

    public MCashListAdapter(Context context, MCashListener listener){
        this.context = context;
        this.listener = listener;
    }

    public void swapData(List <MCashEntity> mCashEntityList){
        this.mCashEntityList = mCashEntityList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflates from the parent's context; the stored context is used only to read string
        // resources while binding.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mcash_list_layout,viewGroup, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        MCashEntity mCashEntity = mCashEntityList.get(position);
        holder.txtAmount.setText(context.getString(R.string.naira) + mCashEntity.amount);
        // mcash_code is a format string filled with the amount as text, the same text
        // MCashSplitFragment dials as a tel: URI; for example an amount of 10000 is inserted as
        // "10000".
        holder.txtId.setText(String.format(context.getString(R.string.mcash_code), String.valueOf(mCashEntity.amount)));
        // Paid chunks hide the continue button so they cannot be dialled again, while delete stays
        // available on every row.
        holder.btnContinue.setVisibility(mCashEntity.isPaid ? View.GONE : View.VISIBLE);

    }

    @Override
    public int getItemCount() {

        // A null list counts as empty, which covers the time before the first swapData.
        return mCashEntityList == null ? 0 : mCashEntityList.size();
    }

    public  class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtAmount, txtId, txtDelete ;
        Button btnContinue ;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            txtAmount = itemView.findViewById(R.id.txtAmount);
            txtId = itemView.findViewById(R.id.txtId);
            txtDelete = itemView.findViewById(R.id.txtDelete);
            btnContinue = itemView.findViewById(R.id.btnContinue);
            btnContinue.setOnClickListener(this);
            txtDelete.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Clicks with no adapter position are ignored; otherwise the chunk is looked up at
            // click time.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            MCashEntity mCashEntity =  mCashEntityList.get(getAdapterPosition());
            // One listener serves both views and the view id picks the action; clicks from any
            // other view do nothing.
            switch (v.getId()){
                case R.id.btnContinue: listener.onDial(mCashEntity); break;

                case R.id.txtDelete: listener.onDelete(mCashEntity); break;
            }
        }
    }
}
