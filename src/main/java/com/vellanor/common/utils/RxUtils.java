package com.vellanor.common.utils;

/**
 * Another name of RxLifecycleUtils.
 */
public class RxUtils extends RxLifecycleUtils {
}
