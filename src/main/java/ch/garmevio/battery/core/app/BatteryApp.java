package ch.garmevio.battery.core.app;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import app.home.BatteryHomeActivity;

import battery.ValueProvider;

public class BatteryApp extends BatteryHomeActivity implements Configuration.Provider {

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

    /**
     * WorkManager's default configuration, for a start where its manifest initializer has not run
     * before onCreate (ServiceStarter enqueues the background worker from there).
     */
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
