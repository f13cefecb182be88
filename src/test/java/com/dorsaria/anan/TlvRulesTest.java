/*
 * Checks three steps of card data handling against fixed hex inputs.
 * TLVHelper.tlvDataToDataDictionary must turn raw TLV bytes into a map keyed by lower-case tag.
 * TLVHelper.getSplitTlvDataDictionary must flatten such a map into one pipe-separated string, and
 * TlvParser.parse must turn that string back into TLV hex in a fixed tag order.
 */
package com.dorsaria.anan;

import static org.junit.Assert.*;

import com.alterel.widerpay.device.utils.TLVHelper;
import com.alterel.widerpay.device.utils.TlvParser;
import com.newland.mtype.util.ISOUtils;

import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Rules of the card data path: TLV bytes to tags, tags to the split fields, fields to the ICC data. */
public class TlvRulesTest extends TestBase {
    /**
     * Reads two hex digits per byte, so an odd-length string loses its last digit.
     */
    private static byte[] bytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    private static String hex(Object value) {
        return ISOUtils.hexString((byte[]) value);
    }

    @Test
    public void tlvBytesBecomeLowerCaseTagsWithTheirValues() {
        String long128 = String.join("", Collections.nCopies(128, "07"));
        // Tag 9F10 uses the long length form 81 80, that is 128 bytes, and 4F appears twice, so
        // six elements give five keys.
        Map<String, Object> tags = TLVHelper.tlvDataToDataDictionary(bytes("9F0206000000150000" + "5A084111111111111111"
                + "9F108180" + long128 + "9F3500" + "4F01AA" + "4F01BB"));
        assertEquals(5, tags.size());
        assertEquals("000000150000", hex(tags.get("9f02")));
        assertEquals("4111111111111111", hex(tags.get("5a")));
        assertEquals(long128, hex(tags.get("9f10")));
        assertTrue(tags.containsKey("9f35"));
        // A zero-length element keeps its key but maps to null.
        assertNull(tags.get("9f35"));
        // A repeated tag is collected into a list in input order.
        List<?> repeated = (List<?>) tags.get("4f");
        assertEquals("AA", hex(repeated.get(0)));
        assertEquals("BB", hex(repeated.get(1)));
        // Tag 70 holds other elements, so its value comes back as a map of its own.
        Map<?, ?> nested = (Map<?, ?>) TLVHelper.tlvDataToDataDictionary(bytes("70045A021234")).get("70");
        assertEquals("1234", hex(nested.get("5a")));

        // Input cut short gives null instead of a partial map: a value shorter than its declared
        // length, a lone tag byte, or a long-form length whose length byte is missing.
        assertNull(TLVHelper.tlvDataToDataDictionary(bytes("5A084111")));
        assertNull(TLVHelper.tlvDataToDataDictionary(bytes("9F")));
        assertNull(TLVHelper.tlvDataToDataDictionary(bytes("9F1081")));
    }

    @Test
    public void tagsAreSplitInOrderWithDefaultsAndBecomeTheIccData() {
        Map<String, Object> tags = new HashMap<>();
        tags.put("9f26", bytes("1122334455667788"));
        tags.put("9f10", bytes("000102030405060708090A0B0C0D0E0F"));
        tags.put("9f02", bytes("000000150000"));
        tags.put("84", bytes("A0000000031010"));
        tags.put("9f34", bytes("1F0302"));
        tags.put("9f1e", bytes("D12D"));
        String split = TLVHelper.getSplitTlvDataDictionary(tags);
        // Absent tags leave empty fields, and some fields hold fixed values that no tag supplied;
        // 84 and 9f34 each fill two fields, and the value of 9f1e does not appear.
        assertEquals("1122334455667788||000102030405060708090A0B0C0D0E0F||||||000000150000|||||||"
                + "A0000000031010|0002|1F0302||0130|52|A0000000031010|||1F0302", split);

        // Tags come out upper-case, and any tag without a value is written with length 00.
        assertEquals("9F26081122334455667788" + "9F2700" + "9F1010000102030405060708090A0B0C0D0E0F"
                + "9F3700" + "9F3600" + "9500" + "9A00" + "9C00" + "9F0206000000150000" + "5F2A00" + "5F3400"
                + "8200" + "9F1A00" + "9F0300" + "9F3300" + "9F34031F0302" + "9F3500", TlvParser.parse(split));
        // Only the first three positions produce tags here; the trailing empty fields add none.
        assertEquals("9F260111" + "9F2700" + "9F1001AB", TlvParser.parse("11||AB|||"));
    }
}
