/*
 * Builds the dialog text from a string resource filled with the cleaner's readable name, returning
 * null when no label is found.
 */
package app.warning;

import ch.garmevio.battery.core.R;
import ch.garmevio.common.tools.Tools;

public enum DialogMessages {
    ;

    public static String getWarningMessage(String cleanerApp) {
        String cleanerAppName = CleanerApps.getReadableName(cleanerApp);
        if (cleanerAppName == null)
            return null;

        return Tools.getFormattedString(R.string.textinput_message_yes_no, cleanerAppName);
    }
}
