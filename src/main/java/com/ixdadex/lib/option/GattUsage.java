package com.ixdadex.lib.option;

/**
 * Enumeration of conditions of use of gatt function.<br>
 *
 */
public enum GattUsage {
    /**
     * Gatt function is not used.<br>
     *
     */
    NotUse,

    /**
     * Gatt function is used from before gatt connection.<br>
     *
     */
    UsedBeforeGattConnection,

    /**
     * Gatt function is used from after services discovered.<br>
     *
     */
    UsedAfterServicesDiscovered,
}
