/*
 * Reports device and app version to a logging endpoint once per app version, skipped in debug
 * builds. doLogAndroid compares the current version with the last one stored in the "LogAndroid"
 * preferences and, if they differ, starts SendReportTask. The task sends the report through
 * sendLog on a background thread and stores the current version only after an HTTP 200, so a
 * failed send is tried again on a later call.
 */
package ch.garmevio.battery.core.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import ch.garmevio.common.managers.SignatureManager;
import ch.garmevio.common.tools.Tools;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class LogAndroid
{
	private static final String URL = "http://log.example/logandroid";
	private static final String PREF_NAME = "LogAndroid";
	private static final String LAST_LOGGED_APP_VERSION = "LAST_LOGGED_APP_VERSION";
	
	public static void doLogAndroid(Context context)
	{
		if (SignatureManager.isDebug()) return;
		
		SharedPreferences mPrefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = mPrefs.edit();
		
		String curAppVer = Tools.getAppVersion();
		String last_logged_app_version = mPrefs.getString(LAST_LOGGED_APP_VERSION, null);

		// Mapping null to "" keeps equals usable; on a first run with nothing stored, "" differs
		// from null and a report is sent.
		if (curAppVer == null) curAppVer = "";

		if (!curAppVer.equals(last_logged_app_version))
		{
			ed.commit();
			SendReportTask task = new SendReportTask();
			task.mContext = context;
			// An update is reported when some earlier version was logged; a first install sends
			// isupdate=0.
			task.mIsUpdate = (last_logged_app_version != null);
			task.execute();
		}
	}

	private static boolean sendLog(boolean isUpdate)
	{
		String urls = URL + "?";
		try
		{
			urls += "b=" + URLEncoder.encode(Build.MANUFACTURER, "UTF-8");
			urls += "&d=" + URLEncoder.encode(Build.MODEL, "UTF-8");
			urls += "&bo=" + URLEncoder.encode(Build.BOARD, "UTF-8");
	        // The API level is a number and needs no encoding.
	        urls += "&a=" + Build.VERSION.SDK_INT;
	        urls += "&v=" + URLEncoder.encode(Tools.getAppVersion(), "UTF-8");
	        urls += "&isupdate=" + (isUpdate ? "1" : "0");
		}
		catch (UnsupportedEncodingException e) {}
		
		boolean ok = false;
		try
		{
			URL url = new URL(urls);
			HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
			try
			{
				// Only HTTP 200 counts as success; any other code leaves the version unstored.
				ok = urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK;
			}
			finally
			{
				urlConnection.disconnect();
			}
		}
		catch (Exception e)
		{
			ok = false;
		}
		return ok;
	}
	
	 private static class SendReportTask extends AsyncTask<Void, Void, Boolean>
	 {
		 public Context mContext;
		 public boolean mIsUpdate;
		 
		 @Override
		 protected Boolean doInBackground(Void... params) 
		 {
			 return sendLog(mIsUpdate);
		 }
	
		 @Override
		 protected void onPostExecute(Boolean result)
		 {
			 // Runs on the main thread after doInBackground returns.
			 if (result)
			 {
				 SharedPreferences mPrefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
				 SharedPreferences.Editor ed = mPrefs.edit();
				 // Stores the version read now, which is what doLogAndroid compares against next
				 // time.
				 ed.putString(LAST_LOGGED_APP_VERSION, Tools.getAppVersion());
				 ed.commit();
			 }
		 }
	 }
}
