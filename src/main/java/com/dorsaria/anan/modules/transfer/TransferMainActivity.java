/*
 * Hosts the transfer screens, showing the beneficiary fragment first and replacing it with one of
 * three fragments when a navigation item is picked. Both navigation listener interfaces share one
 * handler, and each switch first empties the fragment back stack so screens never pile up across
 * tabs. Back pops one stack entry at a time and closes the activity only when nothing is left to
 * pop.
 */
package com.dorsaria.anan.modules.transfer;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.dorsaria.anan.R;
import com.dorsaria.anan.modules.transfer.fragments.BatchTransferFragment;
import com.dorsaria.anan.modules.transfer.fragments.BeneficiaryFragment;
import com.dorsaria.anan.modules.transfer.fragments.DirectTransferFragment;
import com.dorsaria.anan.utils.Repository;

public class TransferMainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener,BottomNavigationView.OnNavigationItemSelectedListener{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_transfer);
        // The Up arrow is enabled here; onOptionsItemSelected then closes the activity for any
        // menu item, Up included.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        BottomNavigationView bottomNavigationView = findViewById(R.id.navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(this);

        Repository.swapFragment(new BeneficiaryFragment(),getSupportFragmentManager(),false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
            // popBackStackImmediate returns false when the stack is empty, so the activity closes
            // only after every pushed screen has been popped.
            if(!getSupportFragmentManager().popBackStackImmediate()){
                finish();
            }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        int id = menuItem.getItemId();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so the chosen screen starts
        // on an empty stack.
        getSupportFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
        switch (id){
            case R.id.manageBeneficiary: Repository.swapFragment(new BeneficiaryFragment(),getSupportFragmentManager(),false); break;
            case R.id.directTransfer: Repository.swapFragment(new DirectTransferFragment(),getSupportFragmentManager(),false);  break;
            case R.id.multipleBankTransfer: Repository.swapFragment(new BatchTransferFragment(),getSupportFragmentManager(),false); break;
        }

        // An unmatched id still clears the stack and swaps nothing. Returning true lets the bottom
        // bar show the item as selected.
        return true;
    }

}
