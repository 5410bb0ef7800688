package com.vellanor.common.config;

/**
 * Fixed values the app's requests and settings use.
 */
public interface Constants {

    /** the "st" header every request carries */
    String st = "fv210N0V9oKfOJJMUApkcw==";

    /** the log tag of the request headers */
    String HEADER_TAG = "HttpHeader";

    /** keys of the chronic-disease screens' settings */
    String BAIKE_CLICKED = "baike_clicked";
    String INFO_COMPLETED = "info_completed";
    String KEY_COMPLETE = "key_complete";
    String FRAGMENT_HIGH_PRESSURE_SCHEME_DEMO_ENTERABLE = "fragment_high_pressure_scheme_demo_enterable";
    String FRAGMENT_HIGH_BLOOD_INFO_COMPLETE_ENTERABLE = "fragment_high_blood_info_complete_enterable";

    String KEY_IS_LOGIN = "key_is_login";
    String KEY_LOGIN_DONE = "key_login_done";
    String IS_COMPLETE = "is_complete";
}
