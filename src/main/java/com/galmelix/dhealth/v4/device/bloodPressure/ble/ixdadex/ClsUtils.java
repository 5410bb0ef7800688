package com.galmelix.dhealth.v4.device.bloodPressure.ble.ixdadex;

import android.bluetooth.BluetoothDevice;

/**
 * Bonding calls the platform keeps hidden, made by reflection.
 */
public class ClsUtils {

    /** Forgets the pairing with the device; true when the platform accepted. */
    public static boolean removeBond(Class<?> btClass, BluetoothDevice btDevice) throws Exception {
        Object result = btClass.getMethod("removeBond").invoke(btDevice);
        return Boolean.TRUE.equals(result);
    }
}
