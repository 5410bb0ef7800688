/*
 * Integer error codes the server returns when token checks fail: token missing or expired.
 */
package com.vellanor.common.net.common;

public class ErrorCode {

    /**
     * 验证Token 服务返回的错误码
     *
     */

    // token不存在
    public static final int TOKEN_NOT_EXIST = 1000;

    // token过期
    public static final int TOKEN_INVALID = 1001;

}
