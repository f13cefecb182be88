/*
 * Collects an amount in a text field and, once it parses to a positive integer, moves on to
 * MCashSplitFragment with the typed text. Empty input or a value of zero or less only shows a
 * toast and keeps this screen.
 */
package com.dorsaria.anan.modules.shared.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorsaria.anan.R;
import com.dorsaria.anan.utils.Repository;

public class EnterAmountFragment extends Fragment implements View.OnClickListener {

    private EditText txtAmount ;
    private Button btnContinue ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_enter_amount, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        txtAmount = view.findViewById(R.id.txtAmount);
        btnContinue = view.findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String amountStr = txtAmount.getText().toString();
        // Checks run in order: empty text first, then Repository.getIntAmount must be above zero,
        // so "0" shows invalid_amount.
        if(amountStr.isEmpty()){
            Toast.makeText(getContext(), getString(R.string.required_field), Toast.LENGTH_SHORT).show();
        } else if(Repository.getIntAmount(amountStr) <= 0){
            Toast.makeText(getContext(), getString(R.string.invalid_amount), Toast.LENGTH_SHORT).show();
        } else {

            // The raw text is handed on, not the parsed number; MCashSplitFragment later reads its
            // argument as a double under the data key.
            Repository.swapFragment(new MCashSplitFragment(), getFragmentManager(),
                    getContext(), amountStr, true);

        }
    }
}
