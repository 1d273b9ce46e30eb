/*
 * Holds one static application context for code that has no Context passed in.
 */
package com.oblario.studio.apps.smart.manager.battery.saver;

import android.content.Context;

public class ContextUtil {

    // Set by MainActivity.onCreate to the application context, never to an activity.
    public static Context sApplicationContext;
}
