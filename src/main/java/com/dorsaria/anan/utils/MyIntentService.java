/*
 * Background worker that turns intents into server calls. onHandleIntent dispatches on the intent
 * action to one of four requests. Each request goes through NetworkUtils with this service as the
 * callback and a request code (100 balance, 300 app version, 400 user token, 500 push
 * notification), so onProcessComplete can tell the replies apart. A static flag keeps at most one
 * balance request outstanding. The service enters the foreground as soon as it is created.
 */
package com.dorsaria.anan.utils;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.alterel.widerpay.myutils.listeners.MyCallBackListener;
import com.alterel.widerpay.utils.TransactionResponse;
import com.dorsaria.anan.App;
import com.dorsaria.anan.R;
import com.dorsaria.anan.data.MySharedPreference;
import com.dorsaria.anan.model.AccountBalEntity;
import com.google.gson.Gson;

public class MyIntentService extends IntentService implements MyCallBackListener {
    /**
     * Action strings the caller must set on the intent; each constant's value equals its own name.
     */
    private final String VERSION_CODE = "VERSION_CODE", USER_TOKEN = "USER_TOKEN",
            ACCT_BAL = "ACCT_BAL", PUSH_NOTIFICATION = "PUSH_NOTIFICATION";
    /**
     * Static, so every instance shares it: false while a balance request is in flight, and set
     * back to true by a balance reply or by any error.
     */
    private static Boolean checkCompleted = true;

    public MyIntentService() {
        super("MyIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Android O and later need a notification channel before a foreground notification can be
        // posted, hence the two branches.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground();
        } else {
            startForeground(1, new Notification());
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private void startMyOwnForeground() {
        String CHANNEL_ID = "com.example.simpleapp";
        // IMPORTANCE_NONE keeps this channel's notification from being shown; this path uses
        // foreground id 2, the older path uses id 1.
        NotificationChannel chan = new NotificationChannel(CHANNEL_ID,
                "My Background Service", NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true).setSmallIcon(R.drawable.logo)
                .setContentTitle("App is running in background").setPriority(NotificationManager.IMPORTANCE_MIN)
                .setCategory(Notification.CATEGORY_SERVICE).build();
        startForeground(2, notification);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An action matching none of the four constants falls through, and nothing is sent.
        switch (intent.getAction()) {
            case ACCT_BAL:
                checkBalance();
                break;
            case USER_TOKEN:
                updateUserToken(intent);
                break;
            case VERSION_CODE:
                checkVersionCode();
                break;
            case PUSH_NOTIFICATION:
                sendPushNotification(intent, getApplicationContext());
                break;
        }
    }

    private void sendPushNotification(Intent intent, Context context) {
        JsonResponse jsonResponse = new JsonResponse();
        // The extra under R.string.data must hold a TransactionResponse. Its JSON becomes the push
        // body and its terminalId becomes the push target.
        TransactionResponse response = (TransactionResponse) intent.getSerializableExtra(context.getString(R.string.data));
        jsonResponse.code = context.getString(R.string.transfer);
        jsonResponse.msg = new Gson().toJson(response);
        NetworkUtils.postPushNotificationRequest(context, jsonResponse, response.terminalId, this, 500);
    }

    private void updateUserToken(Intent intent) {
        // The extra under R.string.data must be a RequestUserToken, which is sent as Gson JSON.
        RequestUserToken userToken = (RequestUserToken) intent.getSerializableExtra(getString(R.string.data));
        String request = new Gson().toJson(userToken);
        NetworkUtils.postRequest(getApplicationContext(), "UpdateUserToken", request, this, 400);
    }

    private void checkVersionCode() {
        // Sends an empty JSON value; the reply is handled under request code 300.
        NetworkUtils.postRequest(getApplicationContext(), "getAppVersion", "", this, 300);
    }

    private void checkBalance() {
        // Skips when the customer ID is null or empty, or when an earlier balance call has not
        // finished; App.userEntity itself must already be set.
        if (!TextUtils.isEmpty(App.userEntity.cus_ID) && checkCompleted) {
            checkCompleted = false;
            // Passing the application context selects the Context overload, so the reply callback
            // runs on the network thread rather than the UI thread.
            NetworkUtils.postRequest(getApplicationContext(), "GetAccountBalance/" + App.userEntity.cus_ID, "", this, 100);
        }
    }

    @Override
    public void onErrorOccur(@Nullable String errorMessage, int requestCode) {
        // Clears the balance guard on any failure, so a later balance check can run.
        checkCompleted = true;
    }

    @Override
    public void onProcessComplete(@Nullable String result, int requestCode) {
        MySharedPreference preference = new MySharedPreference(getApplicationContext());
        switch (requestCode) {
            case 100:
                // The raw reply string is saved with the customer ID, and the guard is reset only
                // after the save.
                AccountBalEntity balEntity = new AccountBalEntity(result, App.userEntity.cus_ID);
                Repository.saveAccBal(balEntity, getApplicationContext());
                checkCompleted = true;
                break;
            case 300:
                // Stores the reply text as the version code.
                preference.setVersionCode(result);
                break;
            case 400:
                JsonResponse response = (new Gson()).fromJson(result, JsonResponse.class);
                break;
        }
    }
}
