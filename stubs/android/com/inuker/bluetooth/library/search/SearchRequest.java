/* Stand-in for BluetoothKit (com.inuker.bluetooth.library; a BLE helper library, not served): the members the app calls, under the names the app uses, on Android's own BLE scanner and GATT client. */
package com.inuker.bluetooth.library.search;

public class SearchRequest {
    private final int duration;

    private SearchRequest(int duration) {
        this.duration = duration;
    }

    public int getDuration() { return duration; }

    public static class Builder {
        private int duration;

        /** Searches BLE devices for the given milliseconds, the given number of times. */
        public Builder searchBluetoothLeDevice(int duration, int times) {
            this.duration = duration * times;
            return this;
        }

        public SearchRequest build() { return new SearchRequest(duration); }
    }
}
