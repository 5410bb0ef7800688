/* Stand-in for the QN body-fat scale SDK (com.kitnew.ble; a vendor device SDK, not served and not rebuilt): the members the app calls, under the SDK's own names. */
package com.kitnew.ble;

import java.util.ArrayList;
import java.util.List;

/** One measurement: its items. */
public class QNData {
    private final List<QNItemData> items = new ArrayList<>();

    public List<QNItemData> getAll() {
        return items;
    }
}
