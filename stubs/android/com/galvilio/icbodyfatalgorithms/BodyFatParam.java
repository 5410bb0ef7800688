/* Stand-in for the scale vendor's body-fat algorithm library (a binary no registry serves): its input. */
package com.galvilio.icbodyfatalgorithms;

import java.util.List;

/** A measurement: weight (kg), height (cm), sex, age, and the impedances (ohm) the scale measured. */
public class BodyFatParam {
    public double weight;
    public int height;
    public ICBodyFatAlgorithmsSex sex = ICBodyFatAlgorithmsSex.Male;
    public int age;
    public ICBodyFatAlgorithmsType type;
    public ICBodyFatAlgorithmsPeopleType peopleType;
    /** Whole-body impedance (the first one), then further frequencies or segments. */
    public double imp1;
    public double imp2;
    public double imp3;
    public double imp4;
    public double imp5;
    public List<Double> impedances;
}
