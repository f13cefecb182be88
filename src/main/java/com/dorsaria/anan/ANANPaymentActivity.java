/*
 * Hosts the dues payment screens in the single fragment_holder layout. It starts on
 * BillerProdMultChoiceFragment, and the later screens take its place inside the same holder.
 */
package com.dorsaria.anan;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.dorsaria.anan.modules.paybills.fragments.BillerProdMultChoiceFragment;
import com.dorsaria.anan.utils.Repository;

/**
 * Association dues payment: the subscription list, then BillValMultChoiceFragment.
 */
public class ANANPaymentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_holder);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Repository.swapFragment(new BillerProdMultChoiceFragment(), getSupportFragmentManager(), false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item is never checked, so every menu item, not only the up arrow, finishes the
        // activity.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
