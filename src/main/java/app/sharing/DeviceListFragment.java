/*
 * Lists the devices the server reported as having added this one, with a count header, and lets
 * the user accept each of them. Rows come from SharingManager's getDeviceCounts and are rebuilt
 * when the view is created and on each DevicesChangedEvent; accepting one calls registerDevice,
 * which stores it under its reported name and posts another event.
 */
package app.sharing;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ch.garmevio.battery.core.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import model.DevicesChangedEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

public class DeviceListFragment extends DialogFragment {

    private TextView countText;
    private TextView emptyText;
    private LinearLayout devicesContainer;
    private Button closeButton;

    private void bindViews(View view) {
        countText = (TextView) view.findViewById(R.id.textview_count);
        emptyText = (TextView) view.findViewById(R.id.textview_add_friends);
        devicesContainer = (LinearLayout) view.findViewById(R.id.linearlayout_list);
        closeButton = (Button) view.findViewById(R.id.button_close);
    }

    /**
     * Asks to accept the request; OK registers the entry's key, a guid, adding it to this device's
     * list under the entry's value and overwriting any name already stored.
     */
    private void showRemoveDialog(final Map.Entry entry, View view) {
        new AlertDialog.Builder(requireContext())
                .setMessage(R.string.dialog_accept_request)
                .setPositiveButton(R.string.dialog_accept_request_ok, (d, w) -> {
                    SharingManager.INSTANCE.registerDevice((String) entry.getKey());
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .create()
                .show();
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    private void populateDevices() {
        // getDeviceCounts returns a copy, so a later server answer cannot change the map while it
        // is iterated. Keys are guids and values the names the server sent.
        HashMap<String, String> devices = SharingManager.INSTANCE.getDeviceCounts();
        DeviceCountFormatter.setDeviceCount(countText, devices.size());

        // Old rows are removed first, so a rebuild never shows a device twice.
        devicesContainer.removeAllViews();

        for (Map.Entry entry : devices.entrySet()) {
            View row = getLayoutInflater().inflate(R.layout.item_remotedevice, devicesContainer, false);
            devicesContainer.addView(row);

            TextView nameText = (TextView) row.findViewById(R.id.textview_name);
            ImageButton removeButton = (ImageButton) row.findViewById(R.id.imagebutton_remove);

            nameText.setText((CharSequence) entry.getValue());
            // Each lambda captures its own entry, so every row's button accepts the guid shown in
            // that row.
            removeButton.setOnClickListener(v -> showRemoveDialog(entry, v));
        }
    }

    public static DeviceListFragment newInstance() {
        return new DeviceListFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        populateDevices();
        closeButton.setOnClickListener(v -> onCloseClicked(v));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DevicesChangedEvent event) {
        populateDevices();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered from attach to detach, so rows are rebuilt on events only while attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_devices_list, container, false);
        bindViews(view);
        return view;
    }
}
