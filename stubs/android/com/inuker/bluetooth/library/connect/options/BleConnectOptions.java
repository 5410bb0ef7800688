/* Stand-in for BluetoothKit (com.inuker.bluetooth.library; a BLE helper library, not served): the members the app calls, under the names the app uses, on Android's own BLE scanner and GATT client. */
package com.inuker.bluetooth.library.connect.options;

/** How long a connection, with its service discovery, may take before it fails. */
public class BleConnectOptions {
    private final int connectTimeout;

    private BleConnectOptions(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getConnectTimeout() { return connectTimeout; }

    public static class Builder {
        private int connectTimeout = 10000;
        private int discoverTimeout;

        /** Retries are not made here: a failed attempt fails the connection. */
        public Builder setConnectRetry(int retry) { return this; }
        public Builder setConnectTimeout(int timeout) { connectTimeout = timeout; return this; }
        public Builder setServiceDiscoverRetry(int retry) { return this; }
        public Builder setServiceDiscoverTimeout(int timeout) { discoverTimeout = timeout; return this; }
        public BleConnectOptions build() { return new BleConnectOptions(connectTimeout + discoverTimeout); }
    }
}
