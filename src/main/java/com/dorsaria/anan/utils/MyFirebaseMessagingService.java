/*
 * Turns incoming push messages into local records and status-bar notifications. onMessageReceived
 * feeds the data payload (keys "title" and "message") and the notification payload (title and
 * body) into handleMessage, which treats the title as a routing code. "transfer" parses the body
 * as a TransactionResponse, stores it and raises a credit alert. Any other code marks the
 * remembered mCash entry as paid and shows the message as it came.
 */
package com.dorsaria.anan.utils;

import android.text.TextUtils;

import com.alterel.widerpay.utils.TransactionResponse;
import com.dorsaria.anan.LoginActivity;
import com.dorsaria.anan.MainActivity;
import com.dorsaria.anan.data.AppDatabase;
import com.dorsaria.anan.data.DaoHelper;
import com.dorsaria.anan.data.MySharedPreference;
import com.dorsaria.anan.model.MCashEntity;
import com.dorsaria.anan.model.TransactionEntity;
import com.dorsaria.anan.model.UserEntity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // The two payloads are checked independently, so a message carrying both goes through
        // handleMessage once for each.
        if (remoteMessage.getData().size() > 0) {
            handleData(remoteMessage.getData());
        }
        if (remoteMessage.getNotification() != null) {
            handleMessage(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        }
    }

    private void handleMessage(String code, String msg) {
        // A null title becomes the empty string because a switch on a null String throws; it then
        // takes the default branch.
        switch (code == null ? "" : code) {
            case "transfer":
                showTransferNotification(msg);
                break;
            default:
                mcashPushNotification(code, msg);
                break;
        }
    }

    private void mcashPushNotification(String code, String msg) {
        DaoHelper dao = AppDatabase.getInstance(getApplicationContext()).userDao();
        // The dial key saved in shared preferences picks which mCash entry is flagged; when no
        // entry matches, only the notification is shown.
        MCashEntity mCash = dao.getMCashTrans(new MySharedPreference(getApplicationContext()).getMCashDial());
        if (mCash != null) {
            mCash.isPaid = true;
            dao.updateMCashSplit(mCash);
        }
        Repository.showNotification(code, msg, getApplicationContext(), MainActivity.class);
    }

    private void showTransferNotification(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            // The body must be Gson JSON of a TransactionResponse, the form
            // MyIntentService.sendPushNotification sends; msg is then replaced by a three-line
            // summary built from the parsed fields.
            TransactionResponse response = (new Gson()).fromJson(msg, TransactionResponse.class);
            UserEntity userEntity = Repository.getUser(getApplicationContext());
            DaoHelper dao = AppDatabase.getInstance(getApplicationContext()).userDao();
            msg = "Sender: " + response.CustomerName + "\n Amount: " + response.amount + "\n Ref:  " + response.transRef;
            // With no stored user the transaction is not saved, but the credit alert is still
            // shown.
            if (userEntity != null)
                Repository.insertTrans(dao, new TransactionEntity(response.transRef, response, TransactionType.Transfer, PaymentMethod.mWallet, userEntity.cus_ID));
            Repository.showNotification("Credit Alert", msg, getApplicationContext(), LoginActivity.class);
        }
    }

    private void handleData(Map<String, String> data) {
        // Data-only messages take the same route as notification messages, with "title" as the
        // code and "message" as the body.
        handleMessage(data.get("title"), data.get("message"));
    }
}
