/* Stand-in for the pulse-wave blood-pressure meter SDK (iknet Bluetooth library; a vendor device SDK, not served and not rebuilt): the members the app calls. */
package com.galmelix.dhealth.v4.device.bloodPressure.ble.iknetbluetoothlibrary;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * The meter's connection service: connects to the meter at the address it is started with and says
 * whether it could; then writes the command bytes the app broadcasts to the meter and broadcasts the
 * meter's answers (handshake, battery, cuff pressure, result, failure) as the SDK's actions.
 */
public class BluetoothService extends Service {
    private static final String PREFIX = "com.action.ACTION_BLUETOOTH_";
    private MeterLink link;

    private final BroadcastReceiver commands = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (link != null) link.write(intent.getByteArrayExtra(PREFIX + "DATA_EXTRA_BYTEARRAY"));
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String address = intent == null ? null : intent.getStringExtra("PREFS_BLUETOOTH_PRE_ADDR_STRING");
        if (link == null && address != null && BluetoothAdapter.checkBluetoothAddress(address)) {
            registerReceiver(commands, new IntentFilter(PREFIX + "DATA_WRITE"), Context.RECEIVER_EXPORTED);
            link = new MeterLink(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
            link.open(this, new MeterLink.Listener() {
                @Override
                public void onReady(boolean ready) {
                    answer(new Intent(PREFIX + "CONNECT").putExtra(PREFIX + "CONNECT_EXTRA_BOOLEAN", ready));
                }

                @Override
                public void onFrame(byte[] frame) {
                    switch (MeterLink.kind(frame)) {
                        case 0x0101:
                            answer(new Intent(PREFIX + "CONNECT2").putExtra(PREFIX + "CONNECT_EXTRA_BOOLEAN", true));
                            break;
                        case 0x0404:
                            answer(new Intent(PREFIX + "POWER").putExtra("power", String.valueOf(MeterLink.word(frame, 6))));
                            break;
                        case 0x0105:
                            answer(new Intent(PREFIX + "RUNNING").putExtra("running", String.valueOf(MeterLink.word(frame, 6))));
                            break;
                        case 0x0106:
                            answer(new Intent(PREFIX + "DATA_READ").putExtra("result", MeterLink.result(frame, link.device())));
                            break;
                        case 0x0107:
                            answer(new Intent("com.action.ACTION_ERROR_MEASURE"));
                            break;
                        default:
                    }
                }

                @Override
                public void onLost() {
                    answer(new Intent(android.bluetooth.BluetoothDevice.ACTION_ACL_DISCONNECTED));
                }
            });
        } else if (link == null) {
            answer(new Intent(PREFIX + "CONNECT").putExtra(PREFIX + "CONNECT_EXTRA_BOOLEAN", false));
        }
        return START_NOT_STICKY;
    }

    private void answer(Intent intent) {
        sendBroadcast(intent.setPackage(getPackageName()));
    }

    @Override
    public void onDestroy() {
        if (link != null) {
            unregisterReceiver(commands);
            link.close();
            link = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
