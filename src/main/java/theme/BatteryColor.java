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
     * Called once when the application starts: turns the old single custom colour into a scheme.
     */
    public static void init() {
        SettingsCustomSchemes.migrateLegacyCustomColors();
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
