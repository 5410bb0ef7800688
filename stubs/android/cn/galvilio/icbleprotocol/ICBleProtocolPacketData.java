/* Stand-in for the scale vendor's packet codec library (a binary no registry serves): one framed packet. */
package cn.galvilio.icbleprotocol;

/** A packet the codec took apart: whether it was whole and valid, and its payload. */
public class ICBleProtocolPacketData {

    public enum ICBlePacketStatus {
        ICBlePacketStatusPerfect, ICBlePacketStatusImperfect, ICBlePacketStatusError, ICBlePacketStatusVerifyError
    }

    public ICBlePacketStatus status;
    public byte[] data;

    public ICBleProtocolPacketData(ICBlePacketStatus status, byte[] data) {
        this.status = status;
        this.data = data;
    }
}
