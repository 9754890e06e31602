/*
 * Builds GET requests to a statistics server and parses the JSON replies. The base address comes
 * from the SERVER_PROPERTY system property, with a built-in default, and both calls append
 * URL-encoded device and app details as query parameters. loadStats turns a reply into a
 * BatteryStats object or null, and saveStats uploads one measurement and reports whether the
 * server answered with status OK. Each call opens its own HttpURLConnection and disconnects it in
 * a finally block, so the calls share no connection state.
 */
package app.batterystats;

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

public abstract class BatteryStatsApi {

    /**
     * System property that points the statistics calls and the version ping at another server, e.g.
     * the stand-in of stubs/statsserver on this machine: -Dbattery.stats.server=http://localhost:8080
     */
    public static final String SERVER_PROPERTY = "battery.stats.server";

    /**
     * Read on every call, so changing the property at runtime affects the next request.
     */
    private static String getBaseUrl() {
        return System.getProperty(SERVER_PROPERTY, "https://api.example");
    }

    /**
     * Returns null on a non-2xx response, an unreadable body, a missing JSON key or any other
     * exception. Returns an empty BatteryStats when the overall status is NODATA. Only a top-level
     * status of OK fills in the four categories.
     */
    public static BatteryStats loadStats(
            String deviceModel,
            String deviceManufacturer,
            String deviceBoard,
            int androidVersion,
            String appVersion,
            String appUid,
            int fake)
    {
        String url = getBaseUrl() + "/load?p=android";

        try {
            // Each string value is URL-encoded so that spaces or ampersands in a device name
            // cannot split the query; numeric values are appended as they are.
            url += "&d=" + URLEncoder.encode(deviceModel, "UTF-8");
            url += "&b=" + URLEncoder.encode(deviceManufacturer, "UTF-8");
            url += "&bo=" + URLEncoder.encode(deviceBoard, "UTF-8");
            url += "&a=" + androidVersion;
            url += "&v=" + URLEncoder.encode(appVersion, "UTF-8");
            url += "&fake=" + fake;
        } catch (UnsupportedEncodingException e) {
            // ignore
        }

        BatteryStats result = null;

        HttpURLConnection c = null;
        try {
            URL u = new URL(url);
            c = (HttpURLConnection) u.openConnection();
            // Integer division groups codes by their first digit: 200 and 204 give 2 and pass,
            // while 304 gives 3 and 500 gives 5, and both return null. The finally block still
            // disconnects on this early return.
            if (c.getResponseCode() / 100 != 2)
                return null;

            InputStream in = new BufferedInputStream(c.getInputStream());
            String json = Tools.readStream(in);
            if (json == null)
                return null;

            try {
                JSONObject res = new JSONObject(json);

                // getString throws JSONException when a key is absent, so a reply missing any
                // status key read here ends in the catch below with a null result.
                if ("OK".equals(res.getString("status"))) {
                    result = new BatteryStats();

                    // A category only takes the server's numbers when its own status is OK; the
                    // amount is read as a long and the user count as an int.
                    if ("OK".equals(res.getString("statusMusic"))) {
                        result.music = res.getLong("music");
                        result.musicUsers = res.getInt("usersMusic");
                    }

                    if ("OK".equals(res.getString("statusVideo"))) {
                        result.video = res.getLong("video");
                        result.videoUsers = res.getInt("usersVideo");
                    }

                    if ("OK".equals(res.getString("statusInternetWifi"))) {
                        result.internetWifi = res.getLong("internet_wifi");
                        result.internetWifiUsers = res.getInt("usersInternetWifi");
                    }

                    if ("OK".equals(res.getString("statusInternetMobile"))) {
                        result.internetMobile = res.getLong("internet_mobile");
                        result.internetMobileUsers = res.getInt("usersInternetMobile");
                    }

                    // NODATA sets a category explicitly to zero; a category with any other status
                    // keeps whatever a new BatteryStats holds for it.
                    if ("NODATA".equals(res.getString("statusMusic"))) {
                        result.music = 0;
                        result.musicUsers = 0;
                    }

                    if ("NODATA".equals(res.getString("statusVideo"))) {
                        result.video = 0;
                        result.videoUsers = 0;
                    }

                    if ("NODATA".equals(res.getString("statusInternetWifi"))) {
                        result.internetWifi = 0;
                        result.internetWifiUsers = 0;
                    }

                    if ("NODATA".equals(res.getString("statusInternetMobile"))) {
                        result.internetMobile = 0;
                        result.internetMobileUsers = 0;
                    }
                } else if ("NODATA".equals(res.getString("status"))) {
                    result = new BatteryStats();
                }

            } catch (JSONException e) {
                // in case of exception return null
                result = null;
            }

        } catch (Exception e) {
            // in case of exception return null
        } finally {
            if (c != null) {
                try {
                    c.disconnect();
                } catch (Exception e) {
                    // ignore
                }
            }
        }

        return result;
    }

    /**
     * Sends one measurement and returns true only when the server replies with a 2xx code and a
     * JSON body whose status is OK; every failure, including exceptions, yields false.
     */
    public static boolean saveStats(
            String deviceModel,
            String deviceManufacturer,
            String deviceBoard,
            int androidVersion,
            String appVersion,
            String appUid,
            int type,
            long duration,
            float consumption,
            int fake)
    {
        String url = getBaseUrl() + "/save?p=android";

        try {
            url += "&d=" + URLEncoder.encode(deviceModel, "UTF-8");
            url += "&b=" + URLEncoder.encode(deviceManufacturer, "UTF-8");
            url += "&bo=" + URLEncoder.encode(deviceBoard, "UTF-8");
            url += "&a=" + androidVersion;
            url += "&v=" + URLEncoder.encode(appVersion, "UTF-8");
            url += "&uid=" + URLEncoder.encode(appUid, "UTF-8");
            // Types 1 to 4 select the test name; any other value adds no test parameter at all.
            switch (type) {
                case 1:
                    url += "&test=" + URLEncoder.encode("music", "UTF-8");
                    break;
                case 2:
                    url += "&test=" + URLEncoder.encode("video", "UTF-8");
                    break;
                case 3:
                    url += "&test=" + URLEncoder.encode("internet_wifi", "UTF-8");
                    break;
                case 4:
                    url += "&test=" + URLEncoder.encode("internet_mobile", "UTF-8");
                    break;
            }
            url += "&duration=" + duration;
            // Locale.US forces a dot as the decimal separator whatever the device locale, and %.3f
            // rounds to three places, e.g. 1.23456f is sent as 1.235.
            url += "&consumption=" + String.format(Locale.US, "%.3f", consumption);
            url += "&fake=" + fake;
        } catch (UnsupportedEncodingException e) {
            // ignore
        }

        boolean ok = false;

        HttpURLConnection c = null;
        try {
            URL u = new URL(url);
            c = (HttpURLConnection) u.openConnection();
            if (c.getResponseCode() / 100 != 2)
                return false;

            InputStream in = new BufferedInputStream(c.getInputStream());
            String json = Tools.readStream(in);
            if (json == null)
                return false;

            try {
                JSONObject res = new JSONObject(json);
                ok = "OK".equals(res.getString("status"));
            } catch (JSONException e) {
                // in case of exception return false
            }
        } catch (Exception e) {
            // in case of exception return false
        } finally {
            if (c != null) {
                try {
                    c.disconnect();
                } catch (Exception e) {
                    // ignore
                }
            }
        }

        return ok;
    }

}
