package ch.garmevio.battery.pro;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
