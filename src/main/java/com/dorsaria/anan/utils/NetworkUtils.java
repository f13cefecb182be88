/*
 * Sends HTTP POST requests on new background threads and reports each outcome to a
 * MyCallBackListener, tagged with the caller's request code. Server calls share one signing
 * scheme. A fresh transaction reference plus the API key is hashed and upper-cased into a "hash"
 * header, with the reference sent as "trxID". The JSON request travels form-encoded in a single
 * field. The Activity versions deliver callbacks on the UI thread, while the Context versions call
 * them straight from the worker thread. downloadFile writes the reply to a PDF file, and
 * postPushNotificationRequest posts a notification to a push endpoint read from resources.
 */
package com.dorsaria.anan.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.alterel.widerpay.myutils.StringUtils;
import com.alterel.widerpay.myutils.listeners.MyCallBackListener;
import com.dorsaria.anan.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class NetworkUtils {
    /**
     * Posts a push message to the device identified by token, using jsonResponse.code as the title
     * and jsonResponse.msg as the body, authorised with the server key. The reply body goes to
     * onProcessComplete and any exception to onErrorOccur, both on the worker thread.
     */
    public static void postPushNotificationRequest(final Context activity, final JsonResponse jsonResponse, final String token,
                                                   final MyCallBackListener listener, final int which) {
        (new Thread(new Runnable() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void run() {
                try {
                    URL url = new URL(activity.getString(R.string.firebase_url));
                    // The cast needs an https URL; any other scheme throws ClassCastException,
                    // which the catch below reports as a connection error.
                    HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);

                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("Authorization", "key=" + activity.getString(R.string.server_key));
                    // Connect timeout of three minutes, which is 180000 ms.
                    conn.setConnectTimeout((int) TimeUnit.MINUTES.toMillis(3));
                    OutputStream out = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(out, "UTF-8"));
                    // Builds
                    // {"notification":{"title":code,"body":msg},"to":token,"priority":"high"}.
                    JSONObject json = new JSONObject();
                    JSONObject notify = new JSONObject();
                    notify.put("title", jsonResponse.code);
                    notify.put("body", jsonResponse.msg);
                    json.put("notification", notify);
                    json.put("to", token);
                    json.put("priority", "high");

                    String param = json.toString();
                    if (param != null) {
                        writer.write(param);
                        writer.flush();
                        writer.close();
                        out.close();
                    }

                    // Opening the input stream sends the request and waits for the reply; an HTTP
                    // error status makes it throw IOException, which lands in the catch.
                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    StringBuilder response = new StringBuilder();
                    String responseLine = null;
                    // Lines are joined without their line breaks, so a multi-line reply arrives as
                    // one line.
                    while ((responseLine = in.readLine()) != null) {
                        response.append(responseLine);
                    }
                    in.close();
                    conn.disconnect();
                    String msg = response.toString();
                    listener.onProcessComplete(msg, which);
                } catch (Exception e) {
                    // Every failure, whatever its cause, reports the same fixed connection
                    // message.
                    listener.onErrorOccur("Could not connect to the internet.\nPlease check your connection", which);
                }
            }
        })).start();
    }

    /**
     * Posts jsonRequest with the signed headers to a_path + method. Callbacks are posted to the
     * activity's UI thread, and they are dropped if the activity has already been destroyed.
     */
    public static void postRequestWithAddress(final Activity activity, final String a_path, final String method,
                                              final String jsonRequest, final MyCallBackListener listener, final int which) {
        (new Thread(new Runnable() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void run() {
                try {
                    // A new reference per call gives each request its own hash, derived from trxID
                    // plus the API key.
                    String transactionRef = StringUtils.getTransactionRef();
                    String transactionRefConcat = transactionRef + activity.getString(R.string.api_key);
                    String hash = StringUtils.getHash(transactionRefConcat);
                    hash = hash.toUpperCase();

                    // Plain concatenation, so a_path must end with the separator the method needs,
                    // e.g. a base ending in a slash plus "getAppVersion".
                    URL url = new URL(a_path + method);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);

                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setRequestProperty("hash", hash);
                    conn.setRequestProperty("trxID", transactionRef);
                    // Two-minute connect timeout, which is 120000 ms.
                    conn.setConnectTimeout((int) TimeUnit.MINUTES.toMillis(2));
                    OutputStream out = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(out, "UTF-8"));
                    // The body is one form field, named by R.string.jsonRequest with the JSON as
                    // its value; e.g. field n with {"a":1} is sent as n=%7B%22a%22%3A1%7D.
                    String param = getPostDataString(activity.getString(R.string.jsonRequest), jsonRequest);
                    // getPostDataString returns null when encoding fails, including for a null
                    // jsonRequest; in that case nothing is written before the reply is read.
                    if (param != null) {
                        writer.write(param);
                        writer.flush();
                        writer.close();
                        out.close();
                    }
                    BufferedReader inputStream = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String responseLine = null;
                    while ((responseLine = inputStream.readLine()) != null) {
                        response.append(responseLine);
                    }
                    inputStream.close();
                    conn.disconnect();
                    final String msg = response.toString();
                    // isDestroyed is an API 17 call, which the @TargetApi annotation above covers;
                    // a destroyed activity gets no callback at all.
                    if (activity != null && !activity.isDestroyed()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProcessComplete(msg, which);
                            }
                        });
                    }
                } catch (final Exception e) {
                    // Same guard as on success: errors are also dropped once the activity is
                    // destroyed.
                    if (activity != null && !activity.isDestroyed()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onErrorOccur("Could not connect to the internet.\nPlease check your connection", which);
                            }
                        });
                    }
                }
            }
        })).start();
    }

    /**
     * Uses R.string.address_path as the base. Java picks this overload over the Context one
     * whenever the argument's static type is Activity, so call sites choose the callback thread by
     * the type they pass.
     */
    public static void postRequest(final Activity activity, final String method, final String jsonRequest
            , final MyCallBackListener listener, final int which) {
        postRequestWithAddress(activity, activity.getString(R.string.address_path), method, jsonRequest, listener, which);
    }

    /**
     * Sends the same signed request as the Activity path with the address_path base. The listener
     * is called directly on the worker thread with no lifecycle check, so callers must switch to
     * the UI thread themselves before touching views.
     */
    public static void postRequest(final Context activity, final String method, final String jsonRequest
            , final MyCallBackListener listener, final int which) {
        (new Thread(new Runnable() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override

            public void run() {
                try {
                    String transactionRef = StringUtils.getTransactionRef();
                    String transactionRefConcat = transactionRef + activity.getString(R.string.api_key);
                    String hash = StringUtils.getHash(transactionRefConcat);
                    hash = hash.toUpperCase();
                    URL url = new URL(activity.getString(R.string.address_path) + method);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);

                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setRequestProperty("hash", hash);
                    conn.setRequestProperty("trxID", transactionRef);
                    conn.setConnectTimeout((int) TimeUnit.MINUTES.toMillis(2));
                    OutputStream out = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(out, "UTF-8"));

                    String param = getPostDataString(activity.getString(R.string.jsonRequest), jsonRequest);
                    if (param != null) {
                        writer.write(param);
                        writer.flush();
                        writer.close();
                        out.close();
                    }
                    BufferedReader inputStream = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    StringBuilder response = new StringBuilder();
                    String responseLine = null;
                    while ((responseLine = inputStream.readLine()) != null) {
                        response.append(responseLine);
                    }
                    inputStream.close();
                    conn.disconnect();
                    String msg = response.toString();
                    listener.onProcessComplete(msg, which);
                } catch (final Exception e) {
                    // The exception is discarded; only the fixed message reaches the listener.
                    listener.onErrorOccur("Could not connect to the internet.\nPlease check your connection", which);

                }
            }
        })).start();
    }

    /**
     * Returns name=value, both URL-encoded as UTF-8 (spaces become +), or null if encoding throws,
     * as it does for a null argument.
     */
    private static String getPostDataString(String name, String value) {
        try {
            return URLEncoder.encode(name, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");
        } catch (Exception w) {
            return null;
        }
    }

    /**
     * Posts to R.string.anan_address + method and streams the reply into
     * receiptFolder/<trxRef>.pdf, then passes that file path to onProcessComplete on the UI
     * thread.
     */
    public static void downloadFile(final Activity activity, final String method, final String jsonRequest
            , final MyCallBackListener listener, final int which) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String transactionRef = StringUtils.getTransactionRef();
                    String folderPath = activity.getString(R.string.receiptFolder);
                    // The transaction reference doubles as the file name, so each download gets
                    // its own file unless a reference repeats.
                    String filePath = folderPath + "/" + transactionRef + ".pdf";
                    String transactionRefConcat = transactionRef + activity.getString(R.string.api_key);
                    String hash = StringUtils.getHash(transactionRefConcat);
                    hash = hash.toUpperCase();
                    File folder = new File(folderPath);
                    // mkdir creates one level only; if the parent of receiptFolder is missing, the
                    // folder is not made and createNewFile below throws IOException.
                    if (!folder.exists()) {
                        folder.mkdir();
                    }
                    File file = new File(filePath);
                    // An existing file with the same name is replaced by a fresh empty one.
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                    URL url = new URL(activity.getString(R.string.anan_address) + method);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);

                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setRequestProperty("hash", hash);
                    conn.setRequestProperty("trxID", transactionRef);
                    conn.setConnectTimeout((int) TimeUnit.MINUTES.toMillis(2));
                    OutputStream out = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(out, "UTF-8"));

                    String param = getPostDataString(activity.getString(R.string.jsonRequest), jsonRequest);
                    if (param != null) {
                        writer.write(param);
                        writer.flush();
                        writer.close();
                        out.close();
                    }

                    // try-with-resources closes both streams even if the copy fails partway.
                    try (InputStream inputStream = conn.getInputStream();
                         FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                        // The buffer is 1 MiB (1048576 bytes); read returns -1 at end of stream,
                        // which stops the loop.
                        int bufferSize = 1024 * 1024;
                        byte[] buffer = new byte[bufferSize];
                        int len;
                        while ((len = inputStream.read(buffer)) > 0) {
                            fileOutputStream.write(buffer, 0, len);
                        }
                    }
                    // The result is posted without an isDestroyed check.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProcessComplete(filePath, which);
                        }
                    });
                } catch (FileNotFoundException f) {
                    // FileNotFoundException and MalformedURLException extend IOException, so they
                    // must be caught before it; an HTTP 404 reply also arrives here as
                    // FileNotFoundException.
                    postError(activity, listener, "File not found", which);

                } catch (MalformedURLException m) {
                    // A malformed URL comes from the configured address or method, not the
                    // network, hence the administrator message.
                    postError(activity, listener, "Contact Administrator!", which);
                } catch (IOException i) {
                    // Any other I/O failure, including failure to create the file, is reported as
                    // a connection problem.
                    postError(activity, listener, "Check Connection", which);
                }
            }
        })).start();
    }

    // Errors reach the listener on the UI thread, as results do.
    private static void postError(final Activity activity, final MyCallBackListener listener, final String error, final int which) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onErrorOccur(error, which);
            }
        });
    }
}
