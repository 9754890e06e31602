/*
 * Keeps a foreground notification that shows a battery image, a status icon numbered by charge
 * percent, and up to two optional info units, refreshed as the battery changes. The
 * BatteryReceiver calls onBatteryChanged, which picks the settings: a preview set if one is
 * active, otherwise stored preferences. It asks updateNeeded whether anything shown has changed
 * since the last post. If so, postNotification rebuilds or reuses the RemoteViews and calls
 * startForeground. The last posted values are kept for that comparison, and bound clients use
 * LocalBinder to force a refresh or to start and end a preview.
 */
package ch.garmevio.battery.core.widgets;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.adapters.InfoUnit;
import ch.garmevio.battery.core.adapters.InfoUnitfactory;
import ch.garmevio.battery.core.app.FreeProBatteryApp;
import ch.garmevio.battery.core.components.BatteryForWidgets;
import ch.garmevio.battery.core.estimate.Estimate;
import ch.garmevio.battery.core.tools.AdditionalInformation;
import ch.garmevio.battery.core.tools.BatteryInformation;
import ch.garmevio.battery.core.tools.BatteryReceiver;
import ch.garmevio.common.tools.Tools;

public class UpdateNotificationService extends Service implements BatteryReceiver.OnBatteryChangeListener {
	
	/**
	 * Static and shared by the binder and getNotificationSettings; while it is non-null, it
	 * overrides the stored preferences.
	 */
	private static NotificationSettings mPreviewSettings;
	private BatteryReceiver mBatteryReceiver;
	private Notification mNotification;
	private float mLastPosted_ChargeLevel;
	private int mLastPosted_Plugged;
	private float mLastPosted_Temperature;
	private float mLastPosted_Voltage;
	private long mUpdatedTime;
	/**
	 * Last data posted, which lets binder calls repost without waiting for a new battery event.
	 */
	private BatteryInformation mLastPostedInfo;
	
	public class LocalBinder extends Binder {

		public void updateNotification() {
			// Nothing is posted before the first battery event, since there is no data to draw
			// yet.
			if (mLastPostedInfo != null) {
				NotificationSettings ns = getNotificationSettings();
				postNotification(mLastPostedInfo, ns);
			}
		}

		public void startPreview(NotificationSettings ns) {
			mPreviewSettings = ns;
			// Removes the shown notification before reposting it with the preview settings.
			stopForeground(true);
			updateNotification();
		}

		public void endPreview() {
			mPreviewSettings = null;
			updateNotification();
		}
	}
	
	private final IBinder mBinder = new LocalBinder();
	
	private static final int NOTIFICATION = 1;

	@Override
	public void onCreate() {
		super.onCreate();
		
		mBatteryReceiver = new BatteryReceiver();
		mBatteryReceiver.registerReceiver(getApplicationContext(), this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mBatteryReceiver.unregisterReceiver(getApplicationContext());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}
	
	private int getNumberIcon(int number) {
		// Looks up a drawable named nb_ plus the percent, for example nb_57 for 57 percent;
		// getIdentifier returns 0 if no such resource exists.
		return getResources().getIdentifier("nb_"+number, "drawable", getPackageName());
	}
	
	private NotificationSettings getNotificationSettings() {
		return mPreviewSettings==null ? NotificationSettings.createFromPreferences(this) : mPreviewSettings;
	}

	@Override
	public void onBatteryChanged(BatteryInformation data) {
		NotificationSettings ns = getNotificationSettings();
		if (updateNeeded(data, ns)) {
			postNotification(data, ns);
		}
	}
	
	private boolean updateNeeded(BatteryInformation data, NotificationSettings ns) {
		
		// Default update needs
		boolean need_update = mLastPosted_ChargeLevel!=data.getChargeLevel() || mLastPosted_Plugged!=data.getPlugged();
		
		// Update for optional unit1 && unit2
		boolean need_update_option_unit1 = false;
		boolean need_update_option_unit2 = false;
		
		// Optional units are checked only when charge and plug state are unchanged. Types 0, 1, 2
		// and 4 never force an update on their own. Type 3 compares temperature for code 3,
		// voltage for code 4 or elapsed time for code 5, and any other type always updates.
		if (data!=null && need_update==false) {
			switch (ns.mUnitType1) {
			case 0:
			case 1:
			case 2:
				need_update_option_unit1 = false;
				break;
			case 3:
				if (ns.mUnitCode1==3) {
					need_update_option_unit1 = mLastPosted_Temperature!=data.getTemperature();
				}
				else if (ns.mUnitCode1==4) {
					need_update_option_unit1 = mLastPosted_Voltage!=data.getVoltage();
				}
				else if (ns.mUnitCode1==5) {
					// Code 5 refreshes at most about once a minute: if the last post was 90000 ms
					// ago, delay is 90000, which is above 60000, so it updates. abs counts a clock
					// set backwards as elapsed time as well.
					long delay = Math.abs(System.currentTimeMillis() - mUpdatedTime);
					need_update_option_unit1 = delay>60000;
				}
				break;
			case 4:
				need_update_option_unit1 = false;
				break;
			default:
				need_update_option_unit1 = true;
			}
		}
		
		// Same rules as for unit 1, applied to the second slot.
		if (data!=null && need_update==false) {
			switch (ns.mUnitType2) {
			case 0:
			case 1:
			case 2:
				need_update_option_unit2 = false;
				break;
			case 3:
				if (ns.mUnitCode2==3) {
					need_update_option_unit2 = mLastPosted_Temperature!=data.getTemperature();
				}
				else if (ns.mUnitCode2==4) {
					need_update_option_unit2 = mLastPosted_Voltage!=data.getVoltage();
				}
				else if (ns.mUnitCode2==5) {
					long delay = Math.abs(System.currentTimeMillis() - mUpdatedTime);
					need_update_option_unit2 = delay>60000;
				}
				break;
			case 4:
				need_update_option_unit2 = false;
				break;
			default:
				need_update_option_unit2 = true;
			}
		}
		
		return (need_update || need_update_option_unit1 || need_update_option_unit2) && data!=null;
	}

	@TargetApi(16)
	private void postNotification(BatteryInformation data, NotificationSettings ns) {
		
		InfoUnit Unit1 = InfoUnitfactory.createInfoUnit(this, ns.mUnitType1, ns.mUnitCode1, data);
		InfoUnit Unit2 = InfoUnitfactory.createInfoUnit(this, ns.mUnitType2, ns.mUnitCode2, data);
		
		// The charge level is scaled by 100 and rounded, so 0.567 becomes 57. Clamping keeps the
		// icon name between nb_0 and nb_100.
		int chargeLevelInt = Tools.clamp(Math.round(data.getChargeLevel()*100), 0, 100);
		
		RemoteViews c;
		// A new notification and layout are built the first time or when the settings ask for it;
		// otherwise the previous RemoteViews are updated in place.
		if (mNotification==null || ns.mRecreateLayout) {
			mNotification = new Notification();
			c = new RemoteViews(getPackageName(), R.layout.notification_custom_layout);
			Intent intent = new Intent(getApplicationContext(), ((FreeProBatteryApp) FreeProBatteryApp.getAppContext()).getHomeClass());
			// Tapping the notification opens the app's home activity.
			PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0); 
			mNotification.contentIntent = pendingIntent;
			mNotification.when = System.currentTimeMillis();

			// Ongoing keeps the notification from being swiped away, and only-alert-once stops
			// sound or vibration on each repost.
			mNotification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_ONLY_ALERT_ONCE;
			
			if (Build.VERSION.SDK_INT >= 16) {
				// Minimum priority is used when the icon setting is off.
				mNotification.priority = ns.mShowIcon ? Notification.PRIORITY_DEFAULT : Notification.PRIORITY_MIN;
			}
		}
		else {
			c = mNotification.contentView;
		}
		
		// Only unit types 2 and 3 fill their text slots. Type 2 shows a time estimate as hours and
		// minutes, and type 3 shows an extra battery value. Other types leave the slot text as it
		// was.
		if (ns.mShowMore) {
			
			switch (ns.mUnitType1) {
			case 2: {
				long pred = Estimate.getTimeEstimation(this, Unit1.code, data, -1.0f);
				c.setTextViewText(R.id.mName1, Unit1.name);
				c.setTextViewText(R.id.mValue1, Tools.formatHHMM_ExtraShortNames(pred));
				break;
			}
			case 3: {
				c.setTextViewText(R.id.mName1, Unit1.name);
				c.setTextViewText(R.id.mValue1, AdditionalInformation.getInformation(this, Unit1.code, data));
				break;
			}
			}
			switch (ns.mUnitType2) {
			case 2: {
				long pred = Estimate.getTimeEstimation(this, Unit2.code, data, -1.0f);
				c.setTextViewText(R.id.mName2, Unit2.name);
				c.setTextViewText(R.id.mValue2, Tools.formatHHMM_ExtraShortNames(pred));
				break;
			}
			case 3: {
				c.setTextViewText(R.id.mName2, Unit2.name);
				c.setTextViewText(R.id.mValue2, AdditionalInformation.getInformation(this, Unit2.code, data));
				break;
			}
			}
		}
		
		// The normal image is used when the extra area is on and at least one unit is not type 4;
		// otherwise the big image is shown. Both cases draw the same bitmap at scale 2.
		if (ns.mShowMore && (ns.mUnitType1!=4 || ns.mUnitType2!=4)) {	
			c.setViewVisibility(R.id.mImageViewBig, View.GONE);
			c.setViewVisibility(R.id.mImageViewNormal, View.VISIBLE);
			c.setImageViewBitmap(R.id.mImageViewNormal, BatteryForWidgets.drawBitmap(this, WidgetConfiguration.getForNotification(), data, 2f));
		} 
		else {
			c.setViewVisibility(R.id.mImageViewNormal, View.GONE);
			c.setViewVisibility(R.id.mImageViewBig, View.VISIBLE);
			c.setImageViewBitmap(R.id.mImageViewBig, BatteryForWidgets.drawBitmap(this, WidgetConfiguration.getForNotification(), data, 2f));
		}
			
		mNotification.contentView = c;
		mNotification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
		mNotification.icon = getNumberIcon(chargeLevelInt);
		
		// Each post calls startForeground with the same id, which keeps the service in the
		// foreground and replaces the shown notification.
		startForeground(NOTIFICATION, mNotification);
		
		// For the updates optimization:
		mLastPosted_ChargeLevel = data.getChargeLevel();
		mLastPosted_Plugged = data.getPlugged();
		mLastPosted_Temperature = data.getTemperature();
		mLastPosted_Voltage = data.getVoltage();
		mUpdatedTime = System.currentTimeMillis();
		mLastPostedInfo = data;
	}
}
