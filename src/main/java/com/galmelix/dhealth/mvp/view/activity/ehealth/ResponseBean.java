package com.galmelix.dhealth.mvp.view.activity.ehealth;

/**
 * Envelope of the device service's answers.
 */
public class ResponseBean<T> {
    public String code;
    public String msg;
    public T data;
}
