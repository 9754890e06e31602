package ch.garmevio.common.links;

import ch.garmevio.common.app.GarmevioApp;

/**
 * Links to the apps' store pages.
 */
public class AppLinks {

    /**
     * Store page of the running app.
     */
    public static String getThisAppLink() {
        return "market://details?id=" + GarmevioApp.getAppContext().getPackageName();
    }
}
