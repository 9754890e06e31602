/*
 * Runs one timed battery-drain calibration step on screen, leaving the content view, the step name
 * and the CalibrationTracker to subclasses. onCreate builds the screen, keeps the window bright
 * and starts a CalibrationTask whose background loop triggers a tick on the UI thread every 250
 * ms. Each tick asks CalibrationEstimator for an estimate and refreshes the views while the
 * activity is resumed. While the tracker is running, the tick also ends the step on an unsafe
 * reading, on completion or on a stall. Start, stop, back and lifecycle handling all branch on the
 * tracker's mode, and finishCalibration saves a record when the tracker reports completion, then
 * resets the tracker and releases the locks.
 */
package calibration;

import textinput.AlertDialog2;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import calibration2.CalibrationEstimator;
import calibration2.CalibrationEstimator.CalibrationEstimate;
import calibration2.CalibrationTracker;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.garmevio.battery.core.R;
import ch.garmevio.common.tools.Tools;

import org.greenrobot.eventbus.Subscribe;

import java.util.concurrent.TimeUnit;

import app.battery.ui.BatteryUtils;
import app.home.BatteryActivity;
import battery.BatteryEvent;
import stats.StatsRecord;
import stats.StatsRecordStore;
import stats.StatsUtils;
import base.BaseActivity;

public abstract class BaseCalibrateActivity extends BaseActivity {

    /**
     * Time without a touch after which checkIdleTimeout switches the screen to the stop layout; 30
     * seconds is 30,000 ms.
     */
    private final static long TIMEOUT_MS = TimeUnit.SECONDS.toMillis(30);

    // Modes reported by getController().getMode()
    static final int TRACKER_RUNNING = 1;
    static final int TRACKER_STOPPED = 2;
    static final int TRACKER_IDLE = 3;

    /**
     * Read from the intent in onCreate and passed to the tracker; it also adds a note to the
     * battery label.
     */
    private boolean extremeMode;

    private LinearLayout startLayout;
    private TextView titleView;
    private TextView statusView;
    private LinearLayout graphContainer;
    private TextView timeView;
    private TextView elapsedView;
    private TextView remainingView;
    private Button startButton;
    private Button stopButton;
    private LinearLayout stopLayout;
    private LinearLayout stopContainer;
    private PowerManager.WakeLock wakeLockStayAwake;
    private PowerManager.WakeLock wakeLockWakeUp;
    /**
     * True between onResume and onPause; ticks only refresh the views while it is set, but they
     * keep checking the tracker either way.
     */
    private boolean resumed;
    /**
     * Time of the last touch seen by dispatchTouchEvent; it is also set in onCreate, so the idle
     * timeout counts from launch.
     */
    private long lastTouchTime;
    /**
     * Screen layout mode, MODE_START or MODE_STOP, kept apart from the tracker's mode; it decides
     * which container holds the content view.
     */
    private int mode = MODE_START;
    private CalibrationTask calibrationTask;

    private final static int MODE_START = 1;
    private final static int MODE_STOP = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_calibrate_activity);
        // Must run before any view field is used, since each one stays null until it is looked up
        // here.
        findViews();
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root), (view, insets) -> {
            // Pads the root by the system window insets so content stays clear of the bars.
            // Returning CONSUMED keeps child views from applying them again.
            Insets bars = insets.getSystemWindowInsets();
            view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return WindowInsetsCompat.CONSUMED;
        });

        // Prefixes the step position only when both extras are non-zero, so step 2 of 5 named
        // "Web" becomes "2/5 - Web"; a standalone step keeps the bare name.
        String stepName = getStepName();
        int stepNumber = getIntent().getIntExtra("INTENT_INT_STEP_NUMBER", 0);
        int stepCount = getIntent().getIntExtra("INTENT_INT_STEP_COUNT", 0);
        if(stepNumber != 0 && stepCount!= 0) {
            stepName = stepNumber + "/" + stepCount + " - " + stepName;
        }
        titleView.setText(stepName);
        graphContainer.addView(createContentView());
        // The locks are only created here; keepScreenOn acquires the stay-awake one when a test
        // starts or resumes.
        acquireWakeLocks();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // Window brightness override as a fraction of full brightness, applied through the
        // window's layout params.
        double brightness = 0.65;
        setScreenBrightness(brightness);

        boolean autoStart = getIntent().getBooleanExtra("INTENT_BOOLEAN_AUTOSTART", false);
        // Autostart happens only when the tracker is idle, and the extra is then cleared so a
        // later read of this intent does not start the test again.
        if(autoStart && getController().getMode() == TRACKER_IDLE) {
            startTest();
            getIntent().putExtra("INTENT_BOOLEAN_AUTOSTART", false);
        }
        extremeMode = getIntent().getBooleanExtra("INTENT_BOOLEAN_EXTREME", false);
        getController().setExtreme(extremeMode);
        if(extremeMode) {
            Tools.showLongToast("Test was started in EXTREME mode. It requires 50% battery consumption.");
        }

        lastTouchTime = System.currentTimeMillis();
        // The tick loop runs for the whole life of the activity, not only while a test is running;
        // onDestroy stops it.
        startCalibrationTask();

        BatteryActivity.register(this);
    }

    @Override
    public void onDestroy() {
        // Sets the stop flag so the background loop ends after its current 250 ms sleep.
        cancelCalibrationTask();
        releaseLocks();
        BatteryActivity.unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A stopped tracker found on return either ends the step, when the tracker reports it was
        // idle too long, or is put back to running through resetTest.
        if(getController().getMode() == TRACKER_STOPPED) {
            if(getController().isIdleTooLong()) {
                finishCalibration();
                Tools.showMessage(this, getString(R.string.app_error_browser_idle_detected));
            } else {
                resetTest();
            }
        }
        updateButtons();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Manual tests are paused when the activity leaves the foreground, which also releases the
        // locks; automatic ones keep running.
        if(!isAutomatic() && (getController().getMode() == TRACKER_RUNNING)) {
            pauseTest();
        }
        resumed = false;
    }

    @Subscribe
    public void onEvent(BatteryEvent event) {
        // Forwards every battery event to the tracker, whatever its mode.
        getController().onBatteryChanged(event);
    }

    /**
     * Drives the periodic tick: doInBackground only sleeps and publishes progress, so tick runs on
     * the UI thread through onProgressUpdate and may touch views and the tracker.
     */
    private class CalibrationTask extends AsyncTask<Void, Void, Void> {

        /**
         * Volatile because stop() writes it on the UI thread while runLoop reads it on the
         * background thread.
         */
        private volatile boolean stopRequested;

        protected Void runLoop(Void... voids) {
            while(!stopRequested) {
                publishProgress();
                // An interrupted sleep is ignored and the loop simply checks the flag again.
                try {
                    Thread.sleep(250);
                } catch(Exception ex) {
                }
            }
            return null;
        }

        protected void tick(Void... values) {

            // The estimate is taken before onActivate, so it reflects the tracker's state from
            // before this tick.
            CalibrationEstimate estimate = CalibrationEstimator.estimate(BaseCalibrateActivity.this, getController());
            getController().onActivate();
            if(resumed) {
                updateProgress(estimate);
            }
            if(getController().getMode() == TRACKER_RUNNING) {

                // A temperature of zero is treated as no reading, so the safety check only applies
                // once a temperature is known.
                if(getController().getTemperature() != 0 && !BatteryUtils.isSafeToTest()) {
                    finishCalibration();
                    try {
                        Tools.showMessage(BaseCalibrateActivity.this, getString(R.string.app_error_general_unsafe_to_test));
                    } catch(Throwable unused) {
                    }
                }

                // Completion ends the step and lets finishCalibration save the result; a stall
                // ends it with an error message instead.
                if(getController().isComplete()) {
                    finishCalibration();
                } else if(getController().isStalled()) {
                    finishCalibration();
                    Tools.showMessage(BaseCalibrateActivity.this, getString(R.string.app_error_out_of_loop));
                }

                // Only checked while running, so the touch timeout never changes the layout of an
                // idle or stopped test.
                checkIdleTimeout();
            }
        }

        public void stop() {
            stopRequested = true;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return runLoop(voids);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            tick(values);
        }
    }

    private void startCalibrationTask() {
        // Any previous task is told to stop first, so two loops do not keep posting ticks side by
        // side.
        cancelCalibrationTask();
        calibrationTask = new CalibrationTask();
        // THREAD_POOL_EXECUTOR lets this endless loop run beside other AsyncTasks instead of
        // blocking the default serial executor.
        calibrationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void cancelCalibrationTask() {
        if(calibrationTask != null) {
            calibrationTask.stop();
            calibrationTask = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch resets the idle clock; on finger lift, a tap inside graphContainer's window
        // bounds switches to MODE_STOP, while in MODE_STOP a lift anywhere returns to MODE_START.
        // The event is passed on in every case, so buttons still receive their clicks.
        if(isTouchMode()) {
            lastTouchTime = System.currentTimeMillis();
            if(event.getAction() == MotionEvent.ACTION_UP) {
                if(getMode() == MODE_START) {
                    int[] locationInWindow = new int[2];
                    graphContainer.getLocationInWindow(locationInWindow);
                    // Bounds are half-open: with the container at x 0 and width 500, x 499 is
                    // inside and x 500 is not.
                    boolean inView = event.getX() >= locationInWindow[0] && event.getY() >= locationInWindow[1]
                        && event.getX() < (locationInWindow[0] + graphContainer.getWidth())
                        && event.getY() < (locationInWindow[1] + graphContainer.getHeight());
                    if(inView) setMode(MODE_STOP);
                } else if(getMode() == MODE_STOP) {
                    setMode(MODE_START);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private void checkIdleTimeout() {
        // For example, a last touch at 10,000 ms and a tick at 40,001 ms differ by 30,001 ms,
        // above the 30,000 ms limit, so the stop layout is shown.
        if(isTouchMode() && ((System.currentTimeMillis() - lastTouchTime) > TIMEOUT_MS)) {
            if(getMode() != MODE_STOP) setMode(MODE_STOP);
        }
    }

    /**
     * When false, touches and the idle timeout never change the layout mode.
     */
    protected abstract boolean isTouchMode();

    /**
     * Automatic tests keep running through onPause and do not set FLAG_KEEP_SCREEN_ON.
     */
    protected abstract boolean isAutomatic();

    protected abstract View createContentView();

    protected abstract String getStepName();

    /**
     * Called once per tick while the activity is resumed, after the battery label and before the
     * time views are updated.
     */
    protected abstract void onCalibrationTick();

    /**
     * Every mode check and state change in this class goes through the returned tracker.
     */
    protected abstract CalibrationTracker getController();

    /**
     * Moves the content view between the two containers so the same view appears in either layout:
     * MODE_START places it in graphContainer, MODE_STOP in stopContainer.
     */
    protected void setMode(int mode) {
        this.mode = mode;
        startLayout.setVisibility(mode == MODE_START ? View.VISIBLE : View.GONE);
        stopLayout.setVisibility(mode == MODE_STOP ? View.VISIBLE : View.GONE);
        View content = null;
        if(graphContainer.getChildCount() > 0) {
            content = graphContainer.getChildAt(0);
            graphContainer.removeView(content);
        }
        if(stopContainer.getChildCount() > 0) {
            content = stopContainer.getChildAt(0);
            stopContainer.removeView(content);
        }
        if(content != null) {
            if(mode == MODE_START) graphContainer.addView(content);
            if(mode == MODE_STOP) stopContainer.addView(content);
        }
    }

    protected int getMode() {
        return mode;
    }

    private void setScreenBrightness(double value) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.screenBrightness = (float)value;
        getWindow().setAttributes(params);
    }

    private void findViews() {
        startLayout = (LinearLayout)findViewById(R.id.calibrate_start_layout);
        titleView = (TextView)findViewById(R.id.calibrate_title);
        statusView = (TextView)findViewById(R.id.calibrate_status);
        graphContainer = (LinearLayout)findViewById(R.id.calibrate_graph_container);
        timeView = (TextView)findViewById(R.id.calibrate_time);
        elapsedView = (TextView)findViewById(R.id.calibrate_elapsed);
        remainingView = (TextView)findViewById(R.id.calibrate_remaining);
        startButton = (Button)findViewById(R.id.calibrate_button_start);
        stopButton = (Button)findViewById(R.id.calibrate_button_stop);
        stopLayout = (LinearLayout)findViewById(R.id.calibrate_stop_layout);
        stopContainer = (LinearLayout)findViewById(R.id.calibrate_stop_container);
    }

    private void showBatteryPercent(float percent) {
        // Takes a fraction, so 0.123 puts 12 in place of "#1"; a negative value blanks the label
        // with a single space.
        if(percent >= 0) {
            int batteryPercent = Math.round(percent * 100);
            String labelText = getString(R.string.calibrate_label_battery_percent).replace("#1", "" + batteryPercent);
            if (extremeMode) labelText = labelText + " (extreme.: req. 50%)";
            statusView.setText(labelText);
        } else {
            statusView.setText(" ");
        }
    }

    private void updateProgress(CalibrationEstimate estimate) {
        // The label shows the tracker's level drop during the test rather than the current charge.
        showBatteryPercent(getController().getLevelDrop());
        onCalibrationTick();
        updateTimeViews(estimate);
    }

    private void updateTimeViews(CalibrationEstimate estimate) {
        int stepCount = getIntent().getIntExtra("INTENT_INT_STEP_COUNT", 0);
        int stepNumber = getIntent().getIntExtra("INTENT_INT_STEP_NUMBER", 0);
        // Without a step count the step is standalone, and the elapsed and total views are hidden.
        boolean isOneStep = stepCount == 0;
        boolean isIdle = getController().getMode() == TRACKER_IDLE;

        elapsedView.setVisibility(isOneStep ? View.GONE : View.VISIBLE);
        remainingView.setVisibility(isOneStep ? View.GONE : View.VISIBLE);

        if(isIdle || (estimate == null)) {
            timeView.setText("---");
            remainingView.setText("---");
        } else {
            String timeString;
            long timeLong;
            // A negative remaining time shows "< 1 min" for an EXACT estimate and "..." otherwise,
            // and counts as zero in the total below.
            if(estimate.remaining < 0) {
                timeString = estimate.method == CalibrationEstimate.EstimateMethod.EXACT ? ("< 1 " + getString(R.string.calibrate_unit_min)) : "...";
                timeLong = 0;
            } else {
                timeString = formatDuration(estimate.remaining, estimate.method);
                timeLong = estimate.remaining;
            }
            timeView.setText(timeString);

            if(!isOneStep) {
                // On the last step, the total equals this step's remaining time.
                int remainingSteps = stepCount - stepNumber;
                if(remainingSteps == 0) {
                    remainingView.setText(timeView.getText());
                } else {
                    // Assumes each later step lasts as long as this one in total: with 20 min
                    // remaining, 10 min elapsed and 2 steps left, 20 + 2 × (20 + 10) gives 80 min,
                    // always shown with LOW precision.
                    long finalTime = timeLong + remainingSteps * (timeLong + estimate.elapsed);
                    remainingView.setText(formatDuration(finalTime, CalibrationEstimate.EstimateMethod.LOW));
                }
            }

        }
    }

    private String formatDuration(long duration, CalibrationEstimate.EstimateMethod method) {
        boolean showHours = duration >= TimeUnit.HOURS.toMillis(1);

        // Rounds to the nearest half hour: 5,400,000 ms is 1.5 h, which gives 3 halves, an odd
        // count, so "1.5"; 7,200,000 ms gives 4, so "2" without a decimal.
        int hourFractions = Math.round((float)duration / TimeUnit.HOURS.toMillis(1) * 2.0f);
        String hoursString;
        if ((hourFractions % 2) == 0) {
            hoursString = hourFractions / 2 + "";
        } else {
            hoursString = hourFractions / 2.0f + "";
        }

        // LOW shows whole or half hours from one hour up and minutes below that; EXACT shows
        // hours, minutes and seconds or just minutes and seconds; any other method gives an empty
        // string.
        switch(method) {
            case LOW:
                if(showHours) return Tools.concat(hoursString, " ", getString(R.string.menu_unit_hours));
                return Tools.formatMinutes(duration);
            case EXACT:
                return showHours ? Tools.formatHoursMinutesSeconds(duration) : Tools.formatMinutesSeconds(duration);
            default:
                return "";
        }

    }

    private void acquireWakeLocks() {
        PowerManager manager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        if(manager != null) {
            wakeLockStayAwake = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BaseCalibrateActivity.mLockStayAwake");
            // Not reference counted, so a single release frees the lock however many times
            // keepScreenOn acquired it.
            wakeLockStayAwake.setReferenceCounted(false);
            wakeLockWakeUp = manager.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                    PowerManager.ACQUIRE_CAUSES_WAKEUP, "BaseCalibrateActivity.mLockWakeUp");
            wakeLockWakeUp.setReferenceCounted(false);
        }
    }

    private void pauseTest() {
        getController().onPause();
        updateButtons();
        // Releases both locks and the keep-screen-on flag while the test is paused.
        releaseLocks();
    }

    protected void resetTest() {
        // Unlike startTest, this does not call reset on the tracker first.
        getController().markRunning();
        updateButtons();
        keepScreenOnUnlessAuto();
    }

    private void keepScreenOn(boolean keepWindowBright) {
        // The partial lock keeps the CPU awake; the window flag also keeps the display on, which
        // only manual tests request.
        if(wakeLockStayAwake != null) wakeLockStayAwake.acquire();
        if(keepWindowBright) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void startTest() {
        // reset comes before startTest so a new run begins from a cleared tracker.
        getController().reset();
        getController().startTest();
        updateButtons();
        keepScreenOnUnlessAuto();
    }

    private void releaseScreenLock() {
        if(wakeLockStayAwake != null) wakeLockStayAwake.release();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Used by the stop button: confirming ends the test but leaves the activity open.
     */
    private DialogInterface.OnClickListener continueListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finishCalibration();
        }
    };

    /**
     * Used by the back button: confirming also closes the activity.
     */
    private DialogInterface.OnClickListener finishListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finishCalibration();
            finish();
        }
    };

    private void showStopDialog(boolean goBack) {
        // The cancel button has no listener, so it only closes the dialog and the test keeps
        // going.
        new AlertDialog2.Builder(BaseCalibrateActivity.this)
            .setTitleRes(R.string.calibrate_dialog_stop_title, false)
            .addButtonRes(R.string.calibrate_dialog_stop_button_continue, goBack ? finishListener : continueListener)
            .addButtonRes(R.string.button_cancel, null)
            .create().show();
    }

    protected void finishCalibration() {
        // The tracker is marked stopped before the completion check; a complete run is saved and
        // the activity finished, and the reset and lock release below still run in both cases.
        getController().markStopped();
        if(getController().isComplete()) {
            saveResultAndFinish();
        }
        getController().reset();
        updateButtons();
        releaseLocks();
    }

    @Override
    public void onBackPressed() {
        // Back leaves at once only when no test is active; otherwise the user must confirm through
        // the stop dialog.
        if(getController().getMode() == TRACKER_IDLE) {
            super.onBackPressed();
        } else {
            showStopDialog(true);
        }
    }

    public void onClickStart(View view) {
        startTest();
    }

    public void onClickStop(View view) {
        showStopDialog(false);
    }

    private void saveResultAndFinish() {
        StatsRecordStore db = StatsRecordStore.getInstance(this);
        CalibrationTracker controller = getController();
        // The record takes the tracker's index, total elapsed time and level span, the current
        // time, and 1 or 0 for whether the device is charging at save time.
        db.save(new StatsRecord(controller.getIndex(), controller.getElapsedTotal(), controller.getLevelSpan(),
            System.currentTimeMillis(), false,
            BatteryUtils.isCharging() ? 1 : 0,
                StatsUtils.getDeviceId()));
        // RESULT_OK tells the caller the step finished with a saved record.
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void releaseWakeUpLock() {
        if(wakeLockWakeUp != null) wakeLockWakeUp.release();
    }

    private void updateButtons() {
        // Idle shows only the start button, running shows only the stop button, and any other
        // mode, such as stopped, hides both.
        int mode = getController().getMode();
        switch(mode) {
            case TRACKER_IDLE:
                startButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.GONE);
                break;
            case TRACKER_RUNNING:
                startButton.setVisibility(View.GONE);
                stopButton.setVisibility(View.VISIBLE);
                break;
            default:
                startButton.setVisibility(View.GONE);
                stopButton.setVisibility(View.GONE);
                break;
        }
    }

    private void keepScreenOnUnlessAuto() {
        keepScreenOn(!isAutomatic());
    }

    /**
     * Clears both wake locks and the keep-screen-on flag; called on pause, on finish and on
     * destroy.
     */
    private void releaseLocks() {
        releaseScreenLock();
        releaseWakeUpLock();
    }
}
