package ch.garmevio.common.tools;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread-safe helpers shared by background and UI code.
 */
public final class ThreadUtils {

    private static final AtomicInteger utteranceCounter = new AtomicInteger();

    private ThreadUtils() {
    }

    /**
     * A new id for each text-to-speech utterance, unique within the process.
     */
    public static String nextUtteranceId() {
        return "utterance_" + utteranceCounter.incrementAndGet();
    }
}
