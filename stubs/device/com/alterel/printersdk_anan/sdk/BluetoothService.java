// Stand-in for BluetoothService of the Bluetooth receipt printer SDK (printersdk_anan). The printer
// and its SDK are a device that is not rebuilt here: a bonded device counts as a connected printer,
// and the printer appends the lines it receives to a text file, named by the system property
// anan.printer.file (default anan-printer.txt in java.io.tmpdir), so a run can read what was printed.
package com.alterel.printersdk_anan.sdk;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.alterel.widerpay.myutils.listeners.MyCallBackListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class BluetoothService {
    /** The callCode that connect reports with, to onProcessComplete and onErrorOccur alike. */
    private static final int CONNECT = 0;

    private final Handler handler;
    private final MyCallBackListener listener;
    private BluetoothDevice connected;

    /**
     * Connection results reach the listener on the handler's thread.
     */
    public BluetoothService(Handler handler, MyCallBackListener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    /**
     * Connects to a bonded device and reports onProcessComplete(address, 0); any other device
     * reports onErrorOccur(message, 0).
     */
    public void connect(final BluetoothDevice device) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    connected = device;
                    listener.onProcessComplete(device.getAddress(), CONNECT);
                } else {
                    listener.onErrorOccur("Unable to connect to the printer", CONNECT);
                }
            }
        });
    }

    public void stop() {
        connected = null;
    }

    /**
     * Sends the lines to the connected printer; nothing is printed without a connection.
     */
    public void write(List<String> lines) {
        if (connected == null)
            return;
        String path = System.getProperty("anan.printer.file");
        File file = path != null ? new File(path) : new File(System.getProperty("java.io.tmpdir"), "anan-printer.txt");
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            for (String line : lines)
                out.write(line + "\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
