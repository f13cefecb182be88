/*
 * Shows transaction history in the shared fragment holder. The up arrow returns to earlier
 * fragments before it closes the screen.
 */
package com.dorsaria.anan;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.dorsaria.anan.modules.shared.fragments.HistoryFragment;
import com.dorsaria.anan.utils.Repository;

public class HistoryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_holder);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Repository.swapFragment(new HistoryFragment(), getSupportFragmentManager(), false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // popBackStackImmediate returns false when nothing is left to pop, and only then does the
        // activity finish.
        if (!getSupportFragmentManager().popBackStackImmediate())
            finish();
        return super.onOptionsItemSelected(item);
    }
}
