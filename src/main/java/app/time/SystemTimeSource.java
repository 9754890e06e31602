/*
 * Supplies the current wall-clock time in milliseconds through one lazily created shared instance.
 */
package app.time;

public class SystemTimeSource implements TimeSource {
    private static SystemTimeSource _instance;

    private SystemTimeSource() {}

    public static SystemTimeSource getInstance() {
        if(_instance==null)
            _instance = new SystemTimeSource();
        return _instance;
    }

    @Override
    public long now() {
        return System.currentTimeMillis();
    }
}
