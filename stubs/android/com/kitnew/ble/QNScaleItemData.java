/* Stand-in for the QN body-fat scale SDK (com.kitnew.ble; a vendor device SDK, not served and not rebuilt): the members the app calls, under the SDK's own names. */
package com.kitnew.ble;

/** One measured item: its type code and value. */
public class QNScaleItemData extends QNItemData {
    public int type;
    public float value;
}
