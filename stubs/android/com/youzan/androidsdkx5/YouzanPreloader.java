/*
 * Stand-in for the Youzan mall SDK's X5 YouzanPreloader: the same page cache strategy as the
 * basic one.
 */
package com.youzan.androidsdkx5;

public class YouzanPreloader extends com.youzan.androidsdk.basic.YouzanPreloader {
}
