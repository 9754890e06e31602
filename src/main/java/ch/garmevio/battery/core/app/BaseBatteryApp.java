/*
 * Supplies the battery app's answers to the shared application base: startup settings work, when
 * ads show, extra feedback FAQ entries, share text and image, a fixed team list and app number,
 * and in-app billing reported as unavailable. onCreate runs the parent setup first, then resets
 * one setting and migrates legacy custom colors. isIabSupported() returns false, and both billing
 * getters throw IabNotSupportedException instead of returning a value.
 */
package ch.garmevio.battery.core.app;

import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.settings.Settings;
import ch.garmevio.battery.core.settings.SettingsCustomSchemes;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.feedback.FaqEntry;
import ch.garmevio.common.feedback.KnownEntry;
import ch.garmevio.common.iab.AbstractBillingActivity;
import ch.garmevio.common.iab.IabDetails;
import ch.garmevio.common.iab.IabNotSupportedException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Abstract {@link GarmevioApp} class with methods and settings specific to Battery application.
 */
public abstract class BaseBatteryApp extends GarmevioApp {

    @Override
    public void onCreate() {
        super.onCreate();

        // These two steps run on every process start: the close-when-unplugging setting is reset,
        // and legacy custom colors are migrated to the current custom scheme form.
        Settings.resetCloseWhenUnplugging(this);
        SettingsCustomSchemes.migrateLegacyCustomColors();
    }

    @Override
    public boolean adsEnabled() {
        // Ads show in the free edition, and in any edition when the app store reports itself as
        // the China store, so a paid build from that store still shows ads.
        return this.isFree() || getAppStore().isChinaStore();
    }

    @Override
    protected void addPhoneInfo(LinkedHashMap<String, String> list) {
        // Adds nothing beyond the parent's phone info.
        super.addPhoneInfo(list);
    }

    @Override
    protected void addKnownIssues(List<KnownEntry> list) {
        super.addKnownIssues(list);
    }

    /**
     * Add custom FAQ entries in feedback.
     */
    @Override
    protected void addFaqEntries(List<FaqEntry> list) {
        // Parent entries come first, and the five battery entries are appended after them in this
        // order.
        super.addFaqEntries(list);

        // The answer joins three strings with a blank line between each pair, giving one answer of
        // three paragraphs.
        list.add(new FaqEntry(getString(R.string.battery_faq_incorrect_estimates_question),
                getString(R.string.battery_faq_incorrect_estimates_answer_recommend) + "\n\n" +
                getString(R.string.battery_faq_incorrect_estimates_answer_calib) + "\n\n" +
                getString(R.string.battery_faq_incorrect_estimates_answer_nocalib)));

        list.add(new FaqEntry(getString(R.string.battery_faq_help_save_question),
                getString(R.string.battery_faq_help_save_answer)));

        list.add(new FaqEntry(getString(R.string.battery_faq_temperature_question),
                getString(R.string.battery_faq_temperature_answer)));

        list.add(new FaqEntry(getString(R.string.battery_faq_doesnt_charge_question),
                getString(R.string.battery_faq_doesnt_charge_answer)));

        list.add(new FaqEntry(getString(R.string.battery_faq_switch_off_question),
                getString(R.string.battery_faq_switch_off_answer)));
    }

    @Override
    public String getShortLinkText() {
        return "battery";
    }

    @Override
    public String getSharePictureURL() {
        return "http://www.app-maker.example/appicons/icon-battery-color-2x.png";
    }

    /**
     * Team members list.
     */
    @Override
    public String[] getTeam() {
        // Four fixed names, returned in a new array on each call.
        String[] this_team = {"Alex Member", "Blair Member", "Casey Member", "Drew Member"};

        return this_team;
    }

    @Override
    public int getThisApp() {
        return 3;
    }

    @Override
    public boolean isIabSupported() {
        return false;
    }

    @Override
    public List<String> getProFeaturesAppSpecific() {
        // No app-specific pro features; a new empty list is returned on each call.
        return new ArrayList<String>();
    }

    @Override
    public Class<? extends AbstractBillingActivity> getBillingActivity() {
        throw new IabNotSupportedException();
    }

    @Override
    public IabDetails getIabDetails() {
        throw new IabNotSupportedException();
    }

}
