/*
 * Exercises the usage-database editor and the hidden tap gesture that reveals it on the graph
 * screen. Each test starts from an emptied UsageDatabase singleton. The editor's generate, delete
 * and import actions run off the main thread, so tests poll the database with waitUntil while
 * idling the main looper, then settle() lets results post back. pick() sets one end of a range
 * through the real date and time dialogs, and countPerDay() buckets stored rows by day of month to
 * show what a range operation touched. tapPattern() sends twelve taps that cycle through the four
 * screen quarters.
 */
package ch.garmevio.battery.core.testertools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import app.battery.UsageDatabase;
import app.battery.UsageRecord;

import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.graph.BatteryGraphActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppState;

/**
 * The hidden usage-database editor: unlocked by the tap pattern on the graph screen, it generates,
 * deletes and imports usage rows.
 */
@RunWith(RobolectricTestRunner.class)
public class TesterToolsTest {

    /**
     * Fixed year for every picked date and imported row, so the day buckets do not depend on the
     * current date.
     */
    private static final int YEAR = 2026;

    private UsageDatabase db;

    @BeforeClass
    public static void forgetLastBatteryEvent() {
        // Runs once per class to clear remembered battery-event state that lives in static fields.
        AppState.forgetLastBatteryEvent();
    }

    @Before
    public void setUp() throws Exception {
        // Drops the cached singleton before getInstance so each test's database is bound to the
        // current application, then clearAll empties it.
        AppState.forgetUsageDatabase();
        db = UsageDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.clearAll();
    }

    @Test
    public void tapPatternOnTheGraphScreenUnlocksTheEditor() {
        BatteryGraphActivity graph = Robolectric.buildActivity(BatteryGraphActivity.class).setup().get();
        View testerButton = graph.findViewById(R.id.testerbtn);
        // The tester button is hidden until the pattern is entered.
        assertEquals(View.GONE, testerButton.getVisibility());

        DisplayMetrics metrics = graph.getResources().getDisplayMetrics();
        float[][] quarters = {
                {metrics.widthPixels / 4f, metrics.heightPixels / 4f},
                {metrics.widthPixels * 3 / 4f, metrics.heightPixels / 4f},
                {metrics.widthPixels / 4f, metrics.heightPixels * 3 / 4f},
                {metrics.widthPixels * 3 / 4f, metrics.heightPixels * 3 / 4f}};

        // one wrong tap spoils the whole block of twelve
        tapPattern(graph, quarters, 5);
        // With wrongTap 5, tap index 5 goes to quarter (5 + 1) % 4 = 2 instead of 1, and the
        // button stays hidden.
        assertEquals(View.GONE, testerButton.getVisibility());

        // With -1 no tap index matches, so all twelve taps follow top-left, top-right,
        // bottom-left, bottom-right three times, and the button appears.
        tapPattern(graph, quarters, -1);
        assertEquals(View.VISIBLE, testerButton.getVisibility());

        testerButton.performClick();
        Intent started = shadowOf(graph).getNextStartedActivity();
        assertEquals(UsageDBEditorActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void generatingOverARangeThenDeletingOneDayLogsTheDeletion() throws Exception {
        UsageDBEditorActivity editor = Robolectric.buildActivity(UsageDBEditorActivity.class).setup().get();

        // The range runs from day 1 at 00:00 to day 3 at 23:59.
        pick(editor, R.id.start_date_button, R.id.start_time_button, 1, 0, 0);
        pick(editor, R.id.end_date_button, R.id.end_time_button, 3, 23, 59);
        editor.findViewById(R.id.generate_button).performClick();
        // Generation runs in the background, so the test first waits for any row to appear, then
        // settles so the remaining rows are written.
        waitUntil(() -> db.countRecords() > 0);
        settle();

        List<UsageRecord> rows = db.getAllRecords();
        assertTrue(rows.size() > 10);
        int[] perDay = countPerDay(rows);
        // Each day in the range must have rows. The sum check counts day 4 as well and fails if
        // any row lies outside days 1 to 4, because countPerDay skips such rows.
        assertTrue(Arrays.toString(perDay), perDay[1] > 0 && perDay[2] > 0 && perDay[3] > 0);
        assertEquals(rows.size(), perDay[1] + perDay[2] + perDay[3] + perDay[4]);

        pick(editor, R.id.start_date_button, R.id.start_time_button, 2, 0, 0);
        pick(editor, R.id.end_date_button, R.id.end_time_button, 2, 23, 59);
        editor.findViewById(R.id.delete_button).performClick();
        // The wait ends once day 2 holds at most one row, which is the state the following checks
        // expect.
        waitUntil(() -> countPerDay(db.getAllRecords())[2] <= 1);
        settle();

        int[] after = countPerDay(db.getAllRecords());
        // only a record in the last seconds after 23:59 can stay on 2 March
        assertTrue(Arrays.toString(after), after[2] <= 1);
        assertEquals(perDay[1], after[1]);
        assertEquals(perDay[3], after[3]);

        // The editor writes a deletion log to its external files directory, and the logged count
        // must equal the drop in day-2 rows. For example, 40 rows before and 1 after must log "-
        // 39 points".
        File log = new File(editor.getExternalFilesDir(null), "battery_usage_db_deletion_log.txt");
        String text = new String(Files.readAllBytes(log.toPath()));
        int deleted = perDay[2] - after[2];
        assertTrue(text, text.contains("old/future data cleaned - " + deleted + " points"));
    }

    @Test
    public void endDateBeforeStartDateGeneratesNothing() throws Exception {
        UsageDBEditorActivity editor = Robolectric.buildActivity(UsageDBEditorActivity.class).setup().get();
        pick(editor, R.id.start_date_button, R.id.start_time_button, 3, 12, 0);
        pick(editor, R.id.end_date_button, R.id.end_time_button, 1, 12, 0);
        // Nothing is expected to appear, so there is no row to wait for; settle() alone gives the
        // background work time before counting.
        editor.findViewById(R.id.generate_button).performClick();
        settle();
        assertEquals(0, db.countRecords());
    }

    @Test
    public void importingACsvAddsItsRows() throws Exception {
        UsageDBEditorActivity editor = Robolectric.buildActivity(UsageDBEditorActivity.class).setup().get();
        File csv = new File(editor.getCacheDir(), "history.csv");
        // One header line plus two rows; the second column is a percentage and the last four hold
        // on/off flags.
        Files.write(csv.toPath(), Arrays.asList(
                UsageRecord.csvHeader(),
                YEAR + "/3/5 09:15:00,64,3.95,-250000,31.5,2000000,Unplugged,Discharging,S on,W off,M off,B off",
                YEAR + "/3/5 12:30:00,58,3.91,-260000,32.0,1900000,Unplugged,Discharging,S off,W on,M off,B off"));

        // The import action opens a chooser that wraps an ACTION_GET_CONTENT intent. The test
        // answers it with a file URI, as if the user had picked the CSV.
        editor.onImportCsvClick(null);
        Intent chooser = shadowOf(editor).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(csv)));
        waitUntil(() -> db.countRecords() == 2);

        List<UsageRecord> rows = db.getAllRecords();
        // The first row's 64 is stored as the fraction 0.64 and "S on" as screenOn; read back in
        // the default time zone, the second row's time is 12:30.
        assertEquals(0.64f, rows.get(0).chargeValue, 0.0001f);
        assertTrue(rows.get(0).screenOn);
        Calendar noon = Calendar.getInstance();
        noon.setTimeInMillis(rows.get(1).timeStamp);
        assertEquals(12, noon.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, noon.get(Calendar.MINUTE));
        assertTrue(rows.get(1).wifiOn);
    }

    private static void tapPattern(Activity activity, float[][] quarters, int wrongTap) {
        // All events share one down time; tap i goes down at start + i * 100 ms and up 20 ms
        // later.
        long start = SystemClock.uptimeMillis();
        for (int i = 0; i < 12; i++) {
            // Tap i targets quarter i % 4, and the wrong tap uses the next quarter instead.
            float[] point = quarters[(i == wrongTap ? i + 1 : i) % 4];
            MotionEvent down = MotionEvent.obtain(start, start + i * 100, MotionEvent.ACTION_DOWN, point[0], point[1], 0);
            activity.dispatchTouchEvent(down);
            activity.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 100 + 20, MotionEvent.ACTION_UP, point[0], point[1], 0));
        }
        // Idling lets any handler work triggered by the taps run before visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets one end of the range through its date and time dialogs. */
    private static void pick(Activity editor, int dateButton, int timeButton, int day, int hour, int minute) {
        editor.findViewById(dateButton).performClick();
        // getLatestDialog returns the dialog the button just showed, and onClick with
        // BUTTON_POSITIVE confirms it as an OK press would.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(YEAR, Calendar.MARCH, day);
        date.onClick(date, DialogInterface.BUTTON_POSITIVE);
        editor.findViewById(timeButton).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.onClick(time, DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Index 1..4: records on 1 to 4 March. */
    private static int[] countPerDay(List<UsageRecord> rows) {
        // Size 5 so days index the array directly; index 0 stays unused.
        int[] perDay = new int[5];
        Calendar calendar = Calendar.getInstance();
        for (UsageRecord row : rows) {
            calendar.setTimeInMillis(row.timeStamp);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // Rows outside the month or after day 4 are not counted, so callers can detect stray
            // rows by comparing sums.
            if (calendar.get(Calendar.MONTH) == Calendar.MARCH && day <= 4) perDay[day]++;
        }
        return perDay;
    }

    private interface Condition {
        boolean holds();
    }

    /** The editor's tasks run on AsyncTask's threads; the main looper is idled while waiting. */
    private static void waitUntil(Condition condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds, before the final assertion fails the
        // test.
        for (int i = 0; i < 500 && !condition.holds(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.holds());
    }

    private static void settle() throws InterruptedException {
        // A fixed 30 rounds of idling plus a 10 ms sleep, about 300 ms, for background results to
        // post back.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
