/*
 * WebViewClient that reports page loads to a MyHandler and sends some links to other apps. Page
 * start sends code 0 to open the spinner, and page finish sends code 1 to close it. Intercepted
 * links start an activity through the given context, and a failure there is reported through the
 * same handler.
 */
package com.alterel.widerpay.myutils.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alterel.widerpay.myutils.MyHandler;

public class MyWebAdapter extends WebViewClient {
    private MyHandler handler;
    private Context context;

    public MyWebAdapter(MyHandler handler, Context context) {
        this.handler = handler;
        this.context = context;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        handler.obtainMessage(0, null).sendToTarget();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Code 1 with null obj closes the spinner without a toast.
        handler.obtainMessage(1, null).sendToTarget();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
        try {
            // Phone links open the dialer through ACTION_DIAL, messaging links the messaging app
            // through ACTION_SENDTO, then the current page reloads.
            if (urlNewString.startsWith("tel:") || urlNewString.startsWith("sms:") || urlNewString.startsWith("smsto:") || urlNewString.startsWith("mms:") || urlNewString.startsWith("mmsto:")) {
                Intent intent = new Intent(urlNewString.startsWith("tel:") ? Intent.ACTION_DIAL : Intent.ACTION_SENDTO, Uri.parse(urlNewString));
                context.startActivity(intent);
                // The reload starts a new page load, so the spinner shows again until that load
                // finishes.
                view.reload();
                return true;
            } else if (urlNewString.startsWith("https://api.whatsapp.com")) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlNewString));
                context.startActivity(i);
                view.reload();
                return true;
            } else {
                // All other links load in this same WebView. The method returns true on every
                // path, including when the link can't be opened.
                view.loadUrl(urlNewString);
            }
        } catch (Exception e) {
            // A failure to start an activity, such as no app handling the intent, closes any
            // spinner and shows this text as a toast.
            handler.obtainMessage(1, "No app can open this link").sendToTarget();
        }
        return true;
    }

}
