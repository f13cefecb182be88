// Stand-in for the Newland mPOS card reader device SDK: the one call the app makes, reading a card
// for an amount on the Bluetooth reader at an address. The reader is a device that is not rebuilt
// here: a bonded address answers with the EMV TLV data of one test card, built for the amount asked
// for; any other address fails as an unreachable reader does.
package com.newland.mtype;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.newland.mtype.util.ISOUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CardReader {

    private static final String PAN = "4111111111111111";
    private static final String EXPIRY = "301231";
    private static final String AID = "A0000000031010";

    // The card's application transaction counter, one up per card read.
    private static int counter = 0;

    /**
     * Reads the card for amount on the reader at address and returns its EMV TLV data: PAN (5A),
     * expiry (5F24), holder name (5F20), track 2 (57), AID (4F, 84), the amount in minor units
     * (9F02) and the ICC data of an online authorisation request (9F26 cryptogram, 9F36 counter,
     * 9F37 unpredictable number, ...). Throws IOException when address is not a bonded device's.
     */
    public static synchronized byte[] readCard(String address, double amount) throws IOException {
        boolean bonded = false;
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices())
            bonded |= device.getAddress().equals(address);
        if (!bonded)
            throw new IOException("No card reader at " + address);

        counter++;
        String amountMinor = String.format("%012d", Math.round(amount * 100));
        String date = new SimpleDateFormat("yyMMdd").format(new Date());
        String atc = String.format("%04X", counter);
        String unpredictable = String.format("%08X", new SecureRandom().nextInt());

        ByteArrayOutputStream tlv = new ByteArrayOutputStream();
        put(tlv, "5A", PAN);
        put(tlv, "5F24", EXPIRY);
        put(tlv, "5F20", ISOUtils.hexString("TEST/CARDHOLDER".getBytes()));
        put(tlv, "57", PAN + "D" + EXPIRY.substring(0, 4) + "2010000000000");
        put(tlv, "5F34", "01");
        put(tlv, "4F", AID);
        put(tlv, "84", AID);
        put(tlv, "82", "3C00");
        put(tlv, "95", "0000000000");
        put(tlv, "9A", date);
        put(tlv, "9C", "00");
        put(tlv, "9F02", amountMinor);
        put(tlv, "9F03", "000000000000");
        put(tlv, "5F2A", "0566");
        put(tlv, "9F1A", "0566");
        put(tlv, "9F10", "06010A03A00000");
        put(tlv, "9F26", cryptogram(PAN + amountMinor + date + atc + unpredictable));
        put(tlv, "9F27", "80");
        put(tlv, "9F33", "E0F8C8");
        put(tlv, "9F34", "1F0302");
        put(tlv, "9F35", "22");
        put(tlv, "9F36", atc);
        put(tlv, "9F37", unpredictable);
        put(tlv, "9F1E", ISOUtils.hexString("NL000001".getBytes()));
        put(tlv, "9F09", "008C");
        put(tlv, "9F41", String.format("%08d", counter));
        return tlv.toByteArray();
    }

    // The card's ARQC: here the first 8 bytes of a SHA-256 of the data it signs.
    private static String cryptogram(String data) {
        try {
            return ISOUtils.hexString(MessageDigest.getInstance("SHA-256").digest(bytes(data))).substring(0, 16);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // Tag, one length byte (every value here is under 128 bytes), value.
    private static void put(ByteArrayOutputStream tlv, String tag, String hexValue) {
        byte[] value = bytes(hexValue);
        tlv.write(bytes(tag), 0, tag.length() / 2);
        tlv.write(value.length);
        tlv.write(value, 0, value.length);
    }

    private static byte[] bytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }
}
