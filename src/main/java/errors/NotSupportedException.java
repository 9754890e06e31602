package errors;

/**
 * Thrown by members that a class does not support.
 */
public class NotSupportedException extends RuntimeException {

    public NotSupportedException() {
        super("Not supported");
    }
}
