/*
 * Hosts the bill payment fragments. It opens on the biller category list, or on a biller's product
 * list when the starting intent carries a BillerEntity under the R.string.data key. Picking a
 * biller in the category fragment calls onBillerSelect, which swaps in the product fragment for
 * that biller.
 */
package com.dorsaria.anan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.dorsaria.anan.data.MySharedPreference;
import com.dorsaria.anan.model.BillerEntity;
import com.dorsaria.anan.modules.paybills.fragments.BillerCategoryFragment;
import com.dorsaria.anan.modules.paybills.fragments.BillerProductsFragment;
import com.dorsaria.anan.modules.paybills.utils.BillerListener;
import com.dorsaria.anan.utils.Repository;

public class PaymentActivity extends AppCompatActivity implements BillerListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_holder);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        showBillers();
        Repository.isNewVersionAvail(this, new MySharedPreference(this));
    }

    private void showBillers() {
        Fragment fragment = new BillerCategoryFragment();

        // The entity from the intent is placed into the fragment's arguments under the same key,
        // so the product fragment reads it the same way in both paths.
        if (getIntent() != null && getIntent().hasExtra(getString(R.string.data))) {
            fragment = new BillerProductsFragment();
            BillerEntity categoryEntity = (BillerEntity) getIntent().getSerializableExtra(getString(R.string.data));
            Bundle args = new Bundle();
            args.putSerializable(getString(R.string.data), categoryEntity);
            fragment.setArguments(args);
        }
        Repository.swapFragment(fragment, getSupportFragmentManager(), false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options item, including the Up arrow, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBillerSelect(BillerEntity data) {
        // Uses the Repository overload that also takes this listener and the chosen entity and
        // hands them to the product fragment.
        Repository.swapFragment(new BillerProductsFragment(), getSupportFragmentManager(), this, data, false);
    }
}
