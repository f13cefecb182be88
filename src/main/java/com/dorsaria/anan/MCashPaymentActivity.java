/*
 * Collects a cash payment split and returns it to the caller as an activity result. When the
 * caller passes a positive amount under the R.string.data key, the split fragment opens directly.
 * Otherwise the amount-entry fragment opens first. onComplete clears the stored cash entries from
 * the database and sends the list back as JSON.
 */
package com.dorsaria.anan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.dorsaria.anan.data.AppDatabase;
import com.dorsaria.anan.fragments.EnterAmountFragment;
import com.dorsaria.anan.model.MCashEntity;
import com.dorsaria.anan.modules.shared.fragments.MCashSplitFragment;
import com.dorsaria.anan.utils.MCashCompletedListener;
import com.dorsaria.anan.utils.Repository;
import com.google.gson.Gson;

import java.util.List;

public class MCashPaymentActivity extends AppCompatActivity implements MCashCompletedListener {

    private double amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_holder);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(getString(R.string.data))) {
                // The amount stays 0 when the extra is absent, which routes to amount entry.
                amount = intent.getDoubleExtra(getString(R.string.data), 0);
            }
        }

        Fragment fragment = amount > 0 ? new MCashSplitFragment() : new EnterAmountFragment();
        // After recreation the fragment manager restores the shown fragment itself, so adding it
        // again would stack a duplicate.
        if (savedInstanceState == null)
            Repository.swapFragment(fragment, getSupportFragmentManager(), this, amount, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onComplete(List<MCashEntity> cashEntity) {
        /*Delete items from db*/
        Repository.deleteAllMCash(AppDatabase.getInstance(this).userDao());
        // The caller reads the list as a JSON string under the same R.string.data key, with
        // RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra(getString(R.string.data), new Gson().toJson(cashEntity));
        setResult(RESULT_OK, intent);
        finish();
    }
}
