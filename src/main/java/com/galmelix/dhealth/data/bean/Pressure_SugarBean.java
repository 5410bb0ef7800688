package com.galmelix.dhealth.data.bean;

import java.util.List;

/**
 * The measurement-time choices of the device screens (assets/PressureSugar.json): one list for
 * blood pressure, one for blood sugar.
 */
public class Pressure_SugarBean {
    private List<TypeArrBean> pressure;
    private List<TypeArrBean> sugar;

    public List<TypeArrBean> getPressure() {
        return pressure;
    }

    public List<TypeArrBean> getSugar() {
        return sugar;
    }

    public static class TypeArrBean {
        private String name;
        private String code;

        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }
    }
}
