/*
 * Helpers shared by the other tests, plus one check. launch() starts whichever activity the
 * manifest marks as launcher, so AppActivity.onCreate has run MobSDK.init and the engine's context
 * is set. eventsToJs() rebuilds each call the bridge evaluated as a line "name json".
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Starts the app as the phone does: the manifest's launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * Resolves the launcher through the package manager instead of naming AppActivity, so a
     * manifest change shows up here. setup() drives the activity from create through resume.
     */
    public static Activity launch() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass throws ClassCastException if the manifest's launcher class is not an
        // Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, launch).setup().get();
    }

    /** What the engine's bridge handed to JS, oldest first: each event's name and its JSON. */
    public static List<String> eventsToJs() throws Exception {
        List<String> events = new ArrayList<>();
        // Reads the scripts that the bridge logged under its class name, in the order they were
        // logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge")) {
            // Stripping the call prefix leaves the tokener at the quoted name. The first value
            // read is the name, nextClean skips the comma, and the second value is the JSON text.
            // For example, the PhoneLogin call with {"error":"cancelled"} becomes the line
            // PhoneLogin {"error":"cancelled"}.
            JSONTokener script = new JSONTokener(item.msg.replaceFirst("^NativeMgr.OnCallBackToJs\\(", ""));
            String event = (String) script.nextValue();
            script.nextClean();
            events.add(event + " " + script.nextValue());
        }
        return events;
    }

    @Test
    public void launcherIsAppActivity() throws Exception {
        Activity activity = launch();
        assertEquals(AppActivity.class, activity.getClass());
        // getInstance() casts the engine's context, so both must be the launched activity itself.
        assertSame(activity, AppActivity.getInstance());
        assertSame(activity, Cocos2dxActivity.getContext());
    }
}
