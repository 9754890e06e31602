package ch.garmevio.common.ads;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Tells its listener, on the timer's own thread, when no restart came within the idle time.
 */
public class IdleTimer {

    public interface IdleListener {
        void onInactivityDetected();
    }

    private final long idleTimeMs;
    private final IdleListener listener;
    private Timer timer;

    public IdleTimer(long idleTimeMs, IdleListener listener) {
        this.idleTimeMs = idleTimeMs;
        this.listener = listener;
    }

    /**
     * Starts the idle time anew, dropping the countdown in progress.
     */
    public synchronized void restartIdleTimer() {
        stopIdleTimer();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                listener.onInactivityDetected();
            }
        }, idleTimeMs);
    }

    public synchronized void stopIdleTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
