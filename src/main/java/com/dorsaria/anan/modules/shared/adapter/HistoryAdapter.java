/*
 * Binds TransactionEntity records to history rows in a RecyclerView and forwards row taps to a
 * HistoryListener. swapList replaces the backing list and redraws every row. Each row reads the
 * stored TransactionResponse for amount, date and reference. It picks a status icon from the
 * response code and a channel icon from the payment method. A click resolves the row's current
 * adapter position against the same list the rows were bound from.
 */
package com.dorsaria.anan.modules.shared.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alterel.widerpay.utils.TransactionResponse;
import com.dorsaria.anan.R;
import com.dorsaria.anan.model.TransactionEntity;
import com.dorsaria.anan.utils.HistoryListener;
import com.dorsaria.anan.utils.PaymentMethod;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.MyPlaceHolder> {

    private List<TransactionEntity> transactionList;
    private Context context;
    private HistoryListener historyListener;

    public HistoryAdapter(Context context, List<TransactionEntity> transactions, HistoryListener historyListener){
        this.transactionList = transactions;
        this.context = context;
        this.historyListener = historyListener;
    }

    public void swapList(List<TransactionEntity> transactions){
        this.transactionList = transactions;
        notifyDataSetChanged();
    }

    private int getResponseImage(String responseCode){

        // A null code is replaced by a value no case matches, so a missing code shows the declined
        // icon instead of throwing in the String switch.
        if (responseCode == null)
            responseCode = "-01" ;

        // Only "00", "90000" and "16" count as approved; for example "05" falls through to the
        // declined drawable.
        switch (responseCode){

            case "00" :
            case "90000" :
            case "16" : return  R.drawable.approved ;

            default: return  R.drawable.declined ;

        }
    }

    /**
     * mPos gets the POS icon, while mWallet and any other method share the wallet icon; the method
     * must be non-null, since switching on a null enum throws.
     */
    private int getTransactionImage(PaymentMethod paymentMethod){

        switch (paymentMethod){

            case mPos: return R.drawable.pos_big ;

            case mWallet:
            default: return  R.drawable.wallet_big ;

        }
    }

    @NonNull
    @Override
    public MyPlaceHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.history_list,viewGroup, false);
        return new MyPlaceHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyPlaceHolder holder, int position) {

        // Every field comes from the entity's stored response; the amount is shown with the naira
        // string resource placed in front of it.
        TransactionResponse transactionResponse = transactionList.get(position).response;

        holder.txtAmount.setText(context.getString(R.string.naira) + transactionResponse.amount);
        holder.txtTransResponse.setCompoundDrawablesWithIntrinsicBounds(0,0,getResponseImage(transactionResponse.responseCode),0);
        holder.txtDate.setText(transactionResponse.transDate);
        // transactionType is displayed through toString, so it must be non-null.
        holder.txtDescription.setText(transactionList.get(position).transactionType.toString());
        holder.txtService.setText(transactionResponse.transRef);
        holder.imgView.setImageResource(getTransactionImage(transactionList.get(position).paymentMethod));

    }

    @Override
    public int getItemCount() {

        // A null list counts as empty, so the adapter can exist before data arrives.
        return transactionList == null ? 0 : transactionList.size();
    }

    /**
     * The row position serves as the id, so an id follows the slot rather than the transaction in
     * it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    class MyPlaceHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtTransResponse, txtDescription, txtAmount, txtDate, txtService;
        ImageView imgView ;

        public MyPlaceHolder(View itemView) {
            super(itemView);

            txtTransResponse = itemView.findViewById(R.id.txtTransResponse);
            txtDescription = itemView.findViewById(R.id.txtDescription);
            txtAmount = itemView.findViewById(R.id.txtAmount);
            txtDate = itemView.findViewById(R.id.txtDate);
            imgView = itemView.findViewById(R.id.imgView);
            txtService = itemView.findViewById(R.id.txtService);
            // The whole row is the click target, handled by onClick below.
            itemView.setOnClickListener(this);

        }


        @Override
        public void onClick(View v) {
            // Taps that arrive while the row has no adapter position are dropped; otherwise the
            // entity is read from transactionList at click time, so after swapList the new item at
            // that slot is reported.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            historyListener.showHistory(transactionList.get(getAdapterPosition()));

        }
    }
}
