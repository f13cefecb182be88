/*
 * Lists one biller's payment items and, on tap, opens a BillValidationFragment for the tapped
 * item. The biller, the Context and the FragmentManager are fixed at construction, and swapData
 * supplies the items and redraws every row. Rows use the same layout as the biller list, with the
 * Repository.getInitial result for each item name beside the full name.
 */
package com.dorsaria.anan.modules.paybills.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsaria.anan.R;
import com.dorsaria.anan.model.BillerEntity;
import com.dorsaria.anan.model.BillerProductEntity;
import com.dorsaria.anan.modules.paybills.fragments.BillValidationFragment;
import com.dorsaria.anan.utils.Repository;

import java.util.List;

public class BillerProductListAdapter extends RecyclerView.Adapter<BillerProductListAdapter.MyViewHolder> {

    private List<BillerProductEntity> productEntityList;
    /**
     * The category id of this biller is copied onto each item when it is tapped.
     */
    private BillerEntity billerEntity;
    private Context context;
    private FragmentManager fragmentManager;

    public BillerProductListAdapter(FragmentManager fragmentManager, Context context, BillerEntity billerEntity){
        this.fragmentManager = fragmentManager;
        this.context = context;
        this.billerEntity = billerEntity;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.biller_list_layout, parent, false);

        return new MyViewHolder(view);
    }

    public void swapData(List<BillerProductEntity> productEntityList) {
        this.productEntityList = productEntityList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        BillerProductEntity productEntity = productEntityList.get(position);
        holder.text1.setText(Repository.getInitial(productEntity.paymentitemname));
        holder.text2.setText(productEntity.paymentitemname);
    }

    @Override
    public int getItemCount() {
        // No list yet means zero rows.
        return productEntityList == null ? 0 : productEntityList.size();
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
            BillerProductEntity productEntity = productEntityList.get(getAdapterPosition());
            // Writes the biller's category id into the list's own item object before it is handed
            // on, so the next screen receives it with the product.
            productEntity.categoryId = billerEntity.categoryid;
            // Repository.newInstance builds the fragment from the item and context, and
            // Repository.swapFragment shows it through the adapter's FragmentManager, with true
            // passed as the third argument.
            Repository.swapFragment(Repository.newInstance(
                    new BillValidationFragment(), productEntity, context), fragmentManager, true);
        }
    }
}
