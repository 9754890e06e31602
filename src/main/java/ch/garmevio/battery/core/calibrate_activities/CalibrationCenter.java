/*
 * Shows the checklist before a battery calibration test and then launches the test steps. The mode
 * comes from an int extra or from a calibrate/<test> deep link. setMode fills the title, labels
 * and status rows. The rows are redrawn on each BatteryEvent and, while the screen is resumed, on
 * each connectivity change. Starting passes through validateStart, builds a CalibrationQueue of
 * step ids and launches the steps one at a time, moving on in onActivityResult. A deep link waits
 * for the first battery status before it starts, and holding start for 10 seconds runs the extreme
 * variant of a single test.
 */
package ch.garmevio.battery.core.calibrate_activities;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.battery.ui.PluggedOverride;
import app.battery.ui.ThemeColorApplier;
import app.geometry.Palette;
import app.model.WidgetConfig;
import app.overlay.IconRenderer;

import app.home.BatteryActivity;

import base.BaseActivity;

import calibration2.CalibrationConstants.CalibrationType;
import calibration2.CalibrationQueue;
import calibration2.CalibrationTypeUtils;

import textinput.ItemListDialogFragment;
import textinput.ItemListDialogFragment.Divider;
import textinput.ItemListDialogFragment.Group;
import textinput.ItemListDialogFragment.Item;

import stats.StatsRecordStore;

import battery.BatteryEvent;

import org.greenrobot.eventbus.Subscribe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ch.garmevio.battery.core.R;
import ch.garmevio.common.tools.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class CalibrationCenter extends BaseActivity {
    /**
     * Step ids for a full calibration, using the same numbers as MODE_MUSIC, MODE_VIDEO and
     * MODE_INTERNET_WIFI. They run in this order unless isKindleFire matches.
     */
    private final static int[] FORWARD_ORDER = {2, 3, 4};
    /**
     * The same three steps in reverse, used by createTestSequence when isKindleFire is true.
     */
    private final static int[] REVERSE_ORDER = {4, 3, 2};

    // Views
    private TextView titleView;
    private TextView descriptionText;
    private ImageButton menuButton;
    private ScrollView scrollView;
    private ImageView statusIcon;
    private TextView statusText;
    private ImageView graphImage;
    private TextView percentText;
    private LinearLayout musicRow;
    private ImageView musicIcon;
    private TextView musicText;
    private TextView musicHint;
    private LinearLayout internetRow;
    private ImageView internetIcon;
    private TextView internetText;
    private TextView wifiHint;
    private TextView mobileHint;
    private TextView legendText;
    private TextView durationText;
    private View divider;
    private TextView completedText;
    private Button startButton;

    /**
     * Wall-clock time of the newest ACTION_DOWN on the start button. Every LongPressThread
     * compares against it, so only the thread started by the latest press can act.
     */
    private long lastTouchTime = 0;
    /**
     * The steps of the running test. It is kept in the saved state so that onActivityResult can
     * still call nextStep after the activity is recreated.
     */
    private CalibrationQueue testSequence;
    /**
     * One of the MODE_ constants. It picks the calibration type, the visible rows, the title and
     * the queue contents.
     */
    private int mode;
    /**
     * The latest status from onEvent. Until the first event it is null, and the getters then
     * report level 0 and charge state 0.
     */
    private BatteryEvent batteryStatus;

    // Indicates that we should start test as soon as we get
    // the latest battery status
    private boolean pendingStart;

    /**
     * Redraws the rows on each connectivity broadcast so the Wi-Fi and mobile indicators follow
     * network changes. It is registered only between onResume and onPause.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateRows();
        }
    };

    /**
     * Colour scheme for the battery graph drawn in updateRows. Only getColor has logic; the name
     * and parcel methods are empty.
     */
    private Palette graphStyle = new Palette() {
        @Override
        protected void readFromParcel(Parcel source) {
        }

        @Override
        public String getName() {
            return null;
        }

        @Override
        public String getDisplayName() {
            return null;
        }

        @Override
        public int getColor(float level) {
            float target = CalibrationTypeUtils.getTargetLevel(getCalibrationType());
            // Both values are compared as rounded percents. With a target of 0.30, a level of
            // 0.294 rounds to 29 and draws red, while 0.296 rounds to 30 and draws green.
            boolean notReachedTarget = Math.round(100 * level) < Math.round(target * 100);
            return notReachedTarget ? 0xFFF44335 : 0xFF4CAF50;
        }

        @Override
        public boolean isAnimated() {
            return false;
        }
    };

    private void registerConnectivityReceiver() {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, intentFilter);
    }

    private void unregisterConnectivityReceiver() {
        // Must stay balanced with registerConnectivityReceiver, because unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        unregisterReceiver(connectivityReceiver);
    }

    /**
     * Mobile mode is the only mode sent to CalibrationCenterWarning first, using request code 9;
     * onActivityResult starts the test when that screen returns RESULT_OK. A return of 0 means the
     * test starts directly.
     */
    private int getWarningRequestCode(int mode) {
        switch (mode) {
            case MODE_INTERNET_MOBILE:
                return 9;
            default:
                return 0;
        }
    }

    /**
     * Looks up each view once. It must run after setContentView and before setMode, because
     * setMode and its helpers write to these fields.
     */
    private void bindViews() {
        titleView = (TextView) findViewById(R.id.centerTitle);
        descriptionText = (TextView) findViewById(R.id.center_top_text_body);
        menuButton = (ImageButton) findViewById(R.id.button_center_menu);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        statusIcon = (ImageView) findViewById(R.id.batteryStatus_icon);
        statusText = (TextView) findViewById(R.id.batteryStatus_text);
        graphImage = (ImageView) findViewById(R.id.batteryGraph_image);
        percentText = (TextView) findViewById(R.id.batteryGraph_text);
        musicRow = (LinearLayout) findViewById(R.id.center_row_music);
        musicIcon = (ImageView) findViewById(R.id.music_image);
        musicText = (TextView) findViewById(R.id.music_text);
        musicHint = (TextView) findViewById(R.id.music_hint);
        internetRow = (LinearLayout) findViewById(R.id.center_row_internet);
        internetIcon = (ImageView) findViewById(R.id.internet_image);
        internetText = (TextView) findViewById(R.id.internet_text);
        wifiHint = (TextView) findViewById(R.id.internet_wifi_hint);
        mobileHint = (TextView) findViewById(R.id.internet_mobile_hint);
        legendText = (TextView) findViewById(R.id.center_legend_extreme);
        durationText = (TextView) findViewById(R.id.center_duration);
        divider = findViewById(R.id.divider2);
        completedText = (TextView) findViewById(R.id.button_completed);
        startButton = (Button) findViewById(R.id.button_start_test);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.central_container);
        bindViews();

        // Apply the window insets as padding of the root view
        View rootView = findViewById(R.id.rootView);
        // Pads the root view by the system bar and cutout insets and returns CONSUMED, so child
        // views are not padded a second time.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (view, insets) -> {
            Insets systemBarAndDisplayCutout = insets.getSystemWindowInsets();
            view.setPadding(systemBarAndDisplayCutout.left,
                    systemBarAndDisplayCutout.top,
                    systemBarAndDisplayCutout.right,
                    systemBarAndDisplayCutout.bottom);
            return WindowInsetsCompat.CONSUMED;
        });

        startButton.setOnTouchListener(startTouchListener);
        // A non-null scheme means the activity was opened through a URI, so the path chooses the
        // mode. Otherwise the int extra chooses it, with full calibration as the default.
        if (getIntent().getScheme() != null) {
            handleDeepLink();
        } else {
            setMode(getIntent().getIntExtra("INTENT_EXTRA_INT_MODE", MODE_FULL_CALIBRATION));
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Mode and queue are read back from the keys written in onSaveInstanceState. pendingStart
        // is forced false so a recreated screen never repeats a deep-link auto start.
        mode = savedInstanceState.getInt("mMode");
        testSequence = savedInstanceState.getParcelable("mTestSequence");
        pendingStart = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mMode", mode);
        outState.putParcelable("mTestSequence", testSequence);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with BatteryActivity.unregister in onPause.
        BatteryActivity.register(this);
        // Registered here and removed in onPause, so connectivity only drives row updates while
        // the screen is in front.
        registerConnectivityReceiver();
        // Replaces the #1 placeholder with the number of stored test records. It is recomputed on
        // every resume, so tests finished on other screens are counted.
        completedText.setText(
                getString(R.string.finishedTestsCount).replace(
                        "#1",
                        "" + StatsRecordStore.getInstance(this).getRecords().size()
                )
        );
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors the two registrations in onResume, so each resume/pause cycle registers and
        // unregisters exactly once.
        BatteryActivity.unregister(this);
        unregisterConnectivityReceiver();
    }

    private boolean isKindleFire() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (manufacturer != null && model != null) {
            // Both build strings are lower-cased with Locale.US so the match does not depend on
            // the device language. The result is true only when the manufacturer contains amazon
            // and the model contains kindle fire.
            manufacturer = manufacturer.toLowerCase(Locale.US);
            model = model.toLowerCase(Locale.US);
            return manufacturer.contains("amazon") && model.contains("kindle fire");
        }
        return false;
    }

    private void setMode(int mode) {
        // Rebuilds the title, labels and rows for the new mode. The menu button and divider are
        // shown only for full calibration, the only mode that runs several tests, and the list
        // scrolls back to the top.
        this.mode = mode;
        updateTitle(this.mode);
        updateLabels();
        updateRows();
        boolean multipleTests = this.mode == MODE_FULL_CALIBRATION;
        menuButton.setVisibility(multipleTests ? View.VISIBLE : View.GONE);
        divider.setVisibility(multipleTests ? View.VISIBLE : View.GONE);
        scrollView.scrollTo(0, 0);
    }

    private void updateLabels() {
        musicHint.setTextColor(0xFFF44335);
        wifiHint.setTextColor(0xFFF44335);
        mobileHint.setTextColor(0xFFFFFF00);
        legendText.setTextColor(Color.WHITE);

        CalibrationType type = getCalibrationType();
        // The target level as a whole percent fills the #1 placeholder; for example, 0.25 shows as
        // 25.
        int percent = Math.round(100 * CalibrationTypeUtils.getTargetLevel(type));
        percentText.setText(getString(R.string.battery_status_below_percent).replace("#1", "" + percent));

        // getDuration is divided by one minute in milliseconds, which floors it to whole minutes.
        // The range shown runs from two thirds of that value to the full value: 45 minutes gives
        // 30-45, and 10 minutes gives 20/3 = 6, so 6-10.
        long duration = CalibrationTypeUtils.getDuration(type) / TimeUnit.MINUTES.toMillis(1);
        long min = 2 * duration / 3;
        long max = duration;
        durationText.setText(getString(R.string.center_duration).replace("#1", min + "-" + max));
        // Extreme single tests show the duration in yellow and every other test in white.
        durationText.setTextColor(isExtremeTest() ? 0xFFFFFF00 : 0xFFFFFFFF);
    }

    private void updateRows() {
        // Battery values come through the null-safe getters, so this can run from setMode before
        // any BatteryEvent has arrived. A charge state of 0 counts as ready.
        int status = getChargeState();
        boolean ready = status == 0;
        boolean completed = CalibrationTypeUtils.hasReachedLevel(getBatteryLevel(), getCalibrationType());

        // Battery status
        statusIcon.setImageResource(ready ? R.drawable.ic_check_circle_24dp : R.drawable.ic_error_outline_24dp);
        statusText.setTextColor(ready ? 0xFFFFFFFF : 0xFFF44335);
        // The graph is drawn again on every refresh from the newest status, using graphStyle, so
        // its colour follows the current target.
        graphImage.setImageBitmap(
                IconRenderer.renderWithOverlay(
                        this,
                        WidgetConfig.createTiny(),
                        batteryStatus,
                        graphStyle
                )
        );
        // The percent label turns red when CalibrationTypeUtils.hasReachedLevel is false for the
        // current level and type.
        percentText.setTextColor(completed ? 0xFFFFFFFF : 0xFFF44335);

        // Wi-Fi connection
        if (CalibrationTypeUtils.isMusicOrVideoId(mode)) {
            musicRow.setVisibility(View.VISIBLE);
            boolean isWifi = Tools.isWifiConnected();
            musicIcon.setImageResource(isWifi ? R.drawable.ic_check_circle_24dp : R.drawable.ic_error_outline_24dp);
            musicText.setTextColor(isWifi ? 0xFFFFFFFF : 0xFFF44335);
            musicHint.setVisibility(isWifi ? View.GONE : View.VISIBLE);
        } else {
            musicRow.setVisibility(View.GONE);
        }

        // Mobile connection
        if (CalibrationTypeUtils.isExtremeId(mode)) {
            internetRow.setVisibility(View.VISIBLE);
            boolean isMobile = Tools.isMobileConnected();
            boolean isRoaming = Tools.isRoaming();
            // Roaming fails this row even with a mobile connection. wifiHint shows whenever the
            // row fails, and mobileHint shows only while roaming.
            boolean enabled = isMobile && !isRoaming;
            internetIcon.setImageResource(enabled ? R.drawable.ic_check_circle_24dp : R.drawable.ic_error_outline_24dp);
            internetText.setTextColor(enabled ? 0xFFFFFFFF : 0xFFF44335);
            wifiHint.setVisibility(enabled ? View.GONE : View.VISIBLE);
            mobileHint.setVisibility(Tools.isRoaming() ? View.VISIBLE : View.GONE);
        } else {
            internetRow.setVisibility(View.GONE);
        }
    }

    /**
     * Each press records its time and starts a watcher thread. Returning false leaves the event
     * unconsumed, so the button still gets its normal pressed state and click.
     */
    private View.OnTouchListener startTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                lastTouchTime = System.currentTimeMillis();
                new LongPressThread().start();
            }
            return false;
        }
    };

    /**
     * Sleeps 10 s off the UI thread, then checks on the UI thread that the button is still pressed
     * and that no newer press reset lastTouchTime. Example: a press at 0 s, a release, and a
     * second press at 5 s. The first thread wakes at 10 s, sees 5 s elapsed and does nothing. The
     * second wakes at 15 s, sees 10 s and acts if the button is still held.
     */
    private class LongPressThread extends Thread {
        @Override
        public void run() {
            try {
                Thread.sleep(10000);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (startButton.isPressed() && System.currentTimeMillis() - lastTouchTime >= 10000) {
                            // The long hold starts the extreme variant only in single-test modes.
                            // In full calibration it shows a message instead.
                            if (mode != MODE_FULL_CALIBRATION) {
                                startTest(true);
                            } else {
                                Tools.showMessage(CalibrationCenter.this, "Extreme mode works on individual tests only!");
                            }
                        }
                    }
                });
            } catch (InterruptedException e) {
            }
        }
    }

    private View.OnClickListener musicClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each menu listener opens a new CalibrationCenter carrying the chosen mode, so this
            // instance stays underneath on the back stack.
            Intent i = new Intent(CalibrationCenter.this, CalibrationCenter.class);
            i.putExtra("INTENT_EXTRA_INT_MODE", MODE_MUSIC);
            startActivity(i);
        }
    };

    private View.OnClickListener videoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(CalibrationCenter.this, CalibrationCenter.class);
            i.putExtra("INTENT_EXTRA_INT_MODE", MODE_VIDEO);
            startActivity(i);
        }
    };

    private View.OnClickListener wifiClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(CalibrationCenter.this, CalibrationCenter.class);
            i.putExtra("INTENT_EXTRA_INT_MODE", MODE_INTERNET_WIFI);
            startActivity(i);
        }
    };

    private View.OnClickListener musicExtremeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The extreme listeners also set the boolean extra read by isExtremeTest, which
            // changes the calibration type, the target level, the duration colour and the
            // description.
            Intent i = new Intent(CalibrationCenter.this, CalibrationCenter.class);
            i.putExtra("INTENT_EXTRA_INT_MODE", MODE_MUSIC);
            i.putExtra("INTENT_BOOLEAN_EXTREME_TEST_SELECTED", true);
            startActivity(i);
        }
    };

    private View.OnClickListener videoExtremeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(CalibrationCenter.this, CalibrationCenter.class);
            i.putExtra("INTENT_EXTRA_INT_MODE", MODE_VIDEO);
            i.putExtra("INTENT_BOOLEAN_EXTREME_TEST_SELECTED", true);
            startActivity(i);
        }
    };

    private View.OnClickListener wifiExtremeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(CalibrationCenter.this, CalibrationCenter.class);
            i.putExtra("INTENT_EXTRA_INT_MODE", MODE_INTERNET_WIFI);
            i.putExtra("INTENT_BOOLEAN_EXTREME_TEST_SELECTED", true);
            startActivity(i);
        }
    };

    private View.OnClickListener mobileClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(CalibrationCenter.this, CalibrationCenter.class);
            i.putExtra("INTENT_EXTRA_INT_MODE", MODE_INTERNET_MOBILE);
            startActivity(i);
        }
    };

    /**
     * Public and taking a View, in the form of a layout onClick handler; it opens the list of
     * completed tests.
     */
    public void onAlreadyCompletedClick(View view) {
        startActivity(new Intent(this, CompletedTestsActivity.class));
    }

    public void onMenuClicked(View view) {
        showMenu();
    }

    /**
     * The dialog stays open after an item is picked, while the picked item opens a new screen on
     * top of it.
     */
    private void showMenu() {
        ItemListDialogFragment dialog = new ItemListDialogFragment();
        ThemeColorApplier.applyColors(dialog);
        dialog.addItems(buildMenuItems());
        dialog.setDismissOnItemClick(false);
        dialog.show(getSupportFragmentManager(), "tag");
    }

    /**
     * Three groups separated by dividers: the regular music, video and Wi-Fi tests, the same three
     * as extreme tests, and the mobile transmitting test.
     */
    private List buildMenuItems() {
        List items = new ArrayList(20);

        Item musicItem = new Item(R.drawable.ic_music, R.string.step30, musicClick);
        Item videoItem = new Item(R.drawable.ic_video, R.string.step53, videoClick);
        Item wifi = new Item(R.drawable.ic_wifi_tethering, R.string.step45, wifiClick);
        Group regular_group = new Group(R.string.regular_test, new Item[]{musicItem, videoItem, wifi});
        items.add(regular_group);

        items.add(new Divider());

        Item musicExtremeItem = new Item(R.drawable.ic_music_box, R.string.step30, musicExtremeClick);
        Item videoExtremeItem = new Item(R.drawable.ic_ultra_hd, R.string.step53, videoExtremeClick);
        Item wifiExtremeItem = new Item(R.drawable.ic_life_ring, R.string.step45, wifiExtremeClick);
        Group extreme_group = new Group(R.string.extreme_test, new Item[]{musicExtremeItem, videoExtremeItem, wifiExtremeItem});
        items.add(extreme_group);

        items.add(new Divider());

        Item smsItem = new Item(R.drawable.ic_signal_cellular, R.string.step46, mobileClick);
        Group mobileGroup = new Group(R.string.transmitting, new Item[]{smsItem});
        items.add(mobileGroup);

        return items;
    }

    /**
     * The start button passes the intent's extreme flag, the long hold passes true and a deep link
     * passes false. When a check fails nothing else happens. Otherwise the first queued step is
     * launched with its stepCode as the request code, which onActivityResult handles.
     */
    public void startTest(boolean extreme) {
        if (!validateStart(extreme)) {
            return;
        }

        testSequence = createTestSequence(mode, extreme);
        CalibrationQueue.CalibrationStep step = testSequence.nextStep();
        startActivityForResult(step.intent, step.stepCode);
    }

    /**
     * Stops at the first failing check and shows its message. The checks run in order: battery
     * level, charging (skipped while PluggedOverride is active), Wi-Fi where
     * isMusicOrVideoId(mode) holds, and mobile data where isExtremeId(mode) holds.
     */
    private boolean validateStart(boolean extreme) {
        boolean notCharging = getChargeState() == 0;
        boolean hasReachedTarget = CalibrationTypeUtils.hasReachedLevel(getBatteryLevel(), getCalibrationType());

        // Must be below certain battery level
        if (extreme ? !CalibrationTypeUtils.hasReachedLevel(getBatteryLevel(), CalibrationType.CALIBRATION_SINGLE_TEST_EXTREME) : !hasReachedTarget) {
            float target = CalibrationTypeUtils.getTargetLevel(getCalibrationType());
            if (extreme) {
                target = CalibrationTypeUtils.getTargetLevel(CalibrationType.CALIBRATION_SINGLE_TEST_EXTREME);
            }
            // The #1 replacement runs on both strings joined together, so the placeholder may sit
            // in either one; a target of 0.2 shows as 20.
            String message = (getString(R.string.battery_must_be_below)
                    + "\n" + getString(R.string.step25)).replace("#1", "" + Math.round(100 * target));
            Tools.showMessage(CalibrationCenter.this, message);
            return false;
        }

        // Must not be charging
        if (!notCharging && !PluggedOverride.isActive()) {
            // While PluggedOverride is active, a non-zero charge state no longer blocks the start.
            Tools.showMessage(CalibrationCenter.this, getString(R.string.batteryMustBeCharging));
            return false;
        }

        // Must be on wifi
        if (CalibrationTypeUtils.isMusicOrVideoId(mode) && !Tools.isWifiConnected()) {
            Tools.showMessage(CalibrationCenter.this, getString(R.string.wifiError));
            return false;
        }

        // Must be on mobile
        if (CalibrationTypeUtils.isExtremeId(mode) && !Tools.isMobileConnected()) {
            Tools.showMessage(CalibrationCenter.this, getString(R.string.step47));
            return false;
        }

        return true;
    }

    /**
     * The step ids match the mode numbers. Full calibration queues three steps, and any id outside
     * the five modes gives null.
     */
    private CalibrationQueue createTestSequence(int id, boolean extreme) {
        switch (id) {
            case MODE_INTERNET_MOBILE:
                return new CalibrationQueue(this, new int[]{5}, extreme);
            case MODE_INTERNET_WIFI:
                return new CalibrationQueue(this, new int[]{4}, extreme);
            case MODE_VIDEO:
                return new CalibrationQueue(this, new int[]{3}, extreme);
            case MODE_MUSIC:
                return new CalibrationQueue(this, new int[]{2}, extreme);
            case MODE_FULL_CALIBRATION:
                return new CalibrationQueue(this, isKindleFire() ? REVERSE_ORDER : FORWARD_ORDER, extreme);
            default:
                return null;
        }
    }

    /**
     * Stores the status first so the getters and the graph use it, then redraws the rows. A
     * pending deep-link start is cleared before startTest, so it runs only once, and only after
     * real level and charge values are known.
     */
    @Subscribe
    public void onEvent(BatteryEvent status) {
        batteryStatus = status;
        updateRows();
        if (pendingStart) {
            pendingStart = false;
            startTest(false);
        }
    }

    /**
     * Modes with a non-zero warning code go through CalibrationCenterWarning first, and its result
     * comes back under that same code.
     */
    public void onStartClick(View v) {
        int requestCode = getWarningRequestCode(mode);
        if (requestCode == 0) {
            startTest(isExtremeTest());
        } else {
            Intent intent = new Intent(this, CalibrationCenterWarning.class);
            intent.putExtra("EXTRA_INT_WARNING_REQUEST_CODE", requestCode);
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On success, codes 2 to 5 end the whole flow, codes 6 to 8 move the queue forward, and
        // code 9 means the warning was accepted. Any other code is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                case 3:
                case 4:
                case 5:
                    startActivity(new Intent(this, CompletedTestsActivity.class));
                    finish();
                    break;
                case 6:
                case 7:
                case 8:
                    // Reads from the queue held in testSequence. When no steps remain, the
                    // completed-tests screen replaces this one.
                    CalibrationQueue.CalibrationStep nextStep = testSequence.nextStep();
                    if (nextStep != null) {
                        startActivityForResult(nextStep.intent, nextStep.stepCode);
                    } else {
                        startActivity(new Intent(this, CompletedTestsActivity.class));
                        finish();
                    }
                    break;
                case 9:
                    // The warning was accepted, so the test starts with the intent's extreme flag,
                    // just as a direct start would.
                    startTest(isExtremeTest());
                    break;
            }
        } else {
            // On a cancel, codes 2 to 5 close this screen and show a toast, while 6 to 8 only show
            // a toast and leave the checklist open. A cancelled warning (9) does nothing.
            switch (requestCode) {
                case 2:
                case 3:
                case 4:
                case 5:
                    finish();
                    Tools.showLongToast(getString(R.string.testCanceled));
                    break;
                case 6:
                case 7:
                case 8:
                    Tools.showLongToast(getString(R.string.testCanceled));
                    break;
            }
        }
    }

    /**
     * Accepts paths of the form calibrate/<test>, with "calibrate" matched ignoring case and the
     * test name matched exactly; unknown names fall back to full. Other paths also fall back to
     * full, with no pending start.
     */
    private void handleDeepLink() {
        // onCreate took this path only because getScheme was non-null, which means the intent
        // carries data.
        Uri uri = getIntent().getData();
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments.size() >= 2 && pathSegments.get(0).equalsIgnoreCase("calibrate")) {
            // The comparison here is case-sensitive. There is no case for the mobile mode, so that
            // name falls through to full calibration.
            switch (pathSegments.get(1)) {
                case "music":
                    setMode(MODE_MUSIC);
                    break;
                case "video":
                    setMode(MODE_VIDEO);
                    break;
                case "full":
                    setMode(MODE_FULL_CALIBRATION);
                    break;
                case "internet-wifi":
                    setMode(MODE_INTERNET_WIFI);
                    break;
                default:
                    setMode(MODE_FULL_CALIBRATION);
                    break;
            }
            // Set for every calibrate/ path, unknown names included; onEvent starts the test once
            // the first battery status arrives.
            pendingStart = true;
        } else {
            setMode(MODE_FULL_CALIBRATION);
        }
    }

    private float getBatteryLevel() {
        return batteryStatus != null ? batteryStatus.getLevel() : 0.0F;
    }

    private int getChargeState() {
        return batteryStatus != null ? batteryStatus.getChargeState() : 0;
    }

    /**
     * Read from the launching intent on each call, so the flag is fixed for this instance; the
     * menu opens a new instance to change it.
     */
    private boolean isExtremeTest() {
        return getIntent().getBooleanExtra("INTENT_BOOLEAN_EXTREME_TEST_SELECTED", false);
    }

    private CalibrationType getCalibrationType() {
        // Full calibration uses the three-test type. Each single mode picks the extreme or the
        // normal single type from the intent flag, and any other mode gives null.
        switch (mode) {
            case MODE_FULL_CALIBRATION:
                return CalibrationType.CALIBRATION_THREE_TESTS;
            case MODE_VIDEO:
            case MODE_MUSIC:
            case MODE_INTERNET_MOBILE:
            case MODE_INTERNET_WIFI:
                return isExtremeTest() ?
                        CalibrationType.CALIBRATION_SINGLE_TEST_EXTREME :
                        CalibrationType.CALIBRATION_SINGLE_TEST;
            default:
                return null;
        }
    }

    public void onMobileHintClicked(View view) {
        Tools.showMessage(this, getString(R.string.roaming_warning));
    }

    public void onWifiHintClicked(View view) {
        Tools.showMessage(this, getString(R.string.no_wifi_warning));
    }

    /**
     * Each mode sets its own title and description. The extreme flag adds the extreme description
     * on its own line above the rest.
     */
    private void updateTitle(int mode) {
        String title = null;
        String description = null;
        switch (mode) {
            case MODE_FULL_CALIBRATION:
                title = getString(R.string.step63);
                description = getString(R.string.description2) + " " + getString(R.string.reminder);
                break;
            case MODE_VIDEO:
                title = getString(R.string.step53);
                description = getString(R.string.reminder);
                break;
            case MODE_MUSIC:
                title = getString(R.string.step30);
                description = getString(R.string.reminder);
                break;
            case MODE_INTERNET_MOBILE:
                title = getString(R.string.step46);
                description = getString(R.string.reminder);
                break;
            case MODE_INTERNET_WIFI:
                title = getString(R.string.step45);
                description = getString(R.string.reminder);
                break;
        }
        if (isExtremeTest()) {
            description = getString(R.string.extreme_test_description) + "\n" + description;
        }
        titleView.setText(title);
        descriptionText.setText(description);
    }

    /**
     * 1 is full calibration, the default when the intent has no mode. Values 2 to 5 are also the
     * step ids that createTestSequence hands to CalibrationQueue.
     */
    private static final int MODE_FULL_CALIBRATION = 1;
    private static final int MODE_MUSIC = 2;
    private static final int MODE_VIDEO = 3;
    private static final int MODE_INTERNET_WIFI = 4;
    private static final int MODE_INTERNET_MOBILE = 5;
}
