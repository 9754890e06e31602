/*
 * Base Application for a family of apps. On start it stores itself as a static context, registers
 * screen-view analytics and pushes pending feedback. It also records one-time facts in default
 * shared preferences: the first run time and whether the package name and install location were
 * reported. Static helpers read that state, for example to hold interstitials back for three hours
 * after first run, and derive free or pro from the package suffix. Subclasses supply app data
 * through abstract methods and fill the known-issue, FAQ and phone-info collections through
 * protected hooks.
 */
package ch.garmevio.common.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import ch.garmevio.common.R;
import ch.garmevio.common.feedback.FaqEntry;
import ch.garmevio.common.feedback.FeedbackManager;
import ch.garmevio.common.feedback.KnownEntry;
import ch.garmevio.common.feedback.ProblemFaqListActivity;
import ch.garmevio.common.feedback.ProblemKnownListActivity;
import ch.garmevio.common.feedback.ProblemReportActivity;
import ch.garmevio.common.iab.AbstractBillingActivity;
import ch.garmevio.common.iab.IabDetails;
import ch.garmevio.common.links.AppLinks;
import ch.garmevio.common.managers.AnalyticsManager;
import ch.garmevio.common.managers.SignatureManager;
import ch.garmevio.common.tools.AndroidOsBuild;
import ch.garmevio.common.tools.AppStore;
import ch.garmevio.common.tools.RootedDevice;
import ch.garmevio.common.tools.Tools;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class GarmevioApp extends Application {
    public  static final int APP_HOROSCOPE=1;
    public  static final int APP_FLASHLIGHT=2;
    public  static final int APP_BATTERY=3;
    public  static final int APP_CONVERTER=4;
    public  static final int APP_SAFESLEEP=5;
    public  static final int APP_ALARMCLOCK=6;

    public static final int LINK_SHARE_FREE = 3;
    public static final int LINK_FACEBOOK = 4;

    public static final int VERSION_FREE=1;
    public static final int VERSION_PRO=2;

    private static final String PREF_KEY_FIRST_RUN_TIME = "KEY_FIRST_RUN_TIME";
    private static final String PREF_KEY_PACKAGE_NAME_WAS_REPORTED = "KEY_PACKAGE_NAME_WAS_REPORTED";
    private static final String PREF_KEY_APP_INSTALL_LOCATION_REPORTED = "PREF_KEY_APP_INSTALL_LOCATION_REPORTED";

    /**
     * Three hours in milliseconds: 3 × 60 × 60 × 1000 = 10,800,000.
     */
    private static final long SHOW_INTERSTITIAL_DELAY_AFTER_FIRST_RUN = 3 * 60 * 60 * 1000;

    public static final String PREF_INTERSTITIAL_LAST_TIME_SHOWN = "interstitial_last_time";

    private class MyActivityLifecycleCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
        @Override
        public void onActivityStarted(Activity activity) {}
        @Override
        public void onActivityResumed(Activity activity) {
            // Screen views are sent with the activity's full class name, and only when
            // SignatureManager.isDebug() is false.
            if (!SignatureManager.isDebug()){
                AnalyticsManager.sendScreenView(activity.getClass().getName());
            }
        }
        @Override
        public void onActivityPaused(Activity activity) {}
        @Override
        public void onActivityStopped(Activity activity) {}
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
        @Override
        public void onActivityDestroyed(Activity activity) {}
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first because the static getters and the preference reads in this method depend on
        // it.
        sContext = this;

        registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks());

        FeedbackManager.pushToServer();

        long now = System.currentTimeMillis();
        SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(sContext);
        long firstRunTime = prefs.getLong(PREF_KEY_FIRST_RUN_TIME, 0);
        // A stored 0 means no first run was recorded. Later starts keep the original value, so the
        // three-hour interstitial wait counts from the very first start.
        if (firstRunTime == 0) {
            //App start for the first time. Store current time
            firstRunTime = now;
            prefs.edit().putLong(PREF_KEY_FIRST_RUN_TIME, firstRunTime).apply();
        }

        // retry reporting the package name if it has not been reported yet
        if (!packageNameWasReported()) {
            // reportPackageName sets the flag only after sendEvent returns without throwing, so a
            // failed attempt is retried on the next start.
            reportPackageName();
        }

		/* send event App_Instal_Location once:
		 * - SD_Card (if the app was installed on external storage)
		 * - Internal_Memory (if the app was installed on the internal memory of phone)
		 */
        if (! prefs.getBoolean(PREF_KEY_APP_INSTALL_LOCATION_REPORTED, false)) {
            AnalyticsManager.sendEvent("App_Instal_Location",
                    (Tools.isInstalledOnExternalStorage()) ? "SD_Card" : "Internal_Memory");
            // The flag is written after sending, so later starts skip this event.
            prefs.edit().putBoolean(PREF_KEY_APP_INSTALL_LOCATION_REPORTED, true).apply();
        }
    }

    private boolean packageNameWasReported() {
        return PreferenceManager.getDefaultSharedPreferences(sContext).getBoolean(PREF_KEY_PACKAGE_NAME_WAS_REPORTED, false);
    }

    public void reportPackageName() {
        // Any exception from sending or saving is ignored, which leaves the flag unset.
        try {
            AnalyticsManager.sendEvent("PackageName", getPackageName());
            PreferenceManager.getDefaultSharedPreferences(sContext).edit().putBoolean(PREF_KEY_PACKAGE_NAME_WAS_REPORTED, true).apply();
        } catch (Exception ignore) {
        }
    }

    public static boolean isGoodTimeToShowInterstitialSinceFirstRun() {
        long now = System.currentTimeMillis();
        long firstRunTime = PreferenceManager.getDefaultSharedPreferences(sContext).getLong(PREF_KEY_FIRST_RUN_TIME, 0);
        // Example: first run at 0 h and now 3 h 1 min gives 10,860,000 ms, which is above
        // 10,800,000, so true. Exactly three hours is still false.
        return (now - firstRunTime) > SHOW_INTERSTITIAL_DELAY_AFTER_FIRST_RUN;
    }

    public abstract IabDetails getIabDetails();

    /**
     * Returns the instance stored in onCreate, or null before onCreate has run.
     */
    public static GarmevioApp getAppContext(){
        return sContext;
    }

    /**
     * Global Application Variables
     */
    private static GarmevioApp sContext;

    /**
     * The ads line always comes first and the support line last, with the subclass's features in
     * between.
     */
    public List<String> getProFeaturesAll(){
        List<String> features =new ArrayList<>();
        features.add(getString(R.string.buy_pro_remove_ads));
        features.addAll(getProFeaturesAppSpecific());
        features.add(getString(R.string.buy_pro_support_us));
        return features;
    }

    public abstract List<String> getProFeaturesAppSpecific();

    public void problemStandard(Context ctx){
        boolean hasKnownIssues = getKnownIssueEntries().size()>0;
        boolean hasFaqEntries = getFaqEntries().size()>0;
        // Known issues take precedence over FAQ entries; with neither, the report screen opens
        // directly. Both lists are rebuilt by calling the hooks.
        Intent intent = new Intent(ctx,
                hasKnownIssues?
                        ProblemKnownListActivity.class:
                        hasFaqEntries?
                                ProblemFaqListActivity.class:
                                ProblemReportActivity.class);
        ctx.startActivity(intent);
    }

    /**
     * Problem reports in Russian go to their own support address.
     */
    public boolean isRussianSupported(){
        // Compares only the language code of the default locale, so Russian counts for any region.
        return Locale.getDefault().getLanguage().equals("ru");
    }

    public String getSupportEmail(){
        // Picks the Russian address only when isRussianSupported is true; every other language
        // gets the general address.
        return isRussianSupported() ? "support.ru@helpdesk.example" : "support@helpdesk.example";
    }

    public void problemReport(Context ctx){
        Intent intent = new Intent(ctx,
                ProblemReportActivity.class
        );
        ctx.startActivity(intent);
    }

    @Deprecated
    public Class<? extends Activity> getHomeClass(){
        return null;
    }

    public abstract String[] getTeam();

    public String getAppName(){
        // A package that is neither free nor pro falls through to the pro name.
        return isFree() ? getAppNameFreeVersion() : getAppNameProVersion();
    }

    public String getAppNameFreeVersion() {
        int name_id = getResources().getIdentifier("app_name_free", "string", getPackageName());
        // getIdentifier returns 0 when the resource is missing, so a missing name yields an empty
        // string instead of an exception.
        return name_id > 0 ? getString(name_id) : "";
    }

    public String getAppNameProVersion() {
        int name_id = getResources().getIdentifier("app_name_pro", "string", getPackageName());
        return name_id > 0 ? getString(name_id) : "";
    }

    public abstract  int getThisApp();

    /**
     * Drops the last dotted segment, e.g. "ch.garmevio.battery.free" becomes
     * "ch.garmevio.battery".
     */
    public String getGeneralPackageName(){
        String packageName = getPackageName();
        int index = packageName.lastIndexOf(".");
        // For a name without a dot, lastIndexOf returns -1 and substring throws.
        return packageName.substring(0, index);
    }

    public abstract String getShortLinkText();

    public abstract Class<? extends AbstractBillingActivity> getBillingActivity();
    public abstract boolean isIabSupported();
    public abstract AppStore getAppStore();

    protected static final String VADIM= "Alan Brook";
    protected static final String CRISTINA ="Clara Dunne";
    protected static final String OLEG = "Eric Fennel";
    protected static final String VALENTIN = "Gary Holt";
    protected static final String SANTIAGO = "Ian Jessop";
    public static boolean isFree(){
        String packageName = getAppContext().getPackageName();
        // Only the suffix decides: "a.b.free" is free, while "a.b.freedom" is neither free nor
        // pro.
        return packageName!=null && packageName.endsWith(".free");
    }
    public static boolean isPro(){
        String packageName = getAppContext().getPackageName();
        return packageName!=null && packageName.endsWith(".pro");
    }
    public abstract  boolean adsEnabled();
    public abstract String getSharePictureURL();

    /**
     * Empty hook for subclasses to add FAQ entries. An empty list makes problemStandard skip the
     * FAQ screen.
     */
    protected void addFaqEntries(List<FaqEntry> list ){

    }

    protected void addKnownIssues(List<KnownEntry> list ){
        // Add Known Issue about App Widgets only in case if the App was
        // installed on SDCard (issue only for such case)
        if (Tools.isInstalledOnExternalStorage()) {
            // The third argument is a plain key string that matches the question resource's name.
            KnownEntry knownIssueWidget = new KnownEntry(
                    getString(R.string.common_known_issue_widget_question),
                    getString(R.string.common_known_issue_widget_answer),
                    "common_known_issue_widget_question");
            list.add(knownIssueWidget);
        }
    }

    private String getPhoneBuildTimeStr(){
        GregorianCalendar date = new GregorianCalendar();
        // Build.TIME is the system build timestamp in milliseconds, formatted as year, month and
        // day joined by dashes.
        date.setTimeInMillis(Build.TIME);
        return Tools.formatDateYYYY_MM_DD(date, "-");
    }

    /**
     * The LinkedHashMap keeps insertion order, so keys appear in the order written here. A
     * subclass can call super and then add or overwrite keys.
     */
    protected void addPhoneInfo(LinkedHashMap<String, String> list ){
        list.put("AppID", getPackageName());
        list.put("AppLink", AppLinks.getThisAppLink());
        list.put("AppVersion",	Tools.getVersionName());
        if (this.isFree()) {
            list.put("Version", "free");
        } else {
            list.put("Version", "pro");
        }
        Map<String, String> infoMap = Tools.getScreenInfo();
        // Missing screen-info keys appear as the text null, because string concatenation converts
        // null that way.
        list.put("Display", infoMap.get("sizeQualifier") + ", "
                + infoMap.get("densityQualifier") + ", "
                + infoMap.get("diagonal") + ", "
                + infoMap.get("pixelSize") + ", " + "dpi-x: "
                + infoMap.get("xdpi") + ", dpi-y: "
                + infoMap.get("ydpi"));// display
        list.put("Store", getAppStore().getStoreName());
        list.put("Locale", Locale.getDefault().toString());

        list.put("Device", AndroidOsBuild.getManufacturer() + " - " + AndroidOsBuild.getModel());
        list.put("API Level",	AndroidOsBuild.getVersionSdkInt() + "");
        list.put("Android", Build.VERSION.RELEASE);
        list.put("Rooted", RootedDevice.isDeviceRooted() ? "YES" : "NO");
        list.put("Board", Build.BOARD);
        list.put("Build.Device", Build.DEVICE);
        list.put("Hardware", Build.HARDWARE);
        list.put("Product", Build.PRODUCT);
        list.put("Brand", Build.BRAND);
        list.put("Time", getPhoneBuildTimeStr());
        list.put("OnExternalStorage", Tools.isInstalledOnExternalStorage() ? "YES" : "NO");
    }

    public LinkedHashMap<String, String> getPhoneInfo(){
        // Each call builds a new map, so callers may change it without affecting later calls.
        LinkedHashMap<String, String> list = new LinkedHashMap<String, String>();
        addPhoneInfo(list);
        return list;
    }

    public List<KnownEntry> getKnownIssueEntries() {
        // A fresh list is built on each call and filled by addKnownIssues, so the external-storage
        // check is evaluated again every time.
        List<KnownEntry> list = new ArrayList<>();
        addKnownIssues(list);
        return list;
    }

    public List<FaqEntry> getFaqEntries() {
        // A fresh list is built on each call and filled by addFaqEntries, which adds nothing
        // unless a subclass overrides it.
        List<FaqEntry> list = new ArrayList<>();
        addFaqEntries(list);
        return list;
    }
}
