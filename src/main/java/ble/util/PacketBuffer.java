/*
 * Reads and writes integers and byte runs at a single cursor, position, over an internal array.
 * size counts the valid bytes and capacity is the allocated length. wrap copies the given bytes
 * into a fixed-size read buffer, while allocate makes a write buffer that grows through
 * ensureCapacity. Reads without enough bytes return 0 instead of throwing, and multi-byte values
 * pass through DeviceUtils byte swapping unless setHostOrder(true) was called.
 */
package ble.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

// 包缓冲区操作
public class PacketBuffer {
    public static PacketBuffer allocate(Integer size) {
        PacketBuffer packet = new PacketBuffer();
        packet.initForWrite(size);
        return packet;
    }

    public static PacketBuffer wrap(byte[] data) {
        PacketBuffer packet = new PacketBuffer();
        packet.initForRead(data);
        return packet;
    }

    private void reset() {
        this.autoGrow = false;
        this.position = this.capacity = this.size = 0;
        this.hostOrder = false;
    }

    // 初始化为写数据
    private void initForWrite(Integer size) {
        this.reset();
        this.autoGrow = true;
        this.capacity = size;
        this.data = new byte[size.intValue()];
    }

    // 初始化为读数据
    private void initForRead(byte[] data) {
        this.reset();
        this.autoGrow = false;
        this.capacity = data.length;
        this.size = this.capacity;

        // size already equals data.length here, so the stream starts at that size. toByteArray
        // gives the buffer its own copy, so later changes to the caller's array are not seen.
        ByteArrayOutputStream bytestream = new ByteArrayOutputStream(size.intValue());
        bytestream.write(data, 0, data.length);
        this.data = bytestream.toByteArray();
        try {
            bytestream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 读字节
    public int readUnsignedByte() {
        // Returns 0 at the end without moving, which a caller cannot tell apart from a real zero
        // byte; ScanRecord2 relies on this to stop.
        if (isAtEnd())
            return 0;

        byte value = this.data[this.position];
        this.position += 1;
        return (value & 0xFF);
    }

    // 读二字节
    public int readUnsignedShort() {
        if (this.position + 2 > this.size)
            return 0;

        int v1 = this.data[this.position];
        int v2 = this.data[this.position + 1];
        // Bytes are first joined high byte first, e.g. 0x12 then 0x34 give 0x1234, and the result
        // is then passed through swapBytes16 unless hostOrder is set.
        int result = ((v1 & 0xFF) << 8) | (v2 & 0xFF);
        if (!this.hostOrder) {
            result = DeviceUtils.swapBytes16(result);
        }

        this.position += 2;
        return result & 65535;
    }

    // 读四字节
    public int readInt() {
        if (this.position + 4 > this.size)
            return 0;

        int v1 = this.data[this.position];
        int v2 = this.data[this.position + 1];
        int v3 = this.data[this.position + 2];
        int v4 = this.data[this.position + 3];

        int result = ((v1 & 0xFF) << 0x18) | ((v2 & 0xFF) << 0x10) | ((v3 & 0xFF) << 0x8) | (v4 & 0xFF);
        if (!this.hostOrder) {
            result = DeviceUtils.swapBytes32(result);
        }

        this.position += 4;
        return result;
    }

    // 读字节数组
    public int readBytes(byte[] buff, Integer len) {
        // Copies min(remaining, len) bytes into buff starting at index 0, so buff must hold at
        // least that many. A position past size gives a negative count and returns 0.
        int sl = this.size - this.position;
        if (sl > len) {
            sl = len;
        }

        if (sl <= 0) {
            return 0;
        }

        for (int i = this.position; i < (this.position + sl); i += 1) {
            buff[i - this.position] = this.data[i];
        }

        this.position += sl;
        return sl;
    }

    // 写字节
    public int writeByte(byte value) {
        // Writes only when position + 1 < capacity, so the last array slot stays unused. Otherwise
        // a write buffer grows through ensureCapacity, and a read buffer returns 0 with nothing
        // written. Example: capacity 4 and position 3 grow the buffer to (4+128+3)/4*8 = 264.
        if (this.position + 1 >= this.capacity) {
            if (!this.autoGrow)
                return 0;

            if (!ensureCapacity(128)) {
                return 0;
            }
        }

        this.data[this.position] = value;
        this.position += 1;
        this.updateSize();

        return 1;
    }

    // 写二字节
    public int writeShort(short value) {
        if (this.position + 2 >= this.capacity) {
            if (!this.autoGrow)
                return 0;

            if (!ensureCapacity(128)) {
                return 0;
            }
        }

        int v = (int) value & 0xFFFF;
        if (!this.hostOrder) {
            v = DeviceUtils.swapBytes16(value);
        }

        this.data[this.position] = (byte) ((v & 0xFF00) >> 8);
        this.data[this.position + 1] = (byte) (v & 0xFF);
        this.position += 2;
        this.updateSize();

        return 2;
    }

    // 写四字节
    public int writeInt(int value) {
        if (this.position + 4 >= this.capacity) {
            if (!autoGrow)
                return 0;

            if (!ensureCapacity(128)) {
                return 0;
            }
        }

        int v = value;
        if (!this.hostOrder) {
            v = DeviceUtils.swapBytes32(value);
        }

        this.data[this.position] = (byte) ((v & 0xFF000000) >> 0x18);
        this.data[this.position + 1] = (byte) ((v & 0xFF0000) >> 0x10);
        this.data[this.position + 2] = (byte) ((v & 0xFF00) >> 0x8);
        this.data[this.position + 3] = (byte) (v & 0xFF);
        this.position += 4;
        this.updateSize();

        return 4;
    }

    // 写字节数组
    public int writeBytes(byte[] bytes) {
        int len = bytes.length;
        // An empty array also enters this branch, so it grows a write buffer or returns 0 on a
        // read buffer.
        if (len <= 0 || this.position + len >= this.capacity) {
            if (!this.autoGrow)
                return 0;

            if (!ensureCapacity(len)) {
                return 0;
            }
        }

        for (int i = 0; i < len; i += 1) {
            this.data[this.position + i] = bytes[i];
        }
        this.position += len;
        this.updateSize();

        return len;
    }

    // 忽略后续的count个字节
    public void skip(int count) {
        // There is no bounds check: skipping past size leaves isAtEnd true, so later reads return
        // 0.
        this.position += count;
    }

    // 清空数据
    public void clear() {
        // Keeps the array and capacity, so later writes overwrite from index 0.
        this.position = this.size = 0;
    }

    // 转换为字节数组
    public byte[] toByteArray() {
        return this.copyRange(0, size);
    }

    // 拷贝数据范围
    public byte[] copyRange(int startIndex, int stopIndex) {
        // stopIndex is used as the copy length counted from startIndex, and null is returned when
        // startIndex + stopIndex exceeds size. toByteArray passes (0, size) to copy every valid
        // byte.
        if ((startIndex + stopIndex) > this.size)
            return null;

        byte[] result = new byte[stopIndex];
        System.arraycopy(this.data, startIndex, result, 0, stopIndex);
        return result;
    }

    // 设置是否使用主机字节序
    public void setHostOrder(boolean host) {
        this.hostOrder = host;
    }

    public boolean ensureCapacity(int size) {
        // New capacity is twice (capacity + size) rounded up to a multiple of 8, e.g. 16 + 128
        // gives (144+3)/4*8 = 288. Only the this.size valid bytes are copied, and the result is always
        // true.
        int newSize = ((this.capacity + size + 3) / 4) * 8;
        byte[] newBytes = new byte[newSize];
        System.arraycopy(this.data, 0, newBytes, 0, this.size);

        this.capacity = newSize;
        this.data = newBytes;
        return true;
    }

    public void updateSize() {
        // size is the high-water mark of position. skip moves position without calling this, so
        // skipped bytes count as valid only once a later write passes them.
        if (this.position > this.size)
            this.size = this.position;
    }

    public boolean isAtEnd() {
        return (this.position >= this.size);
    }

    private byte[] data;

    private Integer capacity;
    private Integer position;
    private Integer size;
    private boolean autoGrow;
    private boolean hostOrder;
}
