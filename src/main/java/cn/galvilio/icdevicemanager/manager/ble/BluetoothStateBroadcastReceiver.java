/*
 * Listens for Bluetooth adapter broadcasts and passes each new adapter state to the BleHandler
 * singleton.
 */
package cn.galvilio.icdevicemanager.manager.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Hands the adapter's state changes (Bluetooth switched on or off) to BleHandler. */
public class BluetoothStateBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored; a state intent without EXTRA_STATE passes
        // BluetoothAdapter.ERROR instead.
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            BleHandler.getInstance().onAdapterStateChanged(
                    intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR));
        }
    }
}
