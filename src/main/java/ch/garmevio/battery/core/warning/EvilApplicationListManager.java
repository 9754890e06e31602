/*
 * Keeps the list of packages to warn about, plus a per-package flag in shared preferences that
 * records that the user chose not to be warned again. getCurrentEvilApplicationPackageName scans
 * the list in declaration order. It returns the first package that is installed and not flagged,
 * or null when none qualifies.
 */
package ch.garmevio.battery.core.warning;

import ch.garmevio.battery.core.app.BatteryApp;
import ch.garmevio.common.tools.Tools;

public enum EvilApplicationListManager {
	;

	private static final String SHARED_PREFERENCES_FILE_NAME_TAG = EvilApplicationListManager.class.getSimpleName();

	public static String getCurrentEvilApplicationPackageName() {

		final EvilApplicationsNamesList[] evilAppsList = EvilApplicationsNamesList.values();

		for(EvilApplicationsNamesList currentAppName : evilAppsList) {

			String currentAppPackageName = currentAppName.getPackageName();

			if(Tools.isPackageInstalled(currentAppPackageName, BatteryApp.getAppContext()) &&
				!isUserWarnedAboutEvilApp(currentAppPackageName)) {

				return currentAppPackageName;
			}
		}
		return null;
	}

	public static String getApplicationNameByPackage(final String packageName) {

		return Tools.getApplicationNameByPackageName(packageName);
	}


	public static boolean isUserWarnedAboutEvilApp(final String evilAppPackageName) {

		return Tools.readFromSharedPreferences(SHARED_PREFERENCES_FILE_NAME_TAG, evilAppPackageName, Boolean.class);
	}


	public static void setUserWarnedAboutEvilApp(final String evilAppPackageName) {

		Tools.saveToSharedPreferences(SHARED_PREFERENCES_FILE_NAME_TAG, evilAppPackageName, true);
	}




	/**
	 * Declaration order sets the scan priority: when several listed packages are installed, the
	 * first constant wins.
	 */
	public static enum EvilApplicationsNamesList {

		CLEAN_MASTER("com.cleanmaster.mguard"),
		CLEAN_MASTER_X86("com.cleanmaster.mguard_x86");


		private String mPackageName;

		private EvilApplicationsNamesList(String packageName) {

			mPackageName = packageName;
		}


		public String getPackageName() {

			return mPackageName;
		}
	}
}
