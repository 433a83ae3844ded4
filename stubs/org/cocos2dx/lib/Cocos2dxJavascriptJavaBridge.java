// Stand-in for the Cocos2d-x engine's Java-to-JS bridge: there is no JS engine here, so the script
// that JS would run is written to the log under this class's name, where a run can read it.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static int evalString(String value) {
        Log.i("Cocos2dxJavascriptJavaBridge", value);
        // Always 0 here, unlike the engine's native call.
        return 0;
    }
}
