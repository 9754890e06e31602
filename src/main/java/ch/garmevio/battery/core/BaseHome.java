package ch.garmevio.battery.core;

import analytics.AnalyticsTracker;
import base.BaseActivity;
import battery.AppState;
import battery.BatteryEvent;
import app.batterystats.StatsSyncManager;
import app.batterystats.VersionLogger;
import base.AppContext;
import help.HelpPage;
import app.home.BatteryActivity;
import launch.LaunchSource;
import lifecycle.AppLifecycleTracker;
import notifications.NotificationChannelHelper;
import app.theme.attrs.BatteryHomeFragment;
import app.theme.attrs.MainPagerAdapter;
import rate.RateManager;
import rating.RatingPrompt;
import app.sharing.HomeFragment;
import app.sharing.ShareLinks;
import app.sharing.SharingManager;
import stats.StatsRecord;
import stats.StatsRecordStore;
import textinput.AlertDialog2;
import app.battery.ui.StatusBarHeightStore;
import app.battery.UsageDatabase;
import app.warning.WarningController;

import org.greenrobot.eventbus.Subscribe;

import ch.garmevio.battery.core.graph.BatteryGraphActivity;
import ch.garmevio.battery.core.settings.Settings;
import ch.garmevio.common.aboutbox.AboutBox;
import ch.garmevio.common.ads.AdBox;
import ch.garmevio.common.components.ViewPagerNumbers;
import ch.garmevio.common.promotions.PromotionManager;
import ch.garmevio.common.tools.Tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Home activity with the battery pages in a view pager and the header buttons.
 */

public class BaseHome extends BaseActivity implements LaunchSource {
    public static final int FIRST_PAGE = 0;

    // Time of the last user interaction with the window.
    private long lastInteractionTime = 0;

    private int lastBatteryStatus = -1;

    // Time of the last logged opening of the activity, to limit how often it is logged.
    private static long lastAutoOpenTime = 0;

    // Use this flag to skip starting the customization mode again after
    // starting the main activity.
    private static boolean skipBackToCustomization = false;
    private static final long SPLASH_DELAY_MS = TimeUnit.SECONDS.toMillis(5);
    private static final long INACTIVITY_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(1);
    private static final long LONG_DELAY_MS = TimeUnit.MINUTES.toMillis(10);

    // Interactive icons on the edge of the screen
    private ImageButton settingsButton;
    private ViewGroup buttonContainer;
    private ImageButton aboutButton;
    private ImageButton secondaryButton;
    private ImageButton promoButton;
    private ImageButton graphButton;
    private ImageButton summaryButton;
    private ImageButton feedbackButton;
    private ImageButton helpButton;

    // ViewPager of the main activity
    private ViewPager pager;
    private ViewPagerNumbers pageNumbers;
    private boolean isLargeScreen;

    // Is set during a touch action and contains the point coordinates. After
    // the touch action has ended it's used to compute the swipe distance.
    private PointF touchDownPoint;

    // If true the activity is in the view customization mode.
    private boolean customizationMode;

    //==============================================================================================
    // region // Screen management
    //==============================================================================================

    private boolean pendingSetup; // Set while the home screen is shown and not yet hidden

    /**
     * Registers the activity when it becomes visible.
     */
    private void markHomeShown() {
        BatteryActivity.register(this);

        // Marks that onHomeHidden still has to reset lastBatteryStatus.
        pendingSetup = true;
    }

    /**
     * Unregisters the activity and resets the last status if it was shown.
     */
    private void onHomeHidden() {
        BatteryActivity.unregister(this);

        // Unregistration always happens. The reset runs once per markHomeShown, so onDestroy after
        // onUserLeaveHint does not repeat it.
        if (!pendingSetup) return;
        pendingSetup = false;

        lastBatteryStatus = 0;
    }

    //==============================================================================================
    // endregion
    //==============================================================================================

    //==============================================================================================
    // region // Finish activity when inactive
    //==============================================================================================

    /**
     * Schedule a check to see if the activity should be closed (if it's inactive).
     * There is a delay so the user has time to perform another interaction.
     */
    private void scheduleFinishIfIdle() {
        // The 5 s delay gives the user time to interact first. The idle check runs once and is not
        // repeated.
        new Handler().postDelayed(() -> {
            finishIfIdle();
        }, SPLASH_DELAY_MS);
    }

    /**
     * Closes this activity if the user has not interacted with it recently.
     */
    private void finishIfIdle() {
        // Finishes only if the last interaction is more than 60 000 ms old. A lastInteractionTime
        // of 0 means no interaction yet, so the activity then always finishes.
        if (System.currentTimeMillis() - lastInteractionTime > INACTIVITY_TIMEOUT_MS) {
            finish();
        }
    }

    // endregion

    //==============================================================================================
    // region // Life cycle
    //==============================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflate activity layout
        setContentView(R.layout.home);

        bindViews();

        // Add padding for system bars (status bar, nav bar)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.home_root), (v, insets) -> {
            Insets systemBars = insets.getSystemWindowInsets();
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            // Consuming the insets keeps child views from applying the same padding again.
            return WindowInsetsCompat.CONSUMED;
        });

        // Determine screen size
        isLargeScreen = Tools.isXLarge() || Tools.isLarge();

        // Set click events
        settingsButton.setOnClickListener( clickListener );
        aboutButton.setOnClickListener( clickListener );
        graphButton.setOnClickListener( clickListener );
        summaryButton.setOnClickListener( clickListener );
        feedbackButton.setOnClickListener( clickListener );
        helpButton.setOnClickListener( clickListener );

        // Set up ViewPager
        if ( pager != null ) {
            MainPagerAdapter pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
            pager.setAdapter(pagerAdapter);
            pager.setOnPageChangeListener( pageChangeListener );
            pageNumbers.setOnPageClickedListener( pageClickListener );
            pageNumbers.setPageCount( pagerAdapter.getCount() );
            if (pager.getAdapter() != null)
                pager.getAdapter().notifyDataSetChanged();
        }

        // If the activity is called to be opened in the customization mode
        // set the customizationMode to true.
        customizationMode = getIntent().getBooleanExtra(
                "EXTRA_BOOLEAN_CUSTOMIZATION_MODE", false);

        // Close additional instances, except in the customization mode.
        if (!isTaskRoot() && !customizationMode) {
            // Returns before the promotion listener, first-run work and lifecycle registration, so
            // an extra instance finishes without them. The pager is already set up at this point.
            finish();
            return;
        }

        PromotionManager.INSTANCE.addListener( promotionListener );

        // Perform first run operations, only if not being
        // called to open in the customization mode.
        if (!customizationMode) {
            StatsSyncManager.getInstance(getApplicationContext()).refreshStats();
            StatsSyncManager.getInstance(getApplicationContext()).uploadPendingStats();
            VersionLogger.logAppVersion(getApplicationContext());

            // Check for first start
            runFirstStartTasks();

            // Ensure that needed notification channels exist
            NotificationChannelHelper.ensureChannels(getApplicationContext());

            // Check for pending warnings
            WarningController.INSTANCE.checkWarnings(this);
        }

        // Start with dimmed buttons
        setButtonsVisibleTemporarily( false );
        // Measures the status bar height one second after creation, once the window has been
        // attached and laid out.
        screenHandler.sendMessageDelayed( Message.obtain(), 1000 );

        handleViewIntent(getIntent());

        AppLifecycleTracker.INSTANCE.register(this);

        // Show the ad box if there is one
        View adView = getAdBox();
        // This class returns null from getAdBox, so the block runs only when a subclass supplies
        // an ad view.
        if (adView != null) {
            adView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        AnalyticsTracker.logScreen(this, null,
                isLaunchedWhenPlugged() ? "HomeFreeAutoLaunch" : "HomeFreeManualLaunch");

        // Update buttons
        updateButtonVisibility(pager.getCurrentItem());

        // Update pager adapter
        refreshAdapter(false);

        // Send activity opening analytics, if not suppressed and the event wasn't
        // sent in the last 5 minutes.
        if (!AppState.isSuppressed()) {
            final long currentTime = System.currentTimeMillis();
            // The limit is 5 * 60 * 1000 = 300 000 ms. lastAutoOpenTime is static, so the limit
            // spans all instances in the process. onBackPressed resets it to 0, so the next resume
            // logs again.
            if (currentTime - lastAutoOpenTime > 5 * 60 * 1000) {
                lastAutoOpenTime = currentTime;

                AnalyticsTracker.logEvent(this,
                        "ActivityAutoOpen",
                        "HomeOpenedBy: " + (isLaunchedWhenPlugged() ? "Auto-On-Plug" : "User"));
            }
        }

        markHomeShown();
        promotionListener.onUpdate();

        UsageDatabase.getInstance(this).checkServiceHealth(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // If the activity is still visible, hide it first
        onHomeHidden();

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A shared link keeps the current intent. Any other intent replaces it, so
        // isLaunchedWhenPlugged reads the new extras.
        if (!handleViewIntent(intent)) {
            setIntent(intent);
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        Intent intent = getIntent();
        if (intent != null) {
            // After the user leaves, the activity no longer counts as launched by plugging in.
            // Analytics and the close-when-unplugging check then treat the next resume as a manual
            // launch.
            intent.removeExtra("EXTRA_BOOLEAN_LAUNCHED_WHEN_PLUGGED");
        }
        onHomeHidden();
    }

    /**
     * This only observes touches; every event still goes to super unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Pass every touch on to the first page
        if (pager != null && pager.getAdapter() != null && pager.getAdapter().getCount() > 0) {
            ((BatteryHomeFragment) ((MainPagerAdapter) pager.getAdapter()).getItem(0)).refreshBatteryView();
        }

        // Brightening the header buttons applies only while the first page is shown.
        if (pager != null && pager.getCurrentItem() == FIRST_PAGE) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchDownPoint = new PointF(event.getX(), event.getY());

                // Touching one of the buttons brightens them
                ImageButton[] buttons = {settingsButton, aboutButton, graphButton, summaryButton, feedbackButton};
                for (View button : buttons) {
                    float x = event.getX();
                    float y = event.getY();
                    if (x >= button.getLeft() && y >= button.getTop() && x < button.getLeft() + button.getWidth()
                            && y < button.getTop() + button.getHeight()) {
                        setButtonsVisibleTemporarily(true);
                    }
                }
            }

            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                // A cancelled gesture must not count as a tap later.
                touchDownPoint = null;
            }

            // A tap (short touch distance) brightens the buttons
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The down-to-up distance is measured first: a move of 18 px across and 24 px down
                // is 30 px. That value goes through Tools.pxToDp before the comparison with 30.
                // Without a recorded down point nothing is brightened.
                if (touchDownPoint != null && Tools.pxToDp((float) Math.sqrt(Math.pow(touchDownPoint.x - event.getX(), 2)
                        + Math.pow(touchDownPoint.y - event.getY(), 2))) < 30) {
                    setButtonsVisibleTemporarily(true);
                }
                touchDownPoint = null;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected AdBox getAdBox() {
        return null;
    }

    @Override
    protected boolean isAdBoxEnabled() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // If the activity was opened in the customization mode
        // do not close the activity but switch back to the customization screen.
        lastAutoOpenTime = 0;
        // skipBackToCustomization is static and holds the value from the last
        // startCustomizationMode call. When no customization activity is configured, back does
        // nothing here.
        if (isCustomizationMode() && !skipBackToCustomization) {
            Class customizationActivity = AppContext.getInstance().getCustomizationActivity();
            if (customizationActivity != null) {
                Intent intent = new Intent(this, customizationActivity);
                intent.putExtra("EXTRA_BOOLEAN_CUSTOMIZATION_MODE", false);

                // The extra is false, so the screen opened here is not in customization mode.
                // CLEAR_TOP removes activities above an existing instance of it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
            }
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        // Save user interaction time.
        lastInteractionTime = System.currentTimeMillis();
    }

    // endregion

    //==============================================================================================
    // region // Business logic
    //==============================================================================================

    private boolean isFirstStart() {
        // An absent key counts as a first start. markFirstStartDone writes false to the same file
        // and key.
        return getSharedPreferences( "ImportPreferences", Context.MODE_PRIVATE ).getBoolean( "firstStart", true );
    }

    /**
     * Keeps lastInteractionTime across recreation. Without it the value falls back to 0, and the
     * next idle check would finish the activity at once.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save last interaction time
        outState.putLong("save_state_bundle_app_user_interaction_time", lastInteractionTime);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restore last interaction time
        lastInteractionTime = savedInstanceState.getLong("save_state_bundle_app_user_interaction_time");
    }
    
    @Subscribe
    public void onEvent( BatteryEvent evt ) {
        int status = evt.getStatus();
        // Acts only when the status changes from a positive value to 0. lastBatteryStatus starts
        // at -1, and onHomeHidden resets it to 0, so the first event after creation or after
        // hiding never matches.
        if (lastBatteryStatus > 0 && status == 0) {
            // Get the user setting
            String setting = Settings.getCloseWhenUnpluggingSetting(getBaseContext());
            // A missing setting is handled as R.string.always.
            if (setting == null)
                setting = getString(R.string.always);

            // Close the activity
            if (!setting.equals(getString(R.string.never))) {
                if (setting.equals(getString(R.string.onlyIfOpened))) {
                    if (isLaunchedWhenPlugged()) {
                        scheduleFinishIfIdle();
                    }
                } else if (setting.equals(getString(R.string.always))) {
                    scheduleFinishIfIdle();
                }
            }
        }
        // Stored on every event so the next event compares against it.
        lastBatteryStatus = status;
    }

    private final ImageButton.OnClickListener clickListener = view -> handleClick(view);
    private void handleClick( View v ) {
        int id = v.getId();
        if ( id == R.id.header_button_settings ) {
            openSettings();
        }
        else if ( id == R.id.header_button_about ) {
            openAboutBoxFirst();
        }
        else if ( id == R.id.header_button_graph ) {
            openBatteryGraph();
        }
        else if ( id == R.id.header_button_summary ) {
            openPowerUsageSummary();
        }
        else if ( id == R.id.header_button_feedback ) {
            showFeedback();
        }
        else if ( id == R.id.header_button_help ) {
            HelpPage.open(this);
        }
    }

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            pageNumbers.setPageIndex(position);
            updateButtonVisibility(position);
            if(AppContext.getInstance().isPagerEnabled()) {
                if (canShowAd()) {
                    showAd(BaseHome.this);
                }
            }
        }
    };

    private final ViewPagerNumbers.OnPageClickedListener pageClickListener = new ViewPagerNumbers.OnPageClickedListener() {
        @Override
        public void onPageClicked(int index) {
            pager.setCurrentItem(index, true);
        }
    };

    /**
     * Find and store references to views.
     */
    private void bindViews() {
        settingsButton = findViewById(R.id.header_button_settings);
        buttonContainer = findViewById(R.id.home_header_buttons);
        aboutButton = findViewById(R.id.header_button_about);
        secondaryButton = findViewById(R.id.header_button_secondary);
        promoButton = findViewById(R.id.promo_logo_button);
        graphButton = findViewById(R.id.header_button_graph);
        summaryButton = findViewById(R.id.header_button_summary);
        feedbackButton = findViewById(R.id.header_button_feedback);
        helpButton = findViewById(R.id.header_button_help);
        pager = findViewById(R.id.activity_home_pager);
        pageNumbers = findViewById(R.id.viewpagernumbers);
    }

    /**
     * If needed, runs tasks which should only occur during the first start of the app.
     */
    private void runFirstStartTasks() {
        // First start is stored as done right after the dialogs are shown, not after the user
        // answers them.
        if (AppContext.getInstance().isFirstRunEnabled() && isFirstStart()) {
            // Offer to mark the new statistics records
            offerUnreadItemDeletion();

            // Show the rating message if enabled
            maybeShowRateDialog();

            // Update first start setting
            markFirstStartDone();
        }
    }

    /**
     * Updates the ViewPager adapter and activates single or multi mode based on whether the app is currently
     * in customization mode.
     * @param forceSetAdapter If true the adapter is set on the pager again.
     */
    private void refreshAdapter(boolean forceSetAdapter) {
        // Relies on the adapter set in onCreate; without one only the page numbers change.
        // INVISIBLE keeps their space in the layout while customizing.
        MainPagerAdapter adapter = (MainPagerAdapter) pager.getAdapter();
        if (adapter != null) {
            // Update view pager adapter
            adapter.setSingleMode(customizationMode);
            if (forceSetAdapter) {
                pager.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
        }

        // Hide page numbers if we're customizing
        pageNumbers.setVisibility(customizationMode ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Adjust the buttons displayed based on the current home layout and the editing state.
     * @param currentItem Current home screen position.
     */
    private void updateButtonVisibility(int currentItem) {
        // Buttons show only outside customization mode, and then on page 0 or, on large screens,
        // on every page.
        boolean buttonsVisible = !customizationMode && (currentItem==0 || isLargeScreen);
        settingsButton.setVisibility(buttonsVisible ? View.VISIBLE : View.GONE);
        buttonContainer.setVisibility(buttonsVisible ? View.VISIBLE : View.GONE);
        graphButton.setVisibility(buttonsVisible ? View.VISIBLE : View.GONE);
        // Tied to hasPowerUsageActivity, because starting the intent with no matching activity
        // would throw.
        summaryButton.setVisibility(buttonsVisible && hasPowerUsageActivity() ? View.VISIBLE : View.GONE);
        feedbackButton.setVisibility(buttonsVisible ? View.VISIBLE : View.GONE);
        helpButton.setVisibility(buttonsVisible && HelpPage.isAvailable(this) ? View.VISIBLE : View.GONE);
    }

    /**
     * Mark first start as done for this app (by storing a setting in shared preferences).
     */
    private void markFirstStartDone() {
        SharedPreferences prefs = getSharedPreferences( "ImportPreferences", Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean( "firstStart", false );
        // apply writes to disk asynchronously but updates the in-memory value at once, so
        // isFirstStart sees false immediately.
        editor.apply();
    }

    /**
     * If enabled, displays a message asking the user to rate the app.
     */
    private void maybeShowRateDialog() {
        if (RatingPrompt.isEnabled()) {

            RatingPrompt prompt = RatingPrompt.INSTANCE;
            prompt.prepare();
            if (prompt.shouldShow()) {
                Tools.showMessage(this, getString(R.string.rateThisAppIsOnGooglePlay));
            }

        }
    }

    /**
     * With no unread records the store is closed at once. Otherwise it stays open for
     * MarkReadListener.
     */
    private void offerUnreadItemDeletion() {
        MarkReadListener markReadListener = new MarkReadListener();

        // Get unread records
        markReadListener.dataStore = StatsRecordStore.open(this);
        if (markReadListener.dataStore != null) {
            List<StatsRecord> records = markReadListener.dataStore.getRecords();
            // A null record list ends here without a dialog.
            if (records == null) {
                markReadListener.dataStore.close();
                return;
            }

            markReadListener.unreadItems = new ArrayList<>();
            for (StatsRecord record : records)
                if (!record.seen)
                    markReadListener.unreadItems.add(record);
            if (markReadListener.unreadItems.size() > 0) {
                new AlertDialog2.Builder(this)
                        .setMessageRes(R.string.doYouWantToDeleteTheNewStatsRecords)
                        .addButtonRes(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                markReadListener.dataStore.close();
                            }
                        })
                        .addButtonRes(R.string.yes, markReadListener)
                        .create()
                        .show();
            } else {
                markReadListener.dataStore.close();
                markReadListener.dataStore = null;
            }
        }
    }

    private void acceptSharedLink(ShareLinks.Link link, DialogInterface dialog, int which) {
        SharingManager.INSTANCE.add(link.id, link.name);
        HomeFragment.newInstance().show(getSupportFragmentManager(), null);
    }

    /**
     * Asks the user to accept a shared link opened with a VIEW intent.
     * @return True if the intent contained such a link.
     */
    public boolean handleViewIntent(Intent intent) {
        String action = intent.getAction();
        Uri data = intent.getData();
        // Only a VIEW intent with data is considered. A null from ShareLinks.parse means no shared
        // link, and the caller stores the intent instead.
        if (action != null && action.equals("android.intent.action.VIEW") && data != null) {
            ShareLinks.Link link = ShareLinks.parse(data);
            if (link != null) {
                new AlertDialog.Builder(this)
                        .setTitle(link.name)
                        .setMessage(getString(2131886630, link.name))
                        .setPositiveButton(2131886629, (dialog, which) -> acceptSharedLink(link, dialog, which))
                        .setNegativeButton(2131886232, null)
                        .show();
                return true;
            }
        }
        return false;
    }

    private void openBatteryGraph() {
        startActivity( new Intent(this, BatteryGraphActivity.class) );
    }

    private void openSettings() {
        startActivity( new Intent(this, Settings.class ) );
    }

    private void openAboutBoxFirst() {
        Intent i = new Intent( this, AboutBox.class );
        i.putExtra( "Tab", 0 );
        startActivity( i );
    }

    private void openAboutBoxTwo() {
        Intent i = new Intent( this, AboutBox.class );
        i.putExtra( "Tab", 2 );
        startActivity( i );
    }

    private void openAboutBoxThird() {
        Intent i = new Intent( this, AboutBox.class );
        i.putExtra( "Tab", 1 );
        startActivity( i );
    }

    private void showFeedback() {
        HomeFragment.newInstance().show(getSupportFragmentManager(), null);
    }

    private void openPowerUsageSummary() {
        Intent i = new Intent( "android.intent.action.POWER_USAGE_SUMMARY" );
        startActivity( i );
    }

    /**
     * Check to see if the power usage summary activity can be found and opened on the current device.
     * @return True if the power usage activity can be opened.
     */
    private boolean hasPowerUsageActivity() {
        try {
            // Check to see if the action exists
            Intent i = new Intent( "android.intent.action.POWER_USAGE_SUMMARY" );
            // Any exception while resolving counts as not available.
            return i.resolveActivity(getPackageManager()) != null;
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Also called directly from onResume. Without a promotion, the about and secondary buttons go
     * to RateManager, and adUpdateListener runs once right away.
     */
    private PromotionManager.PromotionListener promotionListener = new PromotionManager.PromotionListener() {
        @Override
        public void onUpdate() {
            PromotionManager mgr = PromotionManager.INSTANCE;

            if (mgr.isPromoAvailable(BaseHome.this)) {
                secondaryButton.setVisibility(View.GONE);
                promoButton.setVisibility(View.VISIBLE);

                promoButton.setImageResource( mgr.getImageRes( PromotionManager.PromoImageSize.PX_128 ) );
                promoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PromotionManager.INSTANCE.openPromo(BaseHome.this);
                    }
                });
            }

            else {
                RateManager.INSTANCE.registerCallback(adUpdateListener);
                adUpdateListener.onUpdate();
                promoButton.setVisibility(View.GONE);
            }
        }
    };

    // region // Options menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items are added in onPrepareOptionsMenu; returning true lets the menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The menu ids map to AboutBox tabs: about to 0, random to 1, support to 2.
        switch (id) {
            case R.id.menu_button_about:
                openAboutBoxFirst();
                return true;

            case R.id.menu_button_random:
                openAboutBoxThird();
                return true;

            case R.id.menu_button_support:
                openAboutBoxTwo();
                return true;

            case R.id.menu_button_settings:
                openSettings();
                return true;
        }

        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Add the base menu items
        menu.clear();
        // Re-inflated after clear() on every prepare, so items never duplicate and the license
        // check runs each time the menu opens.
        getMenuInflater().inflate(R.menu.activity_main_base, menu );

        // Hide the about items for free users
        if (AppContext.getInstance().getLicense().isFree()) {
            menu.findItem(R.id.menu_button_about).setVisible(false);
            menu.findItem(R.id.menu_button_random).setVisible(false);
        }

        return true;
    }

    // endregion

    private class MarkReadListener implements DialogInterface.OnClickListener {
        /**
         * offerUnreadItemDeletion fills these before the dialog is shown. The Yes button's onClick
         * sets each record's seen flag and closes dataStore.
         */
        StatsRecordStore dataStore;
        List<StatsRecord> unreadItems;

        @Override
        public void onClick(DialogInterface dialog, int which) {
            StatsRecordStore store = StatsRecordStore.open(BaseHome.this);

            // Mark as seen
            for(StatsRecord record : unreadItems) {
                store.save(record);
                record.seen = true;
                dataStore.update(record);
                dataStore.update(record);
            }
            store.close();
            dataStore.close();
        }
    }

    private RateManager.Listener adUpdateListener = new RateManager.Listener() {
        @Override
        public void onUpdate() {
            RateManager amgr = RateManager.INSTANCE;
            amgr.bindButtons(aboutButton, secondaryButton);
            if (amgr.isRatePending())
                amgr.showRatePrompt(BaseHome.this);
        }
    };

    // endregion

    //==============================================================================================
    // region // Handlers
    //==============================================================================================

    private static class ActivityWindowHandler extends Handler {
        /**
         * The weak reference keeps a queued message from holding on to a destroyed activity. If
         * the reference was cleared, the message is dropped.
         */
        private WeakReference activityRef;

        ActivityWindowHandler(Activity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Get activity
            Activity act = (Activity) activityRef.get();
            if ( act == null )
                return;

            // Detect the status bar height
            int statusBarHeight = Tools.getStatusBarHeight( act.getWindow() );
            StatusBarHeightStore.setStatusBarHeight( act, statusBarHeight );
        }
    }

    private static class BrightnessHandler extends Handler {
        /**
         * Held weakly for the same reason as in ActivityWindowHandler.
         */
        private WeakReference homeRef;

        BrightnessHandler(BaseHome activity) {
            homeRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseHome home = (BaseHome) homeRef.get();
            if ( home == null )
                return;

            home.setButtonAlpha( msg.arg1 );
        }
    }

    private static class FadeEndHandler extends Handler {
        /**
         * Held weakly for the same reason as in ActivityWindowHandler.
         */
        private WeakReference homeRef;

        FadeEndHandler(BaseHome home) {
            homeRef = new WeakReference(home);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseHome home = (BaseHome) homeRef.get();
            if (home == null)
                return;

            home.fadeThread = null;
        }
    }

    // Keeps the buttons bright for 7 seconds, then fades them out over 3 seconds.
    private class FadeThread extends Thread {
        /**
         * restartFadeAnimation writes this on the main thread while the fade thread runs. Moving
         * it forward restarts the 7 s bright phase without starting a second thread.
         */
        volatile long fadeStartTime;

        @Override
        public void run() {
            try {
                // The loop ends 10 s after the latest fadeStartTime. It posts one alpha every 100
                // ms, so a full run sends about 100 messages.
                while (System.currentTimeMillis() - fadeStartTime < 10000) {
                    Message msg = Message.obtain();
                    // Alpha over time: 255 for the first 7000 ms, then a linear drop of 175 over
                    // 3000 ms toward 80. At 8500 ms it is 255 - (1500 / 3000 * 175) = 255 - 87 =
                    // 168, with the fraction truncated by the int cast.
                    if (System.currentTimeMillis() - fadeStartTime < 7000)
                        msg.arg1 = 255;
                    else if (System.currentTimeMillis() - fadeStartTime < 10000)
                        msg.arg1 = 255 - (int) ((System.currentTimeMillis() - fadeStartTime - 7000) / 3000f * 175);
                    else
                        msg.arg1 = 80;
                    brightnessHandler.sendMessage(msg);
                    Thread.sleep(100);
                }
            } catch (InterruptedException  ignored) {
            }
            // This runs after the loop ends or is interrupted. Clearing fadeThread lets the next
            // restartFadeAnimation start a new thread.
            fadeEndHandler.sendMessage(Message.obtain());
        }
    }

    private ActivityWindowHandler screenHandler = new ActivityWindowHandler( this );
    /**
     * These handlers are created with the activity on its main thread, so alpha messages posted
     * from FadeThread change the buttons on that thread.
     */
    private BrightnessHandler brightnessHandler = new BrightnessHandler( this );
    private FadeEndHandler fadeEndHandler = new FadeEndHandler(this) ;
    private FadeThread fadeThread;

    //==============================================================================================
    // endregion
    //==============================================================================================

    // True if the activity was started because the charger was plugged in.
    @Override
    public boolean isLaunchedWhenPlugged() {
        Intent launchIntent = getIntent();
        return launchIntent != null && launchIntent.getBooleanExtra("EXTRA_BOOLEAN_LAUNCHED_WHEN_PLUGGED", false);
    }

    public boolean isCustomizationMode() {
        return customizationMode;
    }

    private void setButtonsVisibleTemporarily( boolean showButtons ) {
        // Fade button brightness
        int alpha = showButtons ? 255 : 80;
        setButtonAlpha( alpha );

        // Restart fade out animation
        if ( showButtons )
            restartFadeAnimation();
    }

    private void setButtonAlpha( int newAlpha ) {
        // Set alpha on buttons
        settingsButton.setImageAlpha( newAlpha );
        aboutButton.setImageAlpha( newAlpha );
        secondaryButton.setImageAlpha( newAlpha );
        graphButton.setImageAlpha( newAlpha );
        summaryButton.setImageAlpha( newAlpha );
        feedbackButton.setImageAlpha( newAlpha );
    }

    private void restartFadeAnimation() {
        // A running thread is reused and only its start time moves. fadeThread becomes null again
        // only after FadeEndHandler has handled its message.
        if ( fadeThread == null ) {
            fadeThread = new FadeThread();
            fadeThread.fadeStartTime = System.currentTimeMillis();
            fadeThread.start();
        }
        else {
            fadeThread.fadeStartTime = System.currentTimeMillis();
        }
    }

    /**
     * Opens the customization activity in customization mode.
     */
    public static void startCustomization(Context context) {
        // Does nothing for a null context or when no customization activity is configured.
        if (context == null)
            return;

        Class customizationActivity = AppContext.getInstance().getCustomizationActivity();
        if (customizationActivity != null) {
            Intent intent = new Intent(context, customizationActivity);
            intent.putExtra("EXTRA_BOOLEAN_CUSTOMIZATION_MODE", true);
            context.startActivity(intent);
        }
    }

    /**
     * Opens the customization activity in customization mode and sets whether going back
     * skips returning to it.
     */
    public static void startCustomizationMode(Context context,
                                              final boolean stayOnCustomizationMode) {
        // Stored statically before starting, because onBackPressed of a later BaseHome instance
        // reads it.
        skipBackToCustomization = stayOnCustomizationMode;
        startCustomization(context);
    }
}
