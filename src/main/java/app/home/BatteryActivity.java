/*
 * Application-wide base that listens for the sticky ACTION_BATTERY_CHANGED broadcast, wraps each
 * intent in a BatteryEvent, caches it in a static field and posts it on the default EventBus. The
 * instance subscribes itself, and its onEvent updates widgets, charge alerts and the battery
 * tracker. register() also replays the cached event straight to a new subscriber, so it gets the
 * current state without waiting for the next broadcast. The remaining methods supply app identity,
 * edition checks and diagnostic info items built from settings and helper singletons.
 */
package app.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.alert.BatteryAlertPlayer;
import app.alert.ChargeAlertManager;
import app.info.InfoItem;

import base.AppContext;

import battery.BatteryEvent;

import ch.garmevio.battery.core.settings.Settings;

import errors.NotSupportedException;

import help.DescriptionItem;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import app.metrics.ActivityLog;
import app.metrics.StabilityMonitor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import service.ServiceStarter;

import setup.Initializer;

import app.sharing.SharingManager;

import stats.StatsRecordStore;

import theme.BatteryColor;

import app.battery.BatteryTracker;

import app.model.WidgetChecker;
import app.model.WidgetUpdater;

public abstract class BatteryActivity extends AppContext {

    /**
     * Shared by all instances and static callers; null until the first battery intent is
     * processed.
     */
    private static BatteryEvent lastEvent;

    static BatteryEvent getLastEvent() {
        return lastEvent;
    }

    static void setLastEvent(BatteryEvent lastEvent) {
        BatteryActivity.lastEvent = lastEvent;
    }

    /**
     * Example: alerts on, charge levels 80 and 100, discharge level 20, vibration only, volume 5
     * of 15 and silent mode respected give
     * "Enabled/Levels=80+100+20-/Vib=On/Snd=Off/Voice=Off/Vol=5_of_15/RespectSilentMode=On".
     */
    private String buildStatusText() {
        StringBuilder sb = new StringBuilder();

        sb.append(Settings.isAlertEnabled(this) ? "Enabled" : "Disabled");

        sb.append("/");

        sb.append("Levels=");
        for (Integer level : (List<Integer>) Settings.getChargeAlertLevels(this)) {
            sb.append(level.intValue()).append("+");
        }
        for (Integer level : (List<Integer>) Settings.getDischargeAlertLevels(this)) {
            sb.append(level.intValue()).append("-");
        }

        sb.append("/");

        sb.append(Settings.isAlertByVibration(this) ? "Vib=On" : "Vib=Off");

        sb.append("/");

        sb.append(Settings.isAlertBySound(this) ? "Snd=On" : "Snd=Off");

        sb.append("/");

        sb.append(Settings.isAlertByVoice(this) ? "Voice=On" : "Voice=Off");

        sb.append("/");

        sb.append("Vol=").append(Settings.getAlertVolume(this)).append("_of_").append(Settings.getMaxAlertVolume());

        sb.append("/");

        sb.append(Settings.isRespectSilentMode(this) ? "RespectSilentMode=On" : "RespectSilentMode=Off");

        return sb.toString();
    }

    // Registers the subscriber and delivers the last known battery event to it
    public static void register(Object subscriber) {
        EventBus eventBus = EventBus.getDefault();
        // Checking first keeps repeated register calls from registering the same subscriber twice.
        if (!eventBus.isRegistered(subscriber)) {
            eventBus.register(subscriber);
        }

        // The replay needs both a subscriber and a cached event; if either is missing, only the
        // bus registration above happens.
        if (subscriber == null || lastEvent == null) {
            return;
        }
        try {
            // The replay is a direct reflective call on the current thread that bypasses the bus.
            // getMethod finds only a public onEvent(BatteryEvent). Any failure, including an
            // exception thrown inside onEvent, is dropped silently.
            final Method onEventMethod = subscriber.getClass().getMethod("onEvent", BatteryEvent.class);
            onEventMethod.invoke(subscriber, lastEvent);
        } catch (Throwable ignore) {
            // Do nothing
        }
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    @Override
    public int getAppNumber() {
        return 3;
    }

    @Override
    public String[] getContributors() {
        return new String[] {
                "Alex Sample",
                "Maria Example",
                "John Placeholder"};
    }

    @Override
    public String getInterstitialTimeKey() {
        return "interstitial_last_time";
    }

    @Override
    public List getPromotions() {
        // Returns a new empty list on each call.
        return new ArrayList();
    }

    /**
     * Stores the event before posting it, so getLastEvent returns, and register replays, the same
     * object subscribers receive.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                setLastEvent(new BatteryEvent(intent));
                EventBus.getDefault().post(getLastEvent());

                SharingManager.INSTANCE.setListener(getLastEvent());

                StabilityMonitor.INSTANCE.reportIfDue(context);
            }
        }

    };

    @Override
    public void onCreate() {
        super.onCreate();

		BatteryColor.init();

        final IntentFilter batteryIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering for a sticky broadcast returns its current intent, which is processed at
        // once so that lastEvent is set before the first live broadcast.
        final Intent batteryIntent = registerReceiver(batteryReceiver, batteryIntentFilter);
        if (batteryIntent != null) {
            batteryReceiver.onReceive(this, batteryIntent);
        }

        // This instance subscribes after that first event was posted, so it receives that event
        // through the replay in register rather than through the bus.
        register(this);

        ServiceStarter.start(this);
        
        Initializer.INSTANCE.init(this);
    }

    // Custom actions when the battery status changes
    @Subscribe
    public void onEvent(BatteryEvent event) {
        // Update widget
        WidgetUpdater.update(this, event);

        // Manage alerts
        ChargeAlertManager.INSTANCE.onBatteryChanged(this, event);

        BatteryTracker.update(this, event);
    }

    /**
     * Returns the same static event as getLastEvent, not a per-instance value.
     */
    public BatteryEvent getCurrentEvent() {
        return lastEvent;
    }

    @Override
	public boolean isPremium() {
		// Premium when the pro edition is active or the license reports itself valid.
		return isProEdition() || getLicense().isValid();
	}

	@Override
	public boolean isLiteEdition() {
		return false;
	}

    @Override
    public Class getMainClass() {
        // Throws on every call, so callers cannot get a main class from this type.
        throw new NotSupportedException();
    }

	@Override
	public String getAppKey() {
		return "battery";
	}

	@Override
	public void addInfoItems(List itemList) {
		super.addInfoItems(itemList);
		itemList.add(new InfoItem(InfoItem.BATTERY_COLOR, BatteryColor.getCurrent()));
        itemList.add(new InfoItem(InfoItem.NOTIFICATION_ICON, (Settings.isNotificationIconOn(this) ||
                                                             Settings.isNotificationMoreOn(this))));
        itemList.add(new InfoItem(InfoItem.AUDIO_ALERTS, buildStatusText()));
        itemList.add(new InfoItem(InfoItem.AUDIO_ALERTS_EXEC_METHOD, BatteryAlertPlayer.lastStatus));
        itemList.add(new InfoItem(InfoItem.WALLPAPER, Settings.isLiveWallpaperActive(this)));
        itemList.add(new InfoItem(InfoItem.WIDGET, WidgetChecker.hasWidgets(this)));
        // The calibration entry is the current number of stored statistics records.
        itemList.add(new InfoItem(InfoItem.CALIBRATIONS_COUNT,
                "" + StatsRecordStore.getInstance(this).getRecords().size()));
        itemList.add(new InfoItem(InfoItem.AUTO_OPEN, Settings.buildConnectionSummary(this)));
        itemList.add(new InfoItem(InfoItem.DATA_STABILITY, StabilityMonitor.INSTANCE.classifyDataStability(this)));
        itemList.add(new InfoItem(InfoItem.WORKERS, ActivityLog.INSTANCE.getActivitySummary()));
        itemList.add(new InfoItem(InfoItem.AUDIO_ALERTS_HISTORY, ActivityLog.INSTANCE.getAudioAlertsSummary()));
	}

	@Override
	protected void addDescriptions(List permissionList) {
		super.addDescriptions(permissionList);
		
		// Adds five title/body pairs read from string resources; the first body joins four strings
		// with a blank line between each.
		permissionList.add(new DescriptionItem(
    			getString(2131886184),
    			getString(2131886183) +
    			"\n\n" + getString(2131886181) +
    			"\n\n" + getString(2131886182)));
		
		permissionList.add(new DescriptionItem(
				getString(2131886180),
				getString(2131886179)));

		permissionList.add(new DescriptionItem(
				getString(2131886188),
				getString(2131886187)));

		permissionList.add(new DescriptionItem(
				getString(2131886178),
				getString(2131886177)));

		permissionList.add(new DescriptionItem(
				getString(2131886186),
				getString(2131886185)));
	}
	
	@Override
	protected void addExtraItems(List permissionList){
		super.addExtraItems(permissionList);
	}
	
	@Override
	protected void addEntries(LinkedHashMap adHouseMsg){
		super.addEntries(adHouseMsg);
	}
	
}
