/*
 * Holds one body-fat reading as a mutable bean: a creation time, a weight and two scores. Each
 * field is read and written only through its plain getter and setter, with no checks, and toString
 * gives a one-line dump of all four.
 */
package com.galmelix.dhealth.v4.device.bodyfatscale.entity;

public class LSDataEntity {
    private String createTime;
    private String bodyTypeScore;
    /**
     * Weight is a primitive double, so an instance never given a weight reports 0.0, while the
     * three String fields stay null until set.
     */
    private double weight;
    private String bodyScore;

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getBodyTypeScore() {
        return bodyTypeScore;
    }

    public void setBodyTypeScore(String bodyTypeScore) {
        this.bodyTypeScore = bodyTypeScore;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public String getBodyScore() {
        return bodyScore;
    }

    public void setBodyScore(String bodyScore) {
        this.bodyScore = bodyScore;
    }

    @Override
    public String toString() {
        // Every value is wrapped in single quotes, the numeric weight included, so a weight of
        // 72.5 prints as weight='72.5'; an unset String prints as 'null'.
        return "LSDataEntity{" +
                "createTime='" + createTime + '\'' +
                ", bodyTypeScore='" + bodyTypeScore + '\'' +
                ", weight='" + weight + '\'' +
                ", bodyScore='" + bodyScore + '\'' +
                '}';
    }
}
