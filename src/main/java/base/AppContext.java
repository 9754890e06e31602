/*
 * Gives later code one typed entry point to the running Application, with the static getters
 * returning it as AppContext or Context. Subclasses supply the app-specific parts through the
 * abstract members. Many getters are aliases: the four license getters share one License, and the
 * edition checks delegate to isPro or isFree. The hook methods are empty here and only feed report
 * and help lists when a subclass overrides them.
 */
package base;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import battery.ValueProvider;

import ch.garmevio.battery.core.BuildConfig;
import ch.garmevio.battery.core.app.FreeProBatteryApp;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.tools.AppStore;

/**
 * The running Application as the newer code names it: the top of the GarmevioApp,
 * BaseBatteryApp and FreeProBatteryApp chain, with the members that code asks for.
 */
public abstract class AppContext extends FreeProBatteryApp {

    /**
     * One License per application object, built with it; every license getter below returns this
     * same instance.
     */
    private final License license = new License(this);

    public static AppContext getInstance() {
        // The running Application must be an AppContext subclass, or this cast throws
        // ClassCastException.
        return (AppContext) GarmevioApp.getAppContext();
    }

    public static AppContext get() {
        return getInstance();
    }

    public static Context getContext() {
        return getInstance();
    }

    public abstract ValueProvider createProvider();

    public abstract int getAppNumber();

    public int getAppType() {
        return getAppNumber();
    }

    public abstract String[] getContributors();

    public abstract String getAppKey();

    public abstract String getInterstitialTimeKey();

    public abstract List getPromotions();

    public AppStore getStore() {
        return getAppStore();
    }

    @Override
    public AppStore getAppStore() {
        // The store comes from the build flavor, so it is fixed for each build.
        return AppStore.fromName(BuildConfig.FLAVOR_store);
    }

    /**
     * Ads also stay off for premium users.
     */
    @Override
    public boolean adsEnabled() {
        // Both must hold: with the parent allowing ads and a premium user, the result is false.
        return super.adsEnabled() && !isPremium();
    }

    public License getLicense() {
        return license;
    }

    public License getLicenseInfo() {
        return license;
    }

    public License getProductInfo() {
        return license;
    }

    public License getSettings() {
        return license;
    }

    public boolean isProEdition() {
        return isPro();
    }

    public boolean isProVersion() {
        return isPro();
    }

    public boolean isFreeVersion() {
        return isFree();
    }

    public abstract boolean isLiteEdition();

    public abstract boolean isPremium();

    public abstract Class getMainClass();

    public Class getHomeActivityClass() {
        return getHomeClass();
    }

    /**
     * The home screen opens itself in customization mode.
     */
    public Class getCustomizationActivity() {
        // The same class as getHomeActivityClass.
        return getHomeClass();
    }

    public AppContext getConfig() {
        return this;
    }

    public boolean isPagerEnabled() {
        return true;
    }

    public boolean isFirstRunEnabled() {
        return true;
    }

    public boolean shouldHideRemainingTime() {
        return false;
    }

    public boolean isPromoDisabled() {
        return false;
    }

    public List<String> getBuyProTexts() {
        return getProFeaturesAll();
    }

    /**
     * Name/value items of the app's own state, for problem reports.
     */
    public List getAppSettings() {
        // A new list on each call, filled by addInfoItems; it stays empty unless a subclass
        // overrides the hook.
        List list = new ArrayList();
        addInfoItems(list);
        return list;
    }

    /**
     * Help texts: title and text pairs.
     */
    public List getDescriptions() {
        List list = new ArrayList();
        addDescriptions(list);
        return list;
    }

    public void addInfoItems(List itemList) {
    }

    protected void addDescriptions(List descriptionList) {
    }

    protected void addExtraItems(List itemList) {
    }

    protected void addEntries(LinkedHashMap entries) {
    }

    @Override
    protected void addPhoneInfo(LinkedHashMap<String, String> list) {
        super.addPhoneInfo(list);
        // Runs after the parent's entries, so new keys come after them in insertion order, and an
        // existing key gets its value replaced in place.
        addEntries(list);
    }
}
