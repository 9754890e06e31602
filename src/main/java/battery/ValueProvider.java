package battery;

/**
 * Supplies one integer value on request.
 */
public abstract class ValueProvider {

    public abstract int getValue();
}
