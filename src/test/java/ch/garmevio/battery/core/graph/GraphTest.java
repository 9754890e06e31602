/*
 * Robolectric tests for the battery graph screen, using a native-graphics renderer on an 800×480
 * dp configuration. Before each test, setUp resets the usage database state through AppState and
 * rebuilds a 51-record history in memory. open() writes that history into the shared UsageDatabase
 * singleton, or leaves it empty, then builds the activity and drains the main looper. Most tests
 * then zoom, tap or click and judge the outcome from drawn pixels, private fields read by
 * reflection, popups, dialogs, started intents or the exported CSV file. The helpers render views
 * into bitmaps, walk view trees for a text, and locate menu items inside the dialog fragment
 * tagged "tag".
 */
package ch.garmevio.battery.core.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.battery.UsageDatabase;
import app.battery.UsageRecord;

import ch.garmevio.battery.core.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import points.GraphPoint;

import testsupport.AppState;

/**
 * The graph screen opened on a known history: 90 % down to 60 % over six hours on battery, then
 * charged on AC back to 80 %.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp")
public class GraphTest {

    /**
     * One minute in milliseconds; every timestamp offset in the tests is built from it.
     */
    private static final long MINUTE = 60 * 1000L;

    /**
     * Timestamp of the first history record, eight hours before setUp ran, and the lower edge for
     * the range query in the plug-split test.
     */
    private long historyStart;
    /**
     * Rebuilt before every test, so a test that changes it does not affect the others.
     */
    private List<UsageRecord> history;

    @BeforeClass
    public static void forgetLastBatteryEvent() {
        // Runs once for the whole class, before any setUp.
        AppState.forgetLastBatteryEvent();
    }

    @Before
    public void setUp() throws Exception {
        // Comes before the history is rebuilt, so each test starts from AppState's reset rather
        // than from the previous test's database.
        AppState.forgetUsageDatabase();

        long now = System.currentTimeMillis();
        historyStart = now - 8 * 60 * MINUTE;
        history = new ArrayList<>();
        long t = historyStart;
        // Discharge run: levels 90 down to 60 give 31 records, 12 minutes apart, spanning 30 × 12
        // = 360 minutes. Voltage goes from 3.6 + 90/200 = 4.05 down to 3.9, plug type is 0, and
        // the first boolean is true on multiples of 3 (90, 87, …, 60).
        for (int level = 90; level >= 60; level--, t += 12 * MINUTE) {
            history.add(new UsageRecord(t, level / 100f, 3.6f + level / 200f, -300000, 30f, 0, 0, 1, level % 3 == 0, false, false, false));
        }
        // Charge run: levels 61 to 80 give 20 AC records, 5 minutes apart, starting where the loop
        // above left t (372 minutes after historyStart). The last record lands at 372 + 19 × 5 =
        // 467 minutes, 13 minutes before now. Voltage rises from 4.0 + 61/400 ≈ 4.15 to 4.2.
        for (int level = 61; level <= 80; level++, t += 5 * MINUTE) {
            history.add(new UsageRecord(t, level / 100f, 4.0f + level / 400f, 1500000, 34f, 0, BatteryManager.BATTERY_PLUGGED_AC, 2, false, false, false, false));
        }
    }

    /**
     * The database is cleared on every call, so a second open() in the same test replaces the
     * first one's records rather than adding to them.
     */
    private GraphActivityHandle open(boolean withHistory) {
        UsageDatabase db = UsageDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.clearAll();
        if (withHistory) db.insertAll(history);
        // setup() takes the activity through its full start-up, and the idle then runs any work it
        // posted to the main looper before the graph is read.
        ActivityController<BatteryGraphActivity> controller = Robolectric.buildActivity(BatteryGraphActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return new GraphActivityHandle(controller.get());
    }

    /**
     * Pairs the activity with its graph view, looked up once by id.
     */
    private static class GraphActivityHandle {
        final BatteryGraphActivity activity;
        final BatteryGraph graph;

        GraphActivityHandle(BatteryGraphActivity activity) {
            this.activity = activity;
            this.graph = activity.findViewById(R.id.battery_graph);
        }
    }

    @Test
    public void graphScreenDrawsTheRecordedHistory() throws Exception {
        // The empty database gives the baseline: the same two zoom steps on no data must draw no
        // coloured pixel at all.
        GraphActivityHandle empty = open(false);
        empty.graph.zoomIn();
        empty.graph.zoomIn();
        int emptyColoured = countCurvePixels(render(empty.graph, null));

        GraphActivityHandle screen = open(true);
        screen.graph.zoomIn();
        screen.graph.zoomIn();
        // the whole history is on screen: an 18 h window with now a quarter from its right edge
        render(screen.activity.getWindow().getDecorView(), new File("target/graph/graph-screen.png"));
        int coloured = countCurvePixels(render(screen.graph, null));

        assertEquals(0, emptyColoured);
        // 5000 is a floor on coloured pixels, so a curve reduced to a thin line or a stray mark
        // fails.
        assertTrue("curve pixels: " + coloured, coloured > 5000);
    }

    @Test
    public void graphDataSplitsTheHistoryByPlugState() {
        UsageDatabase db = UsageDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.clearAll();
        db.insertAll(history);
        // The window opens one minute before historyStart, so the first record is inside it and
        // all 51 records are returned.
        app.battery.PeakDetector data = db.getRecordsBetween(historyStart - MINUTE, System.currentTimeMillis());

        // the discharge group ends on the first AC record, which starts the charge group
        assertEquals(2, data.getGroups().size());
        // 32 is the 31 discharge records plus the first AC record; 20 is every AC record.
        assertEquals(32, ((List) data.getGroups().get(0)).size());
        assertEquals(20, ((List) data.getGroups().get(1)).size());
        // Each plug type, 0 and AC, gets exactly one group.
        assertEquals(1, ((List) data.getGroupsByKey().get(0)).size());
        assertEquals(1, ((List) data.getGroupsByKey().get(BatteryManager.BATTERY_PLUGGED_AC)).size());
        // Records are at most 12 minutes apart, so no gap is expected.
        assertTrue(data.getGaps().isEmpty());
        // The first record, at 0.90, is the first peak.
        UsageRecord firstPeak = (UsageRecord) data.getPeaks().get(0);
        assertEquals(0.90f, firstPeak.chargeValue, 0.0001f);
    }

    /** Charging on AC and then straight on USB labels two areas that meet where the plug changed. */
    @Test
    public void plugAreasMeetWhereThePlugTypeChanges() {
        // Plug type maps to runs of records: AC at times 0 and 5, then USB at 10 and 15. These go
        // to buildSegments with an empty list as its second argument and the range 0 to 15.
        java.util.HashMap<Integer, List<List<UsageRecord>>> byPlug = new java.util.HashMap<>();
        byPlug.put(BatteryManager.BATTERY_PLUGGED_AC, java.util.Collections.singletonList(java.util.Arrays.asList(
                new UsageRecord(0, BatteryManager.BATTERY_PLUGGED_AC), new UsageRecord(5, BatteryManager.BATTERY_PLUGGED_AC))));
        byPlug.put(BatteryManager.BATTERY_PLUGGED_USB, java.util.Collections.singletonList(java.util.Arrays.asList(
                new UsageRecord(10, BatteryManager.BATTERY_PLUGGED_USB), new UsageRecord(15, BatteryManager.BATTERY_PLUGGED_USB))));

        List<GraphRenderer.GraphSegment> segments = GraphRenderer.INSTANCE.buildSegments(byPlug, new ArrayList(), 0, 15);
        assertEquals(2, segments.size());
        // The second segment is USB and spans 10 to 15. It starts exactly on the first USB record,
        // with no gap or overlap with the AC area.
        assertEquals(BatteryManager.BATTERY_PLUGGED_USB, segments.get(1).getLevel());
        assertEquals(10, segments.get(1).getRange().start);
        assertEquals(15, segments.get(1).getRange().end);
    }

    @Test
    public void tappingAPeakShowsItsLevelAndTime() throws Exception {
        // The preference is written before open(), so it is already stored when the activity and
        // graph are created.
        ch.garmevio.common.tools.Tools.putPreference("GraphMenuSharedPrefs", "ShowExtremumPointsKey", true);
        GraphActivityHandle screen = open(true);
        screen.graph.zoomIn();
        // A draw comes before the private extremumPoints list is read and its x values are
        // compared with the view width.
        render(screen.graph, null);

        GraphPoint target = null;
        // Takes the first point strictly inside the view's horizontal bounds, so the tap below
        // lands on the screen.
        for (Object p : (List) readField(screen.graph, "extremumPoints")) {
            GraphPoint point = (GraphPoint) p;
            if (point.getX() > 0 && point.getX() < screen.graph.getWidth()) {
                target = point;
                break;
            }
        }
        assertNotNull("a peak on screen", target);

        long time = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap; the looper idle then lets the
        // popup be shown.
        screen.graph.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, target.getX(), target.getY(), 0));
        screen.graph.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, target.getX(), target.getY(), 0));
        shadowOf(Looper.getMainLooper()).idle();

        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        String text = ((TextView) popup.getContentView()).getText().toString();
        // The level is rounded to a whole percent, for example 0.9 → "Level: 90 %".
        assertTrue(text, text.contains("Level: " + Math.round(target.getRecord().chargeValue * 100) + " %"));
        // The time is checked against DateUtils with both date and time flags, so the text follows
        // the device locale rather than a fixed pattern.
        assertTrue(text, text.contains(android.text.format.DateUtils.formatDateTime(screen.activity,
                target.getRecord().timeStamp, android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_SHOW_TIME)));
    }

    @Test
    public void temperatureChartTogglesOnAndOff() {
        GraphActivityHandle screen = open(true);
        // One click must add sub-chart 2 and bring the count to 2; a second click must remove it
        // again while sub-chart 0 stays.
        View toggle = screen.activity.findViewById(R.id.toggle_x);
        assertFalse(screen.graph.hasSubChart(2));

        toggle.performClick();
        assertTrue(screen.graph.hasSubChart(2));
        assertEquals(2, screen.graph.getSubChartCount());

        toggle.performClick();
        assertFalse(screen.graph.hasSubChart(2));
        assertTrue(screen.graph.hasSubChart(0));
    }

    @Test
    public void detailPanelStripsFollowTheHistoryAndTheWindow() {
        // screen on for the first hour, Wi-Fi for the second, then a third hour with both off
        long start = System.currentTimeMillis() - 4 * 60 * MINUTE;
        List<UsageRecord> records = new ArrayList<>();
        // 37 records, 5 minutes apart from start, spanning 180 minutes, levels 90 down to 54. The
        // first boolean is true for i 0–11 (minutes 0–55), the second for i 12–23 (minutes
        // 60–115), and the third is always false.
        for (int i = 0; i <= 36; i++) {
            records.add(new UsageRecord(start + i * 5 * MINUTE, (90 - i) / 100f, 3.9f, -300000, 30f, 0, 0, 3, i < 12, i >= 12 && i < 24, false, false));
        }
        UsageDatabase db = UsageDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.clearAll();
        db.insertAll(records);
        ActivityController<BatteryGraphActivity> controller = Robolectric.buildActivity(BatteryGraphActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        GraphActivityHandle screen = new GraphActivityHandle(controller.get());

        // The button opens the panel; the idle lets its fragment be added before the strips are
        // counted.
        screen.activity.findViewById(R.id.detail_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.data_scroll_panel).getVisibility());
        ViewGroup strips = (ViewGroup) ((ViewGroup) screen.activity.findViewById(R.id.detail_fragment_container)).getChildAt(0);
        assertEquals(4, strips.getChildCount());

        // Checks run at the starting zoom and again after one zoomIn, so the strips must follow
        // the graph's scale, not only its first layout. Each run ends at its last true record (55
        // and 115 minutes), not where the next record begins.
        for (int zoom = 0; zoom < 2; zoom++) {
            assertSpan(screen.graph, strips.getChildAt(0), start, start + 55 * MINUTE);
            assertSpan(screen.graph, strips.getChildAt(1), start + 60 * MINUTE, start + 115 * MINUTE);
            assertNull(drawnSpan(strips.getChildAt(2)));
            screen.graph.zoomIn();
        }

        // Leaving the screen and coming back keeps the panel open.
        controller.pause().resume();
        // After pause and resume the panel must still be visible; a second click on the same
        // button then hides it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.data_scroll_panel).getVisibility());

        screen.activity.findViewById(R.id.detail_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, screen.activity.findViewById(R.id.data_scroll_panel).getVisibility());
    }

    /** The strip's coloured run lies where the graph's own time axis puts from and to. */
    private static void assertSpan(BatteryGraph graph, View strip, long from, long to) {
        // The graph's scale is the milliseconds covered by 100 dp, and the viewport centre time
        // sits at half the width. For example, with 100 dp = 200 px and a scale of 3,600,000 ms, a
        // time 30 minutes after the centre is expected 100 px right of the middle, within 2 px.
        double pxPerMs = ch.garmevio.common.tools.Tools.dpToPx(100) / graph.getScale();
        double center = graph.getWidth() / 2.0;
        int[] span = drawnSpan(strip);
        assertNotNull(span);
        assertEquals(center + (from - graph.getViewportCenter()) * pxPerMs, span[0], 2);
        assertEquals(center + (to - graph.getViewportCenter()) * pxPerMs, span[1], 2);
    }

    /** First and last x of the coloured pixels along the strip's middle row, or null for none. */
    private static int[] drawnSpan(View strip) {
        // Only the middle row is scanned, so borders or padding at the top and bottom edges do not
        // count. A pixel counts when its brightest channel exceeds 0x40. The first hit sets both
        // ends and each later hit moves the right end.
        Bitmap bitmap = Bitmap.createBitmap(strip.getWidth(), strip.getHeight(), Bitmap.Config.ARGB_8888);
        strip.draw(new Canvas(bitmap));
        int[] span = null;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            int c = bitmap.getPixel(x, bitmap.getHeight() / 2);
            if (Math.max(Color.red(c), Math.max(Color.green(c), Color.blue(c))) > 0x40) {
                if (span == null) span = new int[] {x, x};
                span[1] = x;
            }
        }
        return span;
    }

    @Test
    public void exportFromTheMenuWritesTheRowsAndSharesTheFile() throws Exception {
        GraphActivityHandle screen = open(true);
        // Passing null opens the menu dialog; the idle lets the fragment commit so clickMenuItem
        // can find it by tag.
        screen.activity.onOptionsClick(null);
        shadowOf(Looper.getMainLooper()).idle();
        clickMenuItem(screen, "Open in another app");

        Intent chooser = null;
        // The export may finish after the click, so the loop idles and polls for a started
        // activity up to 300 times, 10 ms apart, roughly 3 seconds in all.
        for (int i = 0; i < 300 && chooser == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(screen.activity).getNextStartedActivity();
            if (chooser == null) Thread.sleep(10);
        }
        assertNotNull(chooser);
        // The started intent is a chooser; the real VIEW intent is carried in its EXTRA_INTENT
        // extra.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("ch.garmevio.battery.pro.provider", view.getData().getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        File dir = screen.activity.getExternalFilesDir(null);
        // Exactly one CSV matching the file-name pattern must exist in the app's external files
        // directory, and the shared URI must point at it.
        File[] exports = dir.listFiles((d, name) -> name.startsWith("BatteryHD_") && name.endsWith(".csv"));
        assertEquals(1, exports.length);
        assertTrue(view.getData().getPath().endsWith(exports[0].getName()));
        List<String> lines = Files.readAllLines(exports[0].toPath());
        assertEquals(UsageRecord.csvHeader(), lines.get(0));
        // One header line plus one line per record, 51 + 1 = 52.
        assertEquals(history.size() + 1, lines.size());
        assertEquals(history.get(0).toCsv(), lines.get(1));
        // The first record's 0.90 charge appears in its row as the whole percent 90.
        assertTrue(lines.get(1).contains(",90,"));
    }

    @Test
    public void resetEmptiesTheHistoryAfterItsConfirmation() throws Exception {
        GraphActivityHandle screen = open(true);
        screen.activity.onOptionsClick(null);
        shadowOf(Looper.getMainLooper()).idle();
        // After the menu item is chosen, all 51 records must still be there; the history is
        // emptied only when Reset is clicked in the dialog it shows.
        clickMenuItem(screen, "Help");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(history.size(), UsageDatabase.getInstance(screen.activity).countRecords());

        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        View reset = findByText(confirm.getWindow().getDecorView(), "Reset");
        assertNotNull(reset);
        reset.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, UsageDatabase.getInstance(screen.activity).countRecords());
    }

    /**
     * The matched text view may not be clickable itself, so the search climbs its parents until it
     * reaches one with a click listener.
     */
    private void clickMenuItem(GraphActivityHandle screen, String text) {
        DialogFragment menu = (DialogFragment) screen.activity.getSupportFragmentManager().findFragmentByTag("tag");
        assertNotNull(menu);
        View item = findByText(menu.getDialog().getWindow().getDecorView(), text);
        assertNotNull(text, item);
        while (!item.hasOnClickListeners()) item = (View) item.getParent();
        item.performClick();
    }

    /**
     * Depth-first search returning the first match. contentEquals compares the text's characters,
     * so styled text with the same content matches.
     */
    private static View findByText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The view must already be laid out: createBitmap rejects a width or height of 0. A PNG is
     * written only when a file is given.
     */
    private static Bitmap render(View view, File png) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        if (png != null) {
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return bitmap;
    }

    /** Pixels of the curve's fill: coloured, where grid, labels and hatching are grey. */
    private static int countCurvePixels(Bitmap bitmap) {
        // A pixel counts when its channels differ by more than 12. Grey (200, 200, 200) gives 0
        // and is skipped, while (30, 120, 200) gives 170 and counts.
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int c = bitmap.getPixel(x, y);
                int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                if (Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b)) > 12) count++;
            }
        }
        return count;
    }

    /**
     * getDeclaredField looks only at the runtime class itself, not its superclasses, and
     * setAccessible allows reading private fields.
     */
    private static Object readField(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
