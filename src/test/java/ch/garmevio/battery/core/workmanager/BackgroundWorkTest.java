/*
 * Checks that starting the app leaves exactly one work item under the unique name taken from
 * PersistentBackgroundWorker's simple class name, and that it is waiting to run.
 */
package ch.garmevio.battery.core.workmanager;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The background worker is scheduled by the program's start (ServiceStarter), through the
 * manifest's WorkManager initializer.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundWorkTest {

    @Test
    public void startingTheAppEnqueuesThePeriodicWorker() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The query returns a future, and get() blocks until the list of work items under that
        // unique name is ready.
        List<WorkInfo> infos = WorkManager.getInstance(app)
                .getWorkInfosForUniqueWork(PersistentBackgroundWorker.class.getSimpleName()).get();
        // A count of exactly one shows the start enqueued this unique work once, with no second
        // copy.
        assertEquals(1, infos.size());
        assertEquals(WorkInfo.State.ENQUEUED, infos.get(0).getState());
    }
}
