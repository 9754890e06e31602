package ch.garmevio.battery.core.graph.additional_data;

/**
 * A strip that the graph tells when its time window changes (BatteryGraph.addLineView).
 */
public interface AdditionalDataLineView {
    void onRangeChanged();
}
