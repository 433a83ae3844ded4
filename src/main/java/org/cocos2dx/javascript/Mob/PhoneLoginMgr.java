/*
 * Lazily made singleton that registers DialogAdapter as the login page's adapter and starts
 * verification. It turns whichever callback comes back into one JSON event for JS. getAppCompany
 * reads the app_company string through MobSDK's context.
 */
package org.cocos2dx.javascript.Mob;

import android.util.Log;

import com.mob.MobSDK;
import com.mob.secverify.SecVerify;
import com.mob.secverify.VerifyCallback;
import com.pelbs.book1016.R;

import org.cocos2dx.javascript.NativeMgr;
import org.json.JSONObject;

/**
 * Starts the one-key login on DialogAdapter's page and sends its result to JS as "PhoneLogin":
 * {"token": token} or {"error": reason}.
 */
public class PhoneLoginMgr {
    private static PhoneLoginMgr mInstance;

    public static PhoneLoginMgr getInstance() {
        if (mInstance == null) {
            mInstance = new PhoneLoginMgr();
        }
        return mInstance;
    }

    public String getAppCompany() {
        return MobSDK.getContext().getString(R.string.app_company);
    }

    public void login() {
        // The page builds its adapter from the class registered when it opens, so this must come
        // before verify.
        SecVerify.setAdapterClass(DialogAdapter.class);
        SecVerify.verify(new VerifyCallback() {
            @Override
            public void onComplete(String token) {
                // A token and a failure both go through loginToJs. A page closed without logging
                // in reaches JS as {"error":"cancelled"}, as questionClosesThePage shows.
                loginToJs("token", token);
            }

            @Override
            public void onFailure(String reason) {
                loginToJs("error", reason);
            }
        });
    }

    private void loginToJs(String key, String value) {
        try {
            JSONObject jParam = new JSONObject();
            jParam.put(key, value);
            NativeMgr.OnCallBackToJs("PhoneLogin", jParam.toString());
        } catch (Exception e) {
            Log.e("onResp Exception", e.toString());
        }
    }
}
