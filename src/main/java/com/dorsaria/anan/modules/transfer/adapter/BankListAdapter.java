/*
 * Lists banks for an account number given at construction. Tapping a bank sends a name enquiry for
 * that account at that bank and turns the answer into a beneficiary for the listener. If the
 * enquiry returns an account name, the beneficiary is built with it at once. Otherwise a dialog
 * asks whether to add it anyway, and the beneficiary is built without a name. Each view holder is
 * the network callback for its own tap, and the shared handler gets message 0 before the request
 * and message 1 on any reply.
 */
package com.dorsaria.anan.modules.transfer.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alterel.widerpay.myutils.MyHandler;
import com.alterel.widerpay.myutils.listeners.MyCallBackListener;
import com.dorsaria.anan.R;
import com.dorsaria.anan.model.BankSortCodeEntity;
import com.dorsaria.anan.model.BeneficiaryEntity;
import com.dorsaria.anan.modules.transfer.utils.BankCodeListener;
import com.dorsaria.anan.modules.transfer.utils.NameEnquiryResponse;
import com.dorsaria.anan.utils.NetworkUtils;
import com.dorsaria.anan.utils.Repository;
import com.google.gson.Gson;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class BankListAdapter extends RecyclerView.Adapter<BankListAdapter.MyViewHolder> {

    private List<BankSortCodeEntity> sortCodeEntityList;
    private String accno;
    private BankCodeListener listener;
    private Activity activity;
    /**
     * Handler shared with the owning screen: message 0 is sent when an enquiry starts and message
     * 1 when its reply or error arrives.
     */
    private MyHandler handler;

    public BankListAdapter(String accno, BankCodeListener listener, Activity activity, MyHandler handler) {
        this.accno = accno;
        this.listener = listener;
        this.activity = activity;
        this.handler = handler;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.simple_list_item1,viewGroup,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {
        BankSortCodeEntity entity = sortCodeEntityList.get(i);
        myViewHolder.txtBankName.setText(entity.bankName);
    }

    @Override
    public int getItemCount() {
        // The list stays null until swapData is called, so the adapter shows no rows before then.
        return sortCodeEntityList == null ? 0:sortCodeEntityList.size();
    }

    /**
     * Replaces the whole list reference and redraws every row, with no per-item diff.
     */
    public void swapData(List<BankSortCodeEntity> response) {
        sortCodeEntityList = response;
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, MyCallBackListener {

        private TextView txtBankName;
        private BankSortCodeEntity entity;

        public MyViewHolder(@NonNull View v) {
            super(v);
            txtBankName = v.findViewById(R.id.txtBankName);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A holder whose item was just removed or not yet laid out reports NO_POSITION;
            // ignoring the tap avoids indexing the list with -1.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            handler.sendEmptyMessage(0);
            entity = sortCodeEntityList.get(getAdapterPosition());
            // The account number is written into the shared list item, so the bank entry itself
            // carries the account into the serialized request body.
            entity.accountId = accno;

            // This holder receives the reply and pairs it with the bank tapped, kept above.
            NetworkUtils.postRequest(activity, "GetNameEnquiry", new Gson().toJson(entity), this, 100);
        }

        @Override
        public void onErrorOccur(@Nullable String response, int whichRetrofitCall) {
            handler.obtainMessage(1,response).sendToTarget();
        }

        @Override
        public void onProcessComplete(@Nullable String response, int whichRetrofitCall) {

            // Gson returns null for a null or empty response, which the check below treats like a
            // missing account name.
            NameEnquiryResponse enquiryResponse = new Gson().fromJson(response,NameEnquiryResponse.class);
            // Message 1 is sent before branching, so it arrives whether or not the dialog follows.
            handler.sendEmptyMessage(1);
            if(enquiryResponse == null || TextUtils.isEmpty(enquiryResponse.accountName)){
                // With no parsed response the message is empty, and the dialog shows only its
                // question line.
                unverifiedMsg(enquiryResponse != null ? enquiryResponse.message : "");
            }else {
                String phone = Repository.getUser(activity).phoneno;
                // The true flag here differs from the false passed on the unverified path, and it
                // is built with the name the enquiry returned.
                BeneficiaryEntity beneficiaryEntity = new BeneficiaryEntity(entity,enquiryResponse.accountName,accno,phone,true);
                listener.onSortCodeSelected(beneficiaryEntity);
            }
        }

        /**
         * Declining only dismisses the dialog, so the listener is never called for that tap.
         */
        private void unverifiedMsg(String message) {
            new AlertDialog.Builder(activity)
                    .setTitle("Verification Message")
                    .setMessage(message + "\nDo you still want to add the unverified account?")
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            String phone = Repository.getUser(activity).phoneno;
                            // The beneficiary gets a null account name and a false flag, unlike
                            // the success path.
                            BeneficiaryEntity beneficiaryEntity = new BeneficiaryEntity(entity,null,accno,phone,false);
                            listener.onSortCodeSelected(beneficiaryEntity);
                        }
                    }).show();
        }
    }
}
