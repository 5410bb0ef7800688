/* Stand-in for the Omron blood-pressure meter SDK (ixdadex client; a vendor device SDK, not served and not rebuilt): the members the app calls. */
package com.ixdadex.lib.common;

/** Why an operation failed: 1 is Bluetooth off. */
public class OMRONBLEErrMsg {
    private final int errCode;
    private final String errMsg;

    public OMRONBLEErrMsg(int errCode, String errMsg) {
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    public int getErrCode() { return errCode; }
    public String getErrMsg() { return errMsg; }
}
