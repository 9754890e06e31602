package app.sharing;

import android.os.Build;

import battery.BatteryEvent;

import ch.garmevio.battery.core.R;

import common.AppContext;

import h6.c_2;

import model.DeviceInfo;
import model.DevicesChangedEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Single process-wide holder of this device's guid and of the names of shared devices. Changes are
 * broadcast as DevicesChangedEvent.
 */
public enum SharingManager {
    INSTANCE;

    private String guid;
    private Map deviceNames;
    private Map deviceCounts;
    private List devices;
    private List pendingDevices;
    private DeviceInfo currentDevice;
    private long lastSentAt;
    private long lastReceivedAt;
    private long expiryMillis;

    private void storeDevice(String ignoredGuid, String ignoredName, boolean ignoredOverwrite) {
    }

    public void updateDeviceInfo(String ignoredGuid, String ignoredName) {
    }

    private void saveState() {
    }

    private void saveDevices() {
    }

    private DeviceInfo findDevice(String value, List devices) {
        for (DeviceInfo device : (List<DeviceInfo>) devices) {
            if (device != null && value.equals(device.guid)) {
                return device;
            }
        }
        return null;
    }

    private void loadFromJson(JSONObject ignoredJson) {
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
        // 72 hours is 259,200,000 ms.
        expiryMillis = TimeUnit.HOURS.toMillis(72L);

        // Stored state is read once, at construction. A file that cannot be parsed is ignored, and
        // the defaults above stay in place.
        String json = DeviceFileReader.loadDevicesJson();
        if (json != null) {
            try {
                loadFromJson(new JSONObject(json));
            } catch (Exception e) {
            }
        }
        // A guid is generated only when none was loaded, so this device keeps the same identity
        // once it is saved.
        if (guid.isEmpty()) {
            guid = UUID.randomUUID().toString();
            saveState();
        }
    }

    public void registerDevice(String friendName) {
        storeDevice(guid, friendName, true);
    }

    public void removeDevice(String deviceGuid) {
        // Removing the name entry drops the device from getDevices, which is built from
        // deviceNames.
        deviceNames.remove(deviceGuid);
        saveState();
        saveDevices();
        c_2.c().l(new DevicesChangedEvent());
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
        // A null or unknown guid gets the generic friend label rather than null.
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
        // Null build fields become empty strings. For example, manufacturer X with no model gives
        // "X - ".
        String manufacturerPart = (manufacturer != null) ? manufacturer : "";
        String model = Build.MODEL;
        String modelPart = (model != null) ? model : "";
        return manufacturerPart + " - " + modelPart;
    }

    public HashMap getDeviceCounts() {
        // Returns a copy, so callers can iterate without seeing later changes.
        return new HashMap(deviceCounts);
    }

    public String getGuid() {
        return guid;
    }

    public String getShareUrl() {
        return ShareLinks.buildShareUrl(guid, getDeviceModel());
    }

    /**
     * Every named guid yields exactly one entry. A guid with no stored DeviceInfo gets a
     * placeholder from DeviceInfo.fromGuid.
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

    public void setListener(BatteryEvent listener) {
    }

    public void clearDevices() {
    }

    public void refresh(boolean isWifiConnected) {
    }

    public void reloadDevices() {
    }

    public void renameDevice(String deviceGuid, String newName) {
        // replace changes only existing keys, so renaming an unknown guid changes nothing but
        // still saves and broadcasts.
        deviceNames.replace(deviceGuid, newName);
        saveState();
        c_2.c().l(new DevicesChangedEvent());
    }
}
