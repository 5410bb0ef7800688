package com.galmelix.dhealth.v4.device.bloodPressure.pages

import com.vellanor.common.utils.ToastUtils
import com.tbruyelle.rxpermissions2.Permission

import io.reactivex.functions.Consumer

/**
 * When the permission is not granted, the same toast shows whether or not a rationale is due;
 * when it is granted, nothing happens.
 */
internal object BluetoothPermissionConsumer : Consumer<Permission> {
        override fun accept(permission: Permission) {
            if (!permission.granted) {
                if (permission.shouldShowRequestPermissionRationale) {
                    ToastUtils.show("请开启存储和定位权限")
                } else {
                    ToastUtils.show("请开启存储和定位权限")
                }
            }
        }

    }
