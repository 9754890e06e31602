/*
 * Answers every corruption report by throwing the same exception again, never producing
 * replacement data.
 */
package R;

import Q.CorruptionException;
import Q.CorruptionHandler;

import m5.Continuation;

public final class RethrowCorruptionHandler implements CorruptionHandler {

    @Override
    public Object handleCorruption(CorruptionException ex, Continuation continuation) {
        throw sneakyThrow(ex);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The generic cast is erased, so no runtime check occurs and the original exception
        // propagates unwrapped.
        throw (T) thrown;
    }

}
