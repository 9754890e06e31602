/*
 * Shows battery health, technology, temperature, voltage and time since last charge, and keeps the
 * last value refreshed while the page is resumed. updateValues stores the BatteryInfo it receives
 * in a field, formats each value through BatteryTextFormatter and then refreshes the last-charge
 * text. A RefreshThread is started in onResume and flagged to stop in onPause. Every 20 seconds it
 * posts updateLastCharge to the UI thread, which uses that stored BatteryInfo. Tapping the
 * temperature value flips a stored setting between 0 and 1 and re-renders the temperature from the
 * same stored info.
 */
package ch.garmevio.battery.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.garmevio.battery.core.format.BatteryTextFormatter;
import ch.garmevio.battery.core.settings.Settings;
import ch.garmevio.battery.pro.R;
import base.AppContext;
import ch.garmevio.battery.core.tools.BatteryInfo;

import java.lang.ref.WeakReference;

public class HomeFragment5 extends HomeFragment
{
    private TextView healthName, technologyName, temperatureName;
    private TextView voltageName, sinceLastChargeName;

    private TextView healthValue, technologyValue, temperatureValue;
    private TextView voltageValue, sinceLastChargeValue;

    private View rootView = null;
    /**
     * Latest info from updateValues, reused by the refresh thread and the temperature toggle. It
     * is null until the first update.
     */
    private BatteryInfo batteryInfo;
    /**
     * The current refresher, or null while paused. It is replaced rather than restarted, since a
     * Thread can only be started once.
     */
    private RefreshThread refreshThread = null;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        super.onCreateView( inflater, container, savedInstanceState );

        rootView = inflater.inflate( R.layout.home_fragment_5, container, false );
        initViews( rootView );

        // Temperature gets no height pairing here, unlike the other four rows.
        bindHeightTo( healthName, healthValue );
        bindHeightTo( technologyName, technologyValue );
        bindHeightTo( voltageName, voltageValue );
        bindHeightTo( sinceLastChargeName, sinceLastChargeValue );

        return rootView;
    }

    private void initViews( View view )
    {
        healthName = view.findViewById( R.id.mHealthName );
        technologyName = view.findViewById( R.id.mTechnologyName );
        temperatureName = view.findViewById( R.id.mTemperatureName );
        voltageName = view.findViewById( R.id.mVoltageName );
        sinceLastChargeName = view.findViewById( R.id.mSinceLastChargeName );

        healthValue = view.findViewById( R.id.mHealthValue );
        technologyValue = view.findViewById( R.id.mTechnologyValue );
        temperatureValue = view.findViewById( R.id.mTemperatureValue );
        voltageValue = view.findViewById( R.id.mVoltageValue );
        sinceLastChargeValue = view.findViewById( R.id.mSinceLastChargeValue );
    }

    @Override
    public void updateValues( BatteryInfo batteryInfo )
    {
        // Stored first so that later refresh ticks and toggles format this same snapshot.
        this.batteryInfo = batteryInfo;
        Activity activity = getActivity();

        // Update battery information
        healthValue.setText( BatteryTextFormatter.format( activity, 1, batteryInfo ) );
        technologyValue.setText( BatteryTextFormatter.format( activity, 2, batteryInfo ) );
        updateTemperature( activity, batteryInfo );
        // Voltage and temperature use the four-argument format with false. Health, technology and
        // last charge use the three-argument form.
        voltageValue.setText( BatteryTextFormatter.format( activity, 4, batteryInfo, false ) );

        updateLastCharge();
    }

    private void updateTemperature( Context context, BatteryInfo batteryInfo )
    {
        temperatureValue.setText( BatteryTextFormatter.format( context, 3, batteryInfo, false ) );
        // The listener and link styling are re-applied on every temperature update, including
        // after each toggle.
        registerTouch();
    }

    private void registerTouch()
    {
        temperatureValue.setOnTouchListener( touchListener );
        styleAsLink( temperatureValue );
    }

    /**
     * Gives the temperature value press feedback and calls toggleSetting only when a press is
     * released inside the view. Example: a down at (10,10) highlights the view, a move to x=-5
     * clears the highlight, and an up there toggles nothing.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch( View v, MotionEvent event )
        {
            // Returning true for ACTION_DOWN makes Android deliver the rest of the gesture to this
            // listener. 0x80FFFFFF is half-transparent white in ARGB.
            if ( event.getAction() == MotionEvent.ACTION_DOWN )
            {
                v.setBackgroundColor( 0x80FFFFFF );
                return true;
            }

            if ( event.getAction() == MotionEvent.ACTION_UP )
            {
                v.setBackgroundColor( 0 );

                // Check if release row was still in bounds
                if ( event.getX() >= 0 && event.getY() >= 0 && event.getX() < v.getWidth() && event.getY() < v.getHeight() )
                    // Toggle setting
                    toggleSetting();

                return true;
            }

            if ( event.getAction() == MotionEvent.ACTION_MOVE )
            {
                // Leaving the bounds clears the highlight, but moving back inside does not restore
                // it.
                if ( event.getX() < 0 || event.getY() < 0 || event.getX() >= v.getWidth() || event.getY() >= v.getHeight() )
                    v.setBackgroundColor( 0 );

                return true;
            }

            if ( event.getAction() == MotionEvent.ACTION_CANCEL )
            {
                v.setBackgroundColor( 0 );
                return true;
            }

            // Other actions are not consumed.
            return false;
        }
    };

    /**
     * Any stored value other than 0 becomes 0 and 0 becomes 1, so each tap alternates between two
     * states.
     */
    private void toggleSetting()
    {
        int setting = Settings.getSetting( getActivity() );

        if ( setting == 0 )
            setting = 1;
        else
            setting = 0;

        Settings.setSetting( getActivity(), setting );

        // Redraws only the temperature, using the stored snapshot rather than waiting for the next
        // updateValues.
        updateTemperature( getActivity(), batteryInfo );
    }

    @Override
    public void onResume()
    {
        super.onResume();
        startRefresh();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        stopRefresh();
    }

    /**
     * Thread that periodically refreshes the time since last charging
     */
    private static class RefreshThread extends Thread
    {
        /**
         * Volatile so the worker sees a flag written from the UI thread. The loop checks it only
         * between 20-second sleeps, so a stopped thread can stay asleep for up to 20 seconds
         * before it exits.
         */
        public volatile boolean stopRequested;
        /**
         * The weak reference means a sleeping thread does not keep the fragment reachable.
         */
        private WeakReference<HomeFragment5> fragmentRef;

        public RefreshThread( HomeFragment5 fragment )
        {
            fragmentRef = new WeakReference<HomeFragment5>( fragment );
        }

        @Override
        public void run()
        {
            // Any exception inside the loop, including one from the sleep or from posting to the
            // UI thread, ends the thread silently.
            try {
                while ( !stopRequested ) {
                    HomeFragment5 fragment = fragmentRef.get();
                    if ( fragment != null )
                        fragment.getActivity().runOnUiThread( new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Re-read inside the Runnable because it runs later on the UI
                                // thread, by which time the fragment may have been collected.
                                HomeFragment5 fragment = fragmentRef.get();
                                if ( fragment != null )
                                    fragment.updateLastCharge();
                            }
                        } );

                    // Sleep 20 seconds
                    Thread.sleep( 20000 );
                }
            } catch ( Exception ignored ) { }
        }
    }

    private void startRefresh()
    {
        // The previous thread is only flagged, not joined. The old and new threads can coexist
        // until the old one wakes and sees its flag.
        if ( refreshThread != null ) {
            refreshThread.stopRequested = true;
        }

        refreshThread = new RefreshThread( this );
        refreshThread.start();
    }

    private void stopRefresh()
    {
        if ( refreshThread != null )
            refreshThread.stopRequested = true;
        // Clearing the field lets the next onResume create a fresh thread.
        refreshThread = null;
    }

    private void updateLastCharge()
    {
        // Uses the application context from AppContext, so this formatting does not depend on
        // getActivity().
        Context context = AppContext.getContext();
        String time = BatteryTextFormatter.format( context, 5, batteryInfo );
        // Values shorter than four characters get two trailing spaces: "5m" becomes "5m  ", while
        // "12h 3m" is left as is. A null result is set unchanged.
        if ( time != null && time.length() < 4 )
            time += "  ";
        sinceLastChargeValue.setText( time );
    }
}
