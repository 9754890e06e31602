package theme;

import app.geometry.Palette;

import ch.garmevio.battery.core.settings.SettingsCustomSchemes;

/**
 * The battery colour scheme in use. Storage and the "color_scheme_changed" broadcast are
 * SettingsCustomSchemes' job.
 */
public final class BatteryColor {

    private BatteryColor() {
    }

    /**
     * Called once when the application starts. The old single custom colour has already been turned
     * into a scheme by BaseBatteryApp.onCreate just before, so nothing is left to do here.
     */
    public static void init() {
    }

    /**
     * Name of the current scheme, for the diagnostic info list.
     */
    public static String getCurrent() {
        return SettingsCustomSchemes.getCurrentSchemeName();
    }

    public static class DefaultColorTheme {

        public static Palette get() {
            return SettingsCustomSchemes.CurrentSchemeHolder.getCurrentScheme();
        }
    }
}
