// Stand-in for the one-key login SDK's entry point, a sign-in service that is not rebuilt here: it
// opens its own login page with the registered adapter on it, and answers from the device's SIM.
package com.mob.secverify;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.mob.MobSDK;
import com.mob.secverify.ui.component.LoginAdapter;
import com.mob.secverify.ui.component.OAuthPage;

public class SecVerify {
    private static Class<? extends LoginAdapter> sAdapterClass = LoginAdapter.class;

    public static void setAdapterClass(Class<? extends LoginAdapter> adapterClass) {
        sAdapterClass = adapterClass;
    }

    public static void verify(VerifyCallback callback) {
        OAuthPage.open(MobSDK.getContext(), sAdapterClass, callback);
    }

    /** One-key login needs a ready SIM, whose operator gives the number. */
    public static boolean isVerifySupport() {
        TelephonyManager tm = (TelephonyManager) MobSDK.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static void finishOAuthPage() {
        OAuthPage.close();
    }
}
