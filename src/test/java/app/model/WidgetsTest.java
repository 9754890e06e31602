/*
 * Exercises the compact home-screen widget through Robolectric's AppWidgetManager shadow. place
 * binds a widget id to WidgetProviderCompact; send delivers a battery broadcast to the app, which
 * redraws bound widgets. shown reads the bitmap a widget displays, and expected renders the same
 * widget from its stored settings and the app's current event, so sameAs compares real pixels,
 * which native graphics mode produces. Other tests step through the configure activity's form and
 * unit fragments with click and indexOf, and check that the settings are saved, a tap starts
 * BaseHome and deletion clears the settings.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.BatteryIntents.usb;

import android.app.Activity;
import android.app.Fragment;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import app.home.BatteryActivity;
import app.info2.DeviceInfo;
import app.info2.UnitGroup;
import app.overlay.IconRenderer;

import ch.garmevio.battery.core.BaseHome;
import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.widget_configure.WidgetConfigureActivity;
import ch.garmevio.battery.core.widget_configure.WidgetConfigureActivityCompact;
import ch.garmevio.battery.core.widgets.WidgetProviderCompact;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * Home-screen widgets: placed widgets are redrawn by the battery events that BatteryActivity
 * receives, the configure screen stores the chosen form and unit, a tap opens the home screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {

    /**
     * The Application, cast to BatteryActivity, which keeps the current battery event and is the
     * context for settings and drawing.
     */
    private BatteryActivity app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        app = (BatteryActivity) RuntimeEnvironment.getApplication();
        // The shadow lets widgets be bound without a launcher and hands back the views they were
        // last given.
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    private void send(Intent intent) {
        app.sendStickyBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    /** The launcher binds a widget of the compact provider under this id. */
    private void place(int id) {
        // Only provider and minimum size are filled in; this is enough for the shadow to bind the
        // widget and inflate its views.
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, WidgetProviderCompact.class);
        info.minWidth = 40;
        info.minHeight = 40;
        widgets.addBoundWidget(id, info);
    }

    private Bitmap shown(int id) {
        // Reads the view most recently given for this id, so it reflects the last redraw.
        ImageView image = widgets.getViewFor(id).findViewById(R.id.widget_image);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    private Bitmap expected(int id) {
        // Draws from the saved settings and the event the app holds now, so it matches only if the
        // widget was redrawn with that same event.
        return IconRenderer.renderWithOverlay(app, WidgetConfigureActivity.loadSettings(app, id), app.getCurrentEvent(), null);
    }

    /**
     * Finds the first item of the given class whose title equals title; a null title accepts the
     * first instance of any title. Items that match the class are cast to app.info2.Unit to read
     * the title.
     */
    private static int indexOf(ListAdapter adapter, Class type, String title) {
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (type.isInstance(item) && (title == null || title.equals(((app.info2.Unit) item).getTitle().toString())))
                return i;
        }
        // Fails with the title in the message, so a missing entry does not become a click on
        // position -1.
        throw new AssertionError(title + " not listed");
    }

    private static void click(AdapterView list, int position) {
        // No row view is passed; the position doubles as the item id, and idling lets the
        // resulting fragment change run.
        list.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void batteryEventRedrawsThePlacedWidget() {
        // The widget is bound before the broadcast, so the broadcast finds it and draws it.
        place(301);
        send(usb(57));
        Bitmap at57 = shown(301);
        assertTrue(at57.sameAs(expected(301)));

        send(usb(58));
        Bitmap at58 = shown(301);
        assertEquals(0.58f, app.getCurrentEvent().getLevel(), 0.001f);
        // The 57 % and 58 % bitmaps must differ, which proves the second broadcast redrew the
        // widget rather than leaving the old image.
        assertFalse(at58.sameAs(at57));
        assertTrue(at58.sameAs(expected(301)));
    }

    @Test
    public void configureScreenSavesFormAndUnitAndDrawsTheWidget() {
        // The event is in place before the configure screen opens, so the final drawing has a
        // current event to compare against.
        send(usb(57));
        place(302);
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 302);
        Activity activity = Robolectric.buildActivity(WidgetConfigureActivityCompact.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        // Form step: the second look of the grid is 2 columns by 1 row.
        Fragment form = activity.getFragmentManager().findFragmentByTag("form");
        // Item 1 of the grid is the second look; picking it moves the activity on to the unit
        // step.
        click(form.getView().findViewById(R.id.grid), 1);

        // Unit step: the "time left" estimation inside the time estimations group.
        Fragment unit = activity.getFragmentManager().findFragmentByTag("unit");
        AdapterView root = unit.getView().findViewById(R.id.list);
        // Choosing a group pushes a new fragment; executing pending transactions makes it findable
        // under its tag at once.
        click(root, indexOf((ListAdapter) root.getAdapter(), UnitGroup.class, "Time estimations"));
        activity.getFragmentManager().executePendingTransactions();
        Fragment group = activity.getFragmentManager().findFragmentByTag("tag");
        AdapterView units = group.getView().findViewById(R.id.list);
        click(units, indexOf((ListAdapter) units.getAdapter(), DeviceInfo.class, "Time left"));

        // Choosing a unit ends the flow: the result is OK, the activity finishes, and the settings
        // are stored under this id.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        WidgetConfig saved = WidgetConfigureActivity.loadSettings(app, 302);
        assertEquals(2, saved.columns);
        assertEquals(1, saved.rows);
        // These are the stored values the form and unit choices above are expected to produce.
        assertEquals(2, saved.layoutMode);
        assertEquals(24, saved.themeIndex);
        // Finishing also draws the widget from the settings just saved.
        assertTrue(shown(302).sameAs(expected(302)));
    }

    /** Leaving the configure screen for a while keeps its step; turning it neither fails nor doubles the steps. */
    @Test
    public void configureScreenKeepsTheWidgetAndItsStepWhenLeftOrTurned() {
        place(306);
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 306);
        ActivityController<WidgetConfigureActivityCompact> screen =
                Robolectric.buildActivity(WidgetConfigureActivityCompact.class, intent).setup();
        click(screen.get().getFragmentManager().findFragmentByTag("form").getView().findViewById(R.id.grid), 1);

        // Walks the lifecycle out and back in without recreating, as when the user leaves and
        // returns; the screen must stay open and still be on the unit step.
        screen.pause().stop().restart().start().resume();
        assertFalse(screen.get().isFinishing());
        assertTrue(screen.get().getFragmentManager().findFragmentByTag("unit").getView().isShown());

        int fragments = screen.get().getFragmentManager().getFragments().size();
        // A recreate restores the fragments from saved state; the count must not grow, which would
        // happen if onCreate added the steps a second time.
        screen.recreate();
        ShadowLooper.idleMainLooper();
        Activity activity = screen.get();
        assertEquals(fragments, activity.getFragmentManager().getFragments().size());
        // The form and unit choices are made again on the recreated activity, and its result and
        // stored settings are checked as before.
        click(activity.getFragmentManager().findFragmentByTag("form").getView().findViewById(R.id.grid), 1);
        AdapterView root = activity.getFragmentManager().findFragmentByTag("unit").getView().findViewById(R.id.list);
        click(root, indexOf((ListAdapter) root.getAdapter(), UnitGroup.class, "Time estimations"));
        activity.getFragmentManager().executePendingTransactions();
        AdapterView units = activity.getFragmentManager().findFragmentByTag("tag").getView().findViewById(R.id.list);
        click(units, indexOf((ListAdapter) units.getAdapter(), DeviceInfo.class, "Time left"));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(24, WidgetConfigureActivity.loadSettings(app, 306).themeIndex);
    }

    @Test
    public void tappingTheWidgetOpensTheHomeScreen() {
        place(303);
        send(usb(57));
        // Drops activities started earlier, so the next started one is the one the tap opened.
        shadowOf(app).clearNextStartedActivities();

        widgets.getViewFor(303).findViewById(R.id.widget_image).performClick();
        ShadowLooper.idleMainLooper();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(BaseHome.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aCurrentOnlyChangeRedrawsAWidgetShowingTheCurrent() {
        send(usb(57));
        // Settings are saved before the widget is bound, so its first draw already uses these
        // values.
        WidgetConfig config = WidgetConfig.createHorizontal();
        config.layoutMode = 3;
        config.themeIndex = 6;
        WidgetConfigureActivity.saveSettings(app, 305, config);
        BatteryManager manager = (BatteryManager) app.getSystemService(Context.BATTERY_SERVICE);
        // Only CURRENT_NOW changes between the two broadcasts below; level, plug and status are
        // the same 57 % USB intent.
        shadowOf(manager).setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, 500000);
        place(305);
        send(usb(57));
        Bitmap at500 = shown(305);

        // Same intent, new current: the widget must be redrawn for this property alone, and must
        // match a fresh render.
        shadowOf(manager).setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, 800000);
        send(usb(57));
        assertFalse(shown(305).sameAs(at500));
        assertTrue(shown(305).sameAs(expected(305)));
    }

    @Test
    public void deletingTheWidgetClearsItsSettings() {
        WidgetConfig config = WidgetConfig.createHorizontal();
        config.layoutMode = 2;
        config.themeIndex = 24;
        WidgetConfigureActivity.saveSettings(app, 304, config);

        // The provider is called directly with the delete action rather than through a broadcast.
        new WidgetProviderCompact().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 304));

        // After deletion the stored values read back as 0 rather than as the 2 and 24 saved above.
        assertEquals(0, WidgetConfigureActivity.loadSettings(app, 304).layoutMode);
        assertEquals(0, WidgetConfigureActivity.loadSettings(app, 304).themeIndex);
    }
}
