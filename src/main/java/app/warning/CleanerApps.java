/*
 * Finds the first listed cleaner package that is installed and not yet dismissed, and stores each
 * package's dismissal flag in preferences grouped under this class's simple name.
 */
package app.warning;

import base.AppContext;
import ch.garmevio.common.tools.Tools;

public enum CleanerApps {
    ;

    private final static String tag = CleanerApps.class.getSimpleName();

    public enum KnownCleaner {
        CLEAN_MASTER("com.cleanmaster.mguard"),
        CLEAN_MASTER_X86("com.cleanmaster.mguard_x86");

        private String packageName;

        KnownCleaner(String packageName) {
            this.packageName = packageName;
        }

        public String getPackageName() {
            return packageName;
        }
    }

    public static String getReadableName(String evilApp) {
        return Tools.getAppLabel(evilApp);
    }

    /**
     * Returns the first match in declaration order, or null when none is installed or all are
     * dismissed.
     */
    public static String findInstalledCleaner() {
        for (KnownCleaner cleaner : KnownCleaner.values()) {
            String packageName = cleaner.getPackageName();

            if (Tools.isPackageInstalled(packageName, AppContext.getContext()) && !isWarningShown(packageName))
                return packageName;
        }

        return null;
    }

    public static boolean isWarningShown(String packageName) {
        return (boolean) Tools.getPreference(tag, packageName, Boolean.class);
    }

    /**
     * Written by the do-not-warn button; once set, findInstalledCleaner skips that package.
     */
    public static void markWarningShown(String packageName) {
        Tools.putPreference(tag, packageName, true);
    }
}
