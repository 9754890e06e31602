/*
 * Reads the help entries from the application's AppContext and shows them all as one plain-text
 * message in an alert dialog with an OK button; isAvailable reports whether there are any entries
 * at all.
 */
package help;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import java.util.List;

import base.AppContext;

/**
 * Shows the app's help entries (its DescriptionItems) in one dialog.
 */
public class HelpPage {

    private static List<DescriptionItem> getItems(Context context) {
        // The application context must be an AppContext, or this cast throws.
        return ((AppContext) context.getApplicationContext()).getDescriptions();
    }

    public static boolean isAvailable(Context context) {
        return !getItems(context).isEmpty();
    }

    public static void open(Activity activity) {
        StringBuilder sb = new StringBuilder();
        for (DescriptionItem item : getItems(activity)) {
            // The blank-line separator goes only between entries, so items A/a and B/b give
            // "A\na\n\nB\nb" with nothing trailing.
            if (sb.length() > 0)
                sb.append("\n\n");
            sb.append(item.title).append("\n").append(item.text);
        }
        new AlertDialog.Builder(activity)
                .setMessage(sb.toString())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
