/*
 * Unchecked exception for a response that has no data, with a fixed message.
 */
package com.vellanor.common.net.exception;

public class NoDataExceptionException extends RuntimeException {

    public NoDataExceptionException() {
        super("服务器没有返回对应的Data数据", new Throwable("Server error"));
    }
}
