/*
 * Singleton whose refresh accepts a context and does nothing.
 */
package app.info;

import android.content.Context;

public enum Updater {

    INSTANCE;

    public void refresh(Context ctx) {

        // Nothing to refresh :)
    }
}
