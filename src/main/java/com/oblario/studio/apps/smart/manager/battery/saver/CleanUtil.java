/*
 * Stops all background processes of an app, given one of its process names, through the system
 * ActivityManager. It relies on the context that ContextUtil holds, which must be set before any
 * call.
 */
package com.oblario.studio.apps.smart.manager.battery.saver;

import android.app.ActivityManager;
import android.content.Context;

public class CleanUtil {

    /**
     * Asks the system to kill the background processes of the app that the named process belongs
     * to. A process name is its app's package, or the package followed by ':' and a suffix.
     */
    public static void killAppProcesses(String processName) {
        int colon = processName.indexOf(':');
        // "com.example.app:remote" gives "com.example.app"; a name with no colon is used whole.
        String packageName = colon < 0 ? processName : processName.substring(0, colon);
        ActivityManager activityManager = (ActivityManager) ContextUtil.sApplicationContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.killBackgroundProcesses(packageName);
    }
}
