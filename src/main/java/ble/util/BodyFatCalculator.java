/*
 * Wraps the body-fat algorithm library as static helpers that take plain ints and boxed Integers.
 * The first group maps the int type codes to the library's enums and forwards each call,
 * reordering the arguments into weight, height, age, RI, RI2 and sex. The second group, after the
 * segment comment, builds one parameter object from RI, sex, age, weight and height and reads a
 * single field from the library's full result. Every call runs the library afresh, and no state is
 * kept between calls.
 */
package ble.util;

import com.galvilio.icbodyfatalgorithms.ICBodyFatAlgorithms;
import com.galvilio.icbodyfatalgorithms.ICBodyFatAlgorithmsPeopleType;
import com.galvilio.icbodyfatalgorithms.ICBodyFatAlgorithmsSex;
import com.galvilio.icbodyfatalgorithms.ICBodyFatAlgorithmsType;

public class BodyFatCalculator {

    /**
     * Converts through the library enum's valueOf(int); what an unmatched code gives is up to the
     * library.
     */
    private static ICBodyFatAlgorithmsType toBfaType(int bfaType) {
        return ICBodyFatAlgorithmsType.valueOf(bfaType);
    }

    /**
     * Each caller passes its peopleType argument here.
     */
    private static ICBodyFatAlgorithmsPeopleType toPeopleType(int bfaType) {
        return ICBodyFatAlgorithmsPeopleType.valueOf(bfaType);
    }

    /**
     * 计算BMI
     * @param weight 体重
     * @param height 身高
     * @return BMI
     */
    public static double calcBmi(double weight, Integer height, int bfaType, int peopleType) {
        // Unlike the methods below, this needs no sex, age or impedance.
        return ICBodyFatAlgorithms.calcBmi(weight, height, toBfaType(bfaType), toPeopleType(peopleType));
    }

    /**
     * 计算体脂率
     * @param RI 电阻
     * @param RI2 电阻2
     * @param sex 性别
     * @param age 年龄
     * @param weight 体重
     * @param height 身高
     * @return double 类型的体脂率
     */
    public static double calcBodyFatRate(double RI, double RI2, Integer sex, Integer age, double weight, Integer height, int bfaType, int peopleType) {
        // The == comparison unboxes sex, so a null sex throws NullPointerException here and in
        // every method of this group. A value of 1 selects Male, and any other value, such as 0 or
        // 2, selects Female.
        double bfp = ICBodyFatAlgorithms.calcBodyFatRate(weight, height, age, RI, RI2,
            sex == 1 ? ICBodyFatAlgorithmsSex.Male : ICBodyFatAlgorithmsSex.Female,
            toBfaType(bfaType), toPeopleType(peopleType));
        return bfp;
    }

    /**
     * This and the following wrappers up to calcFatFreeMass repeat the same mapping, so a change
     * to the sex rule or the argument order must be made in each of them.
     */
    public static double calcBoneMass(double RI, double RI2, Integer sex, Integer age, double weight, Integer height, int bfaType, int peopleType) {
        return ICBodyFatAlgorithms.calcBoneMass(weight, height, age, RI, RI2,
            sex == 1 ? ICBodyFatAlgorithmsSex.Male : ICBodyFatAlgorithmsSex.Female,
            toBfaType(bfaType), toPeopleType(peopleType));
    }

    public static double calcMuscleMass(double RI, double RI2, Integer sex, Integer age, double weight, Integer height, int bfaType, int peopleType) {
        return ICBodyFatAlgorithms.calcMuscleMass(weight, height, age, RI, RI2,
            sex == 1 ? ICBodyFatAlgorithmsSex.Male : ICBodyFatAlgorithmsSex.Female,
            toBfaType(bfaType), toPeopleType(peopleType));
    }

    public static double calcVisceralFat(double RI, double RI2, Integer sex, Integer age, double weight, Integer height, int bfaType, int peopleType) {
        return ICBodyFatAlgorithms.calcVisceralFat(weight, height, age, RI, RI2,
            sex == 1 ? ICBodyFatAlgorithmsSex.Male : ICBodyFatAlgorithmsSex.Female,
            toBfaType(bfaType), toPeopleType(peopleType));
    }

    /**
     * Declared to return Integer rather than double, as is calcBodyScore.
     */
    public static Integer calcBodyAge(double RI, double RI2, Integer sex, Integer age, double weight, Integer height, int bfaType, int peopleType) {
        return ICBodyFatAlgorithms.calcBodyAge(weight, height, age, RI, RI2,
            sex == 1 ? ICBodyFatAlgorithmsSex.Male : ICBodyFatAlgorithmsSex.Female,
            toBfaType(bfaType), toPeopleType(peopleType));
    }

    public static double calcWaterRate(double RI, double RI2, Integer sex, Integer age, double weight, Integer height, int bfaType, int peopleType) {
        return ICBodyFatAlgorithms.calcWaterRate(weight, height, age, RI, RI2,
            sex == 1 ? ICBodyFatAlgorithmsSex.Male : ICBodyFatAlgorithmsSex.Female,
            toBfaType(bfaType), toPeopleType(peopleType));
    }

    public static double calcProteinRate(double RI, double RI2, Integer sex, Integer age, double weight, Integer height, int bfaType, int peopleType) {
        return ICBodyFatAlgorithms.calcProteinRate(weight, height, age, RI, RI2,
            sex == 1 ? ICBodyFatAlgorithmsSex.Male : ICBodyFatAlgorithmsSex.Female,
            toBfaType(bfaType), toPeopleType(peopleType));
    }

    /**
     * 身体得分
     */
    public static Integer calcBodyScore(double RI, double RI2, Integer sex, Integer age, double weight, Integer height, int bfaType, int peopleType) {
        return ICBodyFatAlgorithms.calcBodyScore(weight, height, age, RI, RI2,
            sex == 1 ? ICBodyFatAlgorithmsSex.Male : ICBodyFatAlgorithmsSex.Female,
            toBfaType(bfaType), toPeopleType(peopleType));
    }

    public static double calcBmr(double RI, double RI2, Integer sex, Integer age, double weight, Integer height, int bfaType, int peopleType) {
        return ICBodyFatAlgorithms.calcBmr(weight, height, age, RI, RI2,
            sex == 1 ? ICBodyFatAlgorithmsSex.Male : ICBodyFatAlgorithmsSex.Female,
            toBfaType(bfaType), toPeopleType(peopleType));
    }

    /**
     * 除脂体重
     */
    public static double calcFatFreeMass(double RI, double RI2, Integer sex, Integer age, double weight, Integer height, int bfaType, int peopleType) {
        return ICBodyFatAlgorithms.calcFatFreeMass(weight, height, age, RI, RI2,
            sex == 1 ? ICBodyFatAlgorithmsSex.Male : ICBodyFatAlgorithmsSex.Female,
            toBfaType(bfaType), toPeopleType(peopleType));
    }

    // Segment and further values, taken from the algorithm's whole result for the same measurement.

    private static com.galvilio.icbodyfatalgorithms.BodyFatResult result(double RI, Integer sex, Integer age, double weight, Integer height) {
        // A new parameter object is filled on every call, so reading several values for one
        // measurement runs calculate() once per value.
        com.galvilio.icbodyfatalgorithms.BodyFatParam param = new com.galvilio.icbodyfatalgorithms.BodyFatParam();
        param.weight = weight;
        // A null height or age becomes 0 rather than throwing.
        param.height = height == null ? 0 : height;
        param.age = age == null ? 0 : age;
        // Only the first impedance is set on the parameter object.
        param.imp1 = RI;
        // Unlike the first group, this checks for a null sex first and counts it as Female, as it
        // does any value other than 1.
        param.sex = sex != null && sex == 1 ? ICBodyFatAlgorithmsSex.Male : ICBodyFatAlgorithmsSex.Female;
        return ICBodyFatAlgorithms.calculate(param);
    }

    /**
     * Broadcast workers keep the BMI in leftLeg; this takes the same inputs as calcBmi.
     */
    public static double calcLeftLeg(float weight, Integer height, int bfaType, int peopleType) {
        // The float weight is widened to double for calcBmi.
        return calcBmi(weight, height, bfaType, peopleType);
    }

    /**
     * Each method of this group passes RI, sex, age, weight and height to result() and returns one
     * field of its output. The float weight is widened on the way. The value comes from
     * calculate() rather than from the library's calcBodyFatRate used above.
     */
    public static double calcFatRate(double RI, double RI2, Integer sex, Integer age, float weight, Integer height, int bfaType, int peopleType) {
        return result(RI, sex, age, weight, height).fatMassRate;
    }

    public static double calcMoisture(double RI, double RI2, Integer sex, Integer age, float weight, Integer height, int bfaType, int peopleType) {
        return result(RI, sex, age, weight, height).waterRate;
    }

    public static double calcMuscle(double RI, double RI2, Integer sex, Integer age, float weight, Integer height, int bfaType, int peopleType) {
        return result(RI, sex, age, weight, height).muscleRate;
    }

    public static double calcSubcutaneousFat(double RI, double RI2, Integer sex, Integer age, float weight, Integer height, int bfaType, int peopleType) {
        return result(RI, sex, age, weight, height).subcutaneousFat;
    }

    public static Integer calcPhysicalAge(double RI, double RI2, Integer sex, Integer age, float weight, Integer height, int bfaType, int peopleType) {
        // bodyAge comes from calculate(), while calcBodyAge above calls the library's own
        // calcBodyAge with both impedances and the type codes.
        return result(RI, sex, age, weight, height).bodyAge;
    }

    public static int calcAdcIndex(double RI, double RI2, Integer sex, Integer age, float weight, Integer height, int bfaType, int peopleType) {
        // Math.round gives a long, which is cast to int: an impedance of 512.5 becomes 513, and
        // 512.4 becomes 512.
        return (int) Math.round(result(RI, sex, age, weight, height).impedance);
    }

    public static int calcSegmentCount(double RI, double RI2, Integer sex, Integer age, float weight, Integer height, int bfaType, int peopleType) {
        return result(RI, sex, age, weight, height).segmentCount;
    }

    public static double calcLeftArm(double RI, double RI2, Integer sex, Integer age, float weight, Integer height, int bfaType, int peopleType) {
        // Segment values are read straight off the result, with no rounding or unit change.
        return result(RI, sex, age, weight, height).leftArm;
    }

    public static double calcRightArm(double RI, double RI2, Integer sex, Integer age, float weight, Integer height, int bfaType, int peopleType) {
        return result(RI, sex, age, weight, height).rightArm;
    }

    public static double calcRightLeg(double RI, double RI2, Integer sex, Integer age, float weight, Integer height, int bfaType, int peopleType) {
        return result(RI, sex, age, weight, height).rightLeg;
    }

    public static double calcTrunk(double RI, double RI2, Integer sex, Integer age, float weight, Integer height, int bfaType, int peopleType) {
        return result(RI, sex, age, weight, height).trunk;
    }

    /**
     * Declared to return Double, while the other segment impedance getters return double.
     */
    public static Double calcLeftArmImp(double RI, double RI2, Integer sex, Integer age, float weight, Integer height, int bfaType, int peopleType) {
        return result(RI, sex, age, weight, height).leftArmImp;
    }

    public static double calcRightArmImp(double RI, double RI2, Integer sex, Integer age, float weight, Integer height, int bfaType, int peopleType) {
        return result(RI, sex, age, weight, height).rightArmImp;
    }

    public static double calcLeftLegImp(double RI, double RI2, Integer sex, Integer age, float weight, Integer height, int bfaType, int peopleType) {
        return result(RI, sex, age, weight, height).leftLegImp;
    }

    public static double calcRightLegImp(double RI, double RI2, Integer sex, Integer age, float weight, Integer height, int bfaType, int peopleType) {
        return result(RI, sex, age, weight, height).rightLegImp;
    }

    public static double calcTrunkImp(double RI, double RI2, Integer sex, Integer age, float weight, Integer height, int bfaType, int peopleType) {
        // Last of the segment impedance getters; like the rest, it recomputes the whole result.
        return result(RI, sex, age, weight, height).trunkImp;
    }
}
