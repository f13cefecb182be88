/*
 * Shared static helpers used across screens. Fragment swaps place the payload under the key named
 * by R.string.data and replace the fragment in R.id.container. Background work goes through two
 * routes: Intents with action strings sent to MyIntentService, and fire-and-forget threads that
 * run one DaoHelper or Room call each. Each call starts its own thread, so two calls made back to
 * back have no guaranteed order and callers get no completion signal. Transaction results are
 * turned into TransactionEntity objects and shown in result fragments, and the balance is
 * refreshed only when the response code matches a success code.
 */
package com.dorsaria.anan.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alterel.widerpay.myutils.StringUtils;
import com.alterel.widerpay.myutils.UIKits;
import com.alterel.widerpay.utils.CustomerDetail;
import com.alterel.widerpay.utils.Product;
import com.alterel.widerpay.utils.TransactionResponse;
import com.dorsaria.anan.App;
import com.dorsaria.anan.R;
import com.dorsaria.anan.data.AppDatabase;
import com.dorsaria.anan.data.DaoHelper;
import com.dorsaria.anan.data.MySharedPreference;
import com.dorsaria.anan.model.AccountBalEntity;
import com.dorsaria.anan.model.BankSortCodeEntity;
import com.dorsaria.anan.model.BeneficiaryEntity;
import com.dorsaria.anan.model.BillerCategoryEntity;
import com.dorsaria.anan.model.BillerEntity;
import com.dorsaria.anan.model.BillerProductEntity;
import com.dorsaria.anan.model.MCashEntity;
import com.dorsaria.anan.model.ProductEntity;
import com.dorsaria.anan.model.TransactionEntity;
import com.dorsaria.anan.model.UserEntity;
import com.dorsaria.anan.modules.paybills.fragments.BillPayResFragment;
import com.dorsaria.anan.modules.paybills.utils.BillerResponse;
import com.dorsaria.anan.modules.transfer.fragments.TransferResponseFragment;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class Repository {

    /**
     * Used by getDate; produces a four-digit year, two-digit month and two-digit day joined by
     * hyphens.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Used by getTime; hh is the 12-hour clock and a single s gives unpadded seconds, so five past
     * three and seven seconds in the afternoon prints as 03:05:7 PM.
     */
    private static SimpleDateFormat sdf2 = new SimpleDateFormat("hh:mm:s a");

    /**
     * Replaces the fragment's whole argument bundle with one holding only this string, under the
     * same key that newInstance uses, and then delegates the transaction.
     */
    public static void swapFragment(Fragment fragment, FragmentManager fm, Context context, String data, boolean transitionAnim){
        Bundle bundle = new Bundle();
        bundle.putString(context.getString(R.string.data), data);

        fragment.setArguments(bundle);

        swapFragment(fragment, fm, transitionAnim);
    }

    /**
     * Same as the String overload, but stores a Serializable, so the receiving fragment reads it
     * with getSerializable under the same key.
     */
    public static void swapFragment(Fragment fragment, FragmentManager fm, Context context, Serializable data, boolean transitionAnim){

        Bundle bundle = new Bundle();
        bundle.putSerializable(context.getString(R.string.data), data);

        fragment.setArguments(bundle);

        swapFragment(fragment, fm, transitionAnim);
    }

    /**
     * The flag only decides whether the replacement is added to the back stack, so that Back
     * returns to the previous fragment; no animation is set here. commitAllowingStateLoss lets the
     * commit run even after the activity has saved its state, but the change may then be lost if
     * that state is restored.
     */
    public static void swapFragment(Fragment fragment, FragmentManager fm, boolean transitionAnim){
        if(transitionAnim)
            fm.beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commitAllowingStateLoss();
        else
            fm.beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
    }

    /**
     * Brings a number into local form with a leading zero: "+2348012345678" loses "+234" to give
     * "8012345678", and then gets "0" in front to give "08012345678". "2348012345678" follows the
     * same path through the prefix check. Every "+234" in the string is removed, not only a
     * leading one. Input shorter than three characters after stripping makes substring throw, and
     * null throws too.
     */
    public static String formatPhoneNumber(String phoneNumber){

        //Strip the international prefix
        phoneNumber = phoneNumber.replace("+234", "");

        //In case of international code
        if(phoneNumber.substring(0, 3).equals("234")){
            phoneNumber = phoneNumber.substring(3);
        }

        //If not begin with 0
        if(!phoneNumber.substring(0, 1).equals("0")){
            // Numbers already starting with 0 pass through unchanged, for example "08012345678".
            phoneNumber = "0" + phoneNumber;
        }
        return phoneNumber;
    }

    /**
     * Gives the international form: "8012345678" is normalised to "08012345678", its leading 0 is
     * dropped, and "+234" is prepended to give "+2348012345678". The input must meet
     * formatPhoneNumber's length rule.
     */
    public static String formatPhoneNumberRecharge(String phoneNumber){
        return "+234" + formatPhoneNumber(phoneNumber).substring(1);
    }

    //Check for new version available
    public static void isNewVersionAvail(Context context, MySharedPreference sharedPreference){
        // The latest version comes from preferences and the installed one from the default_version
        // resource. Both are parsed as doubles, and unparseable text counts as 0. A missing stored
        // value therefore never triggers the popup, while an unparseable installed value lets any
        // positive latest value trigger it.
        double latestVersion = getRealValue(sharedPreference.getVersionCode());
        double installedVersion = getRealValue(context.getString(R.string.default_version));

        // Only a strictly greater version shows the dialog; equal versions do nothing.
        if(latestVersion > installedVersion){
            popupUpdate(context);
        }
    }

    /**
     * The dialog cannot be cancelled, and both buttons end the process with System.exit, so the
     * user cannot keep using the app from here without leaving it.
     */
    private static void popupUpdate(Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setTitle("Update Alert");
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);

        alertDialogBuilder.setMessage(context.getString(R.string.update_message));

        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Opens the store page before exiting; the exit on the next line follows
                // immediately after the page is requested.
                UIKits.Companion.loadWebPage(context, context.getString(R.string.playstore_url));
                System.exit(0);
            }
        });

        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                System.exit(0);
            }
        });

        alertDialogBuilder.show();
    }


    /**
     * Any failure, including null or text like "1.2.3", returns 0, which isNewVersionAvail then
     * treats as the lowest version.
     */
    private static double getRealValue(String value){
        try{
            return Double.parseDouble(value);
        }catch(Exception e){
            //ignore exception
            return 0;
        }
    }

    /**
     * Does nothing when no user is stored or the messaging token is null or empty. Otherwise it
     * sends the user's phone number as the client ID together with the token to MyIntentService
     * under the user_token action.
     */
    public static void updateUserToken(Context context){
        UserEntity userEntity = getUser(context);
        String token = FirebaseInstanceId.getInstance().getToken();

        if(userEntity != null && !TextUtils.isEmpty(token)){

            RequestUserToken requestUserToken = new RequestUserToken(userEntity.phoneno, token);

            Intent intent = new Intent(context, MyIntentService.class);
            intent.setAction(context.getString(R.string.user_token));
            intent.putExtra(context.getString(R.string.data), requestUserToken);
            context.startService(intent);
        }
    }

    /**
     * Builds a new MySharedPreference on each call; the result can be null, which updateUserToken
     * checks for.
     */
    public static UserEntity getUser(Context context){
        return new MySharedPreference(context).getUser();
    }

    /**
     * With a null context the bundle stays empty but is still set, which clears any earlier
     * arguments; the fragment instance passed in is returned.
     */
    public static Fragment newInstance(Fragment fragment, Serializable serializable, Context context) {
        Bundle args = new Bundle();
        if(context != null) {
            args.putSerializable(context.getString(R.string.data), serializable);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Hides the keyboard only when some view has focus, because the focused view's window token is
     * needed to hide it.
     */
    public static void hideKeyBoard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static String getDate(){
        return sdf.format(new Date());
    }

    public static String getTime(){
        return sdf2.format(new Date());
    }

    /**
     * From API 26 the service is started as a foreground service, which under Android rules must
     * call startForeground soon after starting; older versions use a plain start.
     */
    public static void getAccountBalance(Context context){
        Intent intent = new Intent(context, MyIntentService.class);
        intent.setAction(context.getString(R.string.account_balance));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Runs the Room write on a new thread so the caller's thread is not blocked; nothing reports
     * when it finishes.
     */
    public static void saveAccBal(final AccountBalEntity balEntity, final Context applicationContext) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                AppDatabase.getInstance(applicationContext).userDao().saveAccBal(balEntity);
            }
        }).start();

    }


    /**
     * Returns a customer record carrying only the given ID, with surname fixed to "NIL" and empty
     * phone and email.
     */
    public static CustomerDetail getCustomer(String customerID){

        CustomerDetail detail = new CustomerDetail();
        detail.client_id = customerID;
        detail.surname = "NIL";
        detail.phoneNo = "";
        detail.email = "";

        return detail;
    }

    /**
     * Saves the transaction on its own thread, so a read issued right after this call may not see
     * the new row yet.
     */
    public static void insertTrans(final DaoHelper db, final TransactionEntity transactionEntity) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                db.saveTrans(transactionEntity);
            }
        }).start();
    }

    /**
     * "12.5" gives 12.5; null, "" or "abc" give 0 instead of throwing.
     */
    public static double getDoubleAmount(String amount){
        try{
            return Double.parseDouble(amount);
        }catch (Exception e){
            //Ignore all exceptions
            return 0;
        }
    }

    /**
     * Truncates toward zero: 12.9 gives 12 and -1.5 gives -1. NaN gives 0, and values beyond the
     * int range clamp to Integer.MAX_VALUE or Integer.MIN_VALUE.
     */
    public static int getRealAmount(double amount){
        return new Double(amount).intValue();
    }

    /**
     * Same parsing as getDoubleAmount: a failure returns 0.
     */
    public static double getRealAmount(String amount){
        try{
            return Double.parseDouble(amount);
        }catch (Exception e){
            //Ignore exceptions
            return 0;
        }
    }

    /**
     * Accepts whole numbers only: "12" gives 12, but "12.5", null or values beyond the int range
     * give 0.
     */
    public static int getIntAmount(String amount) {
        try{
            return Integer.parseInt(amount);
        }catch(Exception e){
            return 0;
        }
    }

    /**
     * Asks MyIntentService to run its version_code action, using the same API-level split as
     * getAccountBalance.
     */
    public static void checkVersionCode(Context context){
        Intent intent = new Intent(context, MyIntentService.class);
        intent.setAction(context.getString(R.string.version_code));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Returns the first character, for example "Ada" gives "A", or an empty string for null or
     * empty input.
     */
    public static String getInitial(String name) {
        String fName;

        if(name == null || name.length() == 0){
            fName = "";
        }else{
            fName = name.substring(0, 1);
        }

        return fName;
    }

    /**
     * Inserts the whole list in one DaoHelper call on a background thread.
     */
    public static void insertBillerCategories(final DaoHelper db, final List<BillerCategoryEntity> categoryEntityList) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                db.insertBillerCategories(categoryEntityList);
            }
        }).start();
    }

    public static void insertBillers(final DaoHelper db, final List<BillerEntity> billerResponse) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                db.insertBillers(billerResponse);
            }
        }).start();
    }

    public static void insertBillerProducts(final DaoHelper db, final List<BillerProductEntity> billerResponse) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                db.insertBillerProducts(billerResponse);
            }
        }).start();
    }

    /**
     * Exact string match: only "3", "4", "43" and "63" return true, so "03" or " 3" return false.
     * A null ID throws NullPointerException in the string switch.
     */
    public static boolean isRecharge(String categoryId){
        switch (categoryId){
            case "3":
            case "4":
            case "43":
            case "63":
                return true;
            default:
                return false;
        }
    }


    /**
     * Stops at the first unpaid entry. An empty list returns true, and a null list throws.
     */
    public static boolean allPaymentMade(List<MCashEntity> mCashEntities) {

        for(MCashEntity entity : mCashEntities){

            if(!entity.isPaid){
                return false;
            }
        }

        return true;
    }

    /**
     * Clears all MCash rows on a background thread. Because it is not ordered against a later
     * insertMCashSplit, an insert made right after it may run first.
     */
    public static void deleteAllMCash(final DaoHelper db){
        new Thread(new Runnable() {
            @Override
            public void run() {
                db.deleteAllMCash();
            }
        }).start();
    }

    public static void insertMCashSplit(final DaoHelper db, final List<MCashEntity> mCashEntityList){
        new Thread(new Runnable() {
            @Override
            public void run() {
                db.insertMCashEntities(mCashEntityList);
            }
        }).start();
    }

    public static void deleteMCash(final DaoHelper db, final MCashEntity mCashEntity){
        new Thread(new Runnable() {
            @Override
            public void run() {
                db.deleteMCash(mCashEntity);
            }
        }).start();
    }

    /**
     * Builds a dialable URI: "tel:" is added only if it is missing, and each '#' is
     * percent-encoded to %23 so that the parser does not read it as the start of a fragment. For
     * example "*123#" becomes "tel:*123%23"; '*' and other characters are left as they are.
     */
    public static Uri ussdToCallableUri(String ussd) {

        String uriString="";
        if(!ussd.startsWith("tel:"))
            uriString+="tel:";
        for(char c : ussd.toCharArray()) {
            if(c=='#')
                uriString+=Uri.encode("#");
            else
                uriString+=c;
        }

        return Uri.parse(uriString);
    }

    /**
     * Adds up every product's amount; an empty list gives 0.
     */
    public static double getTotalAmount(ArrayList<ProductEntity> productEntities){
        double amount = 0;
        for(ProductEntity product : productEntities){
            amount += product.amount;
        }

        return amount;
    }

    /**
     * Maps the biller response and product into a TransactionResponse, with the product name and
     * id placed in the customer name and phone fields. It stamps the current date and time and
     * wraps the result as a PayBill TransactionEntity under App.userEntity's cus_ID, so
     * App.userEntity must be set. The result fragment replaces the container without a back-stack
     * entry.
     */
    public static void showResponse(BillerResponse response, ProductEntity product, Context context, FragmentManager fm, PaymentMethod paymentMethod) {
        TransactionResponse transactionResponse = new TransactionResponse();
        transactionResponse.transRef = response.transactionRef;
        transactionResponse.responseCode = response.responseCode;
        transactionResponse.responseDescription = response.responseMessage;
        transactionResponse.amount = String.valueOf(product.amount);
        transactionResponse.CustomerName = product.name;
        transactionResponse.CustomerPhoneNo = product.id;
        transactionResponse.transDate = getDate();
        transactionResponse.transTime = getTime();

        TransactionEntity transactionEntity = new TransactionEntity(response.transactionRef, transactionResponse, TransactionType.PayBill, paymentMethod, App.userEntity.cus_ID);
        swapFragment(newInstance(new BillPayResFragment(), transactionEntity, context), fm, false);

        // The balance is refreshed only for the pay_bill_success_code; a null responseCode would
        // throw here after the fragment has already been swapped.
        if(response.responseCode.equals(context.getString(R.string.pay_bill_success_code)))
            getAccountBalance(context);
    }

    public static void insertSubscriptions(final DaoHelper db, final List<ProductEntity> productEntityList) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                db.insertSubscriptions(productEntityList);
            }
        }).start();
    }

    public static void insertBeneficiary(final DaoHelper db, final BeneficiaryEntity beneficiaryEntity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                db.insertBeneficiary(beneficiaryEntity);
            }
        }).start();
    }

    public static void deleteBeneficiary(final DaoHelper db, final BeneficiaryEntity beneficiaryEntity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                db.deleteBeneficiary(beneficiaryEntity);
            }
        }).start();
    }

    public static void insertSortCodes(final DaoHelper db, final List<BankSortCodeEntity> bankSortCodeEntities) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                db.insertSortCodes(bankSortCodeEntities);
            }
        }).start();
    }

    /**
     * The name is set on the worker thread just before the update, so the caller's object changes
     * some time after this method returns.
     */
    public static void updateBeneficiary(final BeneficiaryEntity beneficiaryEntity, final String accountName,final Context context) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                beneficiaryEntity.accName = accountName;
                AppDatabase.getInstance(context).userDao().updateBeneficiary(beneficiaryEntity);
            }
        }).start();

    }



    /**
     * A null transactionRef is replaced by one from StringUtils.getTransactionRef. The beneficiary
     * name and account go into the CardHolderName and PAN fields, and the customer name is the
     * surname and the other name joined by one space.
     */
    public static TransactionResponse prepareTransferResponse(BillerResponse response, String beneficiaryName, String beneficiaryAccount, UserEntity userEntity, String amount) {

        TransactionResponse transactionResponse = new TransactionResponse();

        transactionResponse.responseCode = response.responseCode;
        transactionResponse.responseDescription = response.responseMessage;
        transactionResponse.transRef = response.transactionRef== null? StringUtils.getTransactionRef(): response.transactionRef;
        transactionResponse.transTime = getTime();
        transactionResponse.transDate = getDate();
        transactionResponse.CardHolderName = beneficiaryName;
        transactionResponse.PAN = beneficiaryAccount;
        transactionResponse.amount = amount;
        transactionResponse.CustomerName = userEntity.msurname + " " + userEntity.mothername;
        transactionResponse.CustomerPhoneNo = userEntity.phoneno;

        return transactionResponse;
    }

    /**
     * Records the result as a Transfer paid by mWallet and swaps in TransferResponseFragment
     * without a back-stack entry. The balance is refreshed only on transfer_success_code.
     */
    public static void showFundTransferResp(TransactionResponse response, FragmentManager fm, Context context, String customerId) {
        TransactionEntity transactionEntity = new TransactionEntity(response.transRef, response, TransactionType.Transfer, PaymentMethod.mWallet, customerId);
        swapFragment(new TransferResponseFragment(), fm, context, transactionEntity, false);

        if(response.responseCode.equals(context.getString(R.string.transfer_success_code)))
            getAccountBalance(context);
    }

    /**
     * Does nothing for a null or empty terminal ID. Otherwise it writes terminalId into the
     * caller's response object and hands that object to the push_notification action of
     * MyIntentService.
     */
    public static void sendPushNotification(TransactionResponse response, String terminalID, Context context) {

        if(!TextUtils.isEmpty(terminalID)) {

            response.terminalId = terminalID;

            Intent intent = new Intent(context, MyIntentService.class);
            intent.setAction(context.getString(R.string.push_notification));
            intent.putExtra(context.getString(R.string.data), response);
            context.startService(intent);
        }

    }

    /**
     * From API 26 this creates a channel whose ID and name are both app_name, which matches the ID
     * passed to the builder below. Creating a channel again with the same ID does not duplicate
     * it.
     */
    public static void showNotification(String title, String message,  Context mContext, Class<?> activityClass){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = mContext.getString(R.string.app_name);

            String description = mContext.getString(R.string.description);

            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);

            mChannel.setDescription(description);

            NotificationManager mNotificationManager = mContext.getSystemService(NotificationManager.class);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        Intent di = new Intent(mContext, activityClass);
        di.putExtra(mContext.getString(R.string.data), message);

        // With request code 0 and FLAG_UPDATE_CURRENT, every call reuses the same pending intent
        // and overwrites its message extra. SINGLE_TOP together with CLEAR_TOP reuses an existing
        // instance of the activity instead of stacking a new one.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        di.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pending = PendingIntent.getActivity(mContext, 0, di, flags);
        Notification noti = new NotificationCompat.Builder(mContext, mContext.getString(R.string.app_name))
                .setSmallIcon(R.drawable.direct)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pending)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .build();

        NotificationManagerCompat mNotifyMgr = NotificationManagerCompat.from(mContext);

        // The fixed ID 100 makes each new notification replace the previous one instead of adding
        // another.
        mNotifyMgr.notify(100, noti);
    }

    /**
     * Keeps the first five characters, adds 14 asterisks, then keeps six characters taken from
     * length-7 up to but not including the last one. For a 16-character PAN that is indices 0 to 4
     * and 9 to 14. A null input or one shorter than seven characters returns null.
     */
    public static String getMaskPan(String pan) {
        try {
            return pan.substring(0, 5) + "**************" + pan.substring(pan.length() - 7, pan.length() - 1);
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Returns names in the set's iteration order; the list can hold null if a device reports no
     * name.
     */
    public static List<String> getDeviceNames(Set<BluetoothDevice> pairedDevices) {

        List<String> names = new ArrayList<>();
        for (BluetoothDevice bt : pairedDevices)
            names.add(bt.getName());

        return names;
    }

    /**
     * Wraps the amount in a one-item list holding a product with name "General Payments" and id
     * "GENERIC".
     */
    public static List<Product> getProduct(Double amount) {
        List<Product> products = new ArrayList<>();

        Product product = new Product();
        product.name = "General Payments";
        product.id = "GENERIC";
        product.amount = amount;
        products.add(product);

        return products;
    }
}
