// Stand-in for ISOUtils of the Newland card reader SDK (com.newland.mtype). The reader's SDK is a
// device library that is not rebuilt here; this gives the one helper the app calls.
package com.newland.mtype.util;

public class ISOUtils {
    /**
     * Upper-case hex of the bytes, two digits per byte, no separators.
     */
    public static String hexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes)
            hex.append(String.format("%02X", b));
        return hex.toString();
    }
}
