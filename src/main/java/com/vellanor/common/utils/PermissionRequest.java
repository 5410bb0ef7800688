package com.vellanor.common.utils;

import androidx.fragment.app.FragmentActivity;

import com.tbruyelle.rxpermissions2.RxPermissions;

/**
 * The app's name for the runtime-permission request (RxPermissions).
 */
public class PermissionRequest extends RxPermissions {

    /**
     * Adds no behavior to RxPermissions. The two constructors bind permission requests to an
     * activity or to a fragment, as the library's own constructors do.
     */
    public PermissionRequest(FragmentActivity activity) {
        super(activity);
    }

    public PermissionRequest(androidx.fragment.app.Fragment fragment) {
        super(fragment);
    }
}
