/*
 * Shows the graph options menu as a list dialog and carries out its actions through static
 * listeners. showGraphMenu builds the items (help, a toggle for extremum points, an export group
 * with email, storage and view, and print) and shows the fragment. It then stores weak references
 * to the activity and the graph, which every listener reads when clicked. Export items call
 * ExportHelper with types 0, 1 and 2. The help dialog offers a reset that clears the usage
 * database and reloads the graph, and the extremum toggle writes a preference and redraws the
 * graph.
 */
package batterystats;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;

import androidx.fragment.app.FragmentActivity;

import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.graph.BatteryGraph;
import ch.garmevio.common.tools.Tools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import textinput.AlertDialog2;
import textinput.ItemListDialogFragment;
import app.battery.UsageDatabase;
import app.battery.ui.ThemeColorApplier;
import base.AppContext;
import print.GraphPrintDialog;

public abstract class GraphMenu {

    // Menu item listeners

    /**
     * Both references are replaced on each showGraphMenu call, so the listeners act on the latest
     * activity and graph.
     */
    private static WeakReference activityRef;
    private static WeakReference graphRef;

    private static View.OnClickListener exportStorageListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Type 1 saves to storage. If the activity is gone, a null reaches ExportHelper, whose
            // task still builds the content but skips the dialog and the sharing step.
            ExportHelper.export((Activity)activityRef.get(), 1);
        }
    };
    private static View.OnClickListener exportEmailListener = new View.OnClickListener() {
        public void onClick(View v) {
            ExportHelper.export((Activity)activityRef.get(), 0);
        }
    };
    private static View.OnClickListener exportViewListener = new View.OnClickListener() {
        public void onClick(View v) {
            ExportHelper.export((Activity)activityRef.get(), 2);
        }
    };
    private static View.OnClickListener helpListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Find the activity
            Activity activity = (Activity)activityRef.get();
            if (activity != null) {
                AlertDialog2.Builder builder = new AlertDialog2.Builder(activity).
                        setTitleRes(R.string.help, false).setMessageRes(R.string.graph_help).
                        addButtonRes(R.string.button_ok, null).
                        addButtonRes(R.string.button_reset, resetListener);
                AlertDialog2 dialog = builder.create();
                dialog.show();
            }
        }
    };
    private static DialogInterface.OnClickListener resetListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            UsageDatabase db = UsageDatabase.getInstance(AppContext.get());
            // After the database is emptied, the graph is reloaded directly if it still exists.
            db.clearAndNotify();
            // Force graph update
            BatteryGraph graph = (BatteryGraph) graphRef.get();
            if (graph != null) graph.reload();
        }
    };
    private static View.OnClickListener printListener = new View.OnClickListener() {
        public void onClick(View v) {
            FragmentActivity activity = (FragmentActivity) activityRef.get();
            BatteryGraph graph = (BatteryGraph) graphRef.get();
            // Printing needs both a FragmentActivity and the graph, so it silently does nothing if
            // either has been collected.
            if (activity == null || graph == null) return;
            GraphPrintDialog printDialog = new GraphPrintDialog(activity, graph);
            printDialog.show();
            // Applied after show so it acts on the displayed dialog.
            Tools.setDialogWrapContent(printDialog);
        }
    };
    private static CompoundButton.OnCheckedChangeListener extremaListener = (buttonView, isChecked) -> {
        // Saves the new flag under ShowExtremumPointsKey in GraphMenuSharedPrefs, then invalidates
        // the graph so it redraws.
        Tools.putPreference("GraphMenuSharedPrefs", "ShowExtremumPointsKey", isChecked);
        BatteryGraph graph = (BatteryGraph)graphRef.get();
        if (graph != null) graph.invalidate();
    };

    // Menu building

    private static List buildMenuItems() {
        List items = new ArrayList<>(20);
        items.add(new ItemListDialogFragment.Divider());
        items.add(new ItemListDialogFragment.Item(R.drawable.ic_help, R.string.help, helpListener));
        // The item has no checkbox of its own. A click reads the stored flag, negates it and
        // passes it to extremaListener with a null button, so each click flips it, for example
        // false becomes true.
        items.add(new ItemListDialogFragment.Item(R.drawable.ic_peaks, R.string.show_peaks, v -> extremaListener.onCheckedChanged(null,
                !(Boolean) Tools.getPreference("GraphMenuSharedPrefs", "ShowExtremumPointsKey", Boolean.class))));
        items.add(new ItemListDialogFragment.Divider());
        items.add(new ItemListDialogFragment.Group(R.string.export,
                new ItemListDialogFragment.Item[]{
                new ItemListDialogFragment.Item(R.drawable.ic_mail,
                        R.string.email, exportEmailListener),
                new ItemListDialogFragment.Item(R.drawable.ic_save,
                        R.string.save_to_storage, exportStorageListener, true, isExternalStorageAvailable()),
                new ItemListDialogFragment.Item(R.drawable.ic_view_in_app,
                        R.string.view_in_app, exportViewListener)}));
        items.add(new ItemListDialogFragment.Divider());
        // The fourth argument of the print item comes from isPrintAvailable.
        items.add(new ItemListDialogFragment.Item(R.drawable.ic_print, R.string.print, printListener, isPrintAvailable(), true));
        return items;
    }

    private static boolean isExternalStorageAvailable() {
        // getExternalFilesDir returns null when shared storage is not currently available.
        return (AppContext.get().getExternalFilesDir(null) != null);
    }

    private static boolean isPrintAvailable() {
        return (AppContext.get().getSystemService(Context.PRINT_SERVICE) != null);
    }

    // Public methods

    public static void showGraphMenu(FragmentActivity activity, BatteryGraph graph) {
        ItemListDialogFragment menuFragment = new ItemListDialogFragment();
        ThemeColorApplier.applyColors(menuFragment);
        menuFragment.addItems(GraphMenu.buildMenuItems());

        menuFragment.show(activity.getSupportFragmentManager(), "tag");

        // The references are set after the fragment is handed over, and they
        // replace those from earlier calls.
        activityRef = new WeakReference<>(activity);
        graphRef = new WeakReference<>(graph);
    }
}
