/*
 * Callable wrapper that lets AdSignalsManager.d run collectSignals for one context on its executor
 * and wait for the result with a timeout.
 */
package app.ads;

import android.content.Context;

import java.util.concurrent.Callable;

public final class AdSignalCallable implements Callable {
    public final AdSignalsManager signals;
    public final Context appContext;

    public AdSignalCallable(AdSignalsManager signals, Context appContext) {
        this.signals = signals;
        this.appContext = appContext;
    }

    @Override
    public final Object call() {
        return signals.collectSignals(appContext, null);
    }
}
