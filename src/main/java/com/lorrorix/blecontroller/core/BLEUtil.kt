/*
 * Decides whether this device can use Bluetooth Low Energy by checking the OS version and then the
 * system feature flag, and returns the result as a BLEError.
 */
package com.lorrorix.blecontroller.core

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import app.log.util.BleLog
import java.sql.DriverManager

object BLEUtil {
    val instance: BLEUtil get() = this

    /**
     * 检测BLE支持情况
     *
     * @param context
     * @return 检测结果
     */
    fun checkBleSupport(
        context: Context
    ): BLEError {
        BleLog.setLevel(Int.MIN_VALUE)
        // Below API 18 it returns before the package manager is queried, so the hardware is not
        // checked at all.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            DriverManager.println("系统版本不支持")
            // 初始化错误，系统版本不支持
            return BLEError.系统版本不支持
        }
        if (!context.packageManager
                .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
        ) {
            DriverManager.println("硬件不支持")
            // BLE不支持
            return BLEError.硬件不支持
        }
        // 初始化成功
        return BLEError.初始化成功
    }

    enum class BLEError {
        初始化成功, 硬件不支持, 蓝牙未开, 系统版本不支持
    }
}
