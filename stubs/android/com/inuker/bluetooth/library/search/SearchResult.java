/* Stand-in for BluetoothKit (com.inuker.bluetooth.library; a BLE helper library, not served): the members the app calls, under the names the app uses, on Android's own BLE scanner and GATT client. */
package com.inuker.bluetooth.library.search;

/** A device found: its name and its address. */
public class SearchResult {
    private final String name;
    private final String address;

    public SearchResult(String name, String address) {
        this.name = name == null ? "" : name;
        this.address = address;
    }

    public String getName() { return name; }
    public String getAddress() { return address; }
}
