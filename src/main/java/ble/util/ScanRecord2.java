/*
 * Splits a raw BLE advertising payload into its length-type-value fields. It collects 16-bit
 * service UUIDs expanded to full UUID strings and every manufacturer-specific block. parse copies
 * the input and walks it with a PacketBuffer, and a null or empty input yields empty lists.
 */
package ble.util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// 扫描广播包解析
public class ScanRecord2 {
    private byte[] scanBytes;
    public List<String> uuids;
    public List<byte[]> manufacturerDataList;
    public byte[] manufacturerData;

    public static ScanRecord2 parse(byte[] scanRecord) {
        ScanRecord2 result = new ScanRecord2();
        result.uuids = new ArrayList<String>();
        result.manufacturerDataList = new ArrayList<byte[]>();

        if (scanRecord == null || scanRecord.length <= 0) {
            return result;
        }

        result.scanBytes = Arrays.copyOf(scanRecord, scanRecord.length);
        result.parseFields();
        return result;
    }

    private void parseFields() {
        PacketBuffer packet = PacketBuffer.wrap(this.scanBytes);
        while (true) {
            // A length of 0 ends parsing. PacketBuffer also returns 0 once the data is used up, so
            // both trailing zero padding and the end of the input stop the loop.
            int len = packet.readUnsignedByte();
            if (len == 0) {
                return;
            }

            int type = packet.readUnsignedByte();
            if (type == 2 || type == 3) {
                // len counts the type byte, so len 5 holds two 2-byte services and len 3 gives
                // (3-1)/2 = one. Each service value is printed as eight hex digits in front of the
                // Bluetooth base UUID suffix.
                int number = (len - 1) / 2;
                for (int i = 0; i < number; ++i) {
                    int service = packet.readUnsignedShort();
                    String uuid = String.format("%08X-0000-1000-8000-00805F9B34FB", service);

                    this.uuids.add(uuid);
                }

                continue;
            }

            if (type == 0xff) {
                if (len - 1 > 0) {
                    // manufacturerData keeps the last block seen, while manufacturerDataList keeps
                    // every block in order.
                    this.manufacturerData = new byte[len - 1];
                    packet.readBytes(this.manufacturerData, this.manufacturerData.length);
                    this.manufacturerDataList.add(this.manufacturerData);
                }

                continue;
            }

            if (type == 9) {
                // 广播名称暂不需要
                if (len - 1 > 0) {
                    byte[] array = new byte[len - 1];
                    packet.readBytes(array, array.length);

                    try {
                        String name = new String(array, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                continue;
            } else if (type == 0x01) {
                // 忽略该字段
                packet.readUnsignedByte();
            } else {
                // 跳过其他类型的数据
                packet.skip(len - 1);
            }
        }
    }
}
