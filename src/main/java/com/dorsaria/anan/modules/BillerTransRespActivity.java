/*
 * Shows the result of one bill-payment transaction and lets the user re-query it. The
 * TransactionEntity arrives as a Serializable Intent extra under R.string.data and is handed to
 * BillPayResFragment. After a successful re-query, its response code and description are updated,
 * the row is saved through Repository.insertTrans, and the fragment is rebuilt from the same
 * object. The MyHandler receives message 0 before the request and message 1 on error or
 * completion, while results return through this class as MyCallBackListener.
 */
package com.dorsaria.anan.modules;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.alterel.widerpay.myutils.MyHandler;
import com.alterel.widerpay.myutils.listeners.MyCallBackListener;
import com.dorsaria.anan.R;
import com.dorsaria.anan.data.AppDatabase;
import com.dorsaria.anan.model.TransactionEntity;
import com.dorsaria.anan.modules.paybills.fragments.BillPayResFragment;
import com.dorsaria.anan.modules.paybills.utils.BillerResponse;
import com.dorsaria.anan.utils.NetworkUtils;
import com.dorsaria.anan.utils.Repository;
import com.google.gson.Gson;

import org.jetbrains.annotations.Nullable;

public class BillerTransRespActivity extends AppCompatActivity implements MyCallBackListener{
    private TransactionEntity transactionEntity;
    private MyHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_holder);
        // The theme must provide an action bar, because getSupportActionBar returns null
        // otherwise.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        handler = new MyHandler(this, false);
        // loadFragment and reQueryTrans both dereference this entity, so the extra must be
        // present.
        transactionEntity = (TransactionEntity) getIntent().getSerializableExtra(getString(R.string.data));
        loadFragment();
    }

    private void loadFragment() {
        // This runs again after each successful re-query, replacing the shown fragment with a new
        // BillPayResFragment built from the updated entity.
        Repository.swapFragment(Repository.newInstance(new BillPayResFragment(), transactionEntity, this), getSupportFragmentManager(), false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.re_query:
                reQueryTrans();
                break;
        }
        // Both handled ids still fall through to the superclass, which supplies the return value.
        return super.onOptionsItemSelected(item);
    }

    private void reQueryTrans() {
        handler.sendEmptyMessage(0);
        // The request sends an empty body. Request code 100 is passed back to the callbacks, but
        // neither callback checks it.
        NetworkUtils.postRequest(this, "QueryTransaction/" + transactionEntity.transRef, "", this, 100);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.paybill_trans_response, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onErrorOccur(@Nullable String msg, int requestCode) {
        handler.obtainMessage(1, msg).sendToTarget();
    }

    @Override
    public void onProcessComplete(@Nullable String data, int requestCode) {

        // Message 1 is sent before parsing, so it fires whether or not the reply turns out to be
        // usable.
        handler.sendEmptyMessage(1);
        // Gson returns null for null or empty input, which the next check covers. A body that is
        // not valid JSON throws JsonSyntaxException instead.
        BillerResponse response = new Gson().fromJson(data, BillerResponse.class);
        // The entity changes only when both the code and the message are present. Otherwise the
        // stored row and the screen stay as they were.
        if(response != null && response.responseMessage != null && response.responseCode != null){
            // This edits the response object in place, so the entity must already carry a non-null
            // response.
            transactionEntity.response.responseDescription = response.responseMessage;
            transactionEntity.response.responseCode = response.responseCode;

            AppDatabase database = AppDatabase.getInstance(this);
            // The updated entity is written back under the same transRef key before the fragment
            // is rebuilt from it.
            Repository.insertTrans(database.userDao(), transactionEntity);

            loadFragment();
        }
    }
}
