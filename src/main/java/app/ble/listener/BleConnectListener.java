package app.ble.listener;

import com.lorrorix.blecontroller.state.BleState;

public interface BleConnectListener {
    void onConnectStateChange(BleState state);

    /** One glucose record: date and time of the reading, its value and the record type byte. */
    void onReceive(int year, int month, int day, int hour, int minute, int second, double value, int type);
}
