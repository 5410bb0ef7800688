/*
 * Every setter has an empty body, so values passed in are discarded and the class keeps no state.
 */
package com.galmelix.dhealth.greendao.beans;

public class VitalSignsSink {
    public void setSystolic(int mSystolic) {

    }

    public void setDiastolic(int mDiastolic) {

    }

    public void setPulse(int mPulse) {

    }

    public void setArrhythmiaFlg(int mArrhythmiaFlg) {

    }

    public void setBmFlg(int mBmFlg) {

    }

    public void setCwsFlg(int mCwsFlg) {

    }

    public void setMeasureTime(long mMeasureTime) {

    }

    public void setDeviceType(String mDeviceType) {

    }
}
