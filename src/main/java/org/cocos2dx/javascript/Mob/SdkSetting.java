/*
 * Reads string values from the private "SdkSetting" preferences; a missing key gives an empty
 * string.
 */
package org.cocos2dx.javascript.Mob;

import android.content.Context;

public class SdkSetting {
    /** A stored setting, or "" when there is none. */
    public static String getSetting(Context context, String key) {
        return context.getSharedPreferences("SdkSetting", Context.MODE_PRIVATE).getString(key, "");
    }
}
