/*
 * Launcher activity. On create it hands the application context to MobSDK, which the login code
 * later reads back. It forwards every activity result and permission answer to CameraMgr, whatever
 * the request code, after the engine's own handling has run.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import com.mob.MobSDK;

import org.cocos2dx.javascript.Camera.CameraMgr;
import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The launcher activity. It hands the app's context to the login SDK and routes activity and
 * permission results to CameraMgr.
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * Casts the engine's current context to this class; launcherIsAppActivity checks that after
     * launch it is this very activity.
     */
    public static AppActivity getInstance() {
        return (AppActivity) getContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // OperatorUtils, PhoneLoginMgr and the login page read MobSDK.getContext(), so they can
        // only work once this has run.
        MobSDK.init(getApplicationContext());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CameraMgr.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CameraMgr.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
