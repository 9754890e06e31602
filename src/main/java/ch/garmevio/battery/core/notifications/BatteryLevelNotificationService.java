/*
 * Keeps a foreground service alive with an ongoing notification that renders battery state through
 * custom remote views. onCreate reads the current ACTION_BATTERY_CHANGED intent, posts the first
 * notification and registers with BatteryActivity, while onEvent, an EventBus subscriber, reposts
 * only when shouldNotify finds a relevant change. Static fields hold the reused builder, preview
 * settings and a snapshot of the last posted values. postNotification refreshes that snapshot
 * after each post via a single-thread executor and the main looper. onStartCommand chooses between
 * preview settings carried in the intent and stored settings, then redraws.
 */
package ch.garmevio.battery.core.notifications;

import app.home.BatteryActivity;
import app.widget.WidgetState;
import app.widget.WidgetUpdater;

import battery.BatteryEvent;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import app.info2.BaseUnit;

import ch.garmevio.common.tools.Tools;

import notifications.NotificationChannelHelper;

import org.greenrobot.eventbus.Subscribe;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import base.AppContext;

import analytics.AnalyticsTracker;

public class BatteryLevelNotificationService
extends
Service
{

    /**
     * Built once and reused, so its channel and content intent are fixed at the first post; later
     * posts only change time, icon and views.
     */
    private static NotificationCompat.Builder notificationBuilder;
    private static WidgetState previewSettings;
    /**
     * Updated after every event, posted or not, and used by onStartCommand to redraw with the
     * newest state.
     */
    public static BatteryEvent lastEvent;
    /**
     * These last* fields are the snapshot shouldNotify compares against; they are written only on
     * the main thread, in postNotification.
     */
    private static float lastLevel;
    private static int lastStatus;
    private static float lastTemperature;
    private static float lastPower;
    private static int lastPlugged;
    private static int lastConnection;
    private static long lastUpdateTime;
    /**
     * One thread, so snapshots are taken in the order their posts were made.
     */
    private static final Executor batterySnapshotExecutor = Executors.newSingleThreadExecutor();

    @Override
    public IBinder onBind( Intent intent ) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Registering a null receiver returns the current sticky battery intent without
        // subscribing to later broadcasts.
        Intent batteryIntent = registerReceiver( null, new IntentFilter( Intent.ACTION_BATTERY_CHANGED ) );
        BatteryEvent batteryEvent = new BatteryEvent( batteryIntent );
        lastEvent = batteryEvent;
        updateNotification( this, batteryEvent );

        BatteryActivity.register( this );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        BatteryActivity.unregister( this );
    }

    @Subscribe
    public void onEvent( BatteryEvent batteryEvent ) {
        WidgetState settings = getSettings(this);
        // Skip notification update for unwanted events
        if (shouldNotify(batteryEvent, settings))
            postNotification( this, batteryEvent, settings );

        // Set even when no notification was posted, unlike the last* snapshot.
        lastEvent = batteryEvent;
    }

    @Override
    public int onStartCommand( Intent intent, int flags, int startId ) {
        super.onStartCommand( intent, flags, startId );

        // A restart of the sticky service delivers a null intent, which leaves previewSettings as
        // it was and skips the redraw.
        if( intent != null ) {
            // If starting the service for a preview, extract the preview settings
            if( intent.getBooleanExtra( "extra_boolean_start_preview", false ) ) {
                previewSettings = intent.getParcelableExtra( "extra_parcelable_notification_settings" );
            }
            else {
                previewSettings = null;
            }
            // Update the notification whenever new settings are received
            updateNotification( this, lastEvent );
        }

        // Asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    public static void startIfNotRunning( Context context ) {
        if( !NotificationChannelHelper.isRunning( context, BatteryLevelNotificationService.class.getName() ) ) {
            start( context );
        }
    }

    /**
     * While preview settings are set they win, so the preview stays in the real notification until
     * a start without the preview flag clears them.
     */
    public static WidgetState getSettings( Context context) {
        if (previewSettings != null)
            return previewSettings;

        return WidgetState.fromSettings(context);
    }

    /**
     * Only units of type 3 can match, through codes 3 to 8; any other type or code returns false.
     */
    private boolean matchesRule(BaseUnit unit, BatteryEvent batteryEvent) {
        switch (unit.getType()) {
            case 3: {
                switch (unit.getCode()) {
                    case 3:
                        return BatteryEvent.temperatureChanged(lastTemperature, batteryEvent.getTemperature());
                    case 4:
                        return BatteryEvent.powerChanged(lastPower, batteryEvent.getPower());
                    case 5:
                        return BatteryEvent.powerChanged(lastPower, batteryEvent.getPower()) || BatteryEvent.pluggedChanged(lastPlugged, batteryEvent.getPlugged(this));
                    case 6:
                        return BatteryEvent.pluggedChanged(lastPlugged, batteryEvent.getPlugged(this));
                    case 7:
                        // 60,000 ms; example: a last update at 0 and now 61,000 returns true.
                        return Math.abs(System.currentTimeMillis() - lastUpdateTime) > (1000 * 60);
                    case 8:
                        return BatteryEvent.connectionChanged(lastConnection, batteryEvent.getConnection(this));
                }
                return false;
            }
            default:
                return false;
        }
    }
    /**
     * A level or status change always reposts; otherwise the first settings item whose rule
     * matches decides.
     */
    private boolean shouldNotify( BatteryEvent batteryEvent, WidgetState settings ) {
        if (BatteryEvent.levelChanged( lastLevel, batteryEvent.getLevel() ) || lastStatus != batteryEvent.getStatus())
        {
            return true;
        }
        else
        {
            int nbItems = settings.getItemCount();
            for(int i = 0; i < nbItems; ++i) {
                if (matchesRule((BaseUnit) settings.items.get(i), batteryEvent))
                    return true;
            }
            return false;
        }
    }

    private static void postNotification( final Service service, final BatteryEvent batteryEvent, final WidgetState settings ) {
        try {
            NotificationManager notificationManager = (NotificationManager) service.getSystemService( Context.NOTIFICATION_SERVICE );
            // The channel is created only when missing, with low importance.
            if( notificationManager != null &&
                    notificationManager.getNotificationChannel( "4655" ) == null ) {
                NotificationChannel channel = new NotificationChannel(
                        "4655",
                        service.getString( 2131886571 ),
                        NotificationManager.IMPORTANCE_LOW );
                channel.setDescription( service.getString( 2131886570 ) );
                notificationManager.createNotificationChannel( channel );
            }

            if( notificationBuilder == null ) {
                PendingIntent contentIntent = PendingIntent.getActivity( service, 1001,
                        new Intent( service, AppContext.getInstance().getHomeClass() ),
                        PendingIntent.FLAG_IMMUTABLE );
                notificationBuilder = new NotificationCompat.Builder( service, "4655" )
                        .setPriority( -2 )
                        .setCategory( "service" )
                        .setOngoing( true )
                        .setContentIntent( contentIntent );
            }

            // Example: a level of 0.456 becomes 46; values below 0 or above 1 clamp to 0 or 100.
            int currentLevel = Tools.clampInt( Math.round( batteryEvent.getLevel() * 100 ), 0, 100 );

            notificationBuilder.setWhen( System.currentTimeMillis() )
                    .setSmallIcon( WidgetState.getDrawableId( service, currentLevel, settings.layoutMode, settings.fontSize ) );

            notificationBuilder.setCustomContentView( WidgetUpdater.buildRemoteViews( settings, batteryEvent, service ));
            // The collapsed and expanded views are built separately from the same settings and
            // event.
            notificationBuilder.setCustomBigContentView( WidgetUpdater.buildRemoteViews( settings, batteryEvent, service ));

            Notification notification = notificationBuilder.build();
            // Set on the built notification, overriding the builder's -2: 0 when showDate is on,
            // else -2.
            notification.priority = settings.showDate ? 0 : -2;
            notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;

            // From Android 14 the foreground service type declared in the manifest must be passed.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE ) {
                // The fixed id 14 makes each post replace the same notification.
                service.startForeground( 14, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST );
            } else {
                service.startForeground( 14, notification );
            }

            // The snapshot is taken after the post. Later shouldNotify comparisons are therefore
            // made against the last posted event, and one shared executor serves every post.
            Handler handler = new Handler(Looper.getMainLooper());
            // Get notification data in a separate thread
            batterySnapshotExecutor.execute(() -> {
                // Reading, including the context-dependent plugged and connection values, happens
                // off the main thread.
                final float level = batteryEvent.getLevel();
                final int status = batteryEvent.getStatus();
                final float temperature = batteryEvent.getTemperature();
                final float power = batteryEvent.getPower();
                final int plugged = batteryEvent.getPlugged(service);
                final int connection = batteryEvent.getConnection(service);
                final long updateTime = System.currentTimeMillis();

                // Writing back on the main looper keeps all snapshot writes on one thread.
                handler.post(() -> {
                    lastLevel = level;
                    lastStatus = status;
                    lastTemperature = temperature;
                    lastPower = power;
                    lastPlugged = plugged;
                    lastConnection = connection;
                    lastUpdateTime = updateTime;
                });
            });
        }
        catch( Throwable t ) {
            // Any failure, including from startForeground, is logged and dropped, and the snapshot
            // is then left unchanged for that event.
            AnalyticsTracker.logError( service, "BatteryLevelNotificationService: postNotification.Catch.Throwable", null );
        }
    }

    private static void updateNotification( final Service service, BatteryEvent batteryEvent ) {
        WidgetState settings = getSettings( service );
        postNotification( service, batteryEvent, settings );
    }

    public static void start( Context context ) {
        Intent service = new Intent( context, BatteryLevelNotificationService.class );
        try {
            // Failures to start are swallowed, so callers get no signal.
            ContextCompat.startForegroundService( context, service );
        } catch( Exception ignored ) {
        }
    }

}
