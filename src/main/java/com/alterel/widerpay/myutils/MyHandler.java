/*
 * Handler that shows, updates and dismisses a spinner dialog, shows toasts and shows alert
 * dialogs, chosen by the message's what code. The one ProgressDialog and the one
 * AlertDialog.Builder are made in the constructor and reused for every message, so each case acts
 * on the same dialog. Because it is built without a Looper argument, it runs on the looper of the
 * thread that creates it.
 */
package com.alterel.widerpay.myutils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.alterel.widerpay.R;

//use for general notification or showing dialog
public class MyHandler extends android.os.Handler {
    ProgressDialog progressDialog;
    private AlertDialog.Builder builder;
    private boolean dismissable;
    private Context context;
    /**
     * cancelable controls only whether the user can dismiss the spinner opened by code 0.
     */
    public MyHandler(Context context, boolean cancelable) {
        dismissable = cancelable;
        this.context=context;
        progressDialog = new ProgressDialog(context);
        builder = new AlertDialog.Builder(context);
    }
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Codes are 0 show spinner, 1 dismiss with optional toast, 2 change spinner text, 3 alert;
        // any other code does nothing.
        switch (msg.what) {
           case 0:
               // A null obj falls back to the defaultloading string resource.
               progressDialog.setMessage(msg.obj == null ? context.getString(R.string.defaultloading) : msg.obj.toString());
               progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
               progressDialog.setCancelable(dismissable);
               progressDialog.show();
               break;
           case 1:
               //dismiss loading view
               if (progressDialog != null && progressDialog.isShowing())
                   progressDialog.dismiss();
               //show a toast which will pass the message as parameter
               if (msg.obj != null)
                   Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
               break;
           // The text changes only while the spinner is showing, so code 2 sent before code 0 has
           // no effect.
           case 2:
               //just change the loading text
               if (progressDialog != null && progressDialog.isShowing())
                   progressDialog.setMessage(msg.obj == null ? context.getString(R.string.defaultloading) : msg.obj.toString());
               break;
           case 3:
               if (progressDialog != null && progressDialog.isShowing())
                   progressDialog.dismiss();
               //show a pop up dialog
               builder.setTitle("Message");
               builder.setMessage(msg.obj == null ? context.getString(R.string.defaultloading) : msg.obj.toString());
               // arg2 == 1 makes Ok end the whole process with System.exit(0); any other value
               // just closes the dialog. The shared builder gets a new listener each time, so one
               // message's choice does not carry over to the next.
               if(msg.arg2==1) {
                   builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                           System.exit(0);
                       }
                   });
               }else {
                   builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                           dialog.dismiss();
                       }
                   });
               }
               builder.show();
               break;
       }
    }
}
