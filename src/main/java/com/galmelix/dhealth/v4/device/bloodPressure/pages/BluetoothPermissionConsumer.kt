package com.galmelix.dhealth.v4.device.bloodPressure.pages

import com.vellanor.common.utils.ToastUtils
import c.o.a.a_2

import io.reactivex.functions.Consumer

/**
 * When b is false, the same toast shows regardless of c; when b is true, nothing happens.
 */
internal object BluetoothPermissionConsumer : Consumer<a_2> {
        override fun accept(permission: a_2) {
            if (!permission.b) {
                if (permission.c) {
                    ToastUtils.show("请开启存储和定位权限")
                } else {
                    ToastUtils.show("请开启存储和定位权限")
                }
            }
        }

    }
