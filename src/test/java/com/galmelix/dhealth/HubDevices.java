package com.galmelix.dhealth;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Device stand-ins of the device hub's oximeter and QN scale, on GattDevice (the glucose meter is
 * ThreeInOneMeter). The oximeter offers the Bluetooth SIG pulse oximeter service 0x1822 and notifies a
 * continuous measurement (flags, SpO2 and pulse rate as 16-bit IEEE-11073 floats) once the app subscribes.
 * The QN scale offers 0xFFE0/0xFFE1 and, once subscribed, sends two moving weights and the steady one
 * with the impedance (0x10, state, weight in 0.01 kg, ohm; big endian). A device switched on keeps
 * advertising, as radios do, so a search started later sees it.
 */
final class HubDevices {
    static final UUID OXIMETER = UUID.fromString("00001822-0000-1000-8000-00805f9b34fb");
    static final UUID SPO2 = UUID.fromString("00002a5f-0000-1000-8000-00805f9b34fb");
    static final UUID QN = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID QN_DATA = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    private static volatile GattDevice on;

    private HubDevices() {
    }

    /** The oximeter holding a reading "spo2/pulse" (98/72). */
    static GattDevice oximeter(String reading) {
        String[] r = reading.split("/");
        int spo2 = Integer.parseInt(r[0]), pulse = Integer.parseInt(r[1]);
        return new GattDevice("C0:26:DA:0A:00:01", "iCho OX100").service(OXIMETER, SPO2)
                .sendOnSubscribe(SPO2, new byte[]{0, (byte) spo2, (byte) (spo2 >> 8), (byte) pulse, (byte) (pulse >> 8)});
    }

    /** The QN scale with someone on it: "kg:ohm" (70.5:500). */
    static GattDevice qnScale(String reading) {
        String[] r = reading.split(":");
        double kg = Double.parseDouble(r[0]);
        int ohm = Integer.parseInt(r[1]);
        return new GattDevice("C0:26:DA:0B:00:01", "QN-Scale").service(QN, QN_DATA)
                .sendOnSubscribe(QN_DATA, qn(0, kg * 0.6, 0), qn(0, kg - 0.4, 0), qn(1, kg, ohm));
    }

    private static byte[] qn(int steady, double kg, int ohm) {
        int w = (int) Math.round(kg * 100);
        return new byte[]{0x10, (byte) steady, (byte) (w >> 8), (byte) w, (byte) (ohm >> 8), (byte) ohm};
    }

    /** Switched on: advertises every 300 ms (on the main looper, where the phone's scan callbacks run) until switched off. */
    static GattDevice switchOn(GattDevice device) {
        on = device;
        Handler main = new Handler(Looper.getMainLooper());
        Thread radio = new Thread(() -> {
            while (on == device) {
                main.post(device::advertise);
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "device advertising");
        radio.setDaemon(true);
        radio.start();
        return device;
    }

    /** The device switched on last stops advertising. */
    static void switchOff() {
        on = null;
    }
}
