/*
 * Unchecked exception whose message is the server's cause text, wrapping a generic nested cause.
 */
package com.vellanor.common.net.exception;

/**
 * <p>描述：统一处理服务端返回的异常</p>
 * 1，统一服务端返回的异常<br>
 */

public class ServerResponseException extends RuntimeException {

    public ServerResponseException(String errorCode, String cause) {
        super(String.format("%s", cause), new Throwable("Server error"));
    }
}
