package details;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.battery.UsageDatabase;
import app.battery.UsageRecord;

import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.graph.BatteryGraph;

import java.util.List;

import viewport.ViewportBus;
import viewport.ViewportEvent;
import viewport.ViewportListener;

/**
 * Detail panel under the graph: the time span on screen, the level at its first and last record
 * and the number of records, updated whenever the graph's window moves.
 */
public class DetailFragment extends Fragment implements ViewportListener {
    private BatteryGraph graph;
    private TextView textView;

    public void setGraph(BatteryGraph graph) {
        this.graph = graph;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        textView = new TextView(inflater.getContext());
        textView.setId(R.id.detail_text);
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewportBus.INSTANCE.register(this);
        if (graph != null) graph.publishViewport();
        onViewportChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        ViewportBus.INSTANCE.unregister(this);
    }

    @Override
    public void onViewportChanged() {
        ViewportEvent event = ViewportBus.INSTANCE.getLast();
        if (textView == null || event == null) return;

        int records = 0;
        UsageRecord first = null, last = null;
        for (Object group : UsageDatabase.getInstance(getContext()).getRecordsBetween(event.getStart(), event.getEnd()).getGroups()) {
            List groupRecords = (List) group;
            if (groupRecords.isEmpty()) continue;
            if (first == null) first = (UsageRecord) groupRecords.get(0);
            last = (UsageRecord) groupRecords.get(groupRecords.size() - 1);
            records += groupRecords.size();
        }

        String span = DateUtils.formatDateRange(getContext(), event.getStart(), event.getEnd(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
        if (first == null) {
            textView.setText(getString(R.string.detail_no_data, span));
        } else {
            textView.setText(getString(R.string.detail_summary, span, Math.round(first.chargeValue * 100), Math.round(last.chargeValue * 100), records));
        }
    }
}
