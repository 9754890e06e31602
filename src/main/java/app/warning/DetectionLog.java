/*
 * Sends analytics events for the cleaner warning, each labelled with the app's readable name, and
 * sends the detection event only once per package by keeping a sent flag in preferences under this
 * class's simple name.
 */
package app.warning;

import analytics.AnalyticsTracker;
import base.AppContext;
import ch.garmevio.common.tools.Tools;

public enum DetectionLog {
    ;

    private static final String tag = DetectionLog.class.getSimpleName();

    /**
     * For an app labelled X the event label becomes EvilApplication(X).
     */
    private static String toMessage(String evilApp) {
        String result = "EvilApplication({evilApp})";
        return result.replace("{evilApp}", Tools.getAppLabel(evilApp));
    }

    private static boolean isNotified(String evilApp) {
        return (boolean) Tools.getPreference(tag, evilApp, Boolean.class);
    }

    public static void logUninstallPressed(String evilApp) {
        AnalyticsTracker.sendEvent(AppContext.getContext(), toMessage(evilApp), "UninstallButtonPressed");
    }

    public static void logDoNotWarnPressed(String evilApp) {
        AnalyticsTracker.sendEvent(AppContext.getContext(), toMessage(evilApp), "DoNotWarnButtonPresses");
    }

    /**
     * The flag is set only after the event is sent, so later detections of the same package send
     * nothing.
     */
    public static void logDetected(String evilApp) {
        if (!isNotified(evilApp)) {
            AnalyticsTracker.sendEvent(AppContext.getContext(), toMessage(evilApp), "ApplicationDetected");
            markNotified(evilApp);
        }
    }

    public static void logIgnored(String evilApp) {
        AnalyticsTracker.sendEvent(AppContext.getContext(), toMessage(evilApp), "Ignored");
    }

    private static void markNotified(String evilApp) {
        Tools.putPreference(tag, evilApp, true);
    }
}
