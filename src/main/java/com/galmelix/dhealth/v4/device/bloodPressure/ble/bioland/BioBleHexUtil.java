package com.galmelix.dhealth.v4.device.bloodPressure.ble.bioland;

/**
 * Hex text to bytes and back for the Bioland meter's packets.
 */
public class BioBleHexUtil {
    /** "0A1b" gives {0x0A, 0x1B}; an odd length drops the last digit. */
    public static byte[] hexStringToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** Two lower-case hex digits per byte. */
    public static String encodeHexStr(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}
