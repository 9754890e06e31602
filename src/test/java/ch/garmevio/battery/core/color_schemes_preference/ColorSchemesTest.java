/*
 * Drives BatterySchemePreferenceActivity, a pager with one page per colour scheme, and checks
 * which scheme becomes current and what colours schemes return. openPicker builds each activity
 * and records its controller so that closePickers can destroy it after the test. showPage moves
 * the pager to a scheme by name and settles the looper before reading the page's view. Edits go
 * through the page's ColorPicker with synthetic touches; saving is checked through
 * SettingsCustomSchemes and a local broadcast. The @Before hook resets the cached current scheme
 * so that each test starts from the default.
 */
package ch.garmevio.battery.core.color_schemes_preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import app.geometry.Palette;
import app.geometry.PaletteRegistry;

import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.battery_schemes_custom.CustomScheme;
import ch.garmevio.battery.core.battery_schemes_preference.BatterySchemePreferencePagerAdapter;
import ch.garmevio.battery.core.settings.SettingsCustomSchemes;
import ch.garmevio.common.heavy.ColorPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import theme.BatteryColor;

/**
 * The colour-scheme picker that Settings opens: choosing a built-in scheme, editing and saving a
 * custom one, and the colour a scheme gives for a level.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorSchemesTest {

    /**
     * Every picker opened during a test, torn down in the order it was opened.
     */
    private final List<ActivityController<BatterySchemePreferenceActivity>> opened = new ArrayList<>();

    @Before
    public void clearCachedScheme() {
        // The current scheme is cached in a static field, which outlives each test's preferences.
        SettingsCustomSchemes.CurrentSchemeHolder.resetAndNotify();
    }

    @After
    public void closePickers() {
        for (ActivityController<BatterySchemePreferenceActivity> c : opened) {
            // Takes each picker through pause, stop and destroy so that none outlives its test.
            c.pause().stop().destroy();
        }
    }

    private BatterySchemePreferenceActivity openPicker() {
        ActivityController<BatterySchemePreferenceActivity> c =
                Robolectric.buildActivity(BatterySchemePreferenceActivity.class).setup();
        opened.add(c);
        return c.get();
    }

    /** Lets posted work, layout passes and local broadcasts run. */
    private static void settle() {
        // idleFor moves the paused main looper's clock forward 100 ms and runs everything due in
        // that window, delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static ViewPager pagerOf(BatterySchemePreferenceActivity a) {
        return (ViewPager) a.findViewById(R.id.BatterySchemePreferenceActivity_Pager);
    }

    /** Swipes the picker to the scheme's page and returns that page's view. */
    private static View showPage(BatterySchemePreferenceActivity a, String schemeName) {
        ViewPager pager = pagerOf(a);
        BatterySchemePreferencePagerAdapter adapter = (BatterySchemePreferencePagerAdapter) pager.getAdapter();
        // findTheme maps a scheme name to its page index; the first test expects Classic at index
        // 0.
        int index = adapter.findTheme(schemeName);
        // false skips the scroll animation, so the page becomes current at once.
        pager.setCurrentItem(index, false);
        settle();
        return ((Fragment) adapter.getItem(index)).getView();
    }

    private static int touch(ColorPicker picker, float relX, float relY) {
        // The touch coordinates are fractions of the view size, so the picker needs its size from
        // a layout pass.
        assertTrue("picker is laid out", picker.getWidth() > 0 && picker.getHeight() > 0);
        long t = SystemClock.uptimeMillis();
        // relX and relY scale by the view size; for example, 0.6 on a 500 px wide picker gives x =
        // 300. Only ACTION_DOWN is sent, and the colour is read straight after it.
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN,
                relX * picker.getWidth(), relY * picker.getHeight(), 0);
        picker.dispatchTouchEvent(down);
        return picker.getColor();
    }

    @Test
    public void choosingWinterInThePickerMakesItCurrent() {
        BatterySchemePreferenceActivity picker = openPicker();
        // Opens on the current scheme, the default Classic.
        assertEquals(0, pagerOf(picker).getCurrentItem());

        // Winter's page shows its confirm button while Winter is not current; once clicked, Winter
        // is current and the button is hidden.
        View page = showPage(picker, "Winter");
        View confirm = page.findViewById(R.id.confirm_button);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        confirm.performClick();

        // The live default theme and the saved current-scheme name must both change.
        assertEquals("Winter", BatteryColor.DefaultColorTheme.get().getName());
        assertEquals("Winter", SettingsCustomSchemes.getCurrentSchemeName());
        assertEquals(View.GONE, confirm.getVisibility());
        // The settings row names the scheme now in use.
        assertTrue(new BatterySchemePreference(picker, null).getSummary().toString().startsWith("Winter"));
        // Opened again, the picker starts on Winter.
        BatterySchemePreferenceActivity again = openPicker();
        // The expected index comes from findTheme on the new picker's own adapter.
        assertEquals(((BatterySchemePreferencePagerAdapter) pagerOf(again).getAdapter()).findTheme("Winter"),
                pagerOf(again).getCurrentItem());
    }

    @Test
    public void customSchemeWithTwoPickedColoursIsSavedAndBroadcast() {
        Context app = RuntimeEnvironment.getApplication();
        // A one-element array, so the anonymous receiver can raise a count that the test reads
        // afterwards.
        final int[] broadcasts = {0};
        // Registered on the application's LocalBroadcastManager for the color_scheme_changed
        // action.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts[0]++;
            }
        }, new IntentFilter("color_scheme_changed"));

        BatterySchemePreferenceActivity picker = openPicker();
        // The page of the first custom slot; its edit button brings up the colour picker.
        View page = showPage(picker, "MY_COLORS_0");
        page.findViewById(R.id.edit_button).performClick();
        settle();
        ColorPicker colorPicker = (ColorPicker) page.findViewById(R.id.colorPicker);
        assertEquals(View.VISIBLE, colorPicker.getVisibility());

        // Editing starts at the 100 % colour; then the 0 % colour.
        int full = touch(colorPicker, 0.6f, 0.5f);
        page.findViewById(R.id.button_empty).performClick();
        // The two touches lie far apart horizontally, at 60 % and 5 % of the width, so the picked
        // colours differ.
        int empty = touch(colorPicker, 0.05f, 0.5f);
        assertNotEquals(full, empty);
        page.findViewById(R.id.confirm_button).performClick();
        settle();

        // Loaded with null as the second argument; colours[2] holds the 100 % end and colours[0]
        // the 0 % end, the same order getColor(1f) and getColor(0f) use in the level test.
        CustomScheme saved = SettingsCustomSchemes.loadScheme("MY_COLORS_0", null);
        assertEquals(full, saved.getColors()[2]);
        assertEquals(empty, saved.getColors()[0]);
        assertEquals("MY_COLORS_0", SettingsCustomSchemes.getCurrentSchemeName());
        // Counts broadcasts received since registration; more than one is allowed.
        assertTrue(broadcasts[0] >= 1);

        // Reopened, the page shows the saved colours in its 100 and 0 rows.
        View reopened = showPage(openPicker(), "MY_COLORS_0");
        // Each row's swatch is a ColorDrawable background holding the saved colour.
        assertEquals(full, ((ColorDrawable) reopened.findViewById(R.id.mLine100).findViewById(R.id.mColor).getBackground()).getColor());
        assertEquals(empty, ((ColorDrawable) reopened.findViewById(R.id.mLine0).findViewById(R.id.mColor).getBackground()).getColor());
    }

    @Test
    public void schemeGivesTheColourOfItsLevel() {
        // Found by name in the palette registry; the checks sample the empty end, 30 % and the
        // full end.
        Palette winter = PaletteRegistry.findByName("Winter");
        assertEquals(0xFFFF0032, winter.getColor(0f));
        assertEquals(0xFF6400C8, winter.getColor(0.3f));
        assertEquals(0xFF00FF96, winter.getColor(1f));

        // Three colours for the levels 0, 0.5 and 1; the middle level gives the middle colour
        // exactly.
        CustomScheme custom = new CustomScheme("MY_COLORS_1", "B",
                new int[] {0xFF111111, 0xFF222222, 0xFF333333}, new PointF[] {new PointF(), new PointF(), new PointF()});
        assertEquals(0xFF111111, custom.getColor(0f));
        assertEquals(0xFF222222, custom.getColor(0.5f));
        assertEquals(0xFF333333, custom.getColor(1f));
    }

    @Test
    public void customSchemeSurvivesParcelling() {
        // The pager keeps each page's scheme in the fragment arguments, which are parcelled when
        // the screen is saved.
        CustomScheme custom = new CustomScheme("MY_COLORS_0", "A",
                new int[] {0xFF102030, 0xFF405060, 0xFF708090},
                new PointF[] {new PointF(0.1f, 0.2f), new PointF(0.3f, 0.4f), new PointF(0.5f, 0.6f)});
        // Writes the scheme, then rewinds to position 0, because a Parcel reads from its current
        // position.
        Parcel parcel = Parcel.obtain();
        custom.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Read back through Palette's CREATOR, which has to return a CustomScheme for the cast to
        // succeed.
        CustomScheme copy = (CustomScheme) Palette.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("MY_COLORS_0", copy.getName());
        assertEquals(0xFF405060, copy.getColors()[1]);
        // A delta of 0 demands the exact float back from the last position point.
        assertEquals(0.6f, copy.getPositions()[2].y, 0f);
    }
}
