package com.ixdadex.lib.common;

/**
 * It is the listener when the operation has failed.<br>
 *
 */
public interface FailureListener {

    /**
     * Callback which is called when the operation failed.<br>
     */
    void onFailure(OMRONBLEErrMsg errMsg);
}
