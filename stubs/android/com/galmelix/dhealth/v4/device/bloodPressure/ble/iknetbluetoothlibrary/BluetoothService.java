/* Stand-in for the pulse-wave blood-pressure meter SDK (iknet Bluetooth library; a vendor device SDK, not served and not rebuilt): the members the app calls. */
package com.galmelix.dhealth.v4.device.bloodPressure.ble.iknetbluetoothlibrary;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The meter's connection service. With no meter in range it answers that the connection failed.
 */
public class BluetoothService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent answer = new Intent("com.action.ACTION_BLUETOOTH_CONNECT");
        answer.putExtra("com.action.ACTION_BLUETOOTH_CONNECT_EXTRA_BOOLEAN", false);
        answer.setPackage(getPackageName());
        sendBroadcast(answer);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
