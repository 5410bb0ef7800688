/*
 * Holds one tape-measure reading: distances in centimetres and inches, unit, measure mode,
 * precision, body part, stabilization flag and a timestamp. Fields are public, and accessors exist
 * for the stabilization flag and the body-part type. Clone makes a shallow copy in which the enum
 * references are shared.
 */
package app.model.measure;

import cn.galvilio.icdevicemanager.model.other.ICConstant.ICRulerBodyPartsType;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICRulerMeasureMode;
import cn.galvilio.icdevicemanager.model.other.ICConstant.ICRulerUnit;

/*
* 电子软尺数据
* */
public class RulerData  implements Cloneable {
    public double decimalCm;
    public double decimalInch;
    public double distance;
    public double distanceCm;
    public double distanceInch;
    /**
     * 时间戳
     */
    public long time;
    /**
     * 是否稳定
     */
    public boolean stabilized;
    /**
     * 单位
     */
    public ICRulerUnit unit;
    /**
     * 测量模式
     */
    public ICRulerMeasureMode measureMode;
    /**
     * 精度
     */
    public int precision;
    /**
     * 尺度
     */
    public int scale;
    /**
     * 长度
     */
    public double length;
    /**
     * 高度
     */
    public double height;
    /**
     * 身体部位类型
     */
    public ICRulerBodyPartsType bodyPartsType;
    /**
     * 数值
     */
    public int value;

    public boolean isStabilized() {
        return this.stabilized;
    }

    public ICRulerBodyPartsType getBodyPartsType() {
        return this.bodyPartsType;
    }

    public void setBodyPartsType(ICRulerBodyPartsType type) {
        this.bodyPartsType = type;
    }

    public void setTime(long time) {
    }

    public void setStabilized(boolean stabilized) {
        this.stabilized = stabilized;
    }

    @Override
    public RulerData clone() {
        // Object.clone duplicates the numeric fields and copies the unit, mode and body-part
        // references. The catch branch cannot run because the class implements Cloneable.
        RulerData result = null;

        try {
            result = (RulerData)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return result;
    }
}
