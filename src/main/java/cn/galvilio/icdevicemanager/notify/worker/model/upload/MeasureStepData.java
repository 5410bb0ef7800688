package cn.galvilio.icdevicemanager.notify.worker.model.upload;

import cn.galvilio.icdevicemanager.model.other.ICConstant;

/** One step of a measurement (weight, impedance, heart rate, over) and its data. */
public class MeasureStepData {
    public ICConstant.ICMeasureStep step;
    public Object data;
}
