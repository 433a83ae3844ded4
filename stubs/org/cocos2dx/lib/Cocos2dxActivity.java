// Stand-in for the Cocos2d-x engine's activity, which no registry serves: no GL view, no renderer.
// It keeps the running activity for getContext(), and its "engine thread" is the UI thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }

    public void runOnGLThread(Runnable runnable) {
        // The real engine queues this on its GL view's render thread instead.
        runOnUiThread(runnable);
    }
}
