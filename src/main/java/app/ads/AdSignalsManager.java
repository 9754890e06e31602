/*
 * Puts one of two signal providers, an sa held as primary or an la held as secondary, behind the
 * oa interface, and picks between them during a one-time initialisation in run(). The constructor
 * reads feature flags and then starts run() either in the background or inline. run() builds the
 * chosen provider and then releases initLatch. Calls that need signals block on that latch through
 * awaitInit. Touch and key events that arrive before a provider exists are queued in pendingEvents
 * and replayed in order on the next forwarding call. d() bounds signal collection with a flag-set
 * timeout by running it on the internal executor.
 */
package app.ads;

import adsclient.ClientRegistry;
import adsclient.FlagStore;

import adsinternal.AdUtil;
import adsinternal.LogSettings;

import adsutil.AdLog;
import adsutil.ThreadUtil;
import adsutil.VersionInfo;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.internal.ads.Uf;
import com.google.android.gms.internal.ads.Wd0;
import com.google.android.gms.internal.ads.ha;
import com.google.android.gms.internal.ads.la;
import com.google.android.gms.internal.ads.m8;
import com.google.android.gms.internal.ads.o8;
import com.google.android.gms.internal.ads.oa;
import com.google.android.gms.internal.ads.pr;
import com.google.android.gms.internal.ads.qa;
import com.google.android.gms.internal.ads.re0;
import com.google.android.gms.internal.ads.sa;
import com.google.android.gms.internal.ads.sl0;
import com.google.android.gms.internal.ads.vd0;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

public final class AdSignalsManager implements Runnable, oa {
    /**
     * Captured once at class load and passed to the fallback string builder in d() when collection
     * times out.
     */
    private static final long initTime = System.currentTimeMillis();
    /**
     * One-element arrays hold a MotionEvent and three-element arrays hold the g() integers; Vector
     * synchronises each individual add and clear.
     */
    private final List pendingEvents = new Vector();
    /**
     * Set by initPrimary; getDelegate reads it when getMode() is 1.
     */
    private final AtomicReference primary = new AtomicReference();
    /**
     * Set in run() when the secondary provider is created; getDelegate reads it when getMode() is
     * 2.
     */
    private final AtomicReference secondary = new AtomicReference();
    private final boolean ffFlag;
    private final boolean flagE2;
    private final vd0 logger;
    private final Executor executor;
    private final boolean flagI2;
    private final Context appContext;
    /**
     * Kept after run() nulls config, so the background secondary build and the timeout fallback in
     * d() can still read the version.
     */
    private final VersionInfo originalConfig;
    /**
     * Cleared in the finally block of run(), so it is usable only during initialisation.
     */
    private Context context;
    private VersionInfo config;
    /**
     * The requested provider: 2 when flag G2 is on, else 1; run() may lower it to 1 when the
     * secondary cannot be used.
     */
    private int mode;
    protected boolean legacyReady;
    /**
     * Counted down in the finally block of run(), so waiters are released even if initialisation
     * throws.
     */
    final CountDownLatch initLatch;

    public AdSignalsManager(Context context, VersionInfo config) {
        this.initLatch = new CountDownLatch(1);
        this.context = context;
        this.appContext = context;
        this.config = config;
        this.originalConfig = config;
        this.executor = Executors.newCachedThreadPool();
        this.logger = vd0.a(context, this.executor, this.ffFlag = (Boolean) FlagStore.getInstance().get(Uf.H2));
        this.flagE2 = (Boolean) FlagStore.getInstance().get(Uf.E2);
        this.flagI2 = (Boolean) FlagStore.getInstance().get(Uf.I2);
        if ((Boolean) FlagStore.getInstance().get(Uf.G2)) {
            this.mode = 2;
        } else {
            this.mode = 1;
        }
        // With K3 off, the legacy check runs here on the constructing thread; with it on, run()
        // does it first, before getMode() is consulted.
        if (!(Boolean) FlagStore.getInstance().get(Uf.K3)) {
            this.legacyReady = this.runLegacyInit();
        }

        // Initialise in the background unless already off the main thread
        if ((Boolean) FlagStore.getInstance().get(Uf.E3)) {
            pr.a.execute(this);
            return;
        } else {
            ClientRegistry.getInstance();
            if (ThreadUtil.isMainThread()) {
                pr.a.execute(this);
                return;
            } else {
                // Already off the main thread, so initialisation runs synchronously and the latch
                // is open when the constructor returns.
                this.run();
            }
        }
    }

    static vd0 getLogger(AdSignalsManager manager) {
        return manager.logger;
    }

    /**
     * Returns null until run() has stored the provider for the current mode.
     */
    private final oa getDelegate() {
        if (this.getMode() == 2) {
            return (oa)this.secondary.get();
        } else {
            return (oa)this.primary.get();
        }
    }

    private final void flushPendingEvents() {
        List events = this.pendingEvents;
        oa delegate = this.getDelegate();
        // Does nothing while no delegate exists, so queued events survive until a provider is
        // ready; the loop makes a single pass and then clears the queue.
        if (!events.isEmpty() && delegate != null) {
            Iterator eventIterator = events.iterator();

            while (true) {
                while (eventIterator.hasNext()) {
                    Object[] event = (Object[]) eventIterator.next();
                    int length = event.length;
                    if (length == 1) {
                        delegate.h((MotionEvent) event[0]);
                    } else if (length == 3) {
                        delegate.g((Integer) event[0], (Integer) event[1], (Integer) event[2]);
                    }
                }

                events.clear();
                break;
            }
        }
    }

    /**
     * Reads this.config and this.context, which run() nulls on exit, so this works only while
     * run() is still executing.
     */
    private final void initPrimary(boolean signals) {
        String adSource = this.config.version;
        Context applicationContext = getApplicationContext(this.context);
        m8 builder = o8.b0();
        builder.x(signals);
        builder.y(adSource);
        o8 request = (o8) builder.r();
        int signalVersion = sa.X;
        sa primarySignals = sa.x(applicationContext, new qa(request));
        this.primary.set(primarySignals);
    }

    /**
     * Falls back to the given context when it has no application context.
     */
    private static final Context getApplicationContext(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            return context;
        } else {
            return appContext;
        }
    }

    /**
     * Static and given an explicit context and config, so the background task in run() can call it
     * after the instance fields are nulled.
     */
    private static final la createSecondary(Context context, VersionInfo config, boolean signals, boolean flag) {
        m8 builder = o8.b0();
        builder.x(signals);
        builder.y(config.version);
        o8 request = (o8) builder.r();
        return la.j(getApplicationContext(context), request, flag);
    }

    @Override
    public final String a(Context context) {
        return this.collectSignals(context, null);
    }

    @Override
    public final void b(View view) {
        oa delegate = this.getDelegate();
        if (delegate != null) {
            delegate.b(view);
        }

    }

    @Override
    public final void c(StackTraceElement[] elements) {
        // With flag e3 on this never blocks and returns at once while initialisation is pending;
        // otherwise it waits on the latch and gives up only if interrupted.
        if ((Boolean) FlagStore.getInstance().get(Uf.e3)) {
            if (this.initLatch.getCount() != 0L) {
                return;
            }

            oa delegate = this.getDelegate();
            if (delegate != null) {
                delegate.c(elements);
            }
        } else if (this.awaitInit()) {
            oa delegate = this.getDelegate();
            if (delegate != null) {
                delegate.c(elements);
            }

        }
    }

    @Override
    public final String d(Context context) {
        // Runs collectSignals on the executor and waits at most Y2 milliseconds; with Y2 at 500, a
        // collection taking 600 ms yields the ha.a string built from originalConfig and initTime
        // instead.
        Future future = sl0.j(new AdSignalCallable(this, context), this.executor);

        try {
            String signals = (String) future.get((long) (Integer) FlagStore.getInstance().get(Uf.Y2), TimeUnit.MILLISECONDS);
            return signals;
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
            return Integer.toString(17);
        } catch (TimeoutException e) {
            return ha.a(context, this.originalConfig.version, initTime, true);
        }

        // Reached only after an InterruptedException; like an execution failure, it returns the
        // string "17".
        return Integer.toString(17);
    }

    @Override
    public final String e(Context context, String s, View view) {
        return this.f(context, s, view, null);
    }

    @Override
    public final String f(Context context, String s, View view, Activity activity) {
        if (this.awaitInit()) {
            oa delegate = this.getDelegate();
            // Flag eb reports the view with 4 before the delegate is called; i() makes the same
            // report with 2.
            if ((Boolean) FlagStore.getInstance().get(Uf.eb)) {
                AdServices.getUtil();
                AdUtil.reportView(view, 4, null);
            }

            if (delegate != null) {
                // Queued events are replayed before signals are requested, so the delegate sees
                // them in arrival order.
                this.flushPendingEvents();
                return delegate.f(getApplicationContext(context), s, view, activity);
            }
        }

        return "";
    }

    @Override
    public final void g(int code, int downTime, int eventTime) {
        oa delegate = this.getDelegate();
        if (delegate != null) {
            // Flushing first keeps earlier queued events ahead of this one.
            this.flushPendingEvents();
            delegate.g(code, downTime, eventTime);
        } else {
            // No provider yet, so the values are queued for flushPendingEvents to replay once one
            // exists.
            this.pendingEvents.add(new Object[]{code, downTime, eventTime});
        }

    }

    @Override
    public final void h(MotionEvent motionEvent) {
        oa delegate = this.getDelegate();
        if (delegate != null) {
            this.flushPendingEvents();
            delegate.h(motionEvent);
        } else {
            this.pendingEvents.add(new Object[]{motionEvent});
        }

    }

    @Override
    public final String i(Context context, View view, Activity activity) {
        // Only when db is on does this wait for initialisation; otherwise it uses whatever
        // delegate exists now and returns empty if there is none. Unlike f(), it passes the
        // context on unchanged.
        if ((Boolean) FlagStore.getInstance().get(Uf.db)) {
            if (this.awaitInit()) {
                oa delegate = this.getDelegate();
                if ((Boolean) FlagStore.getInstance().get(Uf.eb)) {
                    AdServices.getUtil();
                    AdUtil.reportView(view, 2, null);
                }

                if (delegate != null) {
                    return delegate.i(context, view, activity);
                }
            }
        } else {
            oa delegate = this.getDelegate();
            if ((Boolean) FlagStore.getInstance().get(Uf.eb)) {
                AdServices.getUtil();
                AdUtil.reportView(view, 2, null);
            }

            if (delegate != null) {
                return delegate.i(context, view, activity);
            }
        }

        return "";
    }

    public final String collectSignals(Context context, byte[] buffer) {
        // Returns empty when the wait is interrupted or no provider was created.
        if (this.awaitInit()) {
            oa delegate = this.getDelegate();
            if (delegate != null) {
                this.flushPendingEvents();
                return delegate.a(getApplicationContext(context));
            }
        }

        return "";
    }

    /**
     * Gets a status from Wd0.b and passes it, with an adapter that reports elapsed times to the
     * logger, into re0.d(1); the boolean result becomes legacyReady.
     */
    protected final boolean runLegacyInit() {
        Context checkContext = this.context;
        SignalsLoggerAdapter loggerAdapter = new SignalsLoggerAdapter(this);
        vd0 logger = this.logger;
        Context initContext = this.context;
        int result = Wd0.b(checkContext, logger);
        boolean flagF2 = (Boolean) FlagStore.getInstance().get(Uf.F2);
        return (new re0(initContext, result, loggerAdapter, flagF2)).d(1);
    }

    /**
     * Blocks until run() has finished; returns false only if the waiting thread is interrupted,
     * after logging a warning.
     */
    public final boolean awaitInit() {
        try {
            this.initLatch.await();
            return true;
        } catch (InterruptedException e) {
            int logLevel = LogSettings.level;
            AdLog.warn("Interrupted during GADSignals creation.", e);
            return false;
        }
    }

    protected final int getMode() {
        // Flag E2 forces the primary while the legacy check has not succeeded: with E2 on,
        // legacyReady false and mode 2 the result is 1, and with legacyReady true it is 2.
        return this.flagE2 && !this.legacyReady ? 1 : this.mode;
    }

    /**
     * Unlike getMode(), ignores E2 and legacyReady.
     */
    public final int getStoredMode() {
        return this.mode;
    }

    @Override
    public final void run() {
        try {

            if ((Boolean) FlagStore.getInstance().get(Uf.K3)) {
                this.legacyReady = this.runLegacyInit();
            }

            boolean clientJar = this.config.clientJar;
            // Signals are requested only when the config carries clientJar and flag j1 is off.
            boolean signals = !(Boolean) FlagStore.getInstance().get(Uf.j1) && clientJar;
            if (this.getMode() == 1) {
                this.initPrimary(signals);
                // getMode() gave 1 while mode is 2 only when E2 overrides it. The primary then
                // serves calls. A secondary is still built in the background and has p() called,
                // but it is not stored. A NullPointerException there is logged with code 2027 and
                // the elapsed milliseconds.
                if (this.mode == 2) {
                    AdSignalsManager manager = this;
                    this.executor.execute(() -> {
                        long startTime = System.currentTimeMillis();

                        try {
                            // Uses appContext and originalConfig because context and config may
                            // already be null when this task runs.
                            createSecondary(manager.appContext, manager.originalConfig, signals, manager.ffFlag).p();
                        } catch (NullPointerException e) {
                            manager.logger.c(2027, System.currentTimeMillis() - startTime, e);
                        }

                    });
                }
            } else {
                long startTime = System.currentTimeMillis();

                try {
                    la secondarySignals = createSecondary(this.context, this.config, signals, this.ffFlag);
                    this.secondary.set(secondarySignals);
                    // With I2 on, a secondary whose r() is false is replaced by the primary;
                    // secondary stays set, but getMode() then returns 1.
                    if (this.flagI2 && !secondarySignals.r()) {
                        this.mode = 1;
                        this.initPrimary(signals);
                    }
                } catch (NullPointerException e) {
                    // A NullPointerException while building the secondary falls back to the
                    // primary and logs code 2031 with the elapsed milliseconds.
                    this.mode = 1;
                    this.initPrimary(signals);
                    this.logger.c(2031, System.currentTimeMillis() - startTime, e);
                }
            }
        } finally {
            // Releases waiters even when initialisation throws; afterwards context and config are
            // null, so initPrimary must not run again.
            this.initLatch.countDown();
            this.context = null;
            this.config = null;
        }

    }
}
