package app.battery.ui;

/**
 * Callers still build the message string before it is dropped.
 */
public abstract class DebugLog {

    // Intentionally does nothing
    public static void log(String message) {
    }
}
