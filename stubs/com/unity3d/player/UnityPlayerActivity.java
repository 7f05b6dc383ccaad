// Stand-in for Unity's player activity (com.unity3d.player.UnityPlayerActivity), which only a Unity build provides.
// Its content view is an empty full-screen layout standing for Unity's player view.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
        setContentView(new FrameLayout(this));
    }
}
