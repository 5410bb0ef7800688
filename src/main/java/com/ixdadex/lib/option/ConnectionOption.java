package com.ixdadex.lib.option;

/**
 * Enumeration of connection option.<br>
 *
 */
public enum ConnectionOption {
    /**
     * Whether to proceed to pairing process automatically.<br>
     *
     */
    CreateBondOption,

    /**
     * Whether to remove the paired information at connection process.<br>
     *
     */
    RemoveBondOption,

    /**
     * Whether to display the assist dialog at pairing.<br>
     *
     */
    AssistPairingDialogEnabled,

    /**
     * Whether you want to automate the operation of the pairing dialog.<br>
     *
     */
    AutoPairingEnabled,

    /**
     * Whether you want to automate to enter the pin code in the pairing dialog.
     * <p>
     * Pin code can be set.<br>
     *
     */
    AutoEnterThePinCodeEnabled,

    /**
     * This is the pin code for pairing.<br>
     *
     */
    PinCode,

    /**
     * Whether existing in order to make a stable connection work-around.<br>
     *
     */
    StableConnectionEnabled,

    /**
     * Waiting time for stabilizing connection.<br>
     *
     */
    StableConnectionWaitTime,

    /**
     * Whether retry the connection process automatically in the event of an unexpected disconnection.<br>
     *
     */
    ConnectionRetryEnabled,

    /**
     * Wait time before retrying connection.<br>
     *
     */
    ConnectionRetryDelayTime,

    /**
     * Maximum number of retries.<br>
     *
     */
    ConnectionRetryCount,

    /**
     * To make UseRefreshWhenDisconnect setting.<br>
     *
     */
    UseRefreshWhenDisconnect,
}
