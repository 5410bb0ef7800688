package com.galmelix.dhealth.data.bean;

/**
 * The backend's LeftResultBean record, as the screens read it.
 */
public class LeftResultBean {

}
