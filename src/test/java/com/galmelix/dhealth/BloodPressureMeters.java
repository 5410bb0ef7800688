package com.galmelix.dhealth;

import java.util.Calendar;
import java.util.UUID;

/**
 * The blood-pressure meters' device side (tests and the start command): each meter in range,
 * answering the app's commands with the reading it is given ("systolic/diastolic/pulse"); call
 * advertise() to put it in range.
 */
public final class BloodPressureMeters {
    public static final UUID BIOLAND_SERVICE = UUID.fromString("00001000-0000-1000-8000-00805f9b34fb");
    public static final UUID BIOLAND_WRITE = UUID.fromString("00001001-0000-1000-8000-00805f9b34fb");
    public static final UUID BIOLAND_NOTIFY = UUID.fromString("00001002-0000-1000-8000-00805f9b34fb");

    private BloodPressureMeters() {
    }

    /** The meter of that make ("bioland"), advertising, that will measure the reading. */
    public static GattDevice inRange(String make, String reading) {
        switch (make) {
            case "bioland":
                return bioland("A4:C1:38:00:00:01", reading).advertise();
            case "ixdadex":
                return ixdadex("28:FF:B2:00:00:01", reading).advertise();
            case "pulsewave":
                return pulseWave("8C:DE:52:00:00:01", reading).advertise();
            default:
                throw new IllegalArgumentException("no meter make " + make);
        }
    }

    private static int[] reading(String reading) {
        String[] f = reading.split("/");
        return new int[]{Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2])};
    }

    /**
     * The Bioland arm meter: commands are 5A-framed, the command at byte 2 (01 measure now, 02 send
     * the stored records, 03 stop measuring). Its packets carry the type at byte 2: 02 while the
     * cuff pumps (with the pressure), 03 a reading (14 bytes: time, record flag, systolic low and
     * high byte, diastolic, pulse, checksum), 05 when the stored records are all sent. It stores no
     * records. Instead of a reading, "error" is a cuff put on wrong (the meter sends an error packet)
     * and "lost" a meter whose connection drops while the cuff pumps.
     */
    public static GattDevice bioland(String address, String reading) {
        int[] r = reading.contains("/") ? reading(reading) : new int[]{0, 0, 0};
        GattDevice meter = new GattDevice(address, "Bioland-BPM").service(BIOLAND_SERVICE, BIOLAND_WRITE, BIOLAND_NOTIFY);
        return meter.onWrite(BIOLAND_WRITE, command -> {
            if (command.length < 3 || (command[0] & 0xFF) != 0x5A) return new byte[0][];
            if (command[2] == 0x01) {
                meter.notify(BIOLAND_NOTIFY, new byte[]{0x55, 0x06, 0x02, 0x00, (byte) (r[0] + 20), 0x00});
                if ("lost".equals(reading)) {
                    meter.disconnect();
                    return new byte[0][];
                } else if ("error".equals(reading)) {
                    meter.notify(BIOLAND_NOTIFY, new byte[]{0x55, 0x04, 0x07, 0x01});
                    return new byte[0][];
                }
                Calendar now = Calendar.getInstance();
                byte[] p = {0x55, 0x0E, 0x03, (byte) (now.get(Calendar.YEAR) % 100), (byte) (now.get(Calendar.MONTH) + 1),
                        (byte) now.get(Calendar.DAY_OF_MONTH), (byte) now.get(Calendar.HOUR_OF_DAY), (byte) now.get(Calendar.MINUTE),
                        0x01, (byte) (r[0] & 0xFF), (byte) (r[0] >> 8), (byte) r[1], (byte) r[2], 0};
                int sum = 0;
                for (int i = 0; i < 13; i++) sum += p[i] & 0xFF;
                p[13] = (byte) sum;
                meter.notify(BIOLAND_NOTIFY, p);
            } else if (command[2] == 0x02) {
                meter.notify(BIOLAND_NOTIFY, new byte[]{0x55, 0x04, 0x05, 0x00});
            }
            return new byte[0][];
        });
    }

    public static final UUID BLOOD_PRESSURE = UUID.fromString("00001810-0000-1000-8000-00805f9b34fb");
    public static final UUID BLOOD_PRESSURE_MEASUREMENT = UUID.fromString("00002a35-0000-1000-8000-00805f9b34fb");

    /**
     * The Omron-type arm meter (Bluetooth SIG blood-pressure profile): it advertises the
     * blood-pressure service and, whenever the app subscribes to its measurement characteristic,
     * indicates its stored reading: flags (time stamp, pulse, status), systolic, diastolic and mean
     * pressure, the time, the pulse and the status, little-endian.
     */
    public static GattDevice ixdadex(String address, String reading) {
        int[] r = reading(reading);
        Calendar now = Calendar.getInstance();
        int mean = (r[0] + 2 * r[1]) / 3;
        int year = now.get(Calendar.YEAR);
        byte[] frame = {0x16, (byte) r[0], (byte) (r[0] >> 8), (byte) r[1], (byte) (r[1] >> 8), (byte) mean, (byte) (mean >> 8),
                (byte) year, (byte) (year >> 8), (byte) (now.get(Calendar.MONTH) + 1), (byte) now.get(Calendar.DAY_OF_MONTH),
                (byte) now.get(Calendar.HOUR_OF_DAY), (byte) now.get(Calendar.MINUTE), (byte) now.get(Calendar.SECOND),
                (byte) r[2], (byte) (r[2] >> 8), 0x00, 0x00};
        return new GattDevice(address, "BLEsmart_U32J").service(BLOOD_PRESSURE, BLOOD_PRESSURE_MEASUREMENT)
                .sendOnSubscribe(BLOOD_PRESSURE_MEASUREMENT, frame);
    }

    public static final UUID PULSE_WAVE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID PULSE_WAVE_DATA = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    /** How long the pulse-wave meter's cuff takes to measure. */
    public static final long MEASURE_MS = 20000;

    /**
     * The pulse-wave meter (the iknet SDK's, named RBP): commands written to FFF1 are cc 80 02 03 type
     * command 00 check (01 01 connect, 04 04 battery, 01 02 measure, 01 03 stop); it answers on FFF1
     * with aa 80 02 length type command data: 01 01 the handshake, 04 04 its battery (4000 mV), 01 05
     * the cuff's pressure while it pumps, then (MEASURE_MS later) 01 06 the reading (systolic two bytes, diastolic,
     * pulse); "error" instead of a reading is a cuff put on wrong (01 07).
     */
    public static GattDevice pulseWave(String address, String reading) {
        int[] r = reading.contains("/") ? reading(reading) : new int[]{0, 0, 0};
        GattDevice meter = new GattDevice(address, "RBP-9000").service(PULSE_WAVE, PULSE_WAVE_DATA);
        return meter.onWrite(PULSE_WAVE_DATA, command -> {
            if (command.length < 8 || (command[0] & 0xFF) != 0xCC) return new byte[0][];
            int kind = (command[4] & 0xFF) << 8 | (command[5] & 0xFF);
            byte[] head = {(byte) 0xAA, (byte) 0x80, 0x02};
            if (kind == 0x0101) {
                return new byte[][]{{head[0], head[1], head[2], 0x03, 0x01, 0x01, 0x00, 0x01}};
            } else if (kind == 0x0404) {
                return new byte[][]{{head[0], head[1], head[2], 0x04, 0x04, 0x04, 4000 >> 8, (byte) (4000 & 0xFF)}};
            } else if (kind == 0x0102) {
                byte[] done = "error".equals(reading) ? new byte[]{head[0], head[1], head[2], 0x03, 0x01, 0x07, 0x01}
                        : new byte[]{head[0], head[1], head[2], 0x06, 0x01, 0x06, (byte) (r[0] >> 8), (byte) r[0], (byte) r[1], (byte) r[2]};
                new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> meter.notify(PULSE_WAVE_DATA, done), MEASURE_MS);
                return new byte[][]{{head[0], head[1], head[2], 0x04, 0x01, 0x05, 0x00, (byte) (r[0] + 20)}};
            }
            return new byte[0][];
        });
    }
}
