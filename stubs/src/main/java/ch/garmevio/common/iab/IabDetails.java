/*
 * Stand-in for the maker's ch.garmevio.common.iab.IabDetails, the app store's in-app billing
 * product details (an outside service that is not part of this build). Holds nothing here.
 */
package ch.garmevio.common.iab;

public class IabDetails {
}
