/*
 * Single shared store for status sharing: this device's guid, the names of devices it follows, the
 * devices that follow it, and the latest battery status of each. State is loaded from one JSON
 * file when the enum is first used and written back after each change. refresh sends a request to
 * the sharing server on a single background thread, and applyAnswer takes the answer back on the
 * main thread, saves it and posts DevicesChangedEvent, which the sharing fragments listen for.
 */
package app.sharing;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import battery.BatteryEvent;

import ch.garmevio.battery.core.R;

import base.AppContext;

import org.greenrobot.eventbus.EventBus;

import model.DeviceInfo;
import model.DevicesChangedEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public enum SharingManager {
    INSTANCE;

    /**
     * Random UUID made on first run and kept in the file; it identifies this device in requests
     * and share links.
     */
    private String guid;
    /**
     * Guid to the name shown for each device this one follows; its keys are what refresh sends as
     * partners and what getDevices lists.
     */
    private Map deviceNames;
    /**
     * Guid to name for each device the server reported as having added this one; each answer
     * replaces it whole.
     */
    private Map deviceCounts;
    /**
     * Latest known DeviceInfo per guid from server answers; entries older than expiryMillis are
     * not kept.
     */
    private List devices;
    private List pendingDevices;
    /**
     * This device's last battery status, set by setListener; null until the first battery event,
     * and while null no status is sent.
     */
    private DeviceInfo currentDevice;
    /**
     * When the last answer to a request carrying this device's status was applied; drives the
     * ten-minute resend.
     */
    private long lastSentAt;
    private long lastReceivedAt;
    private long expiryMillis;
    /**
     * Exchanges with the sharing server run one at a time, off the main thread.
     */
    private final ExecutorService exchanger = Executors.newSingleThreadExecutor();

    /**
     * A null name falls back to the share_friend string; saving and the event happen only when
     * something was stored.
     */
    private void storeDevice(String deviceGuid, String name, boolean overwrite) {
        // Without overwrite, a device that is already known keeps the name the user gave it.
        if (overwrite || !deviceNames.containsKey(deviceGuid)) {
            deviceNames.put(deviceGuid, name != null ? name : AppContext.getContext().getString(R.string.share_friend));
            saveState();
            EventBus.getDefault().post(new DevicesChangedEvent());
        }
    }

    public void add(String deviceGuid, String name) {
        storeDevice(deviceGuid, name, false);
    }

    /**
     * Everything is kept in one file, which DeviceFileReader reads back.
     */
    private void saveState() {
        try {
            JSONObject json = new JSONObject();
            json.put("guid", guid);
            json.put("lastSentAt", lastSentAt);
            json.put("lastReceivedAt", lastReceivedAt);
            // Both maps hold string values, which toMap reads back with getString.
            json.put("names", new JSONObject(deviceNames));
            json.put("counts", new JSONObject(deviceCounts));
            JSONArray list = new JSONArray();
            for (DeviceInfo device : (List<DeviceInfo>) devices) {
                list.put(new JSONObject().put("guid", device.guid).put("level", (double) device.level)
                        .put("status", device.status).put("time", device.time));
            }
            json.put("devices", list);
            // Mode 0 is MODE_PRIVATE: the file in the app's own storage is replaced each time.
            try (OutputStream os = AppContext.getContext().openFileOutput("remote_devices.json.txt", 0)) {
                os.write(json.toString().getBytes("UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveDevices() {
        saveState();
    }

    /**
     * value must not be null; null list entries are skipped. Returns the first device with that
     * guid, or null.
     */
    private DeviceInfo findDevice(String value, List devices) {
        for (DeviceInfo device : (List<DeviceInfo>) devices) {
            if (device != null && value.equals(device.guid)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Inverse of saveState. The names, counts and devices keys are required, so a file missing one
     * throws partway and keeps the fields already set: guid and the two times.
     */
    private void loadFromJson(JSONObject json) throws Exception {
        guid = json.optString("guid", "");
        lastSentAt = json.optLong("lastSentAt");
        lastReceivedAt = json.optLong("lastReceivedAt");
        deviceNames = toMap(json.getJSONObject("names"));
        deviceCounts = toMap(json.getJSONObject("counts"));
        List loaded = new ArrayList();
        JSONArray list = json.getJSONArray("devices");
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            DeviceInfo device = DeviceInfo.fromGuid(item.getString("guid"));
            device.level = (float) item.getDouble("level");
            device.status = item.getInt("status");
            device.time = item.getLong("time");
            loaded.add(device);
        }
        devices = loaded;
    }

    private static Map toMap(JSONObject json) throws Exception {
        Map map = new HashMap();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, json.getString(key));
        }
        return map;
    }

    SharingManager() {
        guid = "";
        lastSentAt = 0L;
        lastReceivedAt = 0L;
        deviceNames = new HashMap();
        pendingDevices = new ArrayList();
        currentDevice = null;
        deviceCounts = new HashMap();
        devices = new ArrayList();
        expiryMillis = TimeUnit.HOURS.toMillis(72L);

        // A missing or unreadable file leaves the defaults above; a guid still empty afterwards is
        // replaced by a new UUID and saved at once, so the id stays the same on later starts.
        String json = DeviceFileReader.loadDevicesJson();
        if (json != null) {
            try {
                loadFromJson(new JSONObject(json));
            } catch (Exception e) {
            }
        }
        if (guid.isEmpty()) {
            guid = UUID.randomUUID().toString();
            saveState();
        }
    }

    /**
     * Accepts a device that added this one: it joins this device's list under its own name.
     */
    public void registerDevice(String friendGuid) {
        // The name is the one the server reported for that follower; when it is absent,
        // storeDevice uses share_friend. Overwrite replaces any name the user set.
        storeDevice(friendGuid, (String) deviceCounts.get(friendGuid), true);
    }

    public void removeDevice(String deviceGuid) {
        // Only the name goes; the last status stays in devices, but getDevices no longer lists it
        // and refresh no longer sends it as a partner.
        deviceNames.remove(deviceGuid);
        saveState();
        saveDevices();
        EventBus.getDefault().post(new DevicesChangedEvent());
    }

    public String getDeviceName(String deviceGuid) {
        if (deviceGuid != null && deviceNames != null) {
            for (Object obj : deviceNames.entrySet()) {
                Map.Entry entry = (Map.Entry) obj;
                if (deviceGuid.equals(entry.getKey())) {
                    return (String) entry.getValue();
                }
            }
        }
        return AppContext.getContext().getString(R.string.share_friend);
    }

    public DeviceInfo findDeviceByGuid(String deviceGuid) {
        if (deviceGuid != null) {
            for (DeviceInfo device : (List<DeviceInfo>) devices) {
                if (deviceGuid.equals(device.guid)) {
                    return device;
                }
            }
        }
        return null;
    }

    public String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String manufacturerPart = (manufacturer != null) ? manufacturer : "";
        String model = Build.MODEL;
        String modelPart = (model != null) ? model : "";
        return manufacturerPart + " - " + modelPart;
    }

    public HashMap getDeviceCounts() {
        // A copy, so callers can iterate it while an answer replaces or clearDevices empties the
        // original.
        return new HashMap(deviceCounts);
    }

    public String getGuid() {
        return guid;
    }

    public String getShareUrl() {
        return ShareLinks.buildShareUrl(guid, getDeviceModel());
    }

    /**
     * One entry per named device, in the map's iteration order; a device without a status yet gets
     * a bare DeviceInfo from its guid. Devices with a status but no name are left out.
     */
    public List getDevices() {
        List result = new ArrayList();
        if (deviceNames != null) {
            for (Object obj : deviceNames.entrySet()) {
                Map.Entry entry = (Map.Entry) obj;
                String key = (String) entry.getKey();
                DeviceInfo device = findDevice(key, devices);
                if (device != null) {
                    result.add(device);
                } else {
                    result.add(DeviceInfo.fromGuid(key));
                }
            }
        }
        return result;
    }

    /**
     * Takes this device's battery status from each battery event and sends it when the level or
     * the charging state changed, or when the last send is ten minutes old.
     */
    public void setListener(BatteryEvent listener) {
        DeviceInfo device = DeviceInfo.fromGuid(guid);
        device.level = listener.getLevel();
        device.status = listener.getStatus();
        device.time = System.currentTimeMillis();
        // Levels are compared after scaling by 100 and rounding: 0.504 and 0.506 give 50 and 51
        // and count as a change, while 0.501 and 0.504 both give 50 and do not.
        boolean changed = currentDevice == null || currentDevice.status != device.status
                || Math.round(currentDevice.level * 100f) != Math.round(device.level * 100f);
        currentDevice = device;
        // lastSentAt advances only when an answer is applied, so while the server cannot be
        // reached every battery event after ten minutes triggers another try.
        if (changed || device.time - lastSentAt > TimeUnit.MINUTES.toMillis(10)) {
            refresh(false);
        }
    }

    /**
     * The devices that added this one are fetched again by the next reload.
     */
    public void clearDevices() {
        deviceCounts.clear();
    }

    /**
     * Sends this device's status and the guids of its devices to the sharing server, which answers
     * with their statuses and with the devices that added this one. The answer is applied on the
     * main thread; an unreachable server changes nothing.
     */
    public void refresh(boolean isWifiConnected) {
        // One key=value line per field, values URL-encoded: a model "A B - C" goes out as
        // "name=A+B+-+C".
        final StringBuilder request = new StringBuilder();
        appendLine(request, "guid", guid);
        appendLine(request, "name", getDeviceModel());
        if (currentDevice != null) {
            appendLine(request, "level", Float.toString(currentDevice.level));
            appendLine(request, "status", Integer.toString(currentDevice.status));
            appendLine(request, "time", Long.toString(currentDevice.time));
        }
        for (Object key : deviceNames.keySet()) {
            appendLine(request, "partner", (String) key);
        }
        // The server address comes from the "sharing" preferences when set, otherwise from the
        // bundled resource.
        final String serverUrl = AppContext.getContext().getSharedPreferences("sharing", 0)
                .getString("server_url", AppContext.getContext().getString(R.string.sharing_server_url));
        final boolean withStatus = currentDevice != null;
        exchanger.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
                final List<String[]> lines = new ArrayList<>();
                try {
                    // Each connect and each read gives up after five seconds; later refreshes wait
                    // behind this one on the single thread.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.setDoOutput(true);
                    OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
                    writer.write(request.toString());
                    writer.close();
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                        for (String line; (line = reader.readLine()) != null; ) {
                            lines.add(line.split("\t"));
                        }
                    }
                } finally {
                    connection.disconnect();
                }
                final long sentAt = System.currentTimeMillis();
                // applyAnswer runs on the main thread, where the fragments read this state.
                // lastSentAt is also read there, so a request without status leaves it unchanged.
                new Handler(Looper.getMainLooper()).post(() -> applyAnswer(lines, withStatus ? sentAt : lastSentAt));
            } catch (Exception e) {
                // Offline or no server: the stored statuses stay as they are.
            }
        });
    }

    private static void appendLine(StringBuilder request, String key, String value) {
        try {
            request.append(key).append('=').append(URLEncoder.encode(value, "UTF-8")).append('\n');
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Lines are "device, guid, level, status, time" and "follower, guid, name". A status older
     * than expiryMillis is dropped, so that device shows as unavailable.
     */
    private void applyAnswer(List<String[]> lines, long sentAt) {
        Map followers = new HashMap();
        long now = System.currentTimeMillis();
        try {
            for (String[] line : lines) {
                // A line device, g, 0.8, 2, t replaces the stored status for g; when t is more
                // than 72 hours before now, the old entry is removed and nothing is added back.
                // Lines of other kinds or lengths are ignored.
                if (line[0].equals("device") && line.length == 5) {
                    DeviceInfo device = DeviceInfo.fromGuid(URLDecoder.decode(line[1], "UTF-8"));
                    device.level = Float.parseFloat(line[2]);
                    device.status = Integer.parseInt(line[3]);
                    device.time = Long.parseLong(line[4]);
                    devices.remove(findDevice(device.guid, devices));
                    if (now - device.time <= expiryMillis) {
                        devices.add(device);
                    }
                } else if (line[0].equals("follower") && line.length == 3) {
                    followers.put(URLDecoder.decode(line[1], "UTF-8"), URLDecoder.decode(line[2], "UTF-8"));
                }
            }
        } catch (Exception e) {
            // Any parse error ends the whole answer here: statuses already replaced stay in
            // memory, but followers, times and the file are left unchanged and no event is posted.
            return;
        }
        // Followers are replaced, not merged, so one missing from this answer disappears.
        deviceCounts = followers;
        lastSentAt = sentAt;
        lastReceivedAt = now;
        saveDevices();
        EventBus.getDefault().post(new DevicesChangedEvent());
    }

    /**
     * Reads the stored devices again and fetches their statuses.
     */
    public void reloadDevices() {
        // A missing or unreadable file keeps the current state; the exchange started afterwards
        // applies its answer later on the main thread.
        String json = DeviceFileReader.loadDevicesJson();
        if (json != null) {
            try {
                loadFromJson(new JSONObject(json));
            } catch (Exception e) {
            }
        }
        refresh(false);
    }

    public void renameDevice(String deviceGuid, String newName) {
        // Map.replace changes only an existing entry, so an unknown guid is not added; the save
        // and event still happen.
        deviceNames.replace(deviceGuid, newName);
        saveState();
        EventBus.getDefault().post(new DevicesChangedEvent());
    }
}
