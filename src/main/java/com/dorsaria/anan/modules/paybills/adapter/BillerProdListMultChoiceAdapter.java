/*
 * Shows products as checkbox rows with an editable amount, and tracks the checked ones in a
 * Hashtable keyed by product id that getSelectedItems reads back. Checking a box stores the
 * product under its id, and unchecking removes it. Editing an amount writes the parsed value into
 * the list item and, if that product is checked, stores the item again under its id. Binding
 * restores each row's check state and amount from the table, so choices outlive view recycling and
 * swapData, which replaces only the product list.
 */
package com.dorsaria.anan.modules.paybills.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.dorsaria.anan.R;
import com.dorsaria.anan.model.ProductEntity;
import com.dorsaria.anan.utils.Repository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

public class BillerProdListMultChoiceAdapter extends RecyclerView.Adapter<BillerProdListMultChoiceAdapter.MyViewHolder> {

    private List<ProductEntity> productEntityList;
    /**
     * Keyed by product id, so a second put for the same id replaces the first. As a Hashtable, it
     * throws on a null key or value.
     */
    private Dictionary<String, ProductEntity> billerProductEntityDictionary;

    public BillerProdListMultChoiceAdapter(){
        billerProductEntityDictionary = new Hashtable<>();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.biller_list_multiple_choice_layout, parent, false);

        return new MyViewHolder(view);
    }

    public void swapData(List<ProductEntity> productEntityList) {
        this.productEntityList = productEntityList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        ProductEntity productEntity = productEntityList.get(position);
        holder.chTitle.setText(productEntity.name);
        // The checked state is taken from the selection map, not from the recycled view. The
        // listener is off meanwhile, so binding leaves the map as it is.
        holder.chTitle.setOnCheckedChangeListener(null);
        // Copies the table's keys into a new list on each call, then searches it, so the cost
        // grows with the number of selections.
        holder.chTitle.setChecked(Collections.list(billerProductEntityDictionary.keys()).contains(productEntity.id));
        holder.chTitle.setOnCheckedChangeListener(holder);
        // For a selected product, the amount shown comes from the stored entity. After swapData
        // with new objects, that entity can be a different object from the list item with the same
        // id.
        productEntity = Collections.list(billerProductEntityDictionary.keys()).contains(productEntity.id) ? billerProductEntityDictionary.get(productEntity.id) : productEntity;
        // Setting this text fires the row's TextWatcher, which parses the text back into the item
        // at this holder's position.
        holder.txtAmount.setText(String.valueOf(productEntity.amount));
    }

    @Override
    public int getItemCount() {
        return productEntityList == null ? 0 : productEntityList.size();
    }

    /**
     * Returns a new list in the Hashtable's enumeration order, not the display order. It is empty
     * when nothing is checked.
     */
    public ArrayList<ProductEntity> getSelectedItems() {
        return Collections.list(billerProductEntityDictionary.elements());
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener, TextWatcher {

        private CheckBox chTitle;
        private EditText txtAmount;

        public MyViewHolder(View view) {
            super(view);
            chTitle = view.findViewById(R.id.chTitle);
            txtAmount = view.findViewById(R.id.txtAmount);

            chTitle.setOnCheckedChangeListener(this);
            txtAmount.addTextChangedListener(this);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The product is found by the holder's current adapter position, not the position it
            // was bound at.
            ProductEntity productEntity = productEntityList.get(getAdapterPosition());
            if(isChecked) {
                billerProductEntityDictionary.put(productEntity.id, productEntity);
            } else {
                billerProductEntityDictionary.remove(productEntity.id);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every edit is parsed with Repository.getDoubleAmount and stored on the list item,
            // whether or not the row is checked.
            productEntityList.get(getAdapterPosition()).amount = Repository.getDoubleAmount(s.toString());
            // Only a product that is already selected is refreshed in the table. Editing an
            // unchecked row never adds it.
            if(Collections.list(billerProductEntityDictionary.keys()).contains(productEntityList.get(getAdapterPosition()).id)){
                billerProductEntityDictionary.put(productEntityList.get(getAdapterPosition()).id, productEntityList.get(getAdapterPosition()));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
