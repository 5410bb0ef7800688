/*
 * Stand-in for the app's UnityPlayerActivity (Unity's player host; the engine is not rebuilt).
 * Like the app's own version of it, it is a Fragmentation SupportActivity that owns the Unity
 * player in mUnityPlayer and passes the lifecycle on to it.
 */
package com.unity3d.player;

import android.os.Bundle;

import me.yokeyword.fragmentation.SupportActivity;

public class UnityPlayerActivity extends SupportActivity {

    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();
    }

    @Override
    protected void onPause() {
        mUnityPlayer.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mUnityPlayer.quit();
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }
}
