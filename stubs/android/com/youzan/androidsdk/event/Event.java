/*
 * Stand-in for the Youzan mall SDK's event base (a shop service that is not rebuilt): what a
 * YouzanBrowser page can ask the app for.
 */
package com.youzan.androidsdk.event;

public interface Event {
}
