package com.galmelix.dhealth.data.bean;

/**
 * The backend's MsgDetailBean record, as the screens read it.
 */
public class MsgDetailBean {

}
