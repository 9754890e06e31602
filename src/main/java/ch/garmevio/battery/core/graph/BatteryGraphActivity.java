/*
 * Runs the battery usage graph screen. It binds the graph view and its buttons, restores zoom,
 * viewport and visible sub-charts from the "BatteryGraphActivity_Prefs" store on resume, and
 * writes them back on pause. Three toggle buttons each add or remove one sub-chart (modes 0, 1,
 * 2), and when only one chart remains its button is disabled. A usage-database listener reloads
 * the graph and recomputes how much recent data exists, and a fading message appears when that
 * level changes. The settings button swaps the temperature unit and fades out five seconds after
 * being shown unless tapped.
 */
package ch.garmevio.battery.core.graph;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import androidx.core.graphics.Insets;

import app.theme.attrs.InputListener;

import popup.GraphPopup;
import popup.PopupData;
import popup.PopupHost;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ch.garmevio.battery.core.graph.additional_data.BatteryAdditionalDataFragment;

import app.battery.PeakDetector;
import app.battery.UsageDatabase;
import app.cleanup.TapPatternDetector;

import batterystats.BatteryState;
import batterystats.BatteryStatePrefs;
import batterystats.GraphMenu;

import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.settings.Settings;
import ch.garmevio.battery.core.testertools.UsageDBEditorActivity;
import ch.garmevio.common.tools.Tools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BatteryGraphActivity extends base.BaseActivity implements View.OnClickListener, PopupHost {

    /**
     * Raw list of InputListener objects; the constructor adds lifecycleHelper, and
     * dispatchTouchToListeners feeds each of them the ACTION_DOWN events that dispatchTouchEvent
     * forwards.
     */
    private List listeners = new ArrayList();
    /**
     * Registered as a touch listener in the constructor and reset in onCreate.
     */
    private TapPatternDetector lifecycleHelper = new TapPatternDetector();
    private BatteryGraph graph;
    private ImageButton zoomOutButton;
    private ImageButton zoomInButton;
    private ImageButton resetButton;
    /**
     * Used only to post and cancel hideRunnable for the settings button.
     */
    private Handler handler = new Handler();

    /**
     * Registered in onResume and removed in onPause, so database changes only reload the graph
     * while the screen is in the foreground.
     */
    private UsageDatabase.UsageListener dataListener = new UsageDatabase.UsageListener() {
        @Override
        public void onChanged() {
            resetAndRefresh();
        }
    };

    private BatteryGraph.VisibilityCallback chartListener = new BatteryGraph.VisibilityCallback() {
        @Override
        public void onNowVisibleChanged(boolean isNowVisible) {
            // The reset button is enabled only while the current moment is scrolled out of view.
            resetButton.setEnabled(!isNowVisible);
        }

        @Override
        public void onReset() {
            // This callback swaps the temperature unit: the tag holds the current unit, 0 or 1, as
            // set by updateSettingsIcon, and the other one is stored; any other tag value leaves
            // the unit unchanged. onClick calls this method directly when the settings button is
            // tapped.
            Object tag = settingsButton.getTag();
            int unit = (Integer) tag;
            switch (unit) {
                case 0:
                    Settings.setTemperatureUnit(BatteryGraphActivity.this, 1);
                    break;
                case 1:
                    Settings.setTemperatureUnit(BatteryGraphActivity.this, 0);
                    break;

            }
            updateSettingsIcon();
        }
    };

    private ImageButton testerToolsButton;
    private ImageButton toggleVButton;
    private ImageButton toggleWButton;
    private ImageButton toggleXButton;
    /**
     * Each flag mirrors one toggle button: V is chart mode 0 and is saved as charging, W is mode 1
     * and is saved as fullyCharged, X is mode 2 and is saved as present.
     */
    private boolean toggleVState, toggleWState, toggleXState;
    private ImageButton detailButton;
    /**
     * Once the settings button is tapped, this stops both the delayed hide and the fade-out end
     * from hiding it. Only initHideTask clears it again.
     */
    private boolean buttonTapped;
    private TextView messageView;
    private Runnable hideRunnable;
    /**
     * Amount of recent data found by computeDataLevel; SHORT and NONE show the fading message.
     */
    enum DataLevel { NONE, SHORT, FULL }
    private boolean detailPanelOpen;
    private BatteryAdditionalDataFragment detailFragment;

    private DataLevel dataLevel;  // tracks level across refreshes

    private ImageButton settingsButton;

    /**
     * Runs before onCreate, so the helper is already in listeners before any touch can be
     * dispatched.
     */
    public BatteryGraphActivity() {
        addTouchListener(lifecycleHelper);
    }

    private void resetAndRefresh() {
        graph.reload();
        refreshDataLevel();
    }

    private void bindViews() {
        graph = (BatteryGraph)findViewById(R.id.battery_graph);
        resetButton = (ImageButton)findViewById(R.id.reset_btn);
        zoomOutButton = (ImageButton)findViewById(R.id.zoom_out_btn);
        zoomInButton = (ImageButton)findViewById(R.id.zoom_in_btn);
        testerToolsButton = (ImageButton)findViewById(R.id.testerbtn);
        toggleVButton = (ImageButton)findViewById(R.id.toggle_v);
        toggleWButton = (ImageButton)findViewById(R.id.toggle_w);
        toggleXButton = (ImageButton)findViewById(R.id.toggle_x);
        detailButton = (ImageButton)findViewById(R.id.detail_button);
        messageView = (TextView)findViewById(R.id.message);
        settingsButton = (ImageButton)findViewById(R.id.graph_settings);
    }

    private boolean isTesterToolsEnabled() {
        // The preference is read as a Boolean and unboxed.
        return (Boolean) Tools.getPreference("BatteryGraphActivity_Prefs", "showTesterTools", Boolean.class);
    }

    private boolean isSavedStateFresh() {
        SharedPreferences prefs = getSharedPreferences("BatteryGraphActivity_Prefs", Context.MODE_PRIVATE);
        long savedTime = prefs.getLong("PREFS_SAVED_TIME", 0);
        // Fresh means saved less than 3,600,000 ms (one hour) ago. A missing timestamp defaults to
        // 0, so the difference is huge and the state counts as stale.
        return System.currentTimeMillis() - savedTime < 60 * 60 * 1000;
    }

    private void bindButtonListeners() {
        toggleVButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is flipped before applyChartToggle, so it receives the new desired
                // state.
                toggleVState = !toggleVState;
                applyChartToggle((ImageButton) view, 0, toggleVState);
            }
        });

        toggleXButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleXState = !toggleXState;
                applyChartToggle((ImageButton) view, 2, toggleXState);
                // The settings button is shown only while the mode 2 chart is toggled on.
                setControlsVisibleInstance(toggleXState);
            }
        });

        toggleWButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleWState = !toggleWState;
                applyChartToggle((ImageButton) view, 1, toggleWState);
            }
        });

        detailButton.setOnClickListener(view -> onDetailButtonClick(view));
    }

    private void onDetailButtonClick(View view) {
        toggleDetailPanel();
    }

    /**
     * The chart for the mode is added first, even when turning it off, so the count checks below
     * include it. With more than one chart present, all buttons are re-enabled. Turning a chart
     * off removes it, and if one chart remains, that chart's button is disabled so the last chart
     * cannot be removed. Example: V and W on, W clicked off: count 2, all buttons enabled, mode 1
     * removed, list is [0], so V is disabled.
     */
    private void applyChartToggle(ImageButton button, int chartMode, boolean state) {
        if (!graph.hasSubChart(chartMode))
            graph.addSubChart(chartMode);

        if (!hasSingleSubChart()) {
            enableAllButtons();
        }

        // A disabled button means its chart is the only one left, so removal is skipped.
        if (button.isEnabled()) {
            if (!state) {
                graph.removeSubChart(chartMode);
                if (hasSingleSubChart()) {
                    List<Integer> list = graph.getSubChartModeList();
                    int onlyModeLeft = list.get(0);
                    disableButtonAt(onlyModeLeft);
                }
            }
        }
        button.setSelected(state);
    }

    /**
     * Maps a chart mode to its toggle button. Modes other than 0, 1 and 2 do nothing.
     */
    private void disableButtonAt(int removedId) {
        View b = null;

        switch (removedId) {
            case 0:
                b = toggleVButton;
                break;
            case 1:
                b = toggleWButton;
                break;
            case 2:
                b = toggleXButton;
                break;
        }

        if (b != null) b.setEnabled(false);
    }

    private boolean hasSingleSubChart() {
        return graph.getSubChartCount() == 1;
    }

    private void enableAllButtons() {
        ImageButton[] buttons = {toggleVButton, toggleXButton, toggleWButton};
        for (ImageButton b : buttons) {
            b.setEnabled(true);
        }
    }

    /**
     * Each flag is forced to false before performClick, so the click flips it to true and re-adds
     * that chart. The detail button is clicked only while the panel is closed, so its click opens
     * the panel.
     */
    private void restoreToggles() {
        // Stale or missing state falls back to showing only the mode 0 chart.
        if (!isSavedStateFresh()) {
            resetToggles();
            return;
        }

        BatteryState state = BatteryStatePrefs.load("BatteryGraphActivity_Prefs");
        if (state == null) {
            resetToggles();
            return;
        }

        // performClick runs the listener set in bindButtonListeners. Because the flag was cleared
        // first, the click flips it to true and adds that chart.
        if (state.getCharging()) {
            toggleVState = false;
            toggleVButton.performClick();
        }
        if (state.getFullyCharged()) {
            toggleWState = false;
            toggleWButton.performClick();
        }
        if (state.getPresent()) {
            toggleXState = false;
            toggleXButton.performClick();
        }
        // The plugged flag stores whether the detail panel was open (see createPrefsSnapshot).
        if (state.getPlugged() && !detailPanelOpen) {
            detailButton.performClick();
        }

        // When exactly one of the three flags was saved, that chart is the only one shown, so its
        // button is disabled. When none was saved, resetToggles falls back to mode 0.
        if (state.getCharging() && !state.getFullyCharged() && !state.getPresent()) {
            disableButtonAt(0);
        } else if (!state.getCharging() && state.getFullyCharged() && !state.getPresent()) {
            disableButtonAt(1);
        } else if (!state.getCharging() && !state.getFullyCharged() && state.getPresent()) {
            disableButtonAt(2);
        } else if (!state.getCharging() && !state.getFullyCharged() && !state.getPresent()) {
            resetToggles();
        }
    }

    /**
     * Three cases: nothing ever saved resets the scale, a save less than an hour old restores
     * scale and center, and an older save restores only the scale.
     */
    private void restoreViewport() {
        BatteryGraph mGraph = (BatteryGraph) findViewById(R.id.battery_graph);
        SharedPreferences prefs = this.getSharedPreferences("BatteryGraphActivity_Prefs", Context.MODE_PRIVATE);
        long savedTime = prefs.getLong("PREFS_SAVED_TIME", 0);
        // A timestamp of 0 is the getLong default, meaning no save has happened.
        if (savedTime == 0) {
            mGraph.resetScale();
        } else if (isSavedStateFresh()) {
            float scale = prefs.getFloat("PREFS_SCALE_FLOAT", 0f);
            long longValue = prefs.getLong("PREFS_VIEW_PORT_CENTER", 0);
            mGraph.setScaleAndCenter(scale, longValue);
        } else {
            float scale = prefs.getFloat("PREFS_SCALE_FLOAT", 0f);
            mGraph.setScale(scale);
        }
    }

    private void savePrefs() {
        BatteryState state = createPrefsSnapshot();
        BatteryStatePrefs.save("BatteryGraphActivity_Prefs", state);
    }

    /**
     * Reuses BatteryState fields as storage for the toggle flags and the panel state;
     * restoreToggles reads them back with the same mapping.
     */
    private BatteryState createPrefsSnapshot() {
        BatteryState s = new BatteryState();
        s.setCharging(toggleVState)
                .setPresent(toggleXState)
                .setFullyCharged(toggleWState)
                .setPlugged(detailPanelOpen);
        return s;
    }

    /**
     * Clearing the flag makes the click turn mode 0 on, and disabling its button keeps it from
     * being removed as the only chart.
     */
    private void resetToggles() {
        toggleVState = false;
        toggleVButton.performClick();
        disableButtonAt(0);
    }

    /**
     * Fades the data-level message. The background loop publishes alphas from 255 down to 80,
     * which is 176 steps 57 ms apart, about 10 seconds in total. Each step is applied in
     * onProgressUpdate, which AsyncTask runs on the UI thread.
     */
    private class FadeTask extends AsyncTask<Void,Integer,Void> {
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            updateTextAlpha(values);
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (int i = 255; i >= 80; i--) {
                try {
                    Thread.sleep(57);
                } catch (InterruptedException e) {}
                    publishProgress(i);
            }
            return null;
        }

        protected void updateTextAlpha(Integer... alphas) {
            int color = 0x00FFFFFF;
            int color2 = 0x00000000;
            // The alpha goes into the top byte. For example, 128 gives text 0x80FFFFFF
            // (half-transparent white) on background 0x80000000 (half-transparent black).
            color |= alphas[0] << 24;
            color2 |= alphas[0] << 24;
            messageView.setTextColor(color);
            messageView.setBackgroundColor(color2);
        }
    };

    @Override
    public void onClick(View view) {
        // Only the settings button uses this activity as its click listener.
        if (view.getId() == R.id.graph_settings) {
            chartListener.onReset();
            settingsButton.clearAnimation();
            buttonTapped = true;
            // Cancels any pending auto-hide so the button stays visible after a tap.
            handler.removeCallbacks(hideRunnable);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_battery_graph);
        bindViews();

        // Pads the root view by the system bar insets and returns CONSUMED so child views do not
        // apply them again.
        ViewCompat.setOnApplyWindowInsetsListener(
                findViewById(R.id.apploop),
                (v, insets) -> {
                    Insets bars = insets.getSystemWindowInsets();

                    v.setPadding(bars.left, bars.top, bars.right, bars.bottom);

                    return WindowInsetsCompat.CONSUMED;
                }
        );

        // Must come after bindViews, because the listeners use the bound button fields.
        bindButtonListeners();
        testerToolsButton.setVisibility(this.isTesterToolsEnabled() ? View.VISIBLE : View.GONE);
        graph.setCallbackListener(chartListener);
        graph.addPointListener(this);
        settingsButton.setOnClickListener(this);
        lifecycleHelper.reset();
        updateSettingsIcon();
        // Creates hideRunnable; setControlsVisibleInstance posts it only after this has run.
        initHideTask();
    }

    /**
     * Shows the icon for the stored unit and stores that unit in the tag for onReset. A unit other
     * than 0 or 1 leaves the icon and tag unchanged.
     */
    private void updateSettingsIcon() {
        switch(Settings.getTemperatureUnit(this)) {
            case 0:
                settingsButton.setImageResource(R.drawable.ic_menu_temp_c);
                settingsButton.setTag(0);
                break;
            case 1:
                settingsButton.setImageResource(R.drawable.ic_menu_temp_f);
                settingsButton.setTag(1);
                break;
        }
    }

    /**
     * Showing schedules hideRunnable 5000 ms later unless the button was already tapped. Hiding
     * stops any running fade and cancels the pending hide.
     */
    private void setControlsVisibleInstance(boolean visible) {
        if (visible) {
            settingsButton.setVisibility(View.VISIBLE);
            if (!buttonTapped)
                handler.postDelayed(hideRunnable, 5000);
        } else {
            settingsButton.clearAnimation();
            settingsButton.setVisibility(View.INVISIBLE);
            handler.removeCallbacks(hideRunnable);
        }
    }

    private void initHideTask() {
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                // Skips the fade if the button was hidden in the meantime.
                if (settingsButton.getVisibility() == View.VISIBLE)
                fadeOut(settingsButton);
            }
        };
        buttonTapped = false;
    }

    /**
     * Fades the button from opaque to transparent over 3000 ms, accelerating. The animation does
     * not fill after it ends, so the view would return to full opacity; the end listener makes it
     * invisible instead, unless it was tapped during the fade.
     */
    private void fadeOut(final ImageButton button) {
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setDuration(3000);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (buttonTapped) return;
                button.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        button.startAnimation(anim);
    }

    /**
     * The first call creates the fragment, places it in its container and opens the panel with
     * graph and scroll weights of 3:1. Later calls hide or show the existing fragment based on its
     * visibility; when hidden, the weights become 4:0, giving the graph all the space.
     */
    private void toggleDetailPanel() {
        ScrollView scroll = (ScrollView) findViewById(R.id.data_scroll_panel);
        View defaultView = findViewById(R.id.default_data_panel);
        if (detailFragment != null) {
            if (detailFragment.isVisible()) {
                defaultView.setVisibility(View.GONE);
                scroll.setVisibility(View.GONE);
                getSupportFragmentManager().beginTransaction().hide(detailFragment).commit();
                graph.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 4f));
                scroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0f));
            } else {
                defaultView.setVisibility(View.VISIBLE);
                scroll.setVisibility(View.VISIBLE);
                getSupportFragmentManager().beginTransaction().show(detailFragment).commit();
                graph.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 3f));
                scroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
            }
        } else {
            detailFragment = new BatteryAdditionalDataFragment();
            detailFragment.setGraph(graph);

            // The fragment transaction is committed asynchronously; isVisible is checked only on
            // the next call.
            getSupportFragmentManager().beginTransaction().replace(R.id.detail_fragment_container, detailFragment).commit();
            defaultView.setVisibility(View.VISIBLE);
            scroll.setVisibility(View.VISIBLE);
            graph.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 3f));
            scroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        // The open state is read back from the scroll panel, so detailPanelOpen and the button's
        // selected state match what is shown.
        detailPanelOpen = scroll.getVisibility() == View.VISIBLE;
        detailButton.setSelected(detailPanelOpen);
    }

    /**
     * SHORT and NONE show the message at full opacity and start a FadeTask on the thread pool;
     * FULL hides the message.
     */
    private void showDataLevelMessage(DataLevel level) {
        switch (level) {
            case SHORT:
            case NONE:
                messageView.setVisibility(View.VISIBLE);
                messageView.setTextColor(Color.WHITE);
                messageView.setBackgroundColor(Color.BLACK);
                new FadeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case FULL:
                messageView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Checks the last 3 hours first: a span between getExcludeStart and getExcludeEnd longer than
     * 30 minutes gives FULL. Otherwise the last 7 days decide: over 30 minutes is FULL, over 10
     * minutes is SHORT, anything else is NONE. Example: a 20-minute span in the week gives SHORT.
     */
    private DataLevel computeDataLevel() {
        long endTime = System.currentTimeMillis();

        UsageDatabase helper = UsageDatabase.getInstance(this);

        /**
         * 3 hours
         */
        long oldData = endTime - 3 * 60 * 60 * 1000L;
        PeakDetector recordGroup1 = helper.getRecordsBetween(oldData, endTime);
        if (recordGroup1.getExcludeEnd() - recordGroup1.getExcludeStart() > 30 * 60 * 1000L) {
            return DataLevel.FULL;
        }

        /**
         * 7 days
         */
        long oldWeekData = endTime - (7 * 24 * 60 * 60 * 1000L);
        PeakDetector recordGroup2 = helper.getRecordsBetween(oldWeekData, endTime);
        long peakWeek = recordGroup2.getExcludeEnd() - recordGroup2.getExcludeStart();
        if (peakWeek > 30 * 60 * 1000L) {
            return DataLevel.FULL;
        } else if (peakWeek > 10 * 60 * 1000L) {
            return DataLevel.SHORT;
        } else {
            return DataLevel.NONE;
        }
    }

    /**
     * dataLevel starts null, so the first call always shows or hides the message; after that, only
     * a change triggers it.
     */
    private void refreshDataLevel() {
        DataLevel newLevel = computeDataLevel();
        if (newLevel != dataLevel) {
            showDataLevelMessage(newLevel);
        }
        dataLevel = newLevel;
    }

    public void onCurrentMomentClick(View view) {
        graph.restoreViewport();
    }

    public void onOptionsClick(View view) {
        GraphMenu.showGraphMenu(this, graph);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The listener is removed first, so no reload can run while the state is being saved.
        UsageDatabase.getInstance(this).removeListener(dataListener);
        saveViewport();
        savePrefs();
    }

    private void saveViewport() {
        SharedPreferences.Editor editor = this.getSharedPreferences("BatteryGraphActivity_Prefs", Context.MODE_PRIVATE).edit();
        editor.putFloat("PREFS_SCALE_FLOAT", graph.getScale());
        editor.putLong("PREFS_VIEW_PORT_CENTER", graph.getViewportCenter());
        editor.putLong("PREFS_SAVED_TIME", System.currentTimeMillis());
        // commit writes synchronously, so the timestamp is stored before the activity pauses.
        editor.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UsageDatabase.getInstance(this).addListener(dataListener);
        // Calls the listener directly so the graph reloads and the data level is checked on every
        // resume, not only after a database change.
        dataListener.onChanged();
        restoreViewport();
        restoreToggles();
        // Read again on each resume, so a preference change made elsewhere takes effect.
        testerToolsButton.setVisibility(this.isTesterToolsEnabled() ? View.VISIBLE : View.GONE);
        graph.applyDayTheme();
    }

    public void onTesterToolsClick(View view) {
        Intent i = new Intent(this, UsageDBEditorActivity.class);
        startActivity(i);
    }

    /**
     * The zoom-in and zoom-out buttons share this handler, and the pressed button is identified by
     * its view id.
     */
    public void onZoomClick(View view) {
        if (view.getId() == zoomOutButton.getId()) {
            graph.zoomOut();
        }
        if (view.getId() == zoomInButton.getId()) {
            graph.zoomIn();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only while the tester button is hidden: each press goes to the touch listeners, and the
        // button appears once the preference reads true. Every event still reaches the normal
        // dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && testerToolsButton.getVisibility() == View.GONE) {
            dispatchTouchToListeners(ev);
            if (isTesterToolsEnabled()) {
                testerToolsButton.setVisibility(View.VISIBLE);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void dispatchTouchToListeners(MotionEvent event) {
        for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
            InputListener listener = (InputListener)iterator.next();
            listener.onInputEvent(event);
        }
    }

    public void showPopup(PopupData view) {
        View container = findViewById(R.id.apploop);
        GraphPopup popup = new GraphPopup(this, view);
        popup.show(container);
    }

    @Override
    public void requestPopup(PopupData view) {
        showPopup(view);
    }

    public void addTouchListener(InputListener listener) {
        listeners.add(listener);
    }
}
