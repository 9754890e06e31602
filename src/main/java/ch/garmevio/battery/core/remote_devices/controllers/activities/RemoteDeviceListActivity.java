/*
 * Lists the known remote devices and handles the list view's callbacks: opening the details
 * dialog, starting the position and connection screens, deleting a device, and fetching the list
 * from the server. The displayed list is always re-read from RemoteDeviceStore; this happens on
 * resume, after a fetch, after a delete and when a RemoteDeviceListLoadedEvent arrives. On resume
 * and after a fetch, the shared DeviceSelectionCache is reconciled with the current list, and
 * partners found there are reported as having deleted this user and are removed from the server.
 */
package ch.garmevio.battery.core.remote_devices.controllers.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;

import ch.garmevio.battery.core.HomeFragment1;
import ch.garmevio.battery.core.remote_devices.api.requests.DeviceListRequest;
import ch.garmevio.battery.core.remote_devices.api.requests.FetchDeviceListRequest;
import ch.garmevio.battery.core.remote_devices.api.requests.PartnerRequest;
import ch.garmevio.battery.core.remote_devices.api.requests.RemovePartnerRequest;
import ch.garmevio.battery.core.remote_devices.base.RequestCallback;
import ch.garmevio.battery.core.remote_devices.cache.DeviceSelectionCache;
import ch.garmevio.battery.core.remote_devices.dtos.AbstractRemoteDevice;
import ch.garmevio.battery.core.remote_devices.dtos.RemoteDeviceSummary;
import ch.garmevio.battery.core.remote_devices.events.DeviceRemovedEvent;
import ch.garmevio.battery.core.remote_devices.events.RemoteDeviceListLoadedEvent;
import ch.garmevio.battery.core.remote_devices.networking.response.ResponseStatus;
import ch.garmevio.battery.core.remote_devices.repository.DeviceNameLookup;
import ch.garmevio.battery.core.remote_devices.repository.RemoteDeviceRepository;
import ch.garmevio.battery.core.remote_devices.repository.RemoteDeviceStore;
import ch.garmevio.battery.core.remote_devices.storage.DeviceNameRegistry;
import ch.garmevio.battery.core.remote_devices.views.devices.DeviceDetailsDialog;
import ch.garmevio.battery.core.remote_devices.views.devices.DeviceListView;
import ch.garmevio.battery.core.remote_devices.views.devices.DeviceListViewImpl;
import ch.garmevio.battery.pro.R;
import ch.garmevio.common.tools.Tools;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the listener for the details dialog and for both the list and action callbacks of its
 * own list view.
 */
public class RemoteDeviceListActivity extends AppCompatActivity implements DeviceDetailsDialog.Listener,
        DeviceListView.DeviceListListener, DeviceListView.DeviceActionListener {
    private RemoteDeviceRepository deviceRepository;
    private DeviceDetailsDialog detailsDialog;
    private DeviceNameLookup deviceNameLookup;
    private DeviceListView deviceListView;
    /**
     * Holds the last partner removal request that was started.
     */
    private PartnerRequest removeRequest;
    private DeviceListRequest fetchRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.deviceListView = new DeviceListViewImpl(this, null);
        this.deviceListView.setDeviceListListener(this);
        this.deviceListView.setDeviceActionListener(this);
        // Both listeners are attached before the view is shown, so the first user action already
        // reaches this activity.
        setContentView(deviceListView.getView());
        setupActionBar();
        this.deviceRepository = new RemoteDeviceStore();
        this.detailsDialog = new DeviceDetailsDialog();
        this.detailsDialog.setListener(this);
        this.deviceNameLookup = new DeviceNameRegistry();

        EventBus.getDefault().a(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is reloaded first, then the selection cache is reconciled against the
        // repository's current devices.
        refreshAdapter();
        syncSelectedDevices(deviceRepository.getDevices());
    }

    @Override
    protected void onDestroy() {
        deviceListView.release();
        EventBus.getDefault().c(this);
        super.onDestroy();
    }

    @Override
    public void deleteDevice(final AbstractRemoteDevice device) {
        // The progress indicator is hidden on both success and failure, so a failed delete never
        // leaves it spinning.
        deviceListView.showProgress();
        deviceRepository.deleteDevice(this, device, new RequestCallback<ResponseStatus, ResponseStatus>() {
            @Override
            public void onSuccess(ResponseStatus response) {
                deviceListView.hideProgress();
                // The removal and home refresh events tell other screens to update, and then this
                // list is reloaded from the repository.
                EventBus.getDefault().d(new DeviceRemovedEvent(device.getUuid()));
                EventBus.getDefault().d(new HomeFragment1.HomeRefreshEvent());
                refreshAdapter();
            }

            @Override
            public void onFailure(ResponseStatus error) {
                deviceListView.hideProgress();
            }
        });
    }

    @Override
    public void openDeviceDetails(AbstractRemoteDevice device) {
        Bundle arguments = new Bundle();
        // The local name may be null for a device that was never named, and it is passed to the
        // dialog as it is.
        String localName = deviceNameLookup.getLocalName(device.getUuid());
        arguments.putString("remoteDeviceUuid", device.getUuid());
        arguments.putString("remoteDeviceLocalName", localName);
        detailsDialog.g(arguments);
        detailsDialog.a(f(), detailsDialog.i());
    }

    @Override
    public void openHomeScreenPosition(AbstractRemoteDevice device) {
        Intent intent = new Intent(this, DeviceHomeScreenPositionActivity.class);
        intent.putExtra("partner_uuid", device.getUuid());
        startActivity(intent);
    }

    @Override
    public void refreshDeviceList() {
        refreshAdapter();
    }

    @Override
    public void openConnectionOptions() {
        Intent intent = new Intent(this, ConnectionOptionsActivity.class);
        // This activity's tag tells ConnectionOptionsActivity to return here once a device
        // connects.
        intent.putExtra("home_screen_tag", getActivityTag());
        startActivity(intent);
    }

    @Override
    public void fetchDevices() {
        // This installation's own uuid, stored under remoteDevicePrefs, identifies whose partner
        // list is fetched.
        String uuid = Tools.getPreference("remoteDevicePrefs", "uuid", String.class);
        fetchRequest = new FetchDeviceListRequest(uuid);
        fetchRequest.execute(new RequestCallback<List<RemoteDeviceSummary>, ResponseStatus>() {
            @Override
            public void onSuccess(List<RemoteDeviceSummary> summary) {
                deviceListView.stopRefreshing();
                refreshAdapter();
                // The returned summaries are not used directly; the list is re-read from the
                // repository and then reconciled.
                syncSelectedDevices(deviceRepository.getDevices());
            }

            @Override
            public void onFailure(ResponseStatus error) {
                deviceListView.stopRefreshing();
            }
        });
    }

    @Subscribe
    public void onRemoteDeviceListLoadedEvent(RemoteDeviceListLoadedEvent event) {
        refreshAdapter();
    }

    private void setupActionBar() {
        ActionBar actionBar = g();
        if (actionBar != null) {
            actionBar.a(Html.fromHtml("<font color=\"#44c9c9\">" + getString(R.string.title_remote_devices) + "</font>"));
            actionBar.a(new ColorDrawable(Color.BLACK));
        }
    }

    /**
     * The fully qualified class name serves as the tag that ConnectionOptionsActivity compares
     * against its home_screen_tag extra.
     */
    public static String getActivityTag() {
        return RemoteDeviceListActivity.class.getName();
    }

    private void refreshAdapter() {
        List<AbstractRemoteDevice> knownRemoteDevices = deviceRepository.getDevices();
        deviceListView.setDevices(knownRemoteDevices);
    }

    private void syncSelectedDevices(List<AbstractRemoteDevice> devices) {
        // Each uuid in selectedUuids that matches a device in the previous selectedDevices
        // snapshot is reported as deleted and dropped from the set. For example, with uuids {A, C}
        // and snapshot [A, B], only A is handled and C stays in the set.
        Iterator<String> iterator = DeviceSelectionCache.selectedUuids.iterator();
        while (iterator.hasNext()) {
            String uuid = iterator.next();
            for (AbstractRemoteDevice remoteDevice : DeviceSelectionCache.selectedDevices) {
                if (remoteDevice.getUuid().equals(uuid)) {
                    removeDeletedDevice(remoteDevice);
                    // The uuid is dropped even when removeDeletedDevice did nothing because the
                    // device had no local name.
                    iterator.remove();
                }
            }
        }
        // Copying the new list into the cache
        DeviceSelectionCache.selectedDevices.clear();
        // The snapshot is replaced only after the matching, so matches are always checked against
        // the previous list and not the new one.
        DeviceSelectionCache.selectedDevices.addAll(devices);
    }

    private void removeDeletedDevice(final AbstractRemoteDevice device) {
        final String localName = deviceNameLookup.getLocalName(device.getUuid());
        // Only devices with a local name get the message and the server removal; devices without
        // one are skipped silently.
        if (localName != null) {
            Tools.showMessage(this,
                    getString(R.string.msg_partner_deleted_you)
                            .replace("#1", localName));
            String uuid = Tools.getPreference("remoteDevicePrefs", "uuid", String.class);
            removeRequest = new RemovePartnerRequest(uuid, device.getUuid());
            removeRequest.execute(new RequestCallback<ResponseStatus, ResponseStatus>() {
                @Override
                public void onSuccess(ResponseStatus response) {
                    // The local name is dropped and the events are posted only after the server
                    // confirms; a failure keeps the name and posts nothing.
                    deviceNameLookup.removeLocalName(device.getUuid());
                    EventBus.getDefault().d(new DeviceRemovedEvent(device.getUuid()));
                    EventBus.getDefault().d(new HomeFragment1.HomeRefreshEvent());
                }

                @Override
                public void onFailure(ResponseStatus error) {
                }
            });
        }
    }
}
