/*
 * Scans for one category of device, chosen by the state field, and reports a no-device failure
 * through one of two callbacks. Starting and stopping are posted to a handler bound to the
 * constructing thread's looper, so startScan and cancelScan run there in posting order. The
 * scanning flag keeps a second start from reaching the manager until a cancel clears it.
 */
package app.scan;

import app.BleClient;
import app.ble2.BleManager;
import app.sync.LooperHandler;
import com.ixdadex.lib.common.OMRONBLEErrMsg;
import com.ixdadex.lib.ohc.common.f_2;

import java.util.ArrayList;
import java.util.List;

public class DeviceScanner {
    private final LooperHandler handler;
    private final Runnable retryTask;
    private final BleManager manager;
    private BleClient.ConnectCallback fallbackListener;
    /**
     * 0 scans blood pressure monitors and reports to listener. 1 scans body composition monitors
     * and reports to fallbackListener. Any other value starts nothing.
     */
    private int state;
    /** 스캔 진행 여부 */
    private boolean scanning;
    private BleClient.ResultCallback listener;

    public DeviceScanner(ScanHost host, BleClient.ResultCallback listener) {
        this.state = -1;
        // The stop is posted rather than run here, so the failure callback fires before the scan
        // is actually cancelled.
        this.retryTask = new Runnable() {
            public void run() {
                DeviceScanner.this.stopScan();
                if(DeviceScanner.this.state == 0) {
                    DeviceScanner.this.listener.onFailure(OMRONBLEErrMsg.IXDADEX_SDK_NoDevice);
                }
                if(DeviceScanner.this.state == 1) {
                    DeviceScanner.this.fallbackListener.onFailure(OMRONBLEErrMsg.IXDADEX_SDK_NoDevice);
                }
            }
        };
        // The no-argument Handler constructor uses the current thread's Looper, so the scanner
        // must be built on a thread that has one.
        this.handler = new LooperHandler();
        this.manager = BleManager.getInstance();
        this.state = 0;
        this.listener = listener;
    }

    /** 기기 스캔 시작 */
    private void startScan(f_2 filteringDeviceCategory) {
        ScanDebug.trace();
        // A repeated start only logs a warning, and the running scan keeps its categories.
        if(this.scanning) {
            ScanDebug.warn("Already scanning.");
        } else {
            List<f_2> deviceCategories = new ArrayList();
            // A null category leaves the list empty, so the manager gets no filter.
            if(filteringDeviceCategory != null) {
                ScanDebug.log("filteringDeviceCategory:" + filteringDeviceCategory);
                deviceCategories.add(filteringDeviceCategory);
            }

            this.scanning = true;
            this.manager.startScan(deviceCategories, new BleManager.DeviceFoundListener() {
            }, new BleManager.ScanCallback2() {
            });
        }
    }

    /** 스캔중지 */
    private void cancelScan() {
        ScanDebug.trace();
        // Cancelling while idle does nothing. Clearing the flag lets the next start go through.
        if(this.scanning) {
            this.manager.disconnectAll();
            this.scanning = false;
        }

    }

    public void startScanByState() {
        if(this.state == 0) {
            this.handler.post(new Runnable() {
                public void run() {
                    DeviceScanner.this.startScan(f_2.BloodPressureMonitor);
                }
            });
        }

        if(this.state == 1) {
            this.handler.post(new Runnable() {
                public void run() {
                    DeviceScanner.this.startScan(f_2.BodyCompositionMonitor);
                }
            });
        }

    }

    public void stopScan() {
        this.handler.post(new Runnable() {
            public void run() {
                DeviceScanner.this.cancelScan();
            }
        });
    }

    public interface ScanHost {
    }
}
