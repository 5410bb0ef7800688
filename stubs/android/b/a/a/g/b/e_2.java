/* Stand-in for the body-fat scale vendor SDK (not served; a device is not rebuilt): the public API the app calls, under the names it imports. */
package b.a.a.g.b;

import cn.galvilio.icdevicemanager.model.other.ICConstant;

/** The user the scale measures: units, age, weight (kg), height (cm) and sex. */
public class e_2 {
    public ICConstant.ICKitchenScaleUnit m;
    public ICConstant.ICRulerUnit k;
    public int e;
    public double c;
    public int b_4;
    public ICConstant.ICSexType i;
}
