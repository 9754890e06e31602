/*
 * Fragment that inflates the additional-data layout and, once its activity exists, hands every
 * view tagged with the additional-data tag to a BatteryGraph. setGraph must run before
 * onActivityCreated, or no view is registered. The graph is held weakly, so this fragment does not
 * keep it alive.
 */
package ch.garmevio.battery.core.graph.additional_data;

import androidx.fragment.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.garmevio.battery.core.graph.BatteryGraph;
import ch.garmevio.battery.pro.R;
import ch.garmevio.common.tools.Tools;

import java.lang.ref.WeakReference;
import java.util.List;

public class BatteryAdditionalDataFragment extends Fragment {

    private WeakReference<BatteryGraph> graphRef;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_battery_addition_data, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!isAdded() || graphRef == null || graphRef.get() == null) return;

        List<View> views = Tools.findViewsWithTag((ViewGroup) getView(),
                getString(R.string.additional_data_tag));

        for (View view : views) {
            // Each tagged view is registered both as a line view and as a bar view, so it must be
            // an instance of both classes.
            graphRef.get().addLineView((AdditionalDataLineView) view);
            graphRef.get().addBarView((AdditionalDataBarView) view);
        }
    }

    public void setGraph(BatteryGraph graph) {
        graphRef = new WeakReference<>(graph);
    }
}
