/*
 * Stand-in for Unity's player (the engine is not rebuilt; it comes from a Unity export's
 * unity-classes.jar). A plain view where the 3D scene would be, and a record of the messages the
 * app sends to the scene's objects. Asked to load the home's body scene (PediaRoot), the engine has
 * it loaded at the main thread's next turn and sets the app's flag that it has ("isbaikecilck": the
 * app clears it while the scene loads, its chronic-care pages wait for it: 请等待首页加载完毕).
 */
package com.unity3d.player;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    /** Each message sent: "object.method(argument)". */
    public static final List<String> sentMessages = Collections.synchronizedList(new ArrayList<>());

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(18, 40, 72));
        TextView label = new TextView(context);
        label.setText("3D");
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public static void UnitySendMessage(String gameObject, String method, String argument) {
        sentMessages.add(gameObject + "." + method + "(" + argument + ")");
        if ("PediaRoot".equals(gameObject) && "ChangeScene".equals(method)) {
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> com.vellanor.common.utils.SpUtils.put("isbaikecilck", true));
        }
    }

    public View getView() {
        return this;
    }

    public void resume() {
    }

    public void pause() {
    }

    public void quit() {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }
}
