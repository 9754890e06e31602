package app.batterystats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;

import ch.garmevio.battery.core.estimate.Community;
import ch.garmevio.battery.core.estimate.Estimate;
import ch.garmevio.battery.core.settings.Settings;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stats.StatsRecord;
import stats.StatsRecordStore;
import stats.StatsUtils;
import testsupport.AppState;
import statsserver.StatsServer;

/**
 * The app's statistics calls against the stand-in server of stubs/, run in-process on a free
 * loopback port: pending results are uploaded and the community figures come back computed from
 * what the server stored.
 */
@RunWith(RobolectricTestRunner.class)
public class StatsSyncTest {

    private Application app;
    private StatsServer server;
    private StatsRecordStore store;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppState.forgetStatsRecordStore();
        server = new StatsServer(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), null);
        server.start();
        System.setProperty(BatteryStatsApi.SERVER_PROPERTY,
                "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getPort());
        // The sync tasks run their network part at once on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        store = StatsRecordStore.getInstance(app);
        // A finished music test: 10 % of the battery in 30 minutes.
        store.save(new StatsRecord(StatsRecord.MUSIC, 1800000, 0.10f, System.currentTimeMillis(), false, 0,
                StatsUtils.getDeviceId()));
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(BatteryStatsApi.SERVER_PROPERTY);
    }

    @Test
    public void uploadThenLoadGivesTheAverageOfTheModel() {
        StatsSyncManager.getInstance(app).uploadPendingStats();
        ShadowLooper.idleMainLooper();
        assertTrue(store.getRecords(false).isEmpty());
        assertEquals(1, server.getResultCount());

        // Another user of the same model used 5 % in 30 minutes.
        assertTrue(BatteryStatsApi.saveStats(Build.MODEL, Build.MANUFACTURER, Build.BOARD, Build.VERSION.SDK_INT,
                "1", "another-user", StatsRecord.MUSIC, 1800000, 0.05f, 0));

        StatsSyncManager.getInstance(app).refreshStats();
        ShadowLooper.idleMainLooper();

        // A full battery lasts 300 and 600 minutes: 450 minutes on average, from 2 users.
        BatteryStats stats = Settings.getCommunityData(app);
        assertEquals(27000000L, stats.music);
        assertEquals(2, stats.musicUsers);
        assertEquals(0L, stats.video);
        assertEquals(27000000L, Community.getAverageDischargeTime(app, Estimate.MUSIC));
    }

    @Test
    public void versionPingIsSentOncePerVersion() {
        VersionLogger.logAppVersion(app);
        ShadowLooper.idleMainLooper();
        VersionLogger.logAppVersion(app);
        ShadowLooper.idleMainLooper();

        assertEquals(1, server.getPingCount(false));
        assertEquals(0, server.getPingCount(true));
    }

    @Test
    public void failedUploadStaysPending() {
        server.stop();

        StatsSyncManager.getInstance(app).uploadPendingStats();
        ShadowLooper.idleMainLooper();

        assertEquals(1, store.getRecords(false).size());
    }
}
