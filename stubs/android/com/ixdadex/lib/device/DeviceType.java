/* Stand-in for the Omron blood-pressure meter SDK (ixdadex client; a vendor device SDK, not served and not rebuilt): the members the app calls. */
package com.ixdadex.lib.device;

/** The meter models. */
public enum DeviceType {
    BLOOD_9200T, BLOOD_9200L, U32J, J750, J730, J761
}
