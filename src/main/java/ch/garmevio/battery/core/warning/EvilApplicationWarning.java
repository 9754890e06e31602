/*
 * Shows a dialog about the first listed package that is installed and not flagged, offering to
 * uninstall it or to stop warning about it. checkAndWarn picks the package through
 * EvilApplicationListManager, shows the dialog, then reports detection. Each button listener and
 * the dismiss listener carries the package name and reports its own analytics event. Choosing not
 * to be warned again sets the flag that later scans use to skip the package.
 */
package ch.garmevio.battery.core.warning;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.app.BatteryApp;
import ch.garmevio.common.dialogs.GarmevioAlertDialog;
import ch.garmevio.common.tools.Tools;

public class EvilApplicationWarning {

	private static String generateDeleteAppButtonName(final Context context,
													  final String evilApplicationPackageName) {
		return Tools.formatMessage(R.string.warning_uninstall_app_button,
			EvilApplicationListManager.getApplicationNameByPackage(evilApplicationPackageName));
	}

	private static void buildAndShowAlertDialog(final Context ctx, final String evilApplicationPackageName) {

		GarmevioAlertDialog alertDialog = new GarmevioAlertDialog.Builder(ctx)
			.setMessage(EvilApplicationWarningMessageManager.getWarningMessageByPackage(evilApplicationPackageName))
			.addButton(generateDeleteAppButtonName(ctx, evilApplicationPackageName),
				new DeleteAppButtonListener(ctx, evilApplicationPackageName))
			.addButton(R.string.warning_do_not_warn_again,
				new DoNotWarnAgainButtonListener(evilApplicationPackageName))
			.create();

		// Dismiss listeners fire on every dismissal whatever caused it, so the Ignored event is
		// not limited to the case where no button was chosen.
		alertDialog.setOnDismissListener(new OnDismissListener(evilApplicationPackageName));

		alertDialog.show();
	}

	public static void checkAndWarn(final Context ctx) {

		String evilApplicationPackageName = EvilApplicationListManager.getCurrentEvilApplicationPackageName();

		// The null check covers the case where no listed package qualified.
		if(evilApplicationPackageName != null &&
			Tools.isPackageInstalled(evilApplicationPackageName, BatteryApp.getAppContext()) &&
			!EvilApplicationListManager.isUserWarnedAboutEvilApp(evilApplicationPackageName)) {

			buildAndShowAlertDialog(ctx, evilApplicationPackageName);

			// Detection is reported after the dialog is shown; the analytics manager sends it only
			// once per package, even when the dialog appears again.
			EvilApplicationGoogleAnalyticsManager.sendEvilAppDetectedEvent(evilApplicationPackageName);
		}
	}
	
	
	private static class OnDismissListener implements DialogInterface.OnDismissListener {
		
		private String mEvilAppPackageName;
		

		OnDismissListener(final String evilAppPackageName) {
			
			mEvilAppPackageName = evilAppPackageName;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {

			EvilApplicationGoogleAnalyticsManager.sendIgnoredEvent(mEvilAppPackageName);
		}
	}
	
	private static class DoNotWarnAgainButtonListener implements DialogInterface.OnClickListener {
		
		private String mEvilAppPackageName;

		DoNotWarnAgainButtonListener(final String evilAppPackageName) {

			mEvilAppPackageName = evilAppPackageName;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			// Flagging the package makes later checkAndWarn calls skip it.
			EvilApplicationListManager.setUserWarnedAboutEvilApp(mEvilAppPackageName);
			
			EvilApplicationGoogleAnalyticsManager.sendDoNotWarnAgainButtonPressedEvent(mEvilAppPackageName);
		}
	}
	
	private static class DeleteAppButtonListener implements DialogInterface.OnClickListener {

		private static final String URI_PACKAGE_TAG = "package:";

		private Context mContext;
		private String mPackageToDelete;

		DeleteAppButtonListener(final Context context, final String packageToDelete) {

			mContext = context;
			mPackageToDelete = packageToDelete;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {

			// The package: scheme names the app to the platform's uninstall screen, e.g.
			// package:com.example.app.
			Uri packageURI = Uri.parse(URI_PACKAGE_TAG + mPackageToDelete);
			Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
			// The context comes from checkAndWarn; the event below records only the button press,
			// not whether the app was actually removed.
			mContext.startActivity(uninstallIntent);

			//send Google Analytics event
			EvilApplicationGoogleAnalyticsManager.sendDeleteAppButtonPressedEvent(mPackageToDelete);
		}
	}
}
