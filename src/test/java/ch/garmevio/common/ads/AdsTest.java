/*
 * Puts an AdBox as the full-width content of a plain Activity. It checks that the buy-pro view is
 * hidden right after resume and becomes visible once the main looper has run three seconds of
 * queued work, the time within which the failed ad load is reported.
 */
package ch.garmevio.common.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import ch.garmevio.common.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The banner area: no ad service answers here, so after the failed load the buy-pro view shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void bannerAreaShowsBuyProAfterTheAdFailsToLoad() {
        // Only create runs here, so the content view is set before start and resume.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        AdBox adBox = new AdBox(activity, null);
        activity.setContentView(adBox, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // visible() attaches the window, so the ad box is laid out like a shown view.
        controller.start().resume().visible();

        View buyPro = adBox.findViewById(R.id.buy_pro_view);
        assertEquals(View.GONE, buyPro.getVisibility());

        // idleFor moves the looper's clock ahead three seconds and runs every task that falls due,
        // including the posted load failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(View.VISIBLE, buyPro.getVisibility());
    }
}
