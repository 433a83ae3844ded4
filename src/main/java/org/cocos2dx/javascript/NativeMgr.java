/*
 * Builds a NativeMgr.OnCallBackToJs call with both arguments as quoted JS strings and evaluates it
 * through the Cocos bridge on the GL thread.
 */
package org.cocos2dx.javascript;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

/** Hands native results to the JS side, on the engine's thread. */
public class NativeMgr {
    public static void OnCallBackToJs(final String eventName, final String jsonParam) {
        // JSONObject.quote escapes the JSON, so jsonParam reaches JS as a string literal, not an
        // object, and the JS side must parse it.
        final String script = "NativeMgr.OnCallBackToJs(" + JSONObject.quote(eventName) + ", "
                + JSONObject.quote(jsonParam) + ")";
        // The script is queued on the engine's GL thread rather than run on the calling thread.
        AppActivity.getInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }
}
