/* Stand-in for the body-fat scale vendor SDK (not served; a device is not rebuilt): the public API the app calls, under the names it imports. */
package b.a.a;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import b.a.a.g.b.e_2;
import cn.galvilio.icdevicemanager.model.other.c_2;

/**
 * The scale manager: keeps the user, config, delegate and the added devices. With no scale present it
 * reports init finished and answers add/remove at once; a device's readings reach the delegate.
 */
public class a_2 {
    private static final a_2 SHARED = new a_2();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<String> devices = new ArrayList<>();
    private b_2 delegate;
    private e_2 user;
    private c_2 config;
    private device.scan.ScanListener scanListener;
    private b.a.a.d.a_2 scanDelegate;

    public static a_2 e() {
        return SHARED;
    }

    public void a(e_2 user) {
        this.user = user;
    }

    public void a(c_2 config) {
        this.config = config;
    }

    public void a(b_2 delegate) {
        this.delegate = delegate;
        if (delegate != null && config != null) {
            main.post(() -> delegate.onInitFinish(true));
        }
    }

    public void a(b.a.a.g.b.a_2 device, cn.galvilio.icdevicemanager.model.other.a_2 callback) {
        if (!devices.contains(device.a)) {
            devices.add(device.a);
        }
        main.post(() -> callback.a(device, 0));
    }

    public void a(b.a.a.g.b.a_2 device, cn.galvilio.icdevicemanager.model.other.b_2 callback) {
        devices.remove(device.a);
        main.post(() -> callback.a(device, 0));
    }

    /** Scans for scales; with no scale in range nothing is found until stopScan. */
    public void startScan(device.scan.ScanListener listener) {
        scanListener = listener;
    }

    public void stopScan() {
        scanListener = null;
    }

    /** Scans for scales; with no scale in range nothing is found until b() stops it. */
    public void a(b.a.a.d.a_2 scanDelegate) {
        this.scanDelegate = scanDelegate;
    }

    /** Stops scanning. */
    public void b() {
        scanDelegate = null;
        main.removeCallbacksAndMessages(null);
    }

    /** Shuts the manager down: forgets the delegate and devices. */
    public void a() {
        delegate = null;
        devices.clear();
    }
}
