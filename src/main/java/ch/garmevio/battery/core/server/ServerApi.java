/*
 * Builds GET URLs for the community server's load and save endpoints from device and app fields
 * and parses the JSON reply. loadFromServer turns the reply into a CommunityData, or null on
 * failure; saveToServer returns whether the server answered with status "OK". Both treat a non-2xx
 * code, a null body or an exception as failure, and both disconnect in a finally block, which also
 * runs on the early returns. Every URL starts from getBaseUrl.
 */
package ch.garmevio.battery.core.server;

import ch.garmevio.common.tools.Tools;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerApi
{
	private static final String URL_BASE_PRODUCTION = "http://api.example";
	private static final String URL_BASE_DEV = "http://#.dev.example";
	private static final String LOAD_URL_PATH = "/load?p=android";
	private static final String SAVE_URL_PATH = "/save?p=android";
	private static final String PARAM_MANUFACTURER = "b";
	private static final String PARAM_BOARD = "bo";
	private static final String PARAM_MODEL = "d";
	private static final String PARAM_ANDROID_API_LEVEL = "a";
	private static final String PARAM_APP_VERSION = "v";
	private static final String PARAM_UID = "uid";
	private static final String PARAM_FAKE = "fake";
	private static final String PARAM_TEST = "test";
	private static final String PARAM_TEST_MUSIC = "music";
	private static final String PARAM_TEST_VIDEO = "video";
	private static final String PARAM_TEST_INTERNET_MOBILE = "internet_mobile";
	private static final String PARAM_TEST_INTERNET_WIFI = "internet_wifi";
	private static final String PARAM_TEST_DURATION = "duration";
	private static final String PARAM_TEST_CONSUMPTION = "consumption";
	private static final String JSON_STATUS = "status";
	private static final String JSON_STATUS_MUSIC = "statusMusic";
	private static final String JSON_STATUS_INTERNET_WIFI = "statusInternetWifi";
	private static final String JSON_STATUS_INTERNET_MOBILE = "statusInternetMobile";
	private static final String JSON_STATUS_VIDEO = "statusVideo";
	private static final String JSON_INTERNET_WIFI = "internet_wifi";
	private static final String JSON_INTERNET_MOBILE = "internet_mobile";
	private static final String JSON_USERS_INTERNET_WIFI = "usersInternetWifi";
	private static final String JSON_USERS_INTERNET_MOBILE = "usersInternetMobile";
	private static final String JSON_MUSIC = "music";
	private static final String JSON_USERS_MUSIC = "usersMusic";
	private static final String JSON_VIDEO = "video";
	private static final String JSON_USERS_VIDEO = "usersVideo";

	/**
	 * Returns the production base URL.
	 */
	private static String getBaseUrl()
	{
		return URL_BASE_PRODUCTION;
	}
	
	public static CommunityData loadFromServer(String model, String manufacturer,
			String board, int androidApiLevel, String appVersion, String uid,
			int fake_tests)
	{
		// The path already carries "?p=android", so every further parameter is appended with "&",
		// giving e.g. ".../load?p=android&d=...&b=...".
		String urls = getBaseUrl() + LOAD_URL_PATH;
		try
		{
			urls += "&" + PARAM_MODEL + "=" + URLEncoder.encode(model, "UTF-8");
			urls += "&" + PARAM_MANUFACTURER + "=" + URLEncoder.encode(manufacturer, "UTF-8");
			urls += "&" + PARAM_BOARD + "=" + URLEncoder.encode(board, "UTF-8");
			urls += "&" + PARAM_ANDROID_API_LEVEL + "=" + androidApiLevel;
			urls += "&" + PARAM_APP_VERSION + "=" + URLEncoder.encode(appVersion, "UTF-8");
			// Sent as a plain integer; uid is not part of the load URL.
			urls += "&" + PARAM_FAKE + "=" + fake_tests;
		}
		catch (UnsupportedEncodingException e) { }
		
		CommunityData data = null;
		try
		{
			URL url = new URL(urls);
			HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
			try
			{
				// Integer division accepts any 2xx code: 204 / 100 = 2 passes, while 301 / 100 = 3
				// returns null.
				if (urlConnection.getResponseCode() / 100 != 2) return null;
				InputStream in = new BufferedInputStream(urlConnection.getInputStream());
				if (in == null) return null;
				String str = Tools.convertStreamToString(in);
				if (str == null) return null;
				try
				{
					JSONObject json = new JSONObject(str);
					// getString throws if a key is absent, and that is caught below as null; so
					// with status "OK" all four per-category status keys must be present, or the
					// whole result is null.
					if ("OK".equals(json.getString(JSON_STATUS)))
					{
						data = new CommunityData();
						// A category's value and user count are read only when its own status is
						// "OK"; any other status leaves both at 0.
						if ("OK".equals(json.getString(JSON_STATUS_MUSIC)))
						{
							data.music = json.getLong(JSON_MUSIC);
							data.music_users = json.getInt(JSON_USERS_MUSIC);
						}
						if ("OK".equals(json.getString(JSON_STATUS_VIDEO)))
						{
							data.video = json.getLong(JSON_VIDEO);
							data.video_users = json.getInt(JSON_USERS_VIDEO);
						}
						if ("OK".equals(json.getString(JSON_STATUS_INTERNET_WIFI)))
						{
							data.internet_wifi = json.getLong(JSON_INTERNET_WIFI);
							data.internet_wifi_users = json.getInt(JSON_USERS_INTERNET_WIFI);
						}
						if ("OK".equals(json.getString(JSON_STATUS_INTERNET_MOBILE)))
						{
							data.internet_mobile = json.getLong(JSON_INTERNET_MOBILE);
							data.internet_mobile_users = json.getInt(JSON_USERS_INTERNET_MOBILE);
						}

						// A category reported as NODATA ends with value and user count 0, which
						// missesSomethingImportant counts as missing for music, video and wifi.
						if ("NODATA".equals(json.getString(JSON_STATUS_MUSIC)))
						{
							data.music = 0;
							data.music_users = 0;
						}
						if ("NODATA".equals(json.getString(JSON_STATUS_VIDEO)))
						{
							data.video = 0;
							data.video_users = 0;
						}
						if ("NODATA".equals(json.getString(JSON_STATUS_INTERNET_WIFI)))
						{
							data.internet_wifi = 0;
							data.internet_wifi_users = 0;
						}
						if ("NODATA".equals(json.getString(JSON_STATUS_INTERNET_MOBILE)))
						{
							data.internet_mobile = 0;
							data.internet_mobile_users = 0;
						}
					}
					else if ("NODATA".equals(json.getString(JSON_STATUS)))
					{
						data = new CommunityData();
					}
				}
				catch (JSONException e)
				{
					data = null;
				}
			}
			finally
			{
				urlConnection.disconnect();
			}
		}
		catch (Exception e)
		{
			data = null;
		}
		return data;
	}
	
	public static boolean saveToServer(String model, String manufacturer,
			String board, int androidApiLevel, String appVersion, String uid,
			int test_type, long test_duration, float test_consumption, int fake_test)
	{
		String urls = getBaseUrl() + SAVE_URL_PATH;
		try
		{
			urls += "&" + PARAM_MODEL + "=" + URLEncoder.encode(model, "UTF-8");
			urls += "&" + PARAM_MANUFACTURER + "=" + URLEncoder.encode(manufacturer, "UTF-8");
			urls += "&" + PARAM_BOARD + "=" + URLEncoder.encode(board, "UTF-8");
			urls += "&" + PARAM_ANDROID_API_LEVEL + "=" + androidApiLevel;
			urls += "&" + PARAM_APP_VERSION + "=" + URLEncoder.encode(appVersion, "UTF-8");
			urls += "&" + PARAM_UID + "=" + URLEncoder.encode(uid, "UTF-8");
			// Values 1 to 4 choose the test name; any other value adds no test parameter but still
			// sends duration and consumption.
			switch (test_type)
			{
			case 1: // music test
				urls += "&" + PARAM_TEST + "=" + URLEncoder.encode(PARAM_TEST_MUSIC, "UTF-8");
				break;
			case 2: // video test
				urls += "&" + PARAM_TEST + "=" + URLEncoder.encode(PARAM_TEST_VIDEO, "UTF-8");
				break;
			case 3: // wifi internet test
				urls += "&" + PARAM_TEST + "=" + URLEncoder.encode(PARAM_TEST_INTERNET_WIFI, "UTF-8");
				break;
			case 4: // mobile internet test
				urls += "&" + PARAM_TEST + "=" + URLEncoder.encode(PARAM_TEST_INTERNET_MOBILE, "UTF-8");
				break;
			}
			urls += "&" + PARAM_TEST_DURATION + "=" + test_duration;
			// we make sure we have a dot as a separator and not a comma.
			urls += "&" + PARAM_TEST_CONSUMPTION + "=" + String.format(Locale.US, "%.3f", test_consumption);
			urls += "&" + PARAM_FAKE + "=" + fake_test;
		}
		catch (UnsupportedEncodingException e) { }
		
		boolean ok = false;
		try
		{
			URL url = new URL(urls);
			HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
			try
			{
				// Same 2xx check as loadFromServer; a 3xx, 4xx or 5xx code returns false.
				if (urlConnection.getResponseCode() / 100 != 2) return false;
				InputStream in = new BufferedInputStream(urlConnection.getInputStream());
				if (in == null) return false;
				String str = Tools.convertStreamToString(in);
				if (str == null) return false;
				try
				{
					JSONObject json = new JSONObject(str);
					// Success only when the reply's status is "OK"; a parse error or missing key
					// leaves ok false.
					ok = "OK".equals(json.getString(JSON_STATUS));
				}
				catch (JSONException e)
				{ }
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
}
