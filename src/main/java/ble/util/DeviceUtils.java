/*
 * Static helpers used around device data: MAC comparison and formatting, byte-order swaps, hex and
 * JSON-like text output, conversion of org.json trees into plain maps and lists, bit tests,
 * rounding, random ids and the mapping of body-fat algorithm codes. No method keeps state between
 * calls, and randomString makes a new Random on each call.
 */
package ble.util;

import cn.galvilio.icdevicemanager.model.other.ICConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtils {

    public static boolean isSameMac(String mac1,String mac2){
        // Both values must reduce to 12 characters once colons are stripped, and a null argument
        // throws NullPointerException.
        String macAddr1 = mac1.replaceAll(":", "").toUpperCase();
        String macAddr2 = mac2.replaceAll(":", "").toUpperCase();
        if (macAddr1.length() != 12 || macAddr2.length() != 12) {
            return false;
        }else if (macAddr1.equalsIgnoreCase(macAddr2)) {
            return true;
        }else{
            // Otherwise the second value is read pair by pair from its end, so a byte-reversed
            // copy of the same address also counts as the same.
            for(int i=0;i<6;i++) {
                String m1 = macAddr1.substring(i*2, i*2+2);
                String m2 = macAddr2.substring((5-i)*2, (5-i)*2+2);

                if (!m1.equalsIgnoreCase(m2)) {
                    return false;
                }
            }
            return true;
        }
    }

    public static int swapBytes16(int s){
        // Only the low 16 bits are kept, with their two bytes swapped: 0x1234 gives 0x3412, and
        // anything above bit 15 is dropped.
        int s1 = (s&0xffff & 0xff00) >> 8;
        int s2 = (s&0xffff & 0x00ff) << 8;
        return s1 | s2;
    }

    public static int swapBytes32(int n) {
        // The arithmetic shift copies the sign into the upper bits, but swapBytes16 masks them
        // off. Swapping each half and then exchanging the halves reverses all four bytes, so
        // 0x12345678 gives 0x78563412.
        int n1 = (n & 0xFFFF0000) >> 16;
        int n2 = n & 0x0000FFFF;

        n1 = swapBytes16(n1);
        n2 = swapBytes16(n2);

        int ret1 = n1;
        int ret2 = n2;

        ret2 = ret2 << 16;
        return ret1 | ret2;
    }

    public static String listToJson(List arrs){
        if (null == arrs){
            return "[]";
        }
        StringBuffer temp = new StringBuffer(32);
        temp.append("[");
        Integer index = 0;
        Integer count = arrs.size();
        // Elements are appended in their string form with no quoting or escaping, and nested maps
        // and lists are converted recursively. For example, a list of 1, a and a map {k=2} gives
        // [1,a,{k:2}]; an empty list gives [].
        for (Object value:arrs) {
            if (value instanceof Map) {
                value = mapToJson((Map) value);
            }else if  (value instanceof List){
                value = listToJson((List) value);
            }
            temp.append(value);
            if (index != count-1 ){
                temp.append(",");
            }
            index ++;
        }
        temp.append("]");
        return temp.toString();
    }

    public static String mapToJson(Map dicts){
        if (null == dicts){
            return "{}";
        }
        StringBuffer temp = new StringBuffer(32);
        temp.append("{");
        Integer index = 0;
        Integer count = dicts.size();
        for (Object k:dicts.keySet()) {
            // Keys must be Strings, or this cast throws ClassCastException; entries follow the
            // map's own key order.
            String key = (String)k;
            Object value = dicts.get(key);
            if (value instanceof Map) {
                value = mapToJson((Map) value);
            }else if  (value instanceof List){
                value = listToJson((List) value);
            }
            temp.append(key + ":" + value);
            if (index != count-1 ){
                temp.append(",");
            }
            index ++;
        }
        temp.append("}");
        return temp.toString();
    }

    public static String formatMac(String macAddr){
        macAddr = macAddr.replaceAll(":", "").toUpperCase();
        StringBuffer buffer = new StringBuffer(16);

        // An odd trailing character is dropped: a1b2c3 gives A1:B2:C3. Input with fewer than two
        // characters leaves the buffer empty, so deleteCharAt(-1) throws.
        int size = macAddr.length() / 2;
        for(int i = 0 ; i< size; i++){
            String m = macAddr.substring(i*2 ,(i+1)*2);
            buffer.append(m);
            buffer.append(":");
        }
        buffer.deleteCharAt(buffer.length()-1);
        return buffer.toString();
    }

    public static String randomUuid() {
        String uuid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        return uuid;
    }

    public static String bytesToHex(byte[] data) {
        if (null == data) {
            return "";
        }
        // Writes two uppercase hex digits per byte, with a space after every fourth byte,
        // including a trailing one: bytes 01 to 05 give 01020304 05.
        StringBuffer sb = new StringBuffer(data.length * 2);
        for (int i = 0; i < data.length; i++) {
            sb.append(String.format("%02X", data[i] & 0xFF));
            if ((i+1) % 4 == 0) {
                sb.append(" ");
            }
        }
        return sb.toString();
    }

    public static Map<String, Object> jsonToMap(JSONObject object){
        HashMap<String,Object> result = new HashMap<String,Object>();
        Object v;
        if (null != object) {
            Iterator<String> iterator = object.keys();
            while (iterator.hasNext()){
                String key = iterator.next();
                // v stays null only when get throws, so a failing entry is logged and left out;
                // JSONObject.NULL is kept as is.
                v = null;
                try {
                    Object obj = object.get(key);
                    if (obj instanceof JSONObject){
                        v = jsonToMap((JSONObject) obj);
                    } else if (obj instanceof JSONArray){
                        v = jsonToList((JSONArray) obj);
                    } else {
                        v = obj;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (null != v) {
                    result.put(key,v);
                }
            }
        }
        return result;
    }

    public static List<Object> jsonToList(JSONArray array) {
        ArrayList<Object> result = new ArrayList<Object>();
        Object v;
        // Applies the same conversion as jsonToMap to each element in index order, but a null
        // array throws NullPointerException here.
        for (int i = 0 ; i< array.length();i++) {
            v = null;
            try {
                Object obj = array.get(i);
                if (obj instanceof JSONObject) {
                    v = jsonToMap((JSONObject) obj);
                } else if (obj instanceof JSONArray) {
                    v = jsonToList((JSONArray) obj);
                } else {
                    v =obj;
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
            if (null != v) {
                result.add(v);
            }
        }
        return result;
    }

    public static Integer getBit(Integer value, Integer bit) {
        // Returns 1 when the masked value is positive: value 5 gives 1 for bit 2 and 0 for bit 1.
        return ((value & (1 << bit)) <= 0)?0:1;
    }

    public static double roundTo(double value, int count) {
        int p = (int)Math.pow(10,count);
        double f = value*p;
        int p1 = (int)f;
        // Rounds up once the dropped fraction reaches 0.49, after the int cast truncates toward
        // zero. For 1.245 at count 2, f is 124.5 and p1 is 124, which becomes 125, giving 1.25.
        if (f - p1 >= 0.49f){
            p1 = p1 + 1;
        }
        double f1 = p1/(p*1.0);
        return (double)f1;
    }

    public static String randomString(int length) {
        String str="abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random=new Random();
        StringBuffer sb=new StringBuffer();
        for(int i=0;i<length;i++){
            // nextInt(62) matches the alphabet length, so every index is valid; a length of 0 or
            // less yields an empty string.
            int number=random.nextInt(62);
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }

	public static double kgToLb(double kg, int count) {
        // The float literal is widened to double: 10 kg gives 22.046..., which roundTo at count 1
        // turns into 22.0.
        double lb = kg * 2.204622507095337F;
        return roundTo(lb, count);
    }

    public static ICConstant.ICBFAType defaultBfaType() {
        return ICConstant.ICBFAType.ICBFATypeWLA01;
    }

    public static ICConstant.ICBFAType bfaTypeOf(int bfaType) {
        ICConstant.ICBFAType type = defaultBfaType();
        // Only code 1 is listed, and every other code falls back to the default, which is the same
        // type, so every input gives ICBFATypeWLA01.
        switch (bfaType) {
            case 1:
                type = ICConstant.ICBFAType.ICBFATypeWLA01;
                break;
            default:
                break;
        }
        return type;
    }

    public static double truncate1(double value) {
        // Truncates toward zero: 12.39 gives 12.3, and -1.25 gives -1.2.
        return ((int)(value * 10)) / 10.0;
    }

 }
