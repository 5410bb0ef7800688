/* Stand-in for the Omron blood-pressure meter SDK (ixdadex client; a vendor device SDK, not served and not rebuilt): the members the app calls. */
package ixdadex.client;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixdadex.lib.common.FailureListener;
import com.ixdadex.lib.common.OMRONBLEErrMsg;
import com.ixdadex.lib.device.DeviceType;

import java.util.List;

import lib.omron.client.entity.BpResult;

/**
 * Binds a meter and reads its stored readings. With Bluetooth off the answer is error 1; with no
 * meter in range, error 2.
 */
public class IxdadexBleClient {
    private static final IxdadexBleClient INSTANCE = new IxdadexBleClient();
    private final Handler main = new Handler(Looper.getMainLooper());

    public interface ResultCallback extends FailureListener {
        void onBindComplete(String deviceName, String deviceId, String address);

        void onDataReadComplete(List<BpResult> data);
    }

    public static IxdadexBleClient getInstance2() {
        return INSTANCE;
    }

    public void bindDevice2(Context context, DeviceType type, ResultCallback callback) {
        fail(callback);
    }

    public void getDeviceData2(Context context, DeviceType type, String bindId, ResultCallback callback, String address) {
        fail(callback);
    }

    public void disconnect() {
        main.removeCallbacksAndMessages(null);
    }

    private void fail(ResultCallback callback) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        OMRONBLEErrMsg msg = adapter == null || !adapter.isEnabled()
                ? new OMRONBLEErrMsg(1, "蓝牙未开启") : new OMRONBLEErrMsg(2, "未找到设备");
        main.post(() -> callback.onFailure(msg));
    }
}
