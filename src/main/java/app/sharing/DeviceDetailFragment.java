package app.sharing;

import textinput.TextInputDialogFragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.b_2;
import androidx.fragment.app.o_2;

import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.status_share.RemoteDeviceView;

import h6.c_2;
import h6.m_2;

import model.DeviceInfo;
import model.DevicesChangedEvent;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows one shared device, identified by the guid given to newInstance, with rename and remove
 * actions.
 */
public class DeviceDetailFragment extends o_2 {

    private RemoteDeviceView deviceView;
    private TextView nameText;
    private TextView statusText;
    private Button editButton;
    private Button removeButton;
    private Button closeButton;

    private void bindViews(View view) {
        deviceView = (RemoteDeviceView) view.findViewById(R.id.view_remote_device);
        nameText = (TextView) view.findViewById(R.id.textview_device_name);
        statusText = (TextView) view.findViewById(R.id.textview_share_status);
        editButton = (Button) view.findViewById(R.id.button_edit_device);
        removeButton = (Button) view.findViewById(R.id.button_remove_device);
        closeButton = (Button) view.findViewById(R.id.button_close);
    }

    private void showRenameDialog(final String guid, View v) {
        final SharingManager manager = SharingManager.INSTANCE;
        String currentName = manager.getDeviceName(guid);
        // The dialog is prefilled with the current name, which falls back to the generic friend
        // label when the guid has no stored name.
        TextInputDialogFragment.newInstance(
                X(R.string.rename_device),
                -0x1000000,
                currentName,
                text -> {
                    manager.renameDevice(guid, (String) text);
                    return null;
                }
        ).e2(q(), null);
    }

    private void showRemoveDialog(final String guid, View v) {
        new b_2.a_2(w1())
                .g(R.string.dialog_remove_device)
                .k(R.string.dialog_ok, (d, w) -> {
                    SharingManager.INSTANCE.removeDevice(guid);
                    T1();
                })
                .i(R.string.dialog_cancel, null)
                .a()
                .show();
    }

    private void onCloseClicked(View view) {
        T1();
    }

    private void bindDevice(String guid) {
        final SharingManager manager = SharingManager.INSTANCE;
        DeviceInfo device = manager.findDeviceByGuid(guid);
        // An unknown guid leaves the views unfilled, but the buttons below are still wired to that
        // guid.
        if (device != null) {
            deviceView.bindDevice(device, 120, false);
            nameText.setText(manager.getDeviceName(guid));
            statusText.setVisibility(View.GONE);
        }

        // Listeners are set again on every rebind, and each call replaces the previous one, so
        // repeated change events do not stack handlers.
        editButton.setOnClickListener(v -> showRenameDialog(guid, v));
        removeButton.setOnClickListener(v -> showRemoveDialog(guid, v));
        closeButton.setOnClickListener(v -> onCloseClicked(v));
    }

    private void loadDeviceGuid() {
        if (p() != null) {
            // The guid is read from param_string_guid, the key newInstance writes. A missing
            // bundle or key binds nothing.
            String guid = p().getString("param_string_guid");
            if (guid != null) {
                bindDevice(guid);
            }
        }
    }

    public static DeviceDetailFragment newInstance(String guid) {
        DeviceDetailFragment fragment = new DeviceDetailFragment();
        Bundle args = new Bundle();
        args.putString("param_string_guid", guid);
        fragment.C1(args);
        return fragment;
    }

    @Override
    public void B0() {
        super.B0();
        c_2.c().r(this);
    }

    @Override
    public void S0(View view, Bundle savedInstanceState) {
        super.S0(view, savedInstanceState);
        // Binding is skipped when state is being restored. Later device-change events still bind
        // through onEvent.
        if (savedInstanceState != null) {
            return;
        }
        loadDeviceGuid();
    }

    @m_2(threadMode = ThreadMode.MAIN)
    public void onEvent(DevicesChangedEvent event) {
        // Any change to the device set rebinds from the stored guid, so renames show up here.
        loadDeviceGuid();
    }

    @Override
    public void q0(Context context) {
        super.q0(context);
        c_2.c().p(this);
    }

    @Override
    public void t0(Bundle bundle) {
        super.t0(bundle);
    }

    @Override
    public View x0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_detail, container, false);
        bindViews(view);
        return view;
    }
}
