/*
 * String keys for blood-pressure settings: one "added" flag per device brand, a device number and
 * a device address.
 */
package com.galmelix.dhealth.v4.device.bloodPressure;

public interface SPKeys {

    interface BloodPressure {
        String ADD_MAIBOBO = "isAddMaibobo";
        String ADD_IXDADEX = "isAddIxdadex";
        String ADD_BIOLAND = "isAddBioland";
        String DEVICE_NUMBER = "deviceNumber";
        String DEVICE_ADDRESS = "bdaNumber";
    }
}
