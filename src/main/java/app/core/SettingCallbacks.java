/*
 * Holds the nested Callback interface, which reports a setting result code.
 */
package app.core;

import cn.galvilio.icdevicemanager.model.other.ICConstant;

public interface SettingCallbacks {

    public interface Callback {
        void onSettingResult(ICConstant.ICSettingCallBackCode code);
    }

}
