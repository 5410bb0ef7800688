package com.vellanor.common.utils;

/**
 * Another name of RxLifecycleUtils.
 */
public class RxUtil extends RxLifecycleUtils {
}
