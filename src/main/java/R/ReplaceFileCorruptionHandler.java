/*
 * Answers a corruption report with data built by a caller-supplied function, which receives the
 * exception and supplies the result.
 */
package R;

import Q.CorruptionException;
import Q.CorruptionHandler;

import m5.Continuation;

import v5.Function1;

import w5.Intrinsics;

public final class ReplaceFileCorruptionHandler implements CorruptionHandler {
    private final Function1 produceNewData;

    public ReplaceFileCorruptionHandler(Function1 produceNewData) {
        // Fails at construction on null, so handleCorruption never invokes a null function.
        Intrinsics.checkNotNullParameter(produceNewData, "produceNewData");
        this.produceNewData = produceNewData;
    }

    @Override
    public Object handleCorruption(CorruptionException ex, Continuation continuation) {
        return produceNewData.invoke(ex);
    }
}
