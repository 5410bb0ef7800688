package com.galmelix.dhealth.data.bean;

/**
 * The backend's Pressure_SugarBean record, as the screens read it.
 */
public class Pressure_SugarBean {

    public static class TypeArrBean {
    }
}
