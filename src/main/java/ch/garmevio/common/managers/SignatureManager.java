/*
 * Reports a debug build when the installed app's ApplicationInfo carries the debuggable flag.
 */
package ch.garmevio.common.managers;

import android.content.pm.ApplicationInfo;

import ch.garmevio.common.app.GarmevioApp;

/**
 * Tells debug builds from release builds.
 */
public class SignatureManager {

    public static boolean isDebug() {
        return (GarmevioApp.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
