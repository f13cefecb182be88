/*
 * Copies an existing file on disk to the Android print framework as one document titled "Receipt",
 * and reports progress through a handler. The framework calls onStart, then onLayout (possibly
 * more than once), then onWrite, then onFinish. onStart posts message 2 with a status text.
 * onFinish and every failure path post message 1 with no payload. The constructor only stores the
 * path, so a missing file shows up in onWrite as a write failure rather than at construction.
 */
package com.dorsaria.anan.adapter;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.support.annotation.RequiresApi;

import com.alterel.widerpay.myutils.MyHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * PrintDocumentAdapter exists from API 19 on, so callers must check the SDK level before building
 * this adapter.
 */
@RequiresApi(api = Build.VERSION_CODES.KITKAT)
public class MyPrintJobAdapter extends PrintDocumentAdapter {
    /**
     * Path of the file whose bytes are sent unchanged to the printer; it is opened again on each
     * onWrite call.
     */
    private String fileName;
    private MyHandler handler;
    private Context context;

    public MyPrintJobAdapter(final MyHandler handler, Context context, String mFile){
        this.handler = handler;
        this.context = context;
        this.fileName = mFile;
    }

    @Override
    public void onStart() {
        super.onStart();
        handler.obtainMessage(2, "Printing Receipt").sendToTarget();
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback layoutResultCallback, Bundle bundle) {
        if (cancellationSignal.isCanceled()) {
            layoutResultCallback.onLayoutCancelled();
            return;
        }
        // No page count is set, so the builder leaves it unknown. Passing true to onLayoutFinished
        // reports that the layout changed, so the framework asks for a new write.
        PrintDocumentInfo info = new PrintDocumentInfo.Builder("Receipt")
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .build();
        layoutResultCallback.onLayoutFinished(info, true);
    }

    @Override
    public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor parcelFileDescriptor, CancellationSignal cancellationSignal, WriteResultCallback writeResultCallback) {
        InputStream input = null;
        OutputStream output = null;

        try {
            File file = new File(fileName);

            input = new FileInputStream(file);
            output = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());

            // The file is copied in 1024-byte chunks, and read returns -1 at end of file, which
            // ends the loop. Example: a 2500-byte file goes out as 1024, 1024 and 452 bytes.
            byte[] buf = new byte[1024];
            int bytesRead;

            while ((bytesRead = input.read(buf)) > 0) {
                output.write(buf, 0, bytesRead);
            }

            // All pages are reported, whatever pageRanges asked for, because the whole file was
            // copied.
            writeResultCallback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
        } catch (FileNotFoundException ee){
            handler.obtainMessage(1, null).sendToTarget();
            writeResultCallback.onWriteFailed(ee.getMessage());
        }catch (Exception e) {
            handler.obtainMessage(1, null).sendToTarget();
            writeResultCallback.onWriteFailed(e.getMessage());
        } finally {
            // Both streams are closed here on success and on failure. A close error posts message
            // 1 even though the callback has already been answered.
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                handler.obtainMessage(1, null).sendToTarget();
            }
        }
    }
    @Override
    public void onFinish() {
        super.onFinish();
        // Posts message 1, the same what value the failure paths use.
        handler.obtainMessage(1, null).sendToTarget();
    }
}
