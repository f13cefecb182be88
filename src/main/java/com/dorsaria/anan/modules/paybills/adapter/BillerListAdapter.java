/*
 * Lists billers as rows showing the Repository.getInitial result for each name beside the full
 * name, and passes the tapped biller to the BillerListener given at construction. Data arrives
 * only through swapData, which replaces the list reference and redraws all rows. Until then the
 * row count is zero.
 */
package com.dorsaria.anan.modules.paybills.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsaria.anan.R;
import com.dorsaria.anan.model.BillerEntity;
import com.dorsaria.anan.modules.paybills.utils.BillerListener;
import com.dorsaria.anan.utils.Repository;

import java.util.List;

public class BillerListAdapter extends RecyclerView.Adapter<BillerListAdapter.MyViewHolder> {

    private List<BillerEntity> billerEntityList;
    private BillerListener listener;

    public BillerListAdapter(BillerListener listener){
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.biller_list_layout, parent, false);

        return new MyViewHolder(view);
    }

    public void swapData(List<BillerEntity> billerEntityList) {
        this.billerEntityList = billerEntityList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        BillerEntity billerEntity = billerEntityList.get(position);
        // text1 gets the value Repository.getInitial derives from the name, and text2 gets the
        // full name.
        holder.text1.setText(Repository.getInitial(billerEntity.billername));
        holder.text2.setText(billerEntity.billername);
    }

    @Override
    public int getItemCount() {
        // A null list, before the first swapData, counts as zero rows.
        return billerEntityList == null ? 0 : billerEntityList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView text1, text2;
        public MyViewHolder(View view) {
            super(view);
            text1 = view.findViewById(R.id.text1);
            text2 = view.findViewById(R.id.text2);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The biller is looked up by the current adapter position in the list last passed to
            // swapData.
            listener.onBillerSelect(billerEntityList.get(getAdapterPosition()));
        }
    }
}
