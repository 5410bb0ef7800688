/*
 * Stand-in for the Youzan mall SDK's AbsAuthEvent: the mall page asks the app for the user's login.
 */
package com.youzan.androidsdk.event;

import android.content.Context;

public abstract class AbsAuthEvent implements Event {
    public abstract void call(Context context, boolean needLogin);
}
