package ch.garmevio.common.tools;

/**
 * The maker's helper class: small static helpers shared by the screens, services and widgets.
 */
public final class Tools {

    private Tools() {
    }
}
