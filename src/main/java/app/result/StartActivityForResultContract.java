/*
 * Passes the caller's Intent through unchanged as the launch Intent. It wraps whatever result code
 * and Intent come back in an ActivityResult without checking them. It keeps the inherited null
 * synchronous result, and its Companion holds nothing.
 */
package app.result;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

public final class StartActivityForResultContract extends ResultContract {

    public static final class Companion {

        private Companion() {
        }
    }

    public static final Companion Companion = new Companion();

    @Override
    public ActivityResult parseResult(int resultCode, Intent intent) {
        return new ActivityResult(resultCode, intent);
    }

    @Override
    public Intent createIntent(Context context, Object input) {
        // Any input that is not an Intent fails here with a ClassCastException.
        return createIntent(context, (Intent) input);
    }

    public Intent createIntent(Context context, Intent input) {
        // The same Intent instance is returned, so changes made to it later are seen by whoever
        // launches it.
        return input;
    }
}
