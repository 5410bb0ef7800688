package app.ble.text;

import com.lorrorix.blecontroller.state.BleState;

/**
 * Turns a BleState into a line for the log.
 */
public final class BleStateDescriber {
    private BleStateDescriber() {
    }

    public static String describe(BleState state) {
        return state == null ? "BleState null" : "BLE " + state.order + " -> " + state.state;
    }
}
