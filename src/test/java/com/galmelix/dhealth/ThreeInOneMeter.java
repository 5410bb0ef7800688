package com.galmelix.dhealth;

import java.util.Calendar;
import java.util.UUID;

/**
 * Device stand-in of the three-in-one meter (blood sugar, uric acid and total cholesterol strips), on
 * GattDevice: it advertises as "BeneCheck", offers the glucose service 0x1808 with its measurement
 * characteristic 0x2A18, and notifies a reading as the record frame the app's controllers parse: 0x06, the
 * strip (0x41 blood sugar, 0x51 uric acid, 0x61 cholesterol), a byte, the date and time (year little
 * endian, month, day, hour, minute, second), then a 12-bit mantissa (byte 10 and the low nibble of byte
 * 11) with the exponent in the high nibble (value = mantissa x 10^(exponent - 16) mol/L; uric acid sends
 * the mantissa itself in umol/L).
 */
final class ThreeInOneMeter {
    static final UUID SERVICE = UUID.fromString("00001808-0000-1000-8000-00805f9b34fb");
    static final UUID MEASUREMENT = UUID.fromString("00002a18-0000-1000-8000-00805f9b34fb");

    private ThreeInOneMeter() {
    }

    /** The meter, switched on near the phone. */
    static GattDevice meter() {
        return new GattDevice("C0:26:DA:01:23:45", "BeneCheck").service(SERVICE, MEASUREMENT);
    }

    /** The meter holding a reading ("glucose:6.8", "uricAcid:420", "cholesterol:5.2"), sent once the app subscribes. */
    static GattDevice withReading(String reading) {
        String[] r = reading.split(":");
        return meter().sendOnSubscribe(MEASUREMENT, frame(r[0], Double.parseDouble(r[1])));
    }

    /** The record frame of a reading: mmol/L for glucose (one decimal) and cholesterol (two), umol/L for uric acid. */
    static byte[] frame(String kind, double value) {
        int type, mantissa, exponent;
        switch (kind) {
            case "glucose":
                type = 0x41;
                mantissa = (int) Math.round(value * 10);
                exponent = 12; // 10^-4 mol/L = 0.1 mmol/L
                break;
            case "uricAcid":
                type = 0x51;
                mantissa = (int) Math.round(value);
                exponent = 0;
                break;
            case "cholesterol":
                type = 0x61;
                mantissa = (int) Math.round(value * 100);
                exponent = 11; // 10^-5 mol/L = 0.01 mmol/L
                break;
            default:
                throw new IllegalArgumentException("strip: glucose, uricAcid or cholesterol, not " + kind);
        }
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        return new byte[]{0x06, (byte) type, 0, (byte) year, (byte) (year >> 8), (byte) (now.get(Calendar.MONTH) + 1),
                (byte) now.get(Calendar.DAY_OF_MONTH), (byte) now.get(Calendar.HOUR_OF_DAY), (byte) now.get(Calendar.MINUTE),
                (byte) now.get(Calendar.SECOND), (byte) mantissa, (byte) ((exponent << 4) | ((mantissa >> 8) & 0x0f))};
    }
}
