/*
 * Declares a single callback, handler(), taking no arguments and returning nothing.
 */
package com.galmelix.dhealth.v4.device.bloodPressure.ble.iknetbluetoothlibrary;

public interface IHandler {
    void handler();
}
