/*
 * Shows biller categories as rows with the category name and an icon chosen from the category id,
 * and passes the tapped category to the BillerCategoryListener given at construction. The list
 * stays empty until swapData supplies one, and swapData replaces the whole list and redraws every
 * row. Binding and clicks both read the list last passed to swapData, and a click looks the
 * category up by the row's adapter position at the moment of the tap.
 */
package com.dorsaria.anan.modules.paybills.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsaria.anan.R;
import com.dorsaria.anan.model.BillerCategoryEntity;
import com.dorsaria.anan.modules.paybills.utils.BillerCategoryListener;

import java.util.List;

public class BillerCategoryAdapter extends RecyclerView.Adapter<BillerCategoryAdapter.MyViewHolder> {

    /**
     * Holds the caller's list by reference. It is null before the first swapData, which
     * getItemCount reports as zero rows.
     */
    private List<BillerCategoryEntity> billerCatEntityList;
    private BillerCategoryListener listener;

    /**
     * The listener is kept for the life of the adapter. Every row's click goes to it.
     */
    public BillerCategoryAdapter(BillerCategoryListener listener){
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.biller_category_list, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // The position indexes the list last given to swapData.
        BillerCategoryEntity category = billerCatEntityList.get(position);
        holder.textView.setText(category.categoryname);
       holder.imageView.setImageResource(getImage(category.categoryid));
    }

    /**
     * Maps a category id string to a drawable resource by exact string match. Several ids share a
     * drawable through fall-through cases: "3", "4" and "43" all return category_4. The drawable's
     * number does not follow the id, so "5" gives category_9. An id that matches no case, such as
     * "16" or "01", takes the default, which is the same drawable returned for "6" and "14".
     */
    private int getImage(String categoryid) {
        switch (categoryid){
            case "1":
                return R.drawable.category_1;
            case "2":
            case "60":
                return R.drawable.category_2;
            case "3":
            case "4":
            case "43":
            case "55":
            case "59":
            case "63":
                return R.drawable.category_4;
            case "7":
                return R.drawable.category_7;
            case "5":
            case "44":
                return R.drawable.category_9;
            case "9":
            case "19":
                return R.drawable.product_serivices;
            case "10":
            case "50":
                return R.drawable.category_11;
            case "13":
            case "66":
                return R.drawable.category_17;
            case "6":
            case "14":
            case "17":
            case "20":
            case "21":
            case "32":
            case "40":
            case "41":
            case "42":
            case "47":
            case "53":
            case "62":
            case "67":
                return R.drawable.category_14;
            case "8":
            case "29":
            case "15":
            case "33":
            case "52":
            case "61":
            case "65":
                return R.drawable.category_19;
            case "11":
                return R.drawable.category_15;
            case "12":
                return R.drawable.category_16;
            case "18":
                return R.drawable.category_20;
            case "22":
                return R.drawable.category_22;
            case "23":
                return R.drawable.category_23;
            case "25":
                return R.drawable.category_24;
            case "24":
                return R.drawable.category_25;
            case "26":
                return R.drawable.category_12;
            case "27":
                return R.drawable.category_13;
            case "28":
                return R.drawable.associaltion_member;
            case "45":
            case "30":
                return R.drawable.event_ticket;
            case "36":
                return R.drawable.category_18;
            case "37":
                return R.drawable.prepaid_card;
            case "39":
            case "48":
            case "57":
                return R.drawable.interswitch;
            case "46":
                return R.drawable.business_connexion;
            case "49":
                return R.drawable.shopping;
            default:
                return R.drawable.category_14;
        }

    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so the view can be shown before any data arrives.
        return billerCatEntityList == null ? 0 : billerCatEntityList.size();
    }

    /**
     * The new list replaces the old one outright and every row is rebound. Nothing is diffed or
     * merged.
     */
    public void swapData(List<BillerCategoryEntity> billerCatEntityList) {
        this.billerCatEntityList = billerCatEntityList;
        notifyDataSetChanged();
    }

    /**
     * This holder is an inner class, so it reads the outer adapter's current list and listener
     * rather than copies.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private TextView textView;
        ImageView imageView;
        public MyViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imageView);
            textView = view.findViewById(R.id.textView);

            // The whole row is the click target, not just the text or the icon.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so it follows the list as it stands when the row
            // is tapped.
            listener.onCategorySelect(billerCatEntityList.get(getAdapterPosition()));
        }
    }
}
