package launch;

/**
 * A screen that knows whether it was opened because the charger was plugged in.
 */
public interface LaunchSource {

    boolean isLaunchedWhenPlugged();
}
