/*
 * Schedules background community-data downloads and test-result uploads through ServerApi.
 * getInstance lazily creates one shared instance and, on every call, replaces its context with the
 * application context that the inner tasks read. updateCommunityData fetches on every call in
 * debug builds; otherwise it fetches only when the last successful response is older than 3 days
 * if the stored data lacks music, video or wifi figures, or older than 10 days if not. Uploads run
 * one after another in a single task, which marks each sent test as uploaded and saves it back
 * through TestManager on the main thread.
 */
package ch.garmevio.battery.core.server;

import android.content.Context;
import android.os.AsyncTask;

import ch.garmevio.battery.core.settings.Settings;
import ch.garmevio.battery.core.tests.TestManager;
import ch.garmevio.battery.core.tests.TestResult;
import ch.garmevio.common.managers.SignatureManager;
import ch.garmevio.common.tools.Tools;

import java.util.List;

public class ServerManager
{
	private static ServerManager mInstance = null;
	
	public static ServerManager getInstance(Context context)
	{
		if (mInstance == null)
		{
			synchronized (ServerManager.class)
			{
				if (mInstance == null)
					mInstance = new ServerManager();
			}
		}
		// The stored context is always the application context, replaced on each call.
		mInstance.mContext = context.getApplicationContext();
		return mInstance;
	}
	
	/**
	 * 1000 × 60 × 60 × 24 × 3 = 259,200,000 ms, three days; the next constant is 864,000,000 ms,
	 * ten days.
	 */
	private final static long NO_VALID_DATA_INTERVAL = 1000L * 60 * 60 * 24 * 3;
	private final static long HAVE_VALID_DATA_INTERVAL = 1000L * 60 * 60 * 24 * 10;
	private Context mContext;
	
	public void updateCommunityData()
	{
		if (SignatureManager.isDebug())
		{
			UpdateCommunityDataTask task = new UpdateCommunityDataTask();
			task.execute();
		}
		else
		{
			// Milliseconds since the last stored successful response.
			long cur_delay = System.currentTimeMillis() - Settings.getCommunityLastServerResponse(mContext);
			if (Settings.getCommunityData(mContext).missesSomethingImportant())
			{
				if (cur_delay > NO_VALID_DATA_INTERVAL)
				{
					UpdateCommunityDataTask task = new UpdateCommunityDataTask();
					task.execute();
				}
			}
			else
			{
				if (cur_delay > HAVE_VALID_DATA_INTERVAL)
				{
					UpdateCommunityDataTask task = new UpdateCommunityDataTask();
					task.execute();
				}
			}
		}
	}

    public void uploadAllReadyTests()
    {
        // The list returned by selectTests(false) is uploaded in full.
        List<TestResult> ready_tests = TestManager.getInstance(mContext).selectTests(false);
        UploadTestTask task = new UploadTestTask();
        task.mUploadList = ready_tests;
        task.execute ();
    }

	private class UpdateCommunityDataTask extends AsyncTask<Void, Void, CommunityData>
	{
	    @Override
	    protected CommunityData doInBackground(Void... params)
	    {
	    	return ServerApi.loadFromServer(
		    		android.os.Build.MODEL,
		    		android.os.Build.MANUFACTURER,
		    		android.os.Build.BOARD,
		    		android.os.Build.VERSION.SDK_INT,
		    		Tools.getAppVersion(),
		    		Settings.getUUID(mContext),
		    		0);
	    }

	    @Override
	    protected void onPostExecute(CommunityData result)
	    {
	    	// A null result keeps the old data and timestamp, so the same interval check decides
	    	// when to try again.
	    	if (result != null)
	    	{
	    		Settings.setCommunityData(mContext, result);
	    		Settings.setCommunityLastServerResponse(mContext, System.currentTimeMillis());
	    	}
	    }
	}

	/**
	 * Blocks the calling thread for the whole HTTP request, so it should run off the main thread,
	 * as UploadTestTask does.
	 */
	public static boolean uploadTest_lockThread(Context context, TestResult test)
	{
		return ServerApi.saveToServer(
				android.os.Build.MODEL,
				android.os.Build.MANUFACTURER,
				android.os.Build.BOARD,
				android.os.Build.VERSION.SDK_INT,
				Tools.getAppVersion(),
				Settings.getUUID(context),
				test.type,
				test.duration,
				test.change,
				test.fake);
	}

	private class UploadTestTask extends AsyncTask<Void, TestResult, Void>
	{
		public List<TestResult> mUploadList;

		@Override
		public Void doInBackground(Void... params)
		{
			boolean uploaded;
			for (TestResult test : mUploadList)
			{
				uploaded = uploadTest_lockThread(mContext, test);
				if (uploaded)
				{
					// The flag is set on the background thread and saved on the main thread
					// through onProgressUpdate; tests that fail to upload are neither changed nor
					// published.
					test.uploaded = true;
					publishProgress(test);
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(TestResult... progress)
		{
			// Each publishProgress call sends exactly one test, so only the first element is used.
			if (progress.length > 0)
			{
				TestManager.getInstance(mContext).updateTest(progress[0]);
			}
		}
	}
}
