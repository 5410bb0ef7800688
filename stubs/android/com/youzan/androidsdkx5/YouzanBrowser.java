/*
 * Stand-in for the Youzan mall SDK's X5 YouzanBrowser (a shop service that is not rebuilt): the X5
 * WebView (served tbssdk) for the mall pages, doing what the basic one does: it keeps the synced
 * login and the app's event handlers, and a shop page that opens while no login is synced asks the
 * app for the user's login (the auth event, login needed).
 */
package com.youzan.androidsdkx5;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;
import com.youzan.androidsdk.YouzanSDK;
import com.youzan.androidsdk.YouzanToken;
import com.youzan.androidsdk.event.AbsAuthEvent;
import com.youzan.androidsdk.event.Event;

import java.util.ArrayList;
import java.util.List;

public class YouzanBrowser extends WebView {

    private final List<Event> events = new ArrayList<>();

    public YouzanBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        post(this::askLogin);
    }

    @Override
    public void reload() {
        super.reload();
        post(this::askLogin);
    }

    private void askLogin() {
        if (YouzanSDK.currentToken() == null) {
            for (Event event : new ArrayList<>(events)) {
                if (event instanceof AbsAuthEvent) {
                    ((AbsAuthEvent) event).call(getContext(), true);
                }
            }
        }
    }

    public void subscribe(Event event) {
        events.add(event);
    }

    public void sync(YouzanToken token) {
        YouzanSDK.sync(getContext(), token);
        reload();
    }

    /** No login will be synced for this page. */
    public void syncNot() {
    }

    public void receiveFile(int requestCode, Intent data) {
    }

    public boolean pageCanGoBack() {
        return canGoBack();
    }

    public boolean pageGoBack() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }
}
