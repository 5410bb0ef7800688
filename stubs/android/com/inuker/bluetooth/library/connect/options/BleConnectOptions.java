/* Stand-in for BluetoothKit (com.inuker.bluetooth.library; a BLE helper library, not served): the members the app calls, under the names the app uses. It talks to no device: a search ends with the paired devices, and connect, notify and write answer failure (-1). */
package com.inuker.bluetooth.library.connect.options;

public class BleConnectOptions {
    public static class Builder {
        public Builder setConnectRetry(int retry) { return this; }
        public Builder setConnectTimeout(int timeout) { return this; }
        public Builder setServiceDiscoverRetry(int retry) { return this; }
        public Builder setServiceDiscoverTimeout(int timeout) { return this; }
        public BleConnectOptions build() { return new BleConnectOptions(); }
    }
}
