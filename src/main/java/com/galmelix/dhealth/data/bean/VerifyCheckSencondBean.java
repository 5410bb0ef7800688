package com.galmelix.dhealth.data.bean;

/**
 * The backend's VerifyCheckSencondBean record, as the screens read it.
 */
public class VerifyCheckSencondBean {

}
