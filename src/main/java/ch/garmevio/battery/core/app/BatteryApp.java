package ch.garmevio.battery.core.app;

import app.home.BatteryHomeActivity;

import battery.ValueProvider;

public class BatteryApp extends BatteryHomeActivity {

    /**
     * Supplies a value provider that always reports 0.
     */
    @Override
    public ValueProvider createProvider() {
        return new ValueProvider() {
            @Override
            public int getValue() {
                return 0;
            }
        };
    }
}
