/*
 * Checked exception with no fields or message, signalling that an estimate cannot be computed.
 */
package ch.garmevio.battery.core.estimate;

public class NotEnoughDataForEstimation extends Exception {
}
