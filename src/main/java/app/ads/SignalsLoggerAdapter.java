/*
 * Adapts the Xd0 callback to AdSignalsManager's vd0 logger by turning each start timestamp into
 * elapsed milliseconds, so a start of 1000 at time 1250 logs 250.
 */
package app.ads;

import com.google.android.gms.internal.ads.Xd0;

import java.util.Objects;

final class SignalsLoggerAdapter implements Xd0 {
    final AdSignalsManager owner;

    SignalsLoggerAdapter(AdSignalsManager owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public final void a(int code, long startTime, String errorMessage) {
        AdSignalsManager.getLogger(owner).e(code, System.currentTimeMillis() - startTime, errorMessage);
    }

    @Override
    public final void b(int code, long startTime) {
        AdSignalsManager.getLogger(owner).d(code, System.currentTimeMillis() - startTime);
    }
}
