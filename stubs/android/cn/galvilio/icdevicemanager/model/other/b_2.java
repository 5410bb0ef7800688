/* Stand-in for the body-fat scale vendor SDK (not served; a device is not rebuilt): the public API the app calls, under the names it imports. */
package cn.galvilio.icdevicemanager.model.other;

/** Result of removing a device: the device and a result code (0 = success). */
public interface b_2 {
    void a(b.a.a.g.b.a_2 device, int code);
}
