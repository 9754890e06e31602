package app.battery.ui;

/**
 * Switches of the user interface.
 */
public class UiFlags {

    /**
     * Marking the home time texts red is a debugging aid; release builds leave it off and rely on
     * an explicit request (battery.AppState).
     */
    public static boolean isHighlightEnabled() {
        return false;
    }
}
