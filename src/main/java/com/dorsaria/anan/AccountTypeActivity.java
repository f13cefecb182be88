/*
 * Drives a card payment across the main thread and one worker thread. The Continue click records
 * the account type. The reader address then comes either from preferences or from a pairing
 * dialog. The card is read on a new thread, and the server call's callbacks finish the activity.
 * transactionResponse is filled in stages along this path: the account type on click, the card
 * data in authorise, and the server reply in onProcessComplete. The last chosen reader's MAC
 * address is saved, so once a reader has been picked, later payments skip the dialog.
 */
package com.dorsaria.anan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alterel.widerpay.device.utils.TLVHelper;
import com.alterel.widerpay.device.utils.TlvParser;
import com.alterel.widerpay.myutils.MyHandler;
import com.alterel.widerpay.myutils.listeners.MyCallBackListener;
import com.alterel.widerpay.utils.TransactionResponse;
import com.dorsaria.anan.data.MySharedPreference;
import com.dorsaria.anan.modules.paybills.utils.BillerResponse;
import com.dorsaria.anan.utils.NetworkUtils;
import com.dorsaria.anan.utils.Repository;
import com.google.gson.Gson;
import com.newland.mtype.CardReader;
import com.newland.mtype.util.ISOUtils;

import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * mPOS card payment of the amount under R.string.data: the user picks the account to debit, the
 * card is read on the paired reader and the payment is authorised with PosTransaction. Ends with
 * RESULT_OK and a TransactionResponse under R.string.data, approved or declined, or with
 * RESULT_CANCELED on Back or when no reader can be reached.
 */
public class AccountTypeActivity extends AppCompatActivity implements View.OnClickListener, MyCallBackListener {

    /**
     * Amount to charge, read from the Intent extra under R.string.data; it is 0 when the extra is
     * missing.
     */
    private double amount;
    private RadioGroup rdGAccountType;
    private MySharedPreference pref;
    private MyHandler handler;
    /**
     * One instance for the activity's life, so a second Continue click overwrites the fields set
     * by the first.
     */
    private TransactionResponse transactionResponse = new TransactionResponse();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_type);
        amount = getIntent().getDoubleExtra(getString(R.string.data), 0);
        rdGAccountType = findViewById(R.id.rdGAccountType);
        pref = new MySharedPreference(this);
        handler = new MyHandler(this, false);
        findViewById(R.id.btnContinue).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The checked radio button's label becomes AccountType, both on the receipt and as
        // accountType in the request built by authorise.
        transactionResponse.AccountType = ((RadioButton) findViewById(rdGAccountType.getCheckedRadioButtonId())).getText().toString();
        String address = pref.getLastMacAddress();
        if (address == null)
            chooseReader();
        else
            readCard(address);
    }

    private void chooseReader() {
        // Only devices that are already paired are offered; an empty set goes straight to
        // noReader, which closes the activity.
        final Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        if (pairedDevices.isEmpty()) {
            noReader();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("Select Card Reader")
                .setItems(Repository.getDeviceNames(pairedDevices).toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The which index is applied to a fresh array of the same Set, so the
                        // names passed to setItems must follow that Set's iteration order.
                        String address = ((BluetoothDevice) pairedDevices.toArray()[which]).getAddress();
                        // Saved before the read starts, so the reader is remembered even if this
                        // read fails.
                        pref.setLastMacAddress(address);
                        readCard(address);
                    }
                }).show();
    }

    // The reader waits for the card, so it is read off the main thread.
    private void readCard(final String address) {
        // Message 0 goes to the handler before the worker starts; message 1 follows later from
        // noReader, onErrorOccur or onProcessComplete.
        handler.sendEmptyMessage(0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] tlv;
                try {
                    tlv = CardReader.readCard(address, amount);
                } catch (IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            noReader();
                        }
                    });
                    return;
                }
                // authorise, including the network request it starts, runs on this worker thread,
                // not on the main thread.
                authorise(tlv);
            }
        }).start();
    }

    // Ends with RESULT_CANCELED, an activity's default result.
    private void noReader() {
        handler.obtainMessage(1, "No card reader could be reached").sendToTarget();
        finish();
    }

    private void authorise(byte[] tlv) {
        // Tags are looked up by lower-case hex keys such as "5a" and "5f24", so the map from
        // TLVHelper must spell its keys that way.
        Map<String, Object> tags = TLVHelper.tlvDataToDataDictionary(tlv);
        transactionResponse.amount = String.valueOf(amount);
        // PAN, expiry date and AID are kept as hex strings of the raw tag bytes, while the card
        // holder name is decoded as text in the platform's default charset.
        transactionResponse.PAN = ISOUtils.hexString((byte[]) tags.get("5a"));
        transactionResponse.ExpireDate = ISOUtils.hexString((byte[]) tags.get("5f24"));
        transactionResponse.AID = ISOUtils.hexString((byte[]) tags.get("4f"));
        transactionResponse.CardHolderName = new String((byte[]) tags.get("5f20"));

        // Customer and product list come from the starting Intent when present; otherwise
        // Repository builds them from the signed-in user's id and from the amount.
        Serializable customer = getIntent().getSerializableExtra(getString(R.string.custname));
        Serializable products = getIntent().getSerializableExtra(getString(R.string.product_list));
        Map<String, Object> request = new HashMap<>();
        request.put("ClientID", App.userEntity.cus_ID);
        request.put("amount", amount);
        request.put("accountType", transactionResponse.AccountType);
        request.put("pan", transactionResponse.PAN);
        request.put("expiryDate", transactionResponse.ExpireDate);
        request.put("track2", ISOUtils.hexString((byte[]) tags.get("57")));
        // iccData is built from the split tag map and passed through TlvParser.parse before it is
        // placed in the JSON request.
        request.put("iccData", TlvParser.parse(TLVHelper.getSplitTlvDataDictionary(tags)));
        request.put("customer", customer != null ? customer : Repository.getCustomer(App.userEntity.cus_ID));
        request.put("productList", products != null ? products : Repository.getProduct(amount));
        // The request goes out as Gson JSON to PosTransaction with request code 100, and the reply
        // arrives in onErrorOccur or onProcessComplete on this activity.
        NetworkUtils.postRequest(this, "PosTransaction", new Gson().toJson(request), this, 100);
    }

    @Override
    public void onErrorOccur(@Nullable String errorMessage, int requestCode) {
        // A network error leaves the activity open, so the user can press Continue again with the
        // same account type choice.
        handler.obtainMessage(1, errorMessage).sendToTarget();
    }

    @Override
    public void onProcessComplete(@Nullable String result, int requestCode) {
        handler.sendEmptyMessage(1);
        // The reply is parsed as BillerResponse: its transactionRef, responseCode and
        // responseMessage fill the receipt, and the date and time are taken locally when the reply
        // arrives.
        BillerResponse response = new Gson().fromJson(result, BillerResponse.class);
        transactionResponse.transRef = response.transactionRef;
        transactionResponse.responseCode = response.responseCode;
        transactionResponse.responseDescription = response.responseMessage;
        transactionResponse.transDate = Repository.getDate();
        transactionResponse.transTime = Repository.getTime();
        setResult(RESULT_OK, new Intent().putExtra(getString(R.string.data), transactionResponse));
        finish();
    }
}
