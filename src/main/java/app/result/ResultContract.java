/*
 * Base for contracts that turn an input into an Intent and parse the returned result code and
 * Intent into an output. By default, getSynchronousResult returns null, meaning no immediate
 * answer.
 */
package app.result;

import android.content.Context;
import android.content.Intent;

public abstract class ResultContract {
    public abstract Intent createIntent(Context context, Object input);

    public abstract Object parseResult(int resultCode, Intent intent);

    public Result getSynchronousResult(Context context, Object input) {
        return null;
    }

    /**
     * Wraps the immediate answer, so a Result holding any value is distinct from the null that
     * means no answer.
     */
    public final static class Result {
        private final Object value;

        public Result(Object value) {
            this.value = value;
        }

        public final Object getValue() {
            return this.value;
        }
    }
}
