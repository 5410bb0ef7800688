package ble.util;

import com.galvilio.icbodyfatalgorithms.ICBodyFatAlgorithms;
import com.galvilio.icbodyfatalgorithms.ICBodyFatAlgorithmsPeopleType;
import com.galvilio.icbodyfatalgorithms.ICBodyFatAlgorithmsSex;
import com.galvilio.icbodyfatalgorithms.ICBodyFatAlgorithmsType;

/**
 * Thin wrappers that turn int codes into library enums and forward to the body fat algorithm
 * library.
 */
public class BodyFatCalculator {

    private static ICBodyFatAlgorithmsType toBfaType(int bfaType) {
        return ICBodyFatAlgorithmsType.valueOf(bfaType);
    }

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
        // BMI uses only weight, height and the two type codes.
        return ICBodyFatAlgorithms.a(weight, height, toBfaType(bfaType), toPeopleType(peopleType));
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
        // A sex of 1 means male and any other value means female. A null sex throws
        // NullPointerException when unboxed.
        double bfp = ICBodyFatAlgorithms.b(weight, height, age, RI, RI2,
            sex == 1 ? ICBodyFatAlgorithmsSex.Male : ICBodyFatAlgorithmsSex.Female,
            toBfaType(bfaType), toPeopleType(peopleType));
        return bfp;
    }

    public static double calcBoneMass(double RI, double RI2, Integer sex, Integer age, double weight, Integer height, int bfaType, int peopleType) {
        return ICBodyFatAlgorithms.i(weight, height, age, RI, RI2,
            sex == 1 ? ICBodyFatAlgorithmsSex.Male : ICBodyFatAlgorithmsSex.Female,
            toBfaType(bfaType), toPeopleType(peopleType));
    }

    public static double calcMuscleMass(double RI, double RI2, Integer sex, Integer age, double weight, Integer height, int bfaType, int peopleType) {
        return ICBodyFatAlgorithms.e(weight, height, age, RI, RI2,
            sex == 1 ? ICBodyFatAlgorithmsSex.Male : ICBodyFatAlgorithmsSex.Female,
            toBfaType(bfaType), toPeopleType(peopleType));
    }

    public static double calcVisceralFat(double RI, double RI2, Integer sex, Integer age, double weight, Integer height, int bfaType, int peopleType) {
        return ICBodyFatAlgorithms.j(weight, height, age, RI, RI2,
            sex == 1 ? ICBodyFatAlgorithmsSex.Male : ICBodyFatAlgorithmsSex.Female,
            toBfaType(bfaType), toPeopleType(peopleType));
    }

    /**
     * Body age is returned as an Integer, unlike most of the rates here.
     */
    public static Integer calcBodyAge(double RI, double RI2, Integer sex, Integer age, double weight, Integer height, int bfaType, int peopleType) {
        return ICBodyFatAlgorithms.a(weight, height, age, RI, RI2,
            sex == 1 ? ICBodyFatAlgorithmsSex.Male : ICBodyFatAlgorithmsSex.Female,
            toBfaType(bfaType), toPeopleType(peopleType));
    }

    public static double calcWaterRate(double RI, double RI2, Integer sex, Integer age, double weight, Integer height, int bfaType, int peopleType) {
        return ICBodyFatAlgorithms.c(weight, height, age, RI, RI2,
            sex == 1 ? ICBodyFatAlgorithmsSex.Male : ICBodyFatAlgorithmsSex.Female,
            toBfaType(bfaType), toPeopleType(peopleType));
    }

    public static double calcProteinRate(double RI, double RI2, Integer sex, Integer age, double weight, Integer height, int bfaType, int peopleType) {
        return ICBodyFatAlgorithms.d(weight, height, age, RI, RI2,
            sex == 1 ? ICBodyFatAlgorithmsSex.Male : ICBodyFatAlgorithmsSex.Female,
            toBfaType(bfaType), toPeopleType(peopleType));
    }

    /**
     * 身体得分
     */
    public static Integer calcBodyScore(double RI, double RI2, Integer sex, Integer age, double weight, Integer height, int bfaType, int peopleType) {
        // The body score is also returned as an Integer.
        return ICBodyFatAlgorithms.f(weight, height, age, RI, RI2,
            sex == 1 ? ICBodyFatAlgorithmsSex.Male : ICBodyFatAlgorithmsSex.Female,
            toBfaType(bfaType), toPeopleType(peopleType));
    }

    public static double calcBmr(double RI, double RI2, Integer sex, Integer age, double weight, Integer height, int bfaType, int peopleType) {
        return ICBodyFatAlgorithms.g(weight, height, age, RI, RI2,
            sex == 1 ? ICBodyFatAlgorithmsSex.Male : ICBodyFatAlgorithmsSex.Female,
            toBfaType(bfaType), toPeopleType(peopleType));
    }

    /**
     * 除脂体重
     */
    public static double calcFatFreeMass(double RI, double RI2, Integer sex, Integer age, double weight, Integer height, int bfaType, int peopleType) {
        return ICBodyFatAlgorithms.h(weight, height, age, RI, RI2,
            sex == 1 ? ICBodyFatAlgorithmsSex.Male : ICBodyFatAlgorithmsSex.Female,
            toBfaType(bfaType), toPeopleType(peopleType));
    }
}
