package ch.garmevio.battery.core.graph.additional_data;

/**
 * A strip that the graph tells when its records change (BatteryGraph.addBarView).
 */
public interface AdditionalDataBarView {
    void onDataChanged();
}
