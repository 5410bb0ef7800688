/*
 * Callback that receives each scan result as a ScanDeviceInfo.
 */
package device.scan;

import app.model.device.ScanDeviceInfo;

public interface ScanListener {
    void onScanResult(ScanDeviceInfo result);
}
