package setup;

import android.content.Context;

import notifications.NotificationChannelHelper;

/**
 * App start work that runs once the battery receiver is in place.
 */
public enum Initializer {
    INSTANCE;

    public void init(Context context) {
        // The services started at app start post notifications, so their channels must exist.
        NotificationChannelHelper.ensureChannels(context);
    }
}
