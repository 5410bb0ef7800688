/*
 * Groups seven body measurements, each held in the nested BmiDataBean type, so every metric
 * exposes the same fields: name, unit, change, difference, input time, status and value. The outer
 * class only stores and returns these references; it builds, compares and converts nothing, and
 * every metric is null until its setter runs.
 */
package com.galmelix.dhealth.data.bean;

public class We_Fat_Heart_Bean {

    private BmiDataBean baseData;
    private BmiDataBean bfpData;
    private BmiDataBean bmiData;
    private BmiDataBean heartData;
    private BmiDataBean weightData;
    private BmiDataBean whrData;
    private BmiDataBean basicConsumption;

    public BmiDataBean getBasicConsumption() {
        return basicConsumption;
    }

    public void setBasicConsumption(BmiDataBean basicConsumption) {
        this.basicConsumption = basicConsumption;
    }

    public BmiDataBean getBaseData() {
        return baseData;
    }

    public void setBaseData(BmiDataBean baseData) {
        this.baseData = baseData;
    }

    public BmiDataBean getBfpData() {
        return bfpData;
    }

    public void setBfpData(BmiDataBean bfpData) {
        this.bfpData = bfpData;
    }

    public BmiDataBean getBmiData() {
        return bmiData;
    }

    public void setBmiData(BmiDataBean bmiData) {
        this.bmiData = bmiData;
    }

    public BmiDataBean getHeartData() {
        return heartData;
    }

    public void setHeartData(BmiDataBean heartData) {
        this.heartData = heartData;
    }

    public BmiDataBean getWeightData() {
        return weightData;
    }

    public void setWeightData(BmiDataBean weightData) {
        this.weightData = weightData;
    }

    public BmiDataBean getWhrData() {
        return whrData;
    }

    public void setWhrData(BmiDataBean whrData) {
        this.whrData = whrData;
    }

    /**
     * Static nested class, so instances need no enclosing We_Fat_Heart_Bean and one can be built
     * or shared on its own.
     */
    public static class BmiDataBean {

        private String name;
        private String unit;
        private String change;
        /**
         * The only numeric field; it reads 0.0 when unset, while change and value are text and
         * read null.
         */
        private double differ;
        private String inputTime;
        /**
         * Typed as Object, so callers must check the runtime type before using it.
         */
        private Object status;
        /**
         * Held as a String even though it is a measurement, so arithmetic needs a parse first,
         * which throws on non-numeric text.
         */
        private String value;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public String getChange() {
            return change;
        }

        public void setChange(String change) {
            this.change = change;
        }

        public double getDiffer() {
            return differ;
        }

        public void setDiffer(double differ) {
            this.differ = differ;
        }

        public String getInputTime() {
            return inputTime;
        }

        public void setInputTime(String inputTime) {
            this.inputTime = inputTime;
        }

        public Object getStatus() {
            return status;
        }

        public void setStatus(Object status) {
            this.status = status;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
