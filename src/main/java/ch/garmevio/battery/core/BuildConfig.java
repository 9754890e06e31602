package ch.garmevio.battery.core;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "ch.garmevio.battery.pro";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "chinaPro";
    public static final String FLAVOR_store = "china";
    public static final String FLAVOR_purchase = "pro";
    public static final int VERSION_CODE = 16406;
    public static final String VERSION_NAME = "1.64.06";
}
