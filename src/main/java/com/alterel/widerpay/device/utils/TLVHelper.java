/*
 * Turns raw TLV bytes into a map keyed by lowercase hex tag, then flattens selected EMV tags from
 * that map into one pipe-separated string. tlvDataToDataDictionary walks the buffer tag by tag,
 * descends into constructed tags by calling itself, and gives up with null on any truncated or
 * malformed element. getSplitTlvDataDictionary expects a map in that lowercase-key form and emits
 * a fixed field order. getHexString turns each stored byte[] into text.
 */
package com.alterel.widerpay.device.utils;

import com.newland.mtype.util.ISOUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

//Decode the tlv data
public class TLVHelper {
    /**
     * Returns an empty map for an empty array and null if any element runs past the end. A
     * primitive tag maps to its value bytes (null when its length is zero), a constructed tag maps
     * to a nested map, and a repeated tag maps to a List.
     */
    public static Map<String, Object> tlvDataToDataDictionary(byte[] tlvArray) {
        int index;
        String key;
        Map<String, Object> tagDict = new HashMap<String, Object>();
        int count = 0;
        while (count < tlvArray.length) {
            index = count;
            byte firstTagByte = tlvArray[index];
            // A first byte with all five low bits set marks a two-byte tag; only one following
            // byte is read, so longer tags are not supported.
            if ((firstTagByte & 0x1F) == 0x1F) {
                if (index + 1 >= tlvArray.length) {
                    return null;
                }
                // %02x on a Byte prints the unsigned two-digit form, so bytes 0x9F 0x26 give the
                // key "9f26".
                key = String.format("%02x%02x", tlvArray[index], tlvArray[++index]);
            } else {
                key = String.format("%02x", tlvArray[index]);
            }
            index++;
            // A tag with no length byte after it is treated as truncated input.
            if (index >= tlvArray.length) {
                return null;
            }
            //get length
            int flag = tlvArray[index];
            int valueLength = 0;
            // Short form: with the high bit clear the byte itself is the length, 0 to 127.
            if ((flag & 0x80) == 0) {
                // length simple mode
                valueLength = tlvArray[index++];
            } else {
                // length complicated mode
                flag &= 0x7F;
                // 0x80 declares zero length bytes, which is rejected rather than read as an
                // indefinite length.
                if (flag == 0) {
                    return null;
                }
                index++;
                if (flag > tlvArray.length - index) {
                    return null;
                }
                // The long-form length bytes are read big-endian: 0x81 0xC8 gives 200, and 0x82
                // 0x01 0x00 gives 256.
                for (int n = 0; n < flag; n++) {
                    valueLength = (valueLength << 8) | (tlvArray[index] & 0xFF);
                    index++;
                }
            }
            // Rejects a length that overflowed to a negative value or that claims more bytes than
            // remain.
            if (valueLength < 0 || valueLength > tlvArray.length - index) {
                return null;
            }
            byte[] tmpArray = null;
            // A zero-length value leaves tmpArray null, so a primitive tag stores null and a
            // constructed tag parses an empty array into an empty map.
            if (valueLength > 0) {
                tmpArray = new byte[valueLength];
                // copy the value
                System.arraycopy(tlvArray, index, tmpArray, 0, valueLength);
            }
            // The next element starts straight after this value, so the loop stops exactly at the
            // array end when the input is well formed.
            count = index + valueLength;
            Object tagValue = null;
            // Bit 0x20 of the first tag byte marks a constructed tag; if the nested parse fails,
            // null is stored for the tag and parsing of the outer buffer continues.
            if ((firstTagByte & 0x20) == 0x20) {
                // nested TLV
                tagValue = tlvDataToDataDictionary(tmpArray == null ? new byte[0] : tmpArray);
            } else if (tmpArray != null) {
                tagValue = tmpArray;
            }
            // On a second occurrence the earlier value and the new one are moved into a List, and
            // later occurrences are appended. A tag whose stored value is null reads back as
            // absent, so a repeat simply replaces it.
            Object tmpObject = tagDict.get(key);
            if (tmpObject != null) {
                if (tmpObject instanceof List) {
                    ((List<byte[]>) tmpObject).add((byte[]) tagValue);
                } else {
                    List<byte[]> list = new ArrayList<byte[]>();
                    list.add((byte[]) tmpObject);
                    list.add((byte[]) tagValue);
                    tagDict.put(key, list);
                }
            } else {
                tagDict.put(key, tagValue);
            }
        }
        return tagDict;
    }

    /**
     * Emits one hex field per listed tag in this fixed order, separated by '|'. An absent tag
     * gives an empty field, so the field count is the same whatever the map holds. Keys must be
     * lowercase, as tlvDataToDataDictionary produces them.
     */
    public static String getSplitTlvDataDictionary(Map<String, Object> data) {
        StringBuilder fields = new StringBuilder();
        StringBuilder amounts = new StringBuilder();
        StringBuilder transactionDate = new StringBuilder();
        try {
            Set set = data.keySet();
            if (set.contains("9f26")) {
                fields.append(getHexString((byte[]) data.get("9f26")));
                fields.append("|");
            } else {
                fields.append("|");
            }
            if (set.contains("9f27")) {
                fields.append(getHexString((byte[]) data.get("9f27")));
                fields.append("|");
            } else {
                fields.append("|");
            }
            if (set.contains("9f10")) {
                fields.append(getHexString((byte[]) data.get("9f10")));
                fields.append("|");
            } else {
                fields.append("|");
            }
            if (set.contains("9f37")) {
                fields.append(getHexString((byte[]) data.get("9f37")));
                fields.append("|");
            } else {
                fields.append("|");
            }
            if (set.contains("9f36")) {
                fields.append(getHexString((byte[]) data.get("9f36")));
                fields.append("|");
            } else {
                fields.append("|");
            }
            if (set.contains("95")) {
                fields.append(getHexString((byte[]) data.get("95")));
                fields.append("|");
            } else {
                fields.append("|");
            }
            if (set.contains("9a")) {
                fields.append(getHexString((byte[]) data.get("9a")));
                fields.append("|");
                transactionDate.append(data.get("9A"));
            } else {
                fields.append("|");
            }
            if (set.contains("9c")) {
                fields.append(getHexString((byte[]) data.get("9c")));
                fields.append("|");
            } else {
                fields.append("|");
            }
            if (set.contains("9f02")) {
                fields.append(getHexString((byte[]) data.get("9f02")));
                fields.append("|");
                amounts.append(
                        getHexString((byte[]) data.get("9f02")
                        )
                );
            } else {
                fields.append("|");
            }
            if (set.contains("5f2a")) {
                fields.append(getHexString((byte[]) data.get("5f2a")));
                fields.append("|");
            } else {
                fields.append("|");
            }
            if (set.contains("5f34")) {
                fields.append(getHexString((byte[]) data.get("5f34")));
                fields.append("|");
            } else {
                fields.append("|");
            }
            if (set.contains("82")) {
                fields.append(getHexString((byte[]) data.get("82")));
                fields.append("|");
            } else {
                fields.append("|");
            }
            if (set.contains("9f1a")) {
                fields.append(getHexString((byte[]) data.get("9f1a")));
                fields.append("|");
            } else {
                fields.append("|");
            }
            if (set.contains("9f03")) {
                fields.append(getHexString((byte[]) data.get("9f03")));
                fields.append("|");
                amounts.append(
                        getHexString((byte[]) data.get("9f03")
                        )
                );
            } else {
                fields.append("|");
            }
            if (set.contains("9f33")) {
                fields.append(getHexString((byte[]) data.get("9f33")));
                fields.append("|");
            } else {
                fields.append("|");
            }
            if (set.contains("84")) {
                fields.append(getHexString((byte[]) data.get("84")));
                fields.append("|");
            } else {
                fields.append("|");
            }
            if (set.contains("9f08")) {
                fields.append(getHexString((byte[]) data.get("9f08")));
                fields.append("|");
            } else {
                // An absent 9f08 is filled with "0002" instead of being left empty.
                fields.append("0002|");
            }
            if (set.contains("9f34")) {
                fields.append(getHexString((byte[]) data.get("9f34")));
                fields.append("|");
            } else {
                fields.append("|");
            }
            if (set.contains("9f35")) {
                fields.append(getHexString((byte[]) data.get("9f35")));
                fields.append("|");
            } else {
                fields.append("|");
            }
            // Each 'D' in the hex text becomes '0' and the character before it becomes '3'. For
            // example "12D4" becomes "1304".
            if (set.contains("9f1e")) {
                StringBuilder terminalId = new StringBuilder(getHexString((byte[]) data.get("9f1e")));
                for (int i = 0; i < terminalId.length(); i++) {
                    if (terminalId.charAt(i) == 'D') {
                        if (i > 0) {
                            terminalId.setCharAt((i - 1), '3');
                        }
                        terminalId.setCharAt((i), '0');
                    }
                }
                fields.append(terminalId);
                fields.append("|");
            } else {
                fields.append("|");
            }
            if (set.contains("9f53")) {
                fields.append(getHexString((byte[]) data.get("9f53")));
                fields.append("|");
            } else {
                // An absent 9f53 is filled with "52".
                fields.append("52|");
            }
            // Tag 84 is emitted here a second time, so its value fills two fields.
            if (set.contains("84")) {
                fields.append(getHexString((byte[]) data.get("84")));
                fields.append("|");
            } else {
                fields.append("|");
            }
            if (set.contains("9f09")) {
                fields.append(getHexString((byte[]) data.get("9f09")));
                fields.append("|");
            } else {
                fields.append("|");
            }
            if (set.contains("9f41")) {
                fields.append(getHexString((byte[]) data.get("9f41")));
                fields.append("|");
            } else {
                fields.append("|");
            }
            // This last field has no trailing pipe; when 9f34 is absent the string ends with the
            // '|' of the 9f41 field.
            if (set.contains("9f34")) {
                fields.append(getHexString((byte[]) data.get("9f34")));
            }
        } catch (Exception e) {
            // Any exception, including a null map or a value that is not a byte[], is printed and
            // whatever was built so far is returned.
            e.printStackTrace();
        }
        return fields.toString();
    }

    /**
     * Accepts Object but always casts it to byte[]. A zero-length value, stored as null, gives an
     * empty field.
     */
    static String getHexString(Object val) {
        return val == null ? "" : ISOUtils.hexString((byte[]) val);
    }
}
