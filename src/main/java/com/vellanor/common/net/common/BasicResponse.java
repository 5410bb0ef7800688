package com.vellanor.common.net.common;

/**
 * The envelope of every backend answer: code "0" with msg "success" on success, the payload in data.
 */
public class BasicResponse<T> {

    private String code;
    private String msg;
    private T data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return "0".equals(code);
    }
}
