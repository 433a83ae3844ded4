// Stand-in for the login SDK's core (a sign-in service that no registry serves): it only keeps the
// app's context, which the app hands it at start.
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }
}
