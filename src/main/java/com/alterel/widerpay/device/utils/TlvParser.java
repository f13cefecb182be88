/*
 * Rebuilds a TLV hex string from the pipe-separated field list that
 * TLVHelper.getSplitTlvDataDictionary produces. A field's position picks its tag, and the length
 * is derived from the field's hex text.
 */
package com.alterel.widerpay.device.utils;

public class TlvParser {
    private TlvParser() {

    }

    /**
     * @desc builds a TLV string from pipe-separated EMV values
     * @param data pipe-separated values in fixed tag order
     * @return the TLV string
     */
    public static String parse(String data) {
        // String.split drops trailing empty strings, so empty fields at the end produce no
        // elements.
        String[] parsedDataArray = data.trim().split("\\|");
        StringBuilder parsedDataBuilder = new StringBuilder();

        String tag = "";
        for (int i = 0; i < parsedDataArray.length; i++) {
            // Positions 15 and 16 have no case, so they are skipped; in
            // getSplitTlvDataDictionary's output those positions hold 84 and 9f08. Positions from
            // 19 onward are skipped too.
            switch (i) {
                case 0://9F26
                    tag = "9F26";
                    break;
                case 1://9F27
                    tag = "9F27";
                    break;
                case 2://9F10
                    tag = "9F10";
                    break;
                case 3://9F37
                    tag = "9F37";
                    break;
                case 4://9F36
                    tag = "9F36";
                    break;
                case 5://95
                    tag = "95";
                    break;
                case 6://9A
                    tag = "9A";
                    break;
                case 7://9C
                    tag = "9C";
                    break;
                case 8://9F02
                    tag = "9F02";
                    break;
                case 9://5F2A
                    tag = "5F2A";
                    break;
                case 10://5F34
                    tag = "5F34";
                    break;
                case 11://82
                    tag = "82";
                    break;
                case 12://9F1A
                    tag = "9F1A";
                    break;
                case 13://9F03
                    tag = "9F03";
                    break;
                case 14://9F33
                    tag = "9F33";
                    break;
                case 17://9F34
                    tag = "9F34";
                    break;
                case 18://9F35
                    tag = "9F35";
                    break;
                default:
                    continue;
            }

            // The byte count is half the hex length: "000000001000" has 12 characters, giving 6
            // and so "9F0206000000001000". An empty field gives "00". Over 255 bytes the length is
            // three or more digits, which padLeft does not cut.
            String emvLength = Integer.toHexString(parsedDataArray[i].length() / 2);
            parsedDataBuilder.append(tag).append(
                    padLeft(emvLength, 2, '0')
            ).append(
                    parsedDataArray[i]
            );
        }
        return parsedDataBuilder.toString();
    }

    /**
     * @desc padLeft
     * @param tagContent
     * @param padLen
     * @param padChar
     * @return String
     */
    public static String padLeft(String tagContent, int padLen, char padChar) {
        // Text already padLen long or longer comes back unchanged.
        String newValue = tagContent;
        int addLen = padLen - newValue.length();
        for (int i = 0; i < addLen; i++) {
            newValue = padChar + newValue;
        }
        return newValue;
    }
}
