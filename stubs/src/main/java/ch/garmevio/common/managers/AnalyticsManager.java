/*
 * Stand-in for the maker's analytics wrapper, whose analytics service can't be had here: it hands
 * each event to the AnalyticsTracker stand-in.
 */
package ch.garmevio.common.managers;

import analytics.AnalyticsTracker;

/**
 * The maker's analytics wrapper of the older screens. It reaches no service: it hands every
 * event to AnalyticsTracker, which writes it to the log.
 */
public class AnalyticsManager {

    public static void sendScreenView(String screen) {
        AnalyticsTracker.logScreen(null, screen, "");
    }

    public static void sendEvent(String category, String action) {
        AnalyticsTracker.logEvent(null, category, action);
    }
}
