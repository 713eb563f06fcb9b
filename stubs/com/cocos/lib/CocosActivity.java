/*
 * Stand-in for the Cocos engine's activity (the engine itself is not part of this project).
 * It hosts no renderer: it gives the game a plain content view and, as the engine does when it
 * boots a new script context, drops the script event listeners of an earlier instance.
 */
package com.cocos.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class CocosActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JsbBridgeWrapper.getInstance().removeAllListeners();
        setContentView(new FrameLayout(this));
    }
}
