package testsupport;

import app.battery.UsageDatabase;
import app.home.BatteryActivity;

import org.robolectric.util.ReflectionHelpers;

import stats.StatsRecordStore;

/** App state that lives in static fields, which Robolectric keeps from one test class to the next. */
public final class AppState {

    private AppState() {
    }

    /**
     * BatteryActivity keeps the last battery broadcast in a static field and every new application
     * replays it at its start, before @Before runs, which stores a usage row. A test class that counts
     * usage rows calls this from @BeforeClass, so broadcasts sent by earlier test classes add none.
     */
    public static void forgetLastBatteryEvent() {
        ReflectionHelpers.setStaticField(BatteryActivity.class, "lastEvent", null);
    }

    /**
     * UsageDatabase keeps its instance in a static field, opened on an earlier test's Application.
     * A test that wants the database of its own Application calls this first.
     */
    public static void forgetUsageDatabase() {
        ReflectionHelpers.setStaticField(UsageDatabase.class, "instance", null);
    }

    /**
     * StatsRecordStore keeps the instance of the first Context it was given. A test that counts
     * stored records calls this first, so it reads the database of its own Application.
     */
    public static void forgetStatsRecordStore() {
        ReflectionHelpers.setStaticField(StatsRecordStore.class, "mInstance", null);
    }
}
