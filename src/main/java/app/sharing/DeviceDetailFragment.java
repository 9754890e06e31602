/*
 * Shows one followed device in a dialog: its status view, its stored name, and buttons to rename
 * it, remove it or close. The guid comes from the arguments set by newInstance and is bound once
 * the view exists, then again on each DevicesChangedEvent, which SharingManager posts after a
 * rename, a removal or a server answer. The fragment stays registered with EventBus from attach to
 * detach.
 */
package app.sharing;

import textinput.AlertDialog2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.status_share.RemoteDeviceView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import model.DeviceInfo;
import model.DevicesChangedEvent;

import org.greenrobot.eventbus.ThreadMode;

public class DeviceDetailFragment extends DialogFragment {

    private RemoteDeviceView deviceView;
    private TextView nameText;
    private TextView statusText;
    private Button editButton;
    private Button removeButton;
    private Button closeButton;

    /**
     * Called from onCreateView, so every field is set before onViewCreated binds the device.
     */
    private void bindViews(View view) {
        deviceView = (RemoteDeviceView) view.findViewById(R.id.view_remote_device);
        nameText = (TextView) view.findViewById(R.id.textview_device_name);
        statusText = (TextView) view.findViewById(R.id.textview_share_status);
        editButton = (Button) view.findViewById(R.id.button_edit_device);
        removeButton = (Button) view.findViewById(R.id.button_remove_device);
        closeButton = (Button) view.findViewById(R.id.button_close);
    }

    /**
     * The edit text starts with the current name fully selected, so typing replaces it. OK passes
     * the text to renameDevice, which changes only a name already stored for this guid; the
     * resulting event rebinds this dialog.
     */
    private void showRenameDialog(final String guid, View v) {
        final SharingManager manager = SharingManager.INSTANCE;
        String currentName = manager.getDeviceName(guid);
        final EditText input = new EditText(requireContext());
        input.setSingleLine(true);
        input.setText(currentName);
        input.selectAll();
        new AlertDialog2.Builder(requireContext())
                .setTitle(getString(R.string.rename_device), false)
                .setCustomView(input)
                .addButtonRes(R.string.dialog_cancel, null)
                .addButtonRes(R.string.dialog_ok, (d, w) -> manager.renameDevice(guid, input.getText().toString()))
                .create()
                .show();
    }

    /**
     * OK removes the guid's name from SharingManager, which drops it from the home list, and then
     * closes this detail dialog as well; cancel closes only the confirmation.
     */
    private void showRemoveDialog(final String guid, View v) {
        new AlertDialog.Builder(requireContext())
                .setMessage(R.string.dialog_remove_device)
                .setPositiveButton(R.string.dialog_ok, (d, w) -> {
                    SharingManager.INSTANCE.removeDevice(guid);
                    dismiss();
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .create()
                .show();
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    private void bindDevice(String guid) {
        final SharingManager manager = SharingManager.INSTANCE;
        DeviceInfo device = manager.findDeviceByGuid(guid);
        // A device that has not reported yet is bound from its guid alone, as getDevices lists it.
        if (device == null) {
            device = DeviceInfo.fromGuid(guid);
        }
        // The device view is bound at size 120 with false, and the status line is hidden on every
        // bind.
        deviceView.bindDevice(device, 120, false);
        nameText.setText(manager.getDeviceName(guid));
        statusText.setVisibility(View.GONE);

        // Listeners are set on each bind; every call replaces the previous ones, which capture the
        // same guid.
        editButton.setOnClickListener(v -> showRenameDialog(guid, v));
        removeButton.setOnClickListener(v -> showRemoveDialog(guid, v));
        closeButton.setOnClickListener(v -> onCloseClicked(v));
    }

    /**
     * Without arguments or without a guid nothing is bound and the views keep their layout
     * defaults.
     */
    private void loadDeviceGuid() {
        if (getArguments() != null) {
            String guid = getArguments().getString("param_string_guid");
            if (guid != null) {
                bindDevice(guid);
            }
        }
    }

    public static DeviceDetailFragment newInstance(String guid) {
        DeviceDetailFragment fragment = new DeviceDetailFragment();
        Bundle args = new Bundle();
        // The key must match the one loadDeviceGuid reads.
        args.putString("param_string_guid", guid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the register in onAttach, so events stop once the fragment is detached.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bound from the arguments, also when the dialog is restored after a rotation. Later
        // device-change events bind again through onEvent.
        loadDeviceGuid();
    }

    /**
     * Delivered on the main thread, since binding touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DevicesChangedEvent event) {
        loadDeviceGuid();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_detail, container, false);
        bindViews(view);
        return view;
    }
}
