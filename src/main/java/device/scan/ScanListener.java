package device.scan;

import app.sdk.core.model.device.ScanResult2;

/**
 * Called once for each scan result found.
 */
public interface ScanListener {
    void onScanResult(ScanResult2 result);
}
