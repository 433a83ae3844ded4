/*
 * Maps the SIM's MCC+MNC code to an operator number from 0 to 3. DialogAdapterTest shows the login
 * page's agreement links following these same groups.
 */
package org.cocos2dx.javascript.Mob;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.mob.MobSDK;

public class OperatorUtils {
    /** The SIM operator by MCC+MNC: 1 China Mobile, 2 China Unicom, 3 China Telecom, else 0. */
    public static int getCellularOperatorType() {
        // The context comes from MobSDK.init in AppActivity.onCreate, so this must not run before
        // the activity is created.
        TelephonyManager tm = (TelephonyManager) MobSDK.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm.getSimOperator();
        // Any code not listed falls to default: for example "46011" gives 3, while "45400" or an
        // empty code gives 0.
        if (operator == null) return 0;
        switch (operator) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return 1;
            case "46001":
            case "46006":
            case "46009":
                return 2;
            case "46003":
            case "46005":
            case "46011":
                return 3;
            default:
                return 0;
        }
    }
}
