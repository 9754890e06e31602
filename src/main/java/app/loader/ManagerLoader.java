/*
 * Returns what the given manager's j gives for the context; if that throws NoClassDefFoundError,
 * it notifies LoaderFallback and returns null instead.
 */
package app.loader;

import android.content.Context;

import v5.l_2;

import w5.n_2;

public final class ManagerLoader {

    public static final ManagerLoader INSTANCE = new ManagerLoader();

    private ManagerLoader() {

    }

    public final Object loadManager(Context context, String tag, l_2 manager) {
        n_2.e(context, "context");
        n_2.e(tag, "tag");
        n_2.e(manager, "manager");
        try {
            return manager.j(context);
        } catch (NoClassDefFoundError e) {
            LoaderFallback.INSTANCE.onClassMissing();
            return null;
        }
    }
}
