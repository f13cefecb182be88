/*
 * Shows a fixed card-payment web page in a WebView and fills its form with the amount and customer
 * details passed in the starting Intent. onCreate reads the extras, configures the WebView through
 * initWebView, and then loads the page. After each page finishes loading, the WebViewClient runs
 * JavaScript that hides page sections and writes the escaped values into the form inputs. Links
 * are followed inside the same WebView, and the back key steps back through WebView history before
 * it closes the activity.
 */
package com.dorsaria.anan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class CardPaymentActivity extends AppCompatActivity {

    private WebView webView;
    private ProgressBar progressBar;
    private Toolbar toolbar;
    private SwipeRefreshLayout refreshWebView;
    private String amount;
    private String customerID;
    private String customerEmail;
    private String phoneNumber;

    /**
     * This is the first page loaded. shouldOverrideUrlLoading overwrites it with every link
     * followed, and it is shown as the toolbar subtitle; onCreate only reads it once.
     */
    String url = "https://classic.quickteller.com/Elkanah?option=01";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_payment);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar = findViewById(R.id.toolbar);
        webView                 = findViewById(R.id.webView1);
        progressBar             = findViewById(R.id.progressBar);
        refreshWebView          = findViewById(R.id.webViewRefresh);

        // A missing extra comes back as null, and escapeJs then turns it into the text "null" in
        // the form.
        Intent intent = getIntent();
        phoneNumber = intent.getStringExtra("phoneNumber");
        customerEmail = intent.getStringExtra("customerEmail");
        customerID = intent.getStringExtra("customerID");
        amount = intent.getStringExtra("amountMain");

        // initWebView must run before loadUrl so the clients and JavaScript are in place for the
        // very first page.
        initWebView();
        webView.loadUrl(url);

        refreshWebView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshWebView.setRefreshing(true);
                webView.reload();
                refreshWebView.setRefreshing(false);
            }
        });
    }

    /** Escapes a value so it can be placed inside a single-quoted JavaScript string literal. */
    private static String escapeJs(String value) {
        // Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
        // not doubled again: O'Neil becomes O\'Neil, and a\b becomes a\\b.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(){
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setBuiltInZoomControls(false);

        webView.setWebChromeClient(new MyWebChromeClient(this));

        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon){
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @SuppressLint("NewApi")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation inside this WebView,
                // records the URL in the field and shows it as the subtitle.
                webView.loadUrl(url);
                CardPaymentActivity.this.url = url;
                CardPaymentActivity.this.getSupportActionBar().setSubtitle(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url){
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                // These hide calls depend on the page providing jQuery as $. They run after every
                // finished page, not only the form page.
                view.loadUrl("javascript:$(\'.detectmobile\').hide();");
                view.loadUrl("javascript:$(\'.headerOuterWrapper\').hide();");
                view.loadUrl("javascript:$(\'.sliderOuterWrapper\').hide();");
                view.loadUrl("javascript:$(\'.footer\').hide();");
                view.loadUrl("javascript:$(\'.footerWrapper\').hide();");
                // Because the assignment sits inside a var declaration, the javascript: URL yields
                // no string, so the WebView keeps the page instead of replacing it with the value.
                // The element ids must match the page's input ids.
                view.loadUrl("javascript:var uselessvar =document.getElementById('amount').value='"+escapeJs(amount)+"';", null);
                view.loadUrl("javascript:var uselessvar =document.getElementById('CustomerId').value='"+escapeJs(customerID)+"';", null);
                view.loadUrl("javascript:var uselessvar =document.getElementById('EmailAddress').value='"+escapeJs(customerEmail)+"';", null);
                view.loadUrl("javascript:var uselessvar =document.getElementById('PhoneNumber').value='"+escapeJs(phoneNumber)+"';", null);

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Hides the spinner on a failed load, since onPageFinished is not relied on to
                // clear it.
                progressBar.setVisibility(View.GONE);
            }
        });

        // Clearing the cache and history before the first load means no cached copy or earlier
        // pages are reachable with back.
        webView.clearCache(true);
        webView.clearHistory();

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
    }

    /**
     * Keeps the context it is given and overrides no callbacks, so chrome events get the default
     * WebChromeClient handling.
     */
    private class MyWebChromeClient extends WebChromeClient {
        Context context;

        public MyWebChromeClient(Context context){
            this.context = context;
        }
    }

    @Override
    public void onBackPressed() {
        // Walks back through pages visited in the WebView, and leaves the activity only when there
        // is no page to return to.
        if(webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }
}
