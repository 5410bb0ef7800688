package com.galmelix.dhealth.v4.device.bloodPressure.ble.bioland;

import java.util.Calendar;

/**
 * Builds the command packets of BiolandConstants' SENDSTR form: 5A, length 0A, the command, the
 * current year (two digits), month, day, hour, minute and second, then the checksum (sum of the
 * bytes plus 2).
 */
public class ZDataUtil {
    public static String getSendHex(int command) {
        Calendar now = Calendar.getInstance();
        int[] bytes = {0x5A, 0x0A, command, now.get(Calendar.YEAR) % 100, now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE),
                now.get(Calendar.SECOND)};
        StringBuilder sb = new StringBuilder();
        int sum = 0;
        for (int b : bytes) {
            sb.append(String.format("%02X", b));
            sum += b;
        }
        return sb.append(String.format("%02X", (sum + 2) & 0xFF)).toString();
    }
}
