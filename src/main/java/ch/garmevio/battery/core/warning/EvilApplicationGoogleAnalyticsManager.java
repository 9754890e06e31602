/*
 * Sends analytics events about a listed package, each under a category built from that package's
 * application name. The detection event goes out at most once per package: a flag saved in shared
 * preferences under the package name records that it was sent. The other three send methods report
 * every time they are called. The enum has no constants and only holds static methods.
 */
package ch.garmevio.battery.core.warning;

import ch.garmevio.common.managers.AnalyticsManager;
import ch.garmevio.common.tools.Tools;

public enum EvilApplicationGoogleAnalyticsManager {
	;

	private static final String EVIL_APP_ANCHOR = "{evilApp}";

	private static final String GA_IGNORED_EVENT = "Ignored";
	private static final String GA_DO_NOT_WARN_BUTTON_PRESSED_EVENT = "DoNotWarnButtonPresses";
	/**
	 * The anchor is replaced by the application name, so a package whose name resolves to Foo
	 * gives the category EvilApplication(Foo).
	 */
	private static final String GA_CATEGORY_TAG_TEMPLATE = "EvilApplication(" + EVIL_APP_ANCHOR +")";
	private static final String GA_UNINSTALL_BUTTON_PRESSED_EVENT = "UninstallButtonPressed";

	private static final String GA_EVIL_APP_DETECTED = "ApplicationDetected";

	/**
	 * Preferences file named after this enum that holds the detection-sent flags, keyed by package
	 * name.
	 */
	private static final String SHARED_PREFERENCES_FILE_NAME = EvilApplicationGoogleAnalyticsManager.class.getSimpleName();


	private static String initializeGoogleAnalyticsCategoryTag(final String evilApplicationPackage) {

		return GA_CATEGORY_TAG_TEMPLATE.replace(EVIL_APP_ANCHOR,
			Tools.getApplicationNameByPackageName(evilApplicationPackage));

	}

	private static boolean isEvilAppDetectedEventSentForPackage(final String applicationPackage) {

		return Tools.readFromSharedPreferences(SHARED_PREFERENCES_FILE_NAME,
				applicationPackage, Boolean.class);
	}

	private static void setEvilAppDetectedEventSentForPackage(final String applicationPackage) {

		Tools.saveToSharedPreferences(SHARED_PREFERENCES_FILE_NAME, applicationPackage, true);
	}



	public static void sendDoNotWarnAgainButtonPressedEvent(final String evilAppPackageName) {

		AnalyticsManager.sendEvent(initializeGoogleAnalyticsCategoryTag(evilAppPackageName),
			GA_DO_NOT_WARN_BUTTON_PRESSED_EVENT);
	}

	public static void sendIgnoredEvent(final String evilAppPackageName) {

		AnalyticsManager.sendEvent(initializeGoogleAnalyticsCategoryTag(evilAppPackageName), GA_IGNORED_EVENT);
	}

	public static void sendDeleteAppButtonPressedEvent(final String evilApplicationPackage) {

		AnalyticsManager.sendEvent(initializeGoogleAnalyticsCategoryTag(evilApplicationPackage),
			GA_UNINSTALL_BUTTON_PRESSED_EVENT);
	}

	public static void sendEvilAppDetectedEvent(final String evilApplicationPackageName) {

		// The flag is checked before sending and set right after, so repeat calls for the same
		// package send nothing more.
		if(!isEvilAppDetectedEventSentForPackage(evilApplicationPackageName)) {

			AnalyticsManager.sendEvent(initializeGoogleAnalyticsCategoryTag(evilApplicationPackageName),
				GA_EVIL_APP_DETECTED);

			setEvilAppDetectedEventSentForPackage(evilApplicationPackageName);
		}
	}
}
