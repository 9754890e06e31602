/*
 * Shows a two-button alert dialog. The positive button prints the given BatteryGraph with the
 * light colour theme and the negative one with the dark theme, both through the
 * BatteryGraphPrintManager singleton.
 */
package print;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.graph.BatteryGraph;
import ch.garmevio.battery.core.graph.print.BatteryGraphPrintColorTheme;
import ch.garmevio.battery.core.graph.print.BatteryGraphPrintManager;

/**
 * Asks for the print colours (light or dark) and prints the graph with them.
 */
public class GraphPrintDialog extends AlertDialog {

    public GraphPrintDialog(final FragmentActivity activity, final BatteryGraph graph) {
        // Both button listeners capture the activity and the graph for printing later, and the
        // alert dialog closes after either button is pressed.
        super(activity);
        setTitle(R.string.print);
        setMessage(activity.getString(R.string.print_theme_message));
        setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.print_theme_light), (dialog, which) ->
                BatteryGraphPrintManager.INSTANCE.print(graph, activity, BatteryGraphPrintColorTheme.LIGHT));
        setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.print_theme_dark), (dialog, which) ->
                BatteryGraphPrintManager.INSTANCE.print(graph, activity, BatteryGraphPrintColorTheme.DARK));
    }
}
