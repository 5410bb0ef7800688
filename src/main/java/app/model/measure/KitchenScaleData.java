/*
 * Holds one kitchen-scale reading (stabilization flag, unit, weight values, decimal count, tare,
 * impedance and timestamp), with getters for the flag and unit and a shallow clone.
 */
package app.model.measure;

import cn.galvilio.icdevicemanager.model.other.ICConstant.ICKitchenScaleUnit;

/*
* 厨房秤数据
* */
public class KitchenScaleData  implements Cloneable {
    /*
     * 是否稳定
     */
    public boolean stabilized;
    /*
     * 当前单位
     */
    public ICKitchenScaleUnit unit;
    /*
     *  重量
     * */
    public double weight;
    /*
     * 显示重量
     */
    public double displayWeight;
    /*
     * 小数位数
     */
    public int decimals;
    /*
     * 原始重量
     */
    public double rawWeight;
    /*
     * 皮重
     */
    public double tare;
    /*
     * 阻抗
     */
    public int impedance;
    /*
     * 时间戳
     *   */
    public long timestamp;

    public boolean isStabilized() {
        return stabilized;
    }

    public ICKitchenScaleUnit getUnit() {
        return unit;
    }

    @Override
    public KitchenScaleData clone() {
        // Copies share the unit enum reference, and every other field is a primitive that is
        // duplicated. The catch cannot run because the class is Cloneable.
        KitchenScaleData result = null;

        try {
            result = (KitchenScaleData)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return result;
    }
}
