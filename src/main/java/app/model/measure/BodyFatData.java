/*
 * Plain mutable record of one body-composition measurement: weights in several units with their
 * precisions, per-segment fat rates and impedances, raw adc readings, user profile values and
 * algorithm settings. All fields are public and are read or written directly. The only behaviour
 * is a shallow clone, so copies share the adcList, impedances, detail and enum references with the
 * original.
 */
package app.model.measure;

import cn.galvilio.icdevicemanager.model.other.ICConstant;

import java.util.List;

/**
 * 测量数据实体类
 */
public class BodyFatData implements Cloneable {
    public double adc;
    public double adc0;
    public double adc1;
    public double adc2;
    public double adc3;
    public double adc4;
    public int adcIndex;
    /**
     * Clone shares this list between copies. Assigning a new list to a copy leaves the original
     * alone, but changing the list's contents shows in both objects.
     */
    public java.util.List<Double> adcList;
    public double bodyFatPercent;
    public int bodyScore;
    public int dataCalcType;
    public int electrodeCount;
    public double fatFreeMass;
    public int heartRate;
    public int impProperty;
    public boolean isHistoryData;
    public boolean isStabilized;
    public int kgScaleDivision;
    public int lbScaleDivision;
    public double musclePercent;
    public int precisionKg;
    public int precisionLb;
    public int precisionLb2;
    public int precisionSt;
    public int precisionStLb;
    public double proteinPercent;
    public int resolution;
    public double score;
    public boolean supportHr;
    public double temperature;
    public long time;
    public cn.galvilio.icdevicemanager.model.other.ICConstant.ICBFAType userType;
    public double waist;
    public int weightG;
    public double weightKg;
    public double weightLb;
    public int weightSt;
    public double weightStLb;
    /**
     * 是否为有效的数据
     */
    public boolean valid;
    public boolean ready;
    /**
     * 设备时间戳
     */
    public long deviceTime;
    /**
     * 脂肪率
     */
    public double fatRate;
    /**
     * 基础代谢
     */
    public double bmr;
    /**
     * 内脏脂肪等级
     */
    public double visceralFat;
    /**
     * 骨量
     */
    public double boneMass;
    /**
     * 皮下脂肪率
     */
    public double subcutaneousFat;
    /**
     * 水分率
     */
    public double waterRate;
    /**
     * 身体肌肉率
     */
    public double muscleRate;
    /**
     * 瘦体重
     */
    public double leanMass;
    /**
     * 肌肉重量
     */
    public double muscleMass;
    /**
     * 蛋白质率
     */
    public double proteinRate;
    /**
     * 身体年龄
     */
    public int bodyAge;
    /**
     * 身体质量指数
     */
    public double bmi;
    /**
     * 左臂脂肪率
     */
    public double leftArm;
    /**
     * 右臂脂肪率
     */
    public double rightArm;
    /**
     * 左腿脂肪率
     */
    public double leftLeg;
    /**
     * 右腿脂肪率
     */
    public double rightLeg;
    /**
     * 躯干脂肪率
     */
    public double trunk;
    /**
     * 左臂阻抗
     */
    public double leftArmImp;
    /**
     * 右臂阻抗
     */
    public double rightArmImp;
    /**
     * 左腿阻抗
     */
    public double leftLegImp;
    /**
     * 右腿阻抗
     */
    public double rightLegImp;
    /**
     * 躯干阻抗
     */
    public double trunkImp;
    /**
     * 阻抗
     */
    public double impedance;
    /**
     * 年龄
     */
    public int age;
    /**
     * 算法版本号
     */
    public int version = 4;
    /**
     * 体型
     */
    public int bodyType;
    /**
     * 阻抗数组
     */
    public List<Double> impedances;
    /**
     * 保留字段
     */
    public int reserved;
    /**
     * 分段数
     */
    public int segmentCount;
    /**
     * 设备类型
     */
    public int deviceType;
    /**
     * 最大年龄
     */
    public int maxAge;
    /**
     * 最小年龄
     */
    public int minAge;
    public int maxHeight;
    /**
     * 最小高度
     */
    public int minHeight;
    public int level;
    /**
     * 性别
     */
    public int sex;
    /**
     * 身高
     */
    public double height;
    /**
     * Clone copies only this reference, so the original and the copy point at the same
     * BodyFatExtraData.
     */
    public BodyFatExtraData detail;
    /**
     * 单位类型
     */
    public int unitType;
    /**
     * 算法类型
     */
    public ICConstant.ICBFAType bfaType;

    @Override
    public BodyFatData clone() {
        // Object.clone copies every field value. Because the class implements Cloneable, the catch
        // branch cannot run, so the result is not null in practice.
        BodyFatData result = null;

        try {
            // Primitive fields are duplicated, so changing weightKg or fatRate on the clone leaves
            // the original unchanged.
            result = (BodyFatData) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return result;
    }
}
