/* Stand-in for the QN body-fat scale SDK (com.kitnew.ble; a vendor device SDK, not served and not rebuilt): the members the app calls, under the SDK's own names. */
package com.kitnew.ble;

/** Result of a call: 0 is success. */
public interface QNResultCallback {
    void onCompete(int code);
}
