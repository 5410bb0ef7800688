/*
 * Holds one shared manager for device scan, connect and disconnect calls, with empty nested
 * interfaces used as listener and option types. Callers get it only through getInstance, which
 * fails rather than creating an instance.
 */
package app.ble2;

import android.os.Bundle;

import com.ixdadex.lib.ohc.common.f_2;
import com.ixdadex.lib.ohc.common.k;

import java.util.List;
import java.util.Map;

public class BleManager {

    /**
     * Shared instance handed out by getInstance; while it is null, getInstance throws.
     */
    private static BleManager instance;

    /** 블루투스 매니져 인스턴스 반환 */
    public static BleManager getInstance() {
        // Throws IllegalStateException instead of creating an instance, so callers such as
        // DeviceScanner's constructor fail at once.
        if (instance == null) {
            throw new IllegalStateException("Instance has not been created.");
        }
        return instance;
    }

    public void disconnectAll() {

    }

    public void restoreState(Bundle savedInstanceState) {

    }

    public void connectTo(String deviceAddress) {

    }

    public void connect(String deviceAddress, DataListener dataListener, ConnectListener connectListener,
                        ScanCallback2 scanCallback, Map<k, Object> connectParams, ConnectOptions connectOptions) {

    }

    /** 기기 검색 시작 */
    public void startScan(List<f_2> categories, DeviceFoundListener deviceFoundListener, ScanCallback2 scanCallback2) {
    }

    public interface DataListener {
    }

    public interface ConnectListener {
    }

    public interface ConnectOptions {
    }

    public interface DeviceFoundListener {
    }

    public interface ScanCallback2 {
    }
}
