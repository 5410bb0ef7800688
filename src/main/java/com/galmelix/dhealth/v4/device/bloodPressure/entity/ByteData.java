package com.galmelix.dhealth.v4.device.bloodPressure.entity;

/**
 * The raw value of one characteristic the meter sent.
 */
public class ByteData {
    private final byte[] data;

    public ByteData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
