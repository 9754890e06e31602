package testsupport;

import android.app.WallpaperManager;
import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric 4.18's own WallpaperManager shadow refers to android.app.wallpaper.WallpaperDescription,
 * which the SDK 35 android-all jar lacks, so it fails to load. This one stands in for a device
 * without a wallpaper service (Settings.isLiveWallpaperActive then answers false). Installed for
 * every test by src/test/resources/robolectric.properties.
 */
@Implements(WallpaperManager.class)
public class NoWallpaperManager {
    @Implementation
    protected static WallpaperManager getInstance(Context context) {
        return null;
    }
}
