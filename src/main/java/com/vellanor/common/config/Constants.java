package com.vellanor.common.config;

/**
 * Fixed values the app's requests and settings use.
 */
public interface Constants {

    /** the "st" header every request carries */
    String st = "fv210N0V9oKfOJJMUApkcw==";

    /** the log tag of the request headers */
    String HEADER_TAG = "HttpHeader";

    String KEY_IS_LOGIN = "key_is_login";
    String KEY_LOGIN_DONE = "key_login_done";
}
