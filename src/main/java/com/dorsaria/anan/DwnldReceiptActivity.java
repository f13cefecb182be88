/*
 * Downloads a receipt for a reference and date and sends it to the system print service. The
 * reference field starts with the logged-in user's customer ID, and the date comes from a
 * date-picker fragment through selectedDate. On Android M and later, Continue first checks storage
 * write permission and submits only once it is granted. attemptSubmit posts the parameters as
 * JSON. Completion and error come back through the callback methods, which report to the shared
 * MyHandler.
 */
package com.dorsaria.anan;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintManager;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alterel.widerpay.myutils.MyHandler;
import com.alterel.widerpay.myutils.StringUtils;
import com.alterel.widerpay.myutils.fragments.DatePickerFragment;
import com.alterel.widerpay.myutils.listeners.MyCallBackListener;
import com.alterel.widerpay.myutils.listeners.MyDatePickerListener;
import com.dorsaria.anan.adapter.MyPrintJobAdapter;
import com.dorsaria.anan.utils.NetworkUtils;
import com.dorsaria.anan.utils.StatementReportParameter;
import com.google.gson.Gson;

import org.jetbrains.annotations.Nullable;

public class DwnldReceiptActivity extends AppCompatActivity implements View.OnClickListener, MyCallBackListener, MyDatePickerListener {

    private EditText txtTransRef;
    private EditText txtStartDate;
    private MyHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dwnld_receipt);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        handler     = new MyHandler(this, false);
        txtTransRef = findViewById(R.id.txtTransRef);
        txtStartDate = findViewById(R.id.txtStartDate);
        findViewById(R.id.btnContinue).setOnClickListener(this);
        // The reference is prefilled from App.userEntity, so a user must already be loaded before
        // this screen opens.
        txtTransRef.setText(App.userEntity.cus_ID);
        txtStartDate.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, in practice the up arrow, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnContinue: {
                // Runtime permission only exists from M onward. Earlier versions grant it at
                // install time, so the code submits at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int result = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (result == PackageManager.PERMISSION_DENIED) {
                        // Request code 100 is matched in onRequestPermissionsResult to resume the
                        // submit once the user allows it.
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                    } else
                        attemptSubmit();
                } else {
                    attemptSubmit();
                }
                break;
            }
            case R.id.txtStartDate:{
                DatePickerFragment.NewInstance(this).show(getSupportFragmentManager(), null);
                break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial, or an empty result when the dialog is dismissed, leaves the screen idle with
        // no message.
        if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            attemptSubmit();
    }

    private void attemptSubmit() {
        String date = txtStartDate.getText().toString();
        String transRef = txtTransRef.getText().toString();

        // Both fields are needed. If either is empty, the user sees a toast and no request is
        // sent.
        if (!TextUtils.isEmpty(date) && !TextUtils.isEmpty(transRef)) {
            handler.sendEmptyMessage(0);
            StatementReportParameter parameters = new StatementReportParameter(transRef, date, null);
            // The downloaded result reaches onProcessComplete with request code 100, and a failure
            // reaches onErrorOccur.
            NetworkUtils.downloadFile(this, "DonwloadReceipt", new Gson().toJson(parameters), this, 100);
        } else {
            Toast.makeText(this, getString(R.string.required_field), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onErrorOccur(@Nullable String errorMessage, int requestCode) {
        handler.obtainMessage(1, errorMessage).sendToTarget();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onProcessComplete(@Nullable String result, int requestCode) {
        try {
            // Message 1 is sent before printing, with no text, the same code that carries error
            // text elsewhere.
            handler.sendEmptyMessage(1);
            PrintManager printManager = (PrintManager)getSystemService(PRINT_SERVICE);
            // The downloaded string is handed to MyPrintJobAdapter, and the print job is named
            // with StringUtils.getTransactionRef(). Any exception here, including a missing print
            // service, ends as "Could not print".
            printManager.print(StringUtils.getTransactionRef(), new MyPrintJobAdapter(handler, this, result), null);
        }catch (Exception err) {
            handler.obtainMessage(1, "Could not print").sendToTarget();
        }
    }

    @Override
    public void selectedDate(int year, int month, int day) {
        // Parts are not zero-padded, so month 3 and day 9 give "-3-9" after the year.
        txtStartDate.setText(String.format("%s-%s-%s", year, month, day));
    }
}
