/*
 * Stand-in for Unity's player (the engine is not rebuilt; it comes from a Unity export's
 * unity-classes.jar). A plain view where the 3D scene would be, and a record of the messages the
 * app sends to the scene's objects.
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
