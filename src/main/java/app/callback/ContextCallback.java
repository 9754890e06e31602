/*
 * Declares a single-method callback through which code hands an Android Context to a listener.
 */
package app.callback;

import android.content.Context;

public interface ContextCallback {
    void onContext(Context context);
}
