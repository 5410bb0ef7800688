package com.galmelix.dhealth.data.bean;

/**
 * The backend's HealthInfoBean record, as the screens read it.
 */
public class HealthInfoBean {

}
