/*
 * Shows beneficiaries with a checkbox each and remembers the ticked ones in a table keyed by
 * account number. When a row is bound, its box is checked from that table, so ticks survive
 * scrolling and view recycling. getSelectedBeneficiaries hands out the table's current values for
 * the batch step.
 */
package com.dorsaria.anan.modules.transfer.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dorsaria.anan.R;
import com.dorsaria.anan.model.BeneficiaryEntity;

import java.util.Collections;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class BatchBeneficiaryListAdapter extends RecyclerView.Adapter<BatchBeneficiaryListAdapter.MyViewHolder> {
    private List<BeneficiaryEntity> beneficiaryEntityList;
    /**
     * Keyed by accountId, so two entries with the same account number share one slot: ticking
     * either marks both, and unticking either clears both. Hashtable rejects a null key, so
     * accountId must be non-null.
     */
    private Dictionary<String,BeneficiaryEntity> beneficiaryEntityDictionary = new Hashtable<>();
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.batch_beneficiary_list_layout,viewGroup,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {
        BeneficiaryEntity entity = beneficiaryEntityList.get(i);
        myViewHolder.txtFullName.setText(entity.accName);
        myViewHolder.txtAccountNo.setText(entity.bank.bankName+" - "+entity.accountId);
        myViewHolder.txtFullName.setText(entity.accName);

        // Calling setChecked here fires the holder's listener, which puts or removes the same
        // entry again, so the table keeps the state it already held.
        Boolean isChecked =  isChecked(beneficiaryEntityDictionary.keys(),entity.accountId);
        myViewHolder.chSelect.setChecked(isChecked);
    }

    /**
     * True when accno is one of the selected keys. The keys are copied into a list and searched by
     * equals.
     */
    private Boolean isChecked( Enumeration<String> keys, String accno){
       List<String>keyList = Collections.list(keys);
       return keyList.contains(accno);
    }

    @Override
    public int getItemCount() {
        return beneficiaryEntityList == null ? 0 : beneficiaryEntityList.size();
    }

    public void swapData(List<BeneficiaryEntity> response) {
        beneficiaryEntityList = response;
        notifyDataSetChanged();
    }

    /**
     * The enumeration reads the live table, so later ticks can change what it yields if it is read
     * afterwards.
     */
    public Enumeration<BeneficiaryEntity> getSelectedBeneficiaries() {
        return beneficiaryEntityDictionary.elements();
    }

    public  class MyViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
        private CheckBox chSelect;
        private TextView txtFullName;
        private TextView txtAccountNo;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            chSelect = itemView.findViewById(R.id.chSelect);
            txtFullName = itemView.findViewById(R.id.txtFullName);
            txtAccountNo = itemView.findViewById(R.id.txtAccountNo);

            chSelect.setOnCheckedChangeListener(this);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The current adapter position picks the entity, so the tick is stored against the
            // item the holder shows now.
            BeneficiaryEntity entity = beneficiaryEntityList.get(getAdapterPosition());

            if(isChecked){
                beneficiaryEntityDictionary.put(entity.accountId,entity);
            }else{
                beneficiaryEntityDictionary.remove(entity.accountId);
            }
        }
    }
}
