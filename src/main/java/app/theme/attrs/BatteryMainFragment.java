/*
 * Runs the main battery page, which shows formatted battery values, a tappable status text that
 * flips the temperature-unit setting, and a time text redrawn on a timer. Each BatteryEvent
 * received between onStart and onStop is stored in lastEvent and written to the views through
 * ValueFormatter. The toggle and the refresh thread both read lastEvent, so they show data from
 * the most recent delivery. A RefreshThread runs from onResume to onPause and posts updateTimeText
 * to the UI thread every 20 seconds, so the time text advances even when no new event arrives.
 */
package app.theme.attrs;

import battery.BatteryEvent;

import android.content.Context;
import android.os.Bundle;

import org.greenrobot.eventbus.Subscribe;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.home.BatteryActivity;

import ch.garmevio.battery.core.settings.Settings;

import java.lang.ref.WeakReference;
import java.util.Locale;

import app.format.ValueFormatter;

import base.AppContext;

public class BatteryMainFragment extends BaseBatteryFragment {

    /**
     * Current refresh thread, or null while paused; a new one replaces it on every resume.
     */
    private RefreshThread refreshThread;
    /**
     * Most recent event. It stays null until the first delivery, and the toggle and the timed
     * redraw read it.
     */
    private BatteryEvent lastEvent;
    private Locale locale;
    private View rootView;
    private TextView titleView, subtitleView, statusLabelA, chargeLabel, timeLabelA, timeLabelB, toggleView, timeView;
    private TextView valueViewA, valueViewB, valueViewC, valueViewD, valueViewE, valueViewF, valueViewG;

    /**
     * Redraws the time text every 20 s until its stop flag is set. The weak reference keeps the
     * thread from holding the fragment in memory.
     */
    private static class RefreshThread extends Thread {

        /**
         * Raw WeakReference, so each get() is cast back to BatteryMainFragment.
         */
        private final WeakReference fragmentRef;
        /**
         * Volatile so that a write from the UI thread is seen by this thread's loop without
         * locking.
         */
        public volatile boolean stopRequested;

        public RefreshThread( BatteryMainFragment fragment ) {
            this.fragmentRef = new WeakReference(fragment);
        }

        /**
         * Runs on the UI thread and looks the fragment up again, because it may have been
         * collected between the post and this call.
         */
        private void refreshUi() {
            BatteryMainFragment fragment = (BatteryMainFragment) fragmentRef.get();
            if( fragment != null ) {
                fragment.updateTimeText();
            }
        }

        @Override
        public void run() {
            // The try covers the whole loop, so any exception, including InterruptedException from
            // sleep, ends the thread without a report.
            try {
                // Setting stopRequested ends the loop. The flag is only checked between sleeps,
                // so a stopped thread can still run for up to 20 s.
                while( ! stopRequested ) {
                    BatteryMainFragment fragment = (BatteryMainFragment) fragmentRef.get();
                    if( fragment != null )
                        fragment.getActivity().runOnUiThread( () -> refreshUi() );
                    Thread.sleep( 20000 );
                }
            } catch( Exception e ) {
                // End of thread
            }
        }
    }

    /**
     * Builds press feedback for the status text by hand. ACTION_DOWN highlights it with
     * translucent white, and ACTION_MOVE outside the bounds or ACTION_CANCEL clears the highlight.
     * ACTION_UP clears it and toggles the setting only if the finger lifted inside the view.
     * Returning true for DOWN keeps the gesture's later events coming here; other actions return
     * false.
     */
    private View.OnTouchListener onToggleClicked = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                view.setBackgroundColor(0x80FFFFFF);
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                view.setBackgroundColor(0x00000000);
                // Example: on a 200 x 50 view, an UP at (150, 20) toggles, while one at (210, 20)
                // or (150, -1) only clears the highlight.
                if (event.getX() >= 0 && event.getY() >= 0 && event.getX() < view.getWidth() && event.getY() < view.getHeight())
                    toggleSetting();
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (event.getX() < 0 || event.getY() < 0 || event.getX() >= view.getWidth() || event.getY() >= view.getHeight())
                    view.setBackgroundColor(0x00000000);
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                view.setBackgroundColor(0x00000000);
                return true;
            }
            return false;
        }
    };

    /**
     * Every id must name a TextView in this layout. valueViewF and valueViewG get no label pairing
     * in onCreateView.
     */
    private void bindViews( View rootView ) {
        titleView = (TextView) rootView.findViewById(2131296688);
        subtitleView = (TextView) rootView.findViewById(2131296831);
        statusLabelA = (TextView) rootView.findViewById(2131296881);
        chargeLabel = (TextView) rootView.findViewById(2131296878);
        timeLabelA = (TextView) rootView.findViewById(2131296577);
        timeLabelB = (TextView) rootView.findViewById(2131296808);
        valueViewA = (TextView) rootView.findViewById(2131296689);
        valueViewB = (TextView) rootView.findViewById(2131296832);
        toggleView = (TextView) rootView.findViewById(2131296834);
        valueViewC = (TextView) rootView.findViewById(2131296882);
        valueViewD = (TextView) rootView.findViewById(2131296879);
        valueViewE = (TextView) rootView.findViewById(2131296578);
        valueViewF = (TextView) rootView.findViewById(2131296652);
        valueViewG = (TextView) rootView.findViewById(2131296736);
        timeView = (TextView) rootView.findViewById(2131296809);
    }

    /**
     * Runs after every status-text change, so the link styling is applied again to the new text.
     */
    private void setupToggle() {
        toggleView.setOnTouchListener(onToggleClicked);
        styleAsLink(toggleView);
    }

    private void updateStatusText( Context context, BatteryEvent event ) {
        // Reading 3 fills the toggle view, so after a unit change its text is rebuilt from the
        // given event.
        toggleView.setText(ValueFormatter.getFormattedText(context, 3, event,false ));
        setupToggle();
    }

    /**
     * Flags any old thread to stop before starting a new one; the old thread exits once its
     * current sleep ends.
     */
    private void startRefresh() {
        if( refreshThread != null )
            refreshThread.stopRequested = true;
        refreshThread = new RefreshThread( this );
        refreshThread.start();
    }

    /**
     * Only signals the thread, which exits after its current sleep of up to 20 s. The field is
     * cleared so the next start does not touch the old thread.
     */
    private void stopRefresh() {
        if( refreshThread != null )
            refreshThread.stopRequested = true;
        refreshThread = null;
    }

    /**
     * Flips the unit: 0 becomes 1 and any other value becomes 0. The status text is then redrawn
     * from lastEvent, which is still null if no event has arrived yet.
     */
    private void toggleSetting() {
        final int unit = Settings.getTemperatureUnit(getActivity());
        Settings.setTemperatureUnit(getActivity(), unit == 0 ? 1 : 0);
        updateStatusText(getActivity(), lastEvent);
    }

    private void updateTimeText() {
        String time = ValueFormatter.getText( AppContext.getInstance(), 7, lastEvent );
        // Texts shorter than 4 characters get two trailing spaces, so "ab" becomes "ab  " while
        // "12:30" is left as it is. A null text goes to setText unchanged.
        if( time != null && time.length() < 4 )
            time += "  ";
        timeView.setText(time);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Refreshing stops in onPause and starts again in onResume.
        stopRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        startRefresh();
    }

    @Override
    public void onStart() {
        super.onStart();
        BatteryActivity.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        BatteryActivity.unregister(this);
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated(savedInstanceState);

        // Falls back to English when the fragment has no activity at this point.
        if (getActivity() != null)
            locale = getActivity().getResources().getConfiguration().locale;
        else
            locale = Locale.ENGLISH;
    }

    @Subscribe
    public void onEvent( BatteryEvent event ) {

        // Stored first so that later toggles and timer redraws work from this event.
        lastEvent = event;
        FragmentActivity context = getActivity();

        valueViewA.setText(ValueFormatter.getText(context, 1, event));
        valueViewB.setText(ValueFormatter.getText(context, 2, event));

        updateStatusText(context, event);
        valueViewD.setText(ValueFormatter.getFormattedText(context, 4, event, false));

        // The optional row and its label are shown only for a non-empty text. A null or empty
        // string hides both with GONE, so they take no space.
        String stateRemain = ValueFormatter.getText(context, 5, event );
        if( stateRemain != null && ! stateRemain.isEmpty() ) {
            statusLabelA.setVisibility(View.VISIBLE);
            valueViewC.setVisibility(View.VISIBLE);
            valueViewC.setText(stateRemain);
        } else {
            statusLabelA.setVisibility(View.GONE);
            valueViewC.setVisibility(View.GONE);
        }

        // The second optional row follows the same rule: null or empty hides both its label and
        // its value.
        String stateFull = ValueFormatter.getText(context, 6, event );
        if( stateFull != null && ! stateFull.isEmpty() ) {
            timeLabelA.setVisibility(View.VISIBLE);
            valueViewE.setVisibility(View.VISIBLE);
            valueViewE.setText(stateFull);

        } else {
            timeLabelA.setVisibility(View.GONE);
            valueViewE.setVisibility(View.GONE);
        }

        valueViewF.setText(ValueFormatter.getText(context, 8, event));
        // This value is taken from the context alone, not from the event.
        valueViewG.setText(ValueFormatter.getStatusText(context));

        // Redraws the time at once instead of waiting for the next 20 s tick.
        updateTimeText();
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        super.onCreateView( inflater, container, savedInstanceState );
        rootView = inflater.inflate(2131492967, container, false);
        bindViews(rootView);
        // Pairs each label with its value; the toggle, valueViewF and valueViewG are left
        // unpaired.
        attachTagView(titleView, valueViewA);
        attachTagView(subtitleView, valueViewB);
        attachTagView(chargeLabel, valueViewD);
        attachTagView(timeLabelB, timeView);
        attachTagView(timeLabelA, valueViewE);
        attachTagView(statusLabelA, valueViewC);

        return rootView;
    }

}
