/*
 * Stand-in for the scale vendor's packet codec library (a binary no registry serves). It speaks a
 * plain framing, the same one the test-side scale speaks: 0xAC, the payload's length (2 bytes, big
 * endian), the payload, and a checksum byte (the payload's bytes summed). The payload is UTF-8 JSON:
 * one object, or an array of objects, whose keys are the fields the SDK's workers read ("cmd",
 * "weight_kg", "imps", …). Numbers without a point are Integers, with one Doubles; arrays are lists
 * of Doubles, nested objects maps.
 */
package cn.galvilio.icbleprotocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ICBleProtocol {

    public enum ICBleProtocolVer {
        ICBleProtocolVerScale, ICBleProtocolVerScaleNew, ICBleProtocolVerScaleNew2, ICBleProtocolVerScaleA4,
        ICBleProtocolVerWeightGeneral, ICBleProtocolVerBroadcastScale, ICBleProtocolVerBroadcastScaleBM15,
        ICBleProtocolVerAppBoradcast, ICBleProtocolVerBalanceScale, ICBleProtocolVerKitchenScale,
        ICBleProtocolVerRuler, ICBleProtocolVerRulerGem, ICBleProtocolVerRulerGeneral, ICBleProtocolVerJumpRope,
        ICBleProtocolVerJumpRopeOTA
    }

    public static final int HEAD = 0xAC;

    private final ICBleProtocolVer version;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    private ICBleProtocol(ICBleProtocolVer version) {
        this.version = version;
    }

    public static ICBleProtocol create(ICBleProtocolVer version) {
        return new ICBleProtocol(version);
    }

    public ICBleProtocolVer getVersion() {
        return version;
    }

    /** Frames one payload. */
    public static byte[] frame(byte[] payload) {
        byte[] out = new byte[payload.length + 4];
        out[0] = (byte) HEAD;
        out[1] = (byte) (payload.length >> 8);
        out[2] = (byte) payload.length;
        System.arraycopy(payload, 0, out, 3, payload.length);
        out[out.length - 1] = checksum(payload);
        return out;
    }

    private static byte checksum(byte[] payload) {
        int sum = 0;
        for (byte b : payload) {
            sum += b & 0xFF;
        }
        return (byte) sum;
    }

    /**
     * Takes received bytes (a whole packet or a piece of one). Pieces are kept until the packet is
     * whole (Imperfect until then); a packet not starting with 0xAC is an Error, a wrong checksum a
     * VerifyError; a whole valid packet is Perfect and carries its payload.
     */
    public synchronized ICBleProtocolPacketData parsePacket(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return new ICBleProtocolPacketData(ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusError, null);
        }
        if (pending.size() == 0 && (bytes[0] & 0xFF) != HEAD) {
            return new ICBleProtocolPacketData(ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusError, bytes);
        }
        pending.write(bytes, 0, bytes.length);
        byte[] all = pending.toByteArray();
        if (all.length < 4) {
            return new ICBleProtocolPacketData(ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusImperfect, null);
        }
        int length = ((all[1] & 0xFF) << 8) | (all[2] & 0xFF);
        if (all.length < length + 4) {
            return new ICBleProtocolPacketData(ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusImperfect, null);
        }
        pending.reset();
        byte[] payload = new byte[length];
        System.arraycopy(all, 3, payload, 0, length);
        if (checksum(payload) != all[length + 3]) {
            return new ICBleProtocolPacketData(ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusVerifyError, payload);
        }
        return new ICBleProtocolPacketData(ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusPerfect, payload);
    }

    /** The records a payload holds. */
    public List<Map<String, Object>> decodeData(byte[] payload, int index) {
        return decodeWithParams(payload, index, null);
    }

    /** The records a payload holds; keys of params the records lack are added to each. */
    public List<Map<String, Object>> decodeWithParams(byte[] payload, int index, Map<String, Object> params) {
        List<Map<String, Object>> records = new ArrayList<>();
        if (payload == null) {
            return records;
        }
        try {
            String text = new String(payload, StandardCharsets.UTF_8).trim();
            JSONArray array = text.startsWith("[") ? new JSONArray(text) : new JSONArray().put(new JSONObject(text));
            for (int i = 0; i < array.length(); i++) {
                Map<String, Object> record = toMap(array.getJSONObject(i));
                if (params != null) {
                    for (Map.Entry<String, Object> e : params.entrySet()) {
                        if (!record.containsKey(e.getKey())) {
                            record.put(e.getKey(), e.getValue());
                        }
                    }
                }
                records.add(record);
            }
        } catch (JSONException e) {
            return Collections.emptyList();
        }
        return records;
    }

    /** A command for the device: the fields of params and "cmd", framed. */
    public List<byte[]> encodeData(Map<String, ?> params, int cmd) {
        Map<String, Object> record = new HashMap<>();
        if (params != null) {
            record.putAll(params);
        }
        record.put("cmd", cmd);
        List<byte[]> packets = new ArrayList<>();
        packets.add(frame(json(record).getBytes(StandardCharsets.UTF_8)));
        return packets;
    }

    /** A record as the payload's JSON; a Double keeps its point (70.0), so it decodes as a Double again. */
    public static String json(Object v) {
        StringBuilder out = new StringBuilder();
        if (v instanceof Map) {
            out.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (out.length() > 1) {
                    out.append(',');
                }
                out.append(JSONObject.quote(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            }
            return out.append('}').toString();
        }
        if (v instanceof List) {
            out.append('[');
            for (Object o : (List<?>) v) {
                if (out.length() > 1) {
                    out.append(',');
                }
                out.append(json(o));
            }
            return out.append(']').toString();
        }
        if (v instanceof Double || v instanceof Float) {
            return Double.toString(((Number) v).doubleValue());
        }
        if (v instanceof Number || v instanceof Boolean) {
            return v.toString();
        }
        return v == null ? "null" : JSONObject.quote(v.toString());
    }

    private static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object v = json.get(key);
            if (v instanceof JSONArray) {
                JSONArray a = (JSONArray) v;
                List<Double> list = new ArrayList<>();
                for (int i = 0; i < a.length(); i++) {
                    list.add(a.getDouble(i));
                }
                v = list;
            } else if (v instanceof JSONObject) {
                v = toMap((JSONObject) v);
            } else if (v instanceof Long) {
                v = ((Long) v).intValue();
            } else if (v == JSONObject.NULL) {
                v = null;
            }
            map.put(key, v);
        }
        return map;
    }
}
