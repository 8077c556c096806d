package com.branedex.ding.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Reads a BLE advertisement (the raw scan record) into upper-case hex strings. Each AD structure is
 * one length byte, one type byte and length - 1 data bytes.
 */
public class ScanRecordUtil {

    private static final int TYPE_TX_POWER_LEVEL = 0x0A;
    private static final int TYPE_SERVICE_DATA_16_BIT = 0x16;
    private static final int TYPE_MANUFACTURER_DATA = 0xFF;

    /**
     * Returns "manufacturerData" (for an iBeacon 25 bytes: company id, 0x02 0x15, UUID, major,
     * minor, power), "serviceData" (the 16-bit service UUID as sent, little-endian, then its data)
     * and "txPowerLevel". Each is the first such structure in the record, or "" when there is none.
     */
    public static JSONObject parseScanRecord(byte[] scanRecord) {
        String manufacturerData = "";
        String serviceData = "";
        String txPowerLevel = "";
        int index = 0;
        while (scanRecord != null && index < scanRecord.length) {
            int length = scanRecord[index] & 0xFF;
            // A zero length marks the padding after the last structure. The last data byte sits at
            // index + length, so it must stay below the array's end.
            if (length == 0 || index + length >= scanRecord.length) {
                break;
            }
            int type = scanRecord[index + 1] & 0xFF;
            // A structure of length 1 has only its type, giving "".
            String data = bytesToHexString(scanRecord, index + 2, length - 1);
            if (type == TYPE_MANUFACTURER_DATA && manufacturerData.isEmpty()) {
                manufacturerData = data;
            } else if (type == TYPE_SERVICE_DATA_16_BIT && serviceData.isEmpty()) {
                serviceData = data;
            } else if (type == TYPE_TX_POWER_LEVEL && txPowerLevel.isEmpty()) {
                txPowerLevel = data;
            }
            // Skips the length byte and the length bytes after it; at index 0 with length 26 the
            // next structure starts at 27.
            index += length + 1;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("manufacturerData", manufacturerData);
            json.put("serviceData", serviceData);
            json.put("txPowerLevel", txPowerLevel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private static String bytesToHexString(byte[] src, int offset, int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = offset; i < offset + count; i++) {
            // Locale.US keeps the output to ASCII hex digits whatever the default locale is.
            builder.append(String.format(Locale.US, "%02X", src[i] & 0xFF));
        }
        return builder.toString();
    }

    /**
     * "E1FF" gives {0xE1, 0xFF}; a trailing odd digit is ignored.
     */
    public static byte[] hexStringToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // A pair that is not hex throws NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * Reads four bytes from offset as a little-endian int: {0x10, 0x01, 0, 0} gives 272.
     */
    public static int bytesToInt(byte[] src, int offset) {
        // Needs offset + 3 inside the array. A top byte of 0x80 or more gives a negative int.
        return (src[offset] & 0xFF)
                | ((src[offset + 1] & 0xFF) << 8)
                | ((src[offset + 2] & 0xFF) << 16)
                | ((src[offset + 3] & 0xFF) << 24);
    }
}
