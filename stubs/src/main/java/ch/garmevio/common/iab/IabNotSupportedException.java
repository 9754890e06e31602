/*
 * Stand-in for the maker's ch.garmevio.common.iab.IabNotSupportedException: thrown where an app
 * edition has no in-app billing (the billing service is outside this build).
 */
package ch.garmevio.common.iab;

public class IabNotSupportedException extends RuntimeException {

    public IabNotSupportedException() {
        super("In-app billing is not supported");
    }
}
