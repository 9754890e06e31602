/*
 * Runs one battery calibration test screen around a CalibrateBase supplied by the subclass, which
 * also supplies the title, the test view and the screen-off and full-screen rules. Start, stop,
 * pause and resume go through the calibrate object, then refresh the buttons, a 500 ms AsyncTask
 * ticker and two wake locks. Each tick reads battery used and duration, updates the labels and the
 * subclass view, and ends the test when enough battery is used or no consumption is seen. A result
 * is saved and the activity finished only when a stopped test reports enough. Touch and an idle
 * timer move the test view between a normal and a full-screen container.
 */
package ch.garmevio.battery.core;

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

import ch.garmevio.battery.core.calibrate.CalibrateBase;
import ch.garmevio.battery.core.calibrate.RunTestConditions;
import ch.garmevio.battery.core.tests.TestManager;
import ch.garmevio.battery.core.tests.TestResult;
import ch.garmevio.battery.core.tools._Debug;
import ch.garmevio.common.activities.SMTBaseActivity;
import ch.garmevio.common.dialogs.GarmevioAlertDialog;
import ch.garmevio.common.tools.Tools;

public abstract class BaseCalibrateActivity extends SMTBaseActivity {
    //------------------------------------------------------------------------------------------
    public static final String INTENT_INT_STEP_NUMBER = "INTENT_INT_STEP_NUMBER";
    public static final String INTENT_INT_STEP_COUNT = "INTENT_INT_STEP_COUNT";
    public static final String INTENT_BOOLEAN_AUTOSTART = "INTENT_BOOLEAN_AUTOSTART";
    public static final String INTENT_BOOLEAN_EXTREME = "INTENT_BOOLEAN_EXTREME";
    //------------------------------------------------------------------------------------------
    private static final int SCREEN_MODE_NORMAL = 1;
    private static final int SCREEN_MODE_FULLSCREEN = 2;
    /**
     * Idle time in milliseconds (20 s) after the last touch before perhapsFullScreen switches a
     * running test to full screen.
     */
    private static final int DELAY_FOR_FULLSCREEN = 20 * 1000;
    //------------------------------------------------------------------------------------------
    private LinearLayout mNormalWindowView;
    private TextView mTitle;
    private TextView mBatteryUsed;
    private LinearLayout mForCalibrateView;
    private LinearLayout mFullScreenWindowView;
    private LinearLayout mForCalibrateView_FullScreen;
    private TextView mTimeLeftThisText;
    private TextView mTimeLeftThisValue;
    private TextView mTimeLeftAllText;
    private TextView mTimeLeftAllValue;
    private Button mStartTest;
    private Button mStopTest;
    /**
     * Current ticker; startTimer replaces it, and stopTimer flags it to leave its loop and drops
     * the reference.
     */
    private TimerTask mTimerTask;
    /**
     * Held while a test runs; partial (CPU only) when the subclass allows screen off, otherwise a
     * full lock that also turns the screen on.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * Full lock that turns the screen on, acquired on each tick in the last minute and released on
     * pause, stop and onPause.
     */
    private PowerManager.WakeLock mWakeUp;
    private boolean mExtremeTest;
    /**
     * Time of the last touch, set in onCreate and by dispatchTouchEvent; perhapsFullScreen
     * compares it with the current time.
     */
    private long mLastUserActionTime;
    //------------------------------------------------------------------------------------------
    private int mScreenMode = SCREEN_MODE_NORMAL;
    private static final String EXTREME_MSG = "Test was started in EXTREME mode. It requires 50% battery consumation.";
    private static final String EXTREME_REQUIRES = "(extreme.: req. 50%)";
    //------------------------------------------------------------------------------------------

    protected abstract String getCalibrationTitle();

    /**
     * Queried many times per tick and per lifecycle step, and the state read from it decides
     * buttons, pausing and aborts, so it has to reflect the same test on each call.
     */
    protected abstract CalibrateBase getCalibrate();

    protected abstract View createCalibrateView();

    protected abstract void updateView();

    /**
     * True lets a running test continue while the screen is off: onPause then keeps the ticker
     * going, and the main wake lock is only partial.
     */
    protected abstract boolean allowScreenOff();

    /**
     * Enables both the touch toggle in dispatchTouchEvent and the idle switch in
     * perhapsFullScreen.
     */
    protected abstract boolean allowFullScreen();

    //------------------------------------------------------------------------------------------
    // OVERRIDDEN METHODS
    //------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //------------------------------------------------
        setContentView(R.layout.base_calibrate_activity);
        //------------------------------------------------
        findViews();
        //------------------------------------------------
        String title = getCalibrationTitle();
        int step_number = getIntent().getIntExtra(INTENT_INT_STEP_NUMBER, 0);
        int step_count = getIntent().getIntExtra(INTENT_INT_STEP_COUNT, 0);
        // Both extras must be non-zero for a prefix; for example, step 2 of 5 gives "2/5 - "
        // followed by the subclass title.
        if (step_number != 0 && step_count != 0) {
            title = step_number + "/" + step_count + " - " + title;
        }
        mTitle.setText(title);
        //------------------------------------------------
        mForCalibrateView.addView(createCalibrateView());
        //------------------------------------------------
        initWakeLock();
        //------------------------------------------------
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        //------------------------------------------------
        if (getIntent().getBooleanExtra(INTENT_BOOLEAN_AUTOSTART, false))
            if (getCalibrate().getState() == 3) {
                // Autostart happens only when the calibrate object is in state 3, the state the
                // code treats as stopped.
                startTest();
                // Clearing the extra keeps a recreated activity, which gets the same intent back,
                // from starting the test again.
                getIntent().putExtra(INTENT_BOOLEAN_AUTOSTART, false);
            }
        //------------------------------------------------
        mExtremeTest = getIntent().getBooleanExtra(INTENT_BOOLEAN_EXTREME, false);
        getCalibrate().setExtremeTest(mExtremeTest);
        //------------------------------------------------
        if (mExtremeTest) {
            Tools.messageToastLong(EXTREME_MSG);
        }
        //-------------------------
        mLastUserActionTime = System.currentTimeMillis();
        //------------------------------------------------
    }

    protected int getScreenMode() {
        return mScreenMode;
    }

    /**
     * The test view is a single View held by one of the two containers. It is detached from
     * whichever one holds it and added to the container of the new mode, because a View can have
     * only one parent. Any other mode value hides both windows and leaves the view detached.
     */
    protected void setScreenMode(final int mode) {
        mScreenMode = mode;
        //------------------
        mNormalWindowView.setVisibility(mode == SCREEN_MODE_NORMAL ? View.VISIBLE : View.GONE);
        mFullScreenWindowView.setVisibility(mode == SCREEN_MODE_FULLSCREEN ? View.VISIBLE : View.GONE);
        //------------------
        View calibrate_view = null;
        if (mForCalibrateView.getChildCount() > 0) {
            calibrate_view = mForCalibrateView.getChildAt(0);
            mForCalibrateView.removeView(calibrate_view);
        }
        if (mForCalibrateView_FullScreen.getChildCount() > 0) {
            calibrate_view = mForCalibrateView_FullScreen.getChildAt(0);
            mForCalibrateView_FullScreen.removeView(calibrate_view);
        }
        //------------------
        if (calibrate_view != null) {
            if (mode == SCREEN_MODE_NORMAL) {
                mForCalibrateView.addView(calibrate_view);
            }
            if (mode == SCREEN_MODE_FULLSCREEN) {
                mForCalibrateView_FullScreen.addView(calibrate_view);
            }
        }
        //------------------
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In state 2 the calibrate object decides whether the gap was too long: if so, the test is
        // stopped and the user told; otherwise it resumes and reacquires the wake lock.
        if (getCalibrate().getState() == 2) {
            if (getCalibrate().pauseWasTooLong()) {
                stopTest();
                //------------------
                Tools.messageBox(this, getString(R.string.error_abort_long_pause));
                //------------------
            } else {
                resumeTest();
            }
        }
        // The ticker is restarted on every resume, also for a stopped test, so the labels keep
        // refreshing.
        showCalibrateState();
        startTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // When the screen went off and the subclass allows that, the test and ticker keep running
        // in the background under the partial wake lock; in any other case a running test is
        // paused and the ticker stopped.
        if (pm.isScreenOn() || !allowScreenOff()) {
            if (getCalibrate().getState() == 1) {
                pauseTest();
            }
            stopTimer();
        }
        // The wake-up lock is dropped on every pause, whatever the test state.
        wakeUp(false);
    }

    @Override
    public void onBackPressed() {
        // Leaving directly is allowed only when stopped; otherwise the dialog's abort button stops
        // the test and closes the activity.
        if (getCalibrate().getState() == 3) {
            super.onBackPressed();
        } else {
            showAbortDialog(true);
        }
    }

    //------------------------------------------------------------------------------------------
    // METHODS
    //------------------------------------------------------------------------------------------

    private DialogInterface.OnClickListener mAbortClickListener_simple = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            stopTest();
        }
    };

    private DialogInterface.OnClickListener mAbortClickListener_close = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            stopTest();
            BaseCalibrateActivity.this.finish();
        }
    };

    /**
     * The resume button has no listener, so it only closes the dialog and the test keeps its
     * state.
     */
    private void showAbortDialog(boolean go_back_when_stopped) {
        new GarmevioAlertDialog.Builder(this)
                .setTitle(R.string.abort_test_warning_text, false)
                .addButton(R.string.abort_test, go_back_when_stopped ? mAbortClickListener_close : mAbortClickListener_simple)
                .addButton(R.string.resume_test, null)
                .create()
                .show();
    }

    private void findViews() {
        mNormalWindowView = (LinearLayout) findViewById(R.id.mNormalWindowView);
        //----------------------
        mTitle = (TextView) findViewById(R.id.mTitle);
        mBatteryUsed = (TextView) findViewById(R.id.mBatteryUsed);
        mForCalibrateView = (LinearLayout) findViewById(R.id.mForCalibrateView);
        mTimeLeftThisText = (TextView) findViewById(R.id.mTimeLeftThisText);
        mTimeLeftThisValue = (TextView) findViewById(R.id.mTimeLeftThisValue);
        mTimeLeftAllText = (TextView) findViewById(R.id.mTimeLeftAllText);
        mTimeLeftAllValue = (TextView) findViewById(R.id.mTimeLeftAllValue);
        mStartTest = (Button) findViewById(R.id.mStartTest);
        mStopTest = (Button) findViewById(R.id.mStopTest);
        //----------------------
        mFullScreenWindowView = (LinearLayout) findViewById(R.id.mFullScreenWindowView);
        mForCalibrateView_FullScreen = (LinearLayout) findViewById(R.id.mForCalibrateView_FullScreen);
        //----------------------
    }

    public void onClickStart(View view) {
        startTest();
    }

    public void onClickStop(View view) {
        showAbortDialog(false);
    }

    /**
     * The ticker is restarted so its ticks follow the new start; the main wake lock is held until
     * stop or pause.
     */
    private void startTest() {
        getCalibrate().start();
        showCalibrateState();
        stopTimer();
        startTimer();
        wakeLock(true);
    }

    /**
     * The ticker is stopped before the calibrate object so no tick acts on a half-stopped test.
     * enough() is checked after stop and before reset, so saveSuccessfulTest records the finished
     * run.
     */
    protected void stopTest() {
        stopTimer();
        getCalibrate().stop();
        showCalibrateState();
        //------------------
        if (getCalibrate().enough()) {
            saveSuccessfulTest();
        }
        //------------------
        getCalibrate().reset();
        // Duration 0 makes updateTimer show "-" for the current test, since 0 is below its 500 ms
        // threshold.
        updateAllProgresses(0, 0);
        wakeLock(false);
        wakeUp(false);
    }

    private void pauseTest() {
        getCalibrate().pause();
        showCalibrateState();
        //------------------
        wakeLock(false);
        wakeUp(false);
    }

    protected void resumeTest() {
        getCalibrate().resume();
        showCalibrateState();
        wakeLock(true);
    }

    private void updateBatteryUsed() {
        float used = getCalibrate().getBatteryUsed();
        // A negative value blanks the label; otherwise the fraction becomes a percent, for example
        // 0.237 rounds to 24, which replaces "#1" in the resource text.
        if (used >= 0) {
            int percents = Math.round(100f * used);
            String text = getString(R.string.battery_used).replace("#1", "" + percents);
            if (mExtremeTest) {
                text += " " + EXTREME_REQUIRES;
            }
            mBatteryUsed.setText(text);
        } else {
            mBatteryUsed.setText(" ");
        }
        //--------------------------
        // a running test is aborted when the charger is plugged in
        if (getCalibrate().getState() == 1) {
            // A non-zero plugged value ends the running test with a message, unless
            // _Debug.allowTestWhenPlugged() permits testing on the charger.
            if (getCalibrate().getBatteryPlugged() != 0) {
                if (!_Debug.allowTestWhenPlugged()) {
                    Tools.messageBox(this, getString(R.string.error_abort_plugged));
                    stopTest();
                    return;
                }
            }
        }
        //--------------------------
    }

    /**
     * duration and time_left are in milliseconds from the ticker; stopTest passes 0 and 0.
     */
    private void updateTimer(long duration, long time_left) {

        boolean stopped = (getCalibrate().getState() == 3);
        // -------------------------------------------
        boolean too_early_to_estimate = (duration < 500);
        // -------------------------------------------
        String curr_test_time_left = "-";
        // The current-test value reads "-" when stopped or when less than 500 ms has run.
        if (!stopped && !too_early_to_estimate) {
            curr_test_time_left = Tools.formatHHMMSS(time_left);
        }
        // -------------------------------------------
        mTimeLeftThisValue.setText(curr_test_time_left);

        // -----------------------------------------------------------------------------------
        int step_number = getIntent().getIntExtra(INTENT_INT_STEP_NUMBER, 0); // 1 ... x
        int step_count = getIntent().getIntExtra(INTENT_INT_STEP_COUNT, 0);
        // ---------------------------------------------
        long time_left_total;
        // ---------------------------------------------
        if (step_count == 0) {
            // Single-test case: the current-test label is shown with the total value field, which
            // copies the current-test text.
            mTimeLeftThisText.setVisibility(View.VISIBLE);
            mTimeLeftThisValue.setVisibility(View.GONE);
            //----------------------------------
            mTimeLeftAllText.setVisibility(View.GONE);
            mTimeLeftAllValue.setVisibility(View.VISIBLE);
            //----------------------------------
            mTimeLeftAllValue.setText(mTimeLeftThisValue.getText());
        } else {
            mTimeLeftThisText.setVisibility(View.VISIBLE);
            mTimeLeftThisValue.setVisibility(View.VISIBLE);
            //----------------------------------
            mTimeLeftAllText.setVisibility(View.VISIBLE);
            mTimeLeftAllValue.setVisibility(View.VISIBLE);
            // ----------------------------------
            int steps_left = step_count - step_number;
            // ----------------------------------
            long full_time_of_current_test = duration + time_left;
            time_left_total = time_left + steps_left * full_time_of_current_test;
            mTimeLeftAllValue.setText(stopped ? "-" : Tools.formatHHMMSS(time_left_total));
        }
        // -----------------------------------------------------------------------------------
    }

    /**
     * Ticker: the background loop posts a progress call about every 500 ms until stop() is called;
     * onProgressUpdate runs on the UI thread and does all the work.
     */
    private class TimerTask extends AsyncTask<Void, Void, Void> {

        /**
         * Volatile because it is written on the UI thread and read by the background loop.
         */
        private volatile boolean mStop;


        @Override
        protected Void doInBackground(Void... urls) {

            while (!mStop) {

                publishProgress();

                try {
                    // Interrupts and other exceptions are ignored, so only mStop ends the loop.
                    Thread.sleep(500);
                } catch (Exception e) {
                }
            }

            return null;
        }

        protected void onProgressUpdate(Void... progress) {
            float battery_used = getCalibrate().getBatteryUsed();
            long duration = getCalibrate().getDuration();
            // Remaining time is estimated from battery used, elapsed time and the extreme flag; a
            // negative result is treated below as no consumption.
            long time_left = RunTestConditions.getTimeLeft(battery_used, duration, mExtremeTest);

            updateAllProgresses(duration, time_left);

            // wake the screen up during the last minute
            if (time_left < 60000) {
                // Called on every tick under one minute; the lock is not reference counted, so one
                // release in pause, stop or onPause undoes all these acquires.
                wakeUp(true);
            }

            // Enough consumption ends the test normally, which saves the result and finishes the
            // activity.
            if (getCalibrate().enough()) {
                stopTest();
            } else if (time_left < 0) {
                stopTest();  // no consumation
                Tools.messageBox(BaseCalibrateActivity.this, getString(R.string.error_abort_no_consumption));
            }
            // Runs even after a stop on this tick, but it only switches while the state is still
            // 1.
            perhapsFullScreen();
        }

        public void stop() {
            mStop = true;
        }

    }

    /**
     * Shared by the ticker and stopTest: the battery label and plugged check come first, then the
     * subclass view, then the time labels.
     */
    private void updateAllProgresses(long duration, long time_left) {
        updateBatteryUsed();
        updateView();
        updateTimer(duration, time_left);
    }

    /**
     * State 1 shows only Stop and state 3 only Start; any other state, such as 2, shows neither.
     */
    private void showCalibrateState() {
        switch (getCalibrate().getState()) {
            case 1:
                mStartTest.setVisibility(View.GONE);
                mStopTest.setVisibility(View.VISIBLE);
                break;
            case 3:
                mStartTest.setVisibility(View.VISIBLE);
                mStopTest.setVisibility(View.GONE);
                break;
            default:
                mStartTest.setVisibility(View.GONE);
                mStopTest.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Stops any previous ticker first, so only the newest one is referenced and the old one is
     * told to end.
     */
    private void startTimer() {
        stopTimer();
        mTimerTask = new TimerTask();
        mTimerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void stopTimer() {
        if (mTimerTask != null) {
            mTimerTask.stop();
            mTimerTask = null;
        }
    }

    //------------------------------------------------------------------------------------------
    // UTILS
    //------------------------------------------------------------------------------------------

    private void initWakeLock() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            // Screen-off tests only need the CPU awake; the others keep the screen fully on and
            // light it when the lock is acquired.
            int type = allowScreenOff() ? PowerManager.PARTIAL_WAKE_LOCK
                    : PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK;
            mWakeLock = pm.newWakeLock(type, "BaseCalibrateActivity.WakeLock");
            // Not reference counted, so repeated acquire calls are undone by one release.
            mWakeLock.setReferenceCounted(false);
            //--------------------------------------------------
            int wake_up_flags = PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK;
            mWakeUp = pm.newWakeLock(wake_up_flags, "BaseCalibrateActivity.WakeUp");
            mWakeUp.setReferenceCounted(false);
            //--------------------------------------------------
        }
    }

    /**
     * Does nothing when the PowerManager was unavailable in initWakeLock.
     */
    private void wakeLock(boolean lock) {
        if (mWakeLock != null) {
            if (lock) {
                mWakeLock.acquire();
            } else {
                mWakeLock.release();
            }
        }
    }

    private void wakeUp(boolean wake_up) {
        if (mWakeUp != null) {
            if (wake_up) {
                mWakeUp.acquire();
            } else {
                mWakeUp.release();
            }
        }
    }

    /**
     * Stores the run through TestManager, with 1 as the last argument when
     * _Debug.makesCalibrationFaked() is true, then returns RESULT_OK and closes the screen.
     */
    private void saveSuccessfulTest() {
        TestManager tm = TestManager.getInstance(this);
        CalibrateBase c = getCalibrate();
        TestResult test = new TestResult(c.getTestType(), c.getDuration(), c.getBatteryUsed(), System.currentTimeMillis(), false, _Debug.makesCalibrationFaked() ? 1 : 0);
        tm.addTest(test);
        // ----------------------------------------------------------------------------------------------------
        setResult(RESULT_OK);
        finish();
        // ----------------------------------------------------------------------------------------------------
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches are tracked only when full screen is allowed; each event then counts as user
        // action, and every event is passed on to super.
        if (allowFullScreen()) {
            mLastUserActionTime = System.currentTimeMillis();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                    switch (getScreenMode()) {
                        case SCREEN_MODE_NORMAL:
                            // check if user is touching the area with progress
                            int[] abs = new int[2];
                            mForCalibrateView.getLocationInWindow(abs);
                            // Compares the touch point with the test view's bounds in window
                            // coordinates, so only a lift inside that rectangle enters full
                            // screen. For example, a view at (0, 200) sized 720x800 accepts y from
                            // 200 up to, but not including, 1000.
                            if (ev.getX() >= abs[0] && ev.getY() >= abs[1]
                                    && ev.getX() < abs[0] + mForCalibrateView.getWidth()
                                    && ev.getY() < abs[1] + mForCalibrateView.getHeight()) {
                                setScreenMode(SCREEN_MODE_FULLSCREEN);
                            }
                            break;
                        case SCREEN_MODE_FULLSCREEN:
                            // user's touch just switches the mode back to normal
                            setScreenMode(SCREEN_MODE_NORMAL);
                            break;
                    }
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void perhapsFullScreen() {
        if (allowFullScreen()) {
            if (getCalibrate().getState() == 1) {
                long now = System.currentTimeMillis();
                // Example: with the last touch at t, a tick at t + 20001 ms switches, while one at
                // exactly t + 20000 ms does not.
                if (now - mLastUserActionTime > DELAY_FOR_FULLSCREEN) {
                    if (getScreenMode() != SCREEN_MODE_FULLSCREEN) {
                        setScreenMode(SCREEN_MODE_FULLSCREEN);
                    }
                }
            }
        }
    }

    //------------------------------------------------------------------------------------------
}
