/*
 * Shows the result of one transaction using the entity passed in the starting intent, and lets the
 * user query its status again. For transactions whose type is not Transfer, a menu item sends a
 * QueryTransaction request. The activity is its own network callback, and a shared handler gets
 * message 0 before the request and message 1 when either reply arrives.
 */
package com.dorsaria.anan.modules.transfer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.alterel.widerpay.myutils.MyHandler;
import com.alterel.widerpay.myutils.listeners.MyCallBackListener;
import com.dorsaria.anan.R;
import com.dorsaria.anan.model.TransactionEntity;
import com.dorsaria.anan.modules.transfer.fragments.TransferResponseFragment;
import com.dorsaria.anan.utils.NetworkUtils;
import com.dorsaria.anan.utils.Repository;
import com.dorsaria.anan.utils.TransactionType;

import org.jetbrains.annotations.Nullable;

public class TransferResponseActivity extends AppCompatActivity implements MyCallBackListener {

    private TransactionEntity transactionEntity;
    private MyHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_response);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        handler = new MyHandler(this,false);

        // The caller must put the entity under the R.string.data key, because loadFragment, the
        // menu and the re-query all read it.
        transactionEntity = (TransactionEntity) getIntent().getSerializableExtra(getString(R.string.data));
        loadFragment();
    }

    private void loadFragment() {
        Fragment fragment = Repository.newInstance(new TransferResponseFragment(), transactionEntity, this);
        Repository.swapFragment(fragment,getSupportFragmentManager(),false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up closes the screen. The re-query item exists only when onCreateOptionsMenu
            // inflated its menu.
            case android.R.id.home: finish(); break;
            case R.id.re_query:{
                reQueryTrans();
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }


    private void reQueryTrans() {
        handler.sendEmptyMessage(0);
        // The reference goes into the path with an empty body, for example transRef "T42" gives
        // "QueryTransaction/T42". The request code is 100.
        NetworkUtils.postRequest(this,"QueryTransaction/"+transactionEntity.transRef, "", this, 100);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Transfer transactions get no menu, so they cannot be re-queried from here.
        if(transactionEntity.transactionType != TransactionType.Transfer) {
            getMenuInflater().inflate(R.menu.paybill_trans_response, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onErrorOccur(@Nullable String response, int whichRetrofitCall) {
        // The error text rides along as the message object, whereas success sends message 1 with
        // no payload and leaves the response unread.
        handler.obtainMessage(1,response).sendToTarget();
    }

    @Override
    public void onProcessComplete(@Nullable String response, int whichRetrofitCall) {
        handler.sendEmptyMessage(1);
    }
}
