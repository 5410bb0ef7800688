package com.galmelix.dhealth;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import cn.galvilio.icbleprotocol.ICBleProtocol;
import cn.galvilio.icbleprotocol.ICBleProtocolPacketData;

/**
 * Device stand-in of the body-fat scale, on GattDevice: it advertises the 0xAC marker of a connectable
 * fat scale (0x02) in its manufacturer data and the FFB0 service with FFB1 (commands) and FFB2 (data),
 * speaks the codec's framing (ICBleProtocol), answers each command (user, time, unit) with the 0xCC
 * feedback on FFB2, and once the time is set and someone stands on it sends the reading: the weights on the
 * way (0xCE, not yet stable), the stable weight (0xCA) and the impedance (0xCB).
 */
final class BodyFatScale {
    static final String ADDRESS = "C0:26:DA:00:70:5A";
    static final UUID SERVICE = UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb");
    static final UUID COMMAND = UUID.fromString("0000ffb1-0000-1000-8000-00805f9b34fb");
    static final UUID DATA = UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb");
    private static final int CMD_TIME = 3;

    private static volatile GattDevice awake;

    private BodyFatScale() {
    }

    /** Someone steps on the scale: it wakes and keeps advertising (every 300 ms) until it sleeps again. */
    static GattDevice wake(GattDevice scale) {
        awake = scale;
        Thread radio = new Thread(() -> {
            while (awake == scale) {
                try {
                    scale.advertise();
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    return;
                } catch (RuntimeException e) {
                    // a scan starting or stopping just then: the next advertisement reaches it
                }
            }
        }, "scale advertising");
        radio.setDaemon(true);
        radio.start();
        return scale;
    }

    /** The scale goes back to sleep: it stops advertising. */
    static void sleep() {
        awake = null;
    }

    /** The scale, woken and advertising; with a reading ("70.5:500", kg and ohm) someone stands on it once connected. */
    static GattDevice scale(String reading) {
        ICBleProtocol codec = ICBleProtocol.create(ICBleProtocol.ICBleProtocolVer.ICBleProtocolVerScale);
        GattDevice scale = new GattDevice(ADDRESS, "Acme-Scale").service(SERVICE, COMMAND, DATA)
                .manufacturerData(new byte[]{(byte) 0xAC, 0x02, 0x00, 0x01});
        return scale.onWrite(COMMAND, bytes -> {
            ICBleProtocolPacketData packet = codec.parsePacket(bytes);
            Object cmd = packet.status == ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusPerfect
                    ? codec.decodeData(packet.data, 0).get(0).get("cmd") : null;
            if (cmd != null) {
                Map<String, Object> ack = new LinkedHashMap<>();
                ack.put("package_type", 0xCC);
                ack.put("type", cmd);
                ack.put("state", 1);
                scale.notify(DATA, frame(ack));
                if ((Integer) cmd == CMD_TIME && reading != null) {
                    standOn(scale, reading);
                }
            }
            return new byte[0][];
        });
    }

    /** Someone stands on the connected scale: it sends the reading ("72.0:520", kg and ohm), weights on the way first. */
    static void standOn(GattDevice scale, String reading) {
        String[] r = reading.split(":");
        double kg = Double.parseDouble(r[0]);
        for (byte[] frame : new byte[][]{weight(0xCE, kg * 0.6), weight(0xCE, kg - 0.4), weight(0xCA, kg),
                impedance(Double.parseDouble(r[1]))}) {
            scale.notify(DATA, frame);
        }
    }

    /** Someone stands on the awake scale again (a second reading). */
    static void standOn(String reading) {
        standOn(awake, reading);
    }

    /** A weight packet: 0xCE while the weight still moves, 0xCA once stable. */
    static byte[] weight(int packageType, double kg) {
        return frame(weightRecord(packageType, kg));
    }

    /** A scale with a thermometer: its weight on the way comes with the temperature (0xA9). */
    static byte[] weightWithTemperature(double kg, double celsius) {
        Map<String, Object> w = weightRecord(0xA9, kg);
        w.put("temperature", celsius);
        return frame(w);
    }

    private static Map<String, Object> weightRecord(int packageType, double kg) {
        kg = Math.round(kg * 10) / 10.0;
        double lb = Math.round(kg * 2.20462 * 10) / 10.0;
        Map<String, Object> w = new LinkedHashMap<>();
        w.put("package_type", packageType);
        w.put("weight_kg", kg);
        w.put("weight_lb", lb);
        w.put("weight_st", (int) (lb / 14));
        w.put("weight_st_lb", Math.round((lb - 14 * (int) (lb / 14)) * 10) / 10.0);
        w.put("weight_g", (int) Math.round(kg * 1000));
        w.put("kg_scale_division", 1);
        w.put("lb_scale_division", 1);
        w.put("precision", 1);
        w.put("has_temperature", 0);
        return w;
    }

    /** The impedance the scale measured through the feet (body-fat feedback, state 1). */
    static byte[] impedance(double ohm) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("state", 1);
        data.put("adc", ohm);
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("package_type", 0xCB);
        p.put("type", 0xFD);
        p.put("data", data);
        return frame(p);
    }

    private static byte[] frame(Map<String, Object> record) {
        return ICBleProtocol.frame(ICBleProtocol.json(record).getBytes(StandardCharsets.UTF_8));
    }
}
