package com.galmelix.dhealth.mvp.view.activity.ehealth;

/**
 * One row of the scale result: type code, value, name, unit and the evaluation text.
 */
public class QNItemDataNewBean {
    public int type;
    public float value;
    public String name;
    public String unit;
    public String analysis;

    public QNItemDataNewBean(int type, float value) {
        this.type = type;
        this.value = value;
    }

    @Override
    public String toString() {
        return name + "=" + value + unit + " " + analysis;
    }
}
