package ch.garmevio.battery.core;

/**
 * The home screen with ads.
 */
public class Home extends HomeAds {
}
