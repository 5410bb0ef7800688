/*
 * Stand-in for the scale vendor's body-fat algorithm library (a binary no registry serves). It
 * computes body composition from weight W (kg), height H (cm), age, sex and whole-body impedance R
 * (ohm) with published formulas:
 *   BMI = W / (H/100)^2;
 *   fat-free mass (Sun et al., Am J Clin Nutr 2003): men -10.68 + 0.65 H^2/R + 0.26 W + 0.02 R,
 *     women -9.53 + 0.69 H^2/R + 0.17 W + 0.02 R; fat = W - fat-free mass;
 *   total body water (same study): men 1.20 + 0.45 H^2/R + 0.18 W, women 3.75 + 0.45 H^2/R + 0.11 W;
 *   skeletal muscle (Janssen et al., J Appl Physiol 2000): 0.401 H^2/R + 3.825 male - 0.071 age + 5.102;
 *   basal metabolic rate (Katch-McArdle): 370 + 21.6 fat-free mass;
 *   bone mineral as 5% of fat-free mass, protein = fat-free mass - water - bone (the four-compartment model);
 *   ideal weight at BMI 22; visceral fat level from the fat rate above the healthy one and the age;
 *   body age and score from how far fat rate and BMI lie from the healthy values.
 * Without an impedance (R <= 0), the fat rate follows Deurenberg's BMI formula
 * (1.2 BMI + 0.23 age - 10.8 male - 5.4) and the rest follows from it.
 */
package com.galvilio.icbodyfatalgorithms;

import java.util.List;

public class ICBodyFatAlgorithms {

    private ICBodyFatAlgorithms() {
    }

    public static BodyFatResult calculate(BodyFatParam p) {
        double w = p.weight;
        int h = p.height;
        int age = p.age;
        boolean male = p.sex != ICBodyFatAlgorithmsSex.Female;
        double r = p.imp1;
        if (r <= 0 && p.impedances != null && !p.impedances.isEmpty() && p.impedances.get(0) != null) {
            r = p.impedances.get(0);
        }
        BodyFatResult res = new BodyFatResult();
        res.bodyWeight = w;
        res.height = h;
        res.sexValue = (male ? ICBodyFatAlgorithmsSex.Male : ICBodyFatAlgorithmsSex.Female).getValue();
        res.sex = res.sexValue;
        res.impedance = r;
        res.bmi = round1(bmi(w, h));
        if (w <= 0 || h <= 0) {
            return res;
        }
        double ffm = fatFreeMass(w, h, age, r, male);
        double water = r > 0 ? bodyWater(w, h, r, male) : ffm * 0.73;
        double bone = ffm * 0.05;
        double fat = w - ffm;
        res.fatMass = round1(fat);
        res.fatMassRate = round1(fat / w * 100);
        res.leanMass = round1(ffm);
        res.bodyWater = round1(water);
        res.waterRate = round1(water / w * 100);
        res.boneMass = round1(bone);
        res.muscleMass = round1(ffm - bone);
        res.muscleRate = round1((ffm - bone) / w * 100);
        res.skeletalMuscle = round1(r > 0 ? 0.401 * h * h / r + (male ? 3.825 : 0) - 0.071 * age + 5.102 : (ffm - bone) * 0.55);
        res.proteinRate = round1(Math.max(0, ffm - water - bone) / w * 100);
        res.bmr = Math.round(370 + 21.6 * ffm);
        res.visceralLevel = visceralLevel(res.fatMassRate, age, male);
        res.visceralFat = res.visceralLevel;
        res.subcutaneousFat = round1(res.fatMassRate * 0.9);
        res.idealWeight = round1(22 * (h / 100.0) * (h / 100.0));
        res.bodyAge = bodyAge(res.fatMassRate, res.bmi, age, male);
        res.bodyScore = bodyScore(res.fatMassRate, res.bmi, male);
        res.bodyType = bodyType(res.fatMassRate, res.bmi, male);
        res.upperLimb = round1(ffm * 0.11);
        res.lowerLimb = round1(ffm * 0.35);
        List<Double> imps = p.impedances;
        if (imps != null && imps.size() >= 6) {
            // Eight electrodes: whole body, then left arm, right arm, trunk, left leg, right leg.
            res.segmentCount = 5;
            res.leftArmImp = imps.get(1);
            res.rightArmImp = imps.get(2);
            res.trunkImp = imps.get(3);
            res.leftLegImp = imps.get(4);
            res.rightLegImp = imps.get(5);
            double sum = 1 / res.leftArmImp + 1 / res.rightArmImp + 1 / res.trunkImp + 1 / res.leftLegImp + 1 / res.rightLegImp;
            res.leftArm = round1(ffm / res.leftArmImp / sum);
            res.rightArm = round1(ffm / res.rightArmImp / sum);
            res.trunk = round1(ffm / res.trunkImp / sum);
            res.leftLeg = round1(ffm / res.leftLegImp / sum);
            res.rightLeg = round1(ffm / res.rightLegImp / sum);
        }
        return res;
    }

    // The single values the SDK's BodyFatCalculator asks for, from the same computation.

    public static double calcBmi(double weight, Integer height, ICBodyFatAlgorithmsType type, ICBodyFatAlgorithmsPeopleType people) {
        return round1(bmi(weight, height == null ? 0 : height));
    }

    public static double calcBodyFatRate(double weight, Integer height, Integer age, double r1, double r2, ICBodyFatAlgorithmsSex sex,
                           ICBodyFatAlgorithmsType type, ICBodyFatAlgorithmsPeopleType people) {
        return of(weight, height, age, r1, sex).fatMassRate;
    }

    public static double calcWaterRate(double weight, Integer height, Integer age, double r1, double r2, ICBodyFatAlgorithmsSex sex,
                           ICBodyFatAlgorithmsType type, ICBodyFatAlgorithmsPeopleType people) {
        return of(weight, height, age, r1, sex).waterRate;
    }

    public static double calcProteinRate(double weight, Integer height, Integer age, double r1, double r2, ICBodyFatAlgorithmsSex sex,
                           ICBodyFatAlgorithmsType type, ICBodyFatAlgorithmsPeopleType people) {
        return of(weight, height, age, r1, sex).proteinRate;
    }

    public static double calcMuscleMass(double weight, Integer height, Integer age, double r1, double r2, ICBodyFatAlgorithmsSex sex,
                           ICBodyFatAlgorithmsType type, ICBodyFatAlgorithmsPeopleType people) {
        return of(weight, height, age, r1, sex).muscleMass;
    }

    public static Integer calcBodyScore(double weight, Integer height, Integer age, double r1, double r2, ICBodyFatAlgorithmsSex sex,
                            ICBodyFatAlgorithmsType type, ICBodyFatAlgorithmsPeopleType people) {
        return of(weight, height, age, r1, sex).bodyScore;
    }

    public static double calcBmr(double weight, Integer height, Integer age, double r1, double r2, ICBodyFatAlgorithmsSex sex,
                           ICBodyFatAlgorithmsType type, ICBodyFatAlgorithmsPeopleType people) {
        return of(weight, height, age, r1, sex).bmr;
    }

    public static double calcFatFreeMass(double weight, Integer height, Integer age, double r1, double r2, ICBodyFatAlgorithmsSex sex,
                           ICBodyFatAlgorithmsType type, ICBodyFatAlgorithmsPeopleType people) {
        return of(weight, height, age, r1, sex).leanMass;
    }

    public static double calcBoneMass(double weight, Integer height, Integer age, double r1, double r2, ICBodyFatAlgorithmsSex sex,
                           ICBodyFatAlgorithmsType type, ICBodyFatAlgorithmsPeopleType people) {
        return of(weight, height, age, r1, sex).boneMass;
    }

    public static double calcVisceralFat(double weight, Integer height, Integer age, double r1, double r2, ICBodyFatAlgorithmsSex sex,
                           ICBodyFatAlgorithmsType type, ICBodyFatAlgorithmsPeopleType people) {
        return of(weight, height, age, r1, sex).visceralFat;
    }

    public static Integer calcBodyAge(double weight, Integer height, Integer age, double r1, double r2, ICBodyFatAlgorithmsSex sex,
                            ICBodyFatAlgorithmsType type, ICBodyFatAlgorithmsPeopleType people) {
        return of(weight, height, age, r1, sex).bodyAge;
    }

    private static BodyFatResult of(double weight, Integer height, Integer age, double r, ICBodyFatAlgorithmsSex sex) {
        BodyFatParam p = new BodyFatParam();
        p.weight = weight;
        p.height = height == null ? 0 : height;
        p.age = age == null ? 0 : age;
        p.imp1 = r;
        p.sex = sex;
        return calculate(p);
    }

    private static double bmi(double w, int h) {
        return h <= 0 ? 0 : w / ((h / 100.0) * (h / 100.0));
    }

    private static double fatFreeMass(double w, int h, int age, double r, boolean male) {
        double ffm;
        if (r > 0) {
            double hr = h * (double) h / r;
            ffm = male ? -10.68 + 0.65 * hr + 0.26 * w + 0.02 * r : -9.53 + 0.69 * hr + 0.17 * w + 0.02 * r;
        } else {
            double fatRate = 1.2 * bmi(w, h) + 0.23 * age - 10.8 * (male ? 1 : 0) - 5.4;
            ffm = w * (1 - fatRate / 100);
        }
        return Math.max(w * 0.4, Math.min(w * 0.97, ffm));
    }

    private static double bodyWater(double w, int h, double r, boolean male) {
        double hr = h * (double) h / r;
        return male ? 1.20 + 0.45 * hr + 0.18 * w : 3.75 + 0.45 * hr + 0.11 * w;
    }

    private static int visceralLevel(double fatRate, int age, boolean male) {
        double healthy = male ? 15 : 23;
        return (int) Math.max(1, Math.min(30, Math.round(1 + (fatRate - healthy) * 0.6 + Math.max(0, age - 30) * 0.1)));
    }

    private static int bodyAge(double fatRate, double bmi, int age, boolean male) {
        double healthy = male ? 15 : 23;
        return (int) Math.max(18, Math.round(age + (fatRate - healthy) * 0.5 + (bmi - 22) * 0.5));
    }

    private static int bodyScore(double fatRate, double bmi, boolean male) {
        double healthy = male ? 15 : 23;
        return (int) Math.max(0, Math.min(100, Math.round(100 - Math.abs(fatRate - healthy) * 1.5 - Math.abs(bmi - 22) * 2)));
    }

    /** 1 thin, 2 standard, 3 muscular, 4 overweight, 5 obese. */
    private static int bodyType(double fatRate, double bmi, boolean male) {
        double healthy = male ? 15 : 23;
        if (bmi < 18.5) {
            return 1;
        }
        if (fatRate > healthy + 10) {
            return 5;
        }
        if (fatRate > healthy + 5 || bmi >= 25 && fatRate > healthy) {
            return 4;
        }
        return bmi >= 25 ? 3 : 2;
    }

    private static double round1(double v) {
        return Math.round(v * 10) / 10.0;
    }
}
