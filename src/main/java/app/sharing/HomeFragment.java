/*
 * Full-screen sharing home: shows this device's guid, the followed devices with their battery
 * views, a tappable friend count, and buttons to share a link or scan a code. While attached it
 * asks SharingManager to exchange with the server every five seconds, and each DevicesChangedEvent
 * redraws the list and count. Taps open DeviceDetailFragment, DeviceListFragment or
 * ShareInfoFragment; a scan result goes to the activity as a view intent.
 */
package app.sharing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import ch.garmevio.battery.core.BaseHome;
import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.status_share.RemoteDeviceView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import model.DeviceInfo;
import model.DevicesChangedEvent;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends DialogFragment {

    private ViewGroup devicesContainer;
    private View emptyView;
    private Button shareButton;
    private Button cameraButton;
    private TextView devicesCountText;

    private Handler refreshHandler;
    private final long refreshDelayMillis = TimeUnit.SECONDS.toMillis(5);
    // Refreshes repeatedly until stopRefresh() removes it
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // The repost sits in finally, so an exception from refresh still keeps the five-second
            // cycle going.
            try {
                SharingManager.INSTANCE.refresh(false);
            } finally {
                refreshHandler.postDelayed(refreshTask, refreshDelayMillis);
            }
        }
    };

    private final Handler handler = new Handler();
    private final Runnable refreshNowTask = () -> SharingManager.INSTANCE.refresh(true);

    private final View.OnClickListener clickListener = v -> onDeviceClicked(v);

    /**
     * Starts the zxing scan from this fragment, so the result comes back to onActivityResult.
     */
    private void onCameraGranted() {
        IntentIntegrator.forSupportFragment(this).initiateScan();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // parseActivityResult gives null for other request codes, and a cancelled scan has null
        // contents; both are ignored.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // A scanned code is handled as an opened share link; any other text is refused as a bad
        // link is.
        if (result != null && result.getContents() != null) {
            ((BaseHome) requireActivity()).handleViewIntent(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(result.getContents())));
        }
    }

    private void updateDevicesCount() {
        // Counts the followers the server reported; tapping the count opens the list where they
        // can be accepted.
        int count = SharingManager.INSTANCE.getDeviceCounts().size();
        DeviceCountFormatter.setDeviceCount(devicesCountText, count);
        devicesCountText.setOnClickListener(v -> onAddClicked(v));
    }

    private void refreshUi() {
        populateDevices();
        updateDevicesCount();
    }

    private void bindViews(View view) {
        devicesContainer = (ViewGroup) view.findViewById(R.id.linearlayout_devices);
        emptyView = view.findViewById(R.id.textview_no_devices);
        shareButton = (Button) view.findViewById(R.id.button_share);
        cameraButton = (Button) view.findViewById(R.id.button_camera);
        devicesCountText = (TextView) view.findViewById(R.id.textview_devices_count);
    }

    /**
     * Builds an intent for the system page showing this package's app details, where the camera
     * permission can be granted.
     */
    public static Intent createAppSettingsIntent(Context context) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return intent;
    }

    private void openAppSettings(DialogInterface dialog, int which) {
        startActivity(createAppSettingsIntent(getActivity()));
    }

    /**
     * A denial offers the app settings page, from which the camera permission can be granted by
     * hand.
     */
    private void onPermissionResult(Boolean granted) {
        if (granted) {
            onCameraGranted();
        } else {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.permission_denied)
                    .setMessage(R.string.permission_denied_open_settings)
                    .setPositiveButton(R.string.permission_denied_settings,
                            (d, w) -> openAppSettings(d, w))
                    .setNegativeButton(R.string.dialog_cancel, null)
                    .show();
        }
    }

    /**
     * Only RemoteDeviceView rows carry a guid; the detail dialog is shown in the activity's
     * fragment manager, not as a child of this one.
     */
    private void onDeviceClicked(View v) {
        if (v instanceof RemoteDeviceView) {
            RemoteDeviceView deviceView = (RemoteDeviceView) v;
            DeviceDetailFragment.newInstance(deviceView.getDeviceGuid())
                    .show(requireActivity().getSupportFragmentManager(), null);
        }
    }

    private void onShareClicked(View v) {
        ShareInfoFragment.newInstance()
                .show(requireActivity().getSupportFragmentManager(), null);
    }

    private void onCameraClicked(View v) {
        // 0 is PackageManager.PERMISSION_GRANTED; otherwise the system prompt is shown with
        // request code 1 and its answer arrives in onRequestPermissionsResult.
        if (requireActivity().checkSelfPermission("android.permission.CAMERA")
                == 0) {
            onCameraGranted();
        } else {
            requestPermissions(new String[]{"android.permission.CAMERA"}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is not checked; an empty result, as from an interrupted request, counts
        // as a denial.
        onPermissionResult(grantResults.length > 0 && grantResults[0] == 0);
    }

    private void onAddClicked(View v) {
        // Shown in the child fragment manager, so the list belongs to this dialog.
        DeviceListFragment.newInstance()
                .show(getChildFragmentManager(), null);
    }

    private void populateDevices() {
        // Rebuilt from scratch on every call; with no devices the container is hidden and the
        // empty text shown instead.
        devicesContainer.removeAllViews();
        List<DeviceInfo> devices = SharingManager.INSTANCE.getDevices();
        devicesContainer.setVisibility(devices.isEmpty() ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(devices.isEmpty() ? View.VISIBLE : View.GONE);
        for (DeviceInfo device : devices) {
            RemoteDeviceView view = new RemoteDeviceView(getContext());
            devicesContainer.addView(view);
            // Bound at size 60 with true; all rows share one click listener, which reads the guid
            // back from the view.
            view.bindDevice(device, 60, true);
            view.setOnClickListener(clickListener);
            TypedValue outValue = new TypedValue();
            // Resolves the theme's selectable background so each row shows the standard touch
            // feedback.
            requireContext().getTheme().resolveAttribute(
                    android.R.attr.selectableItemBackground, outValue, true);
            view.setBackgroundResource(outValue.resourceId);
        }
    }

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
        // Stops the five-second cycle; without this, refreshTask would keep reposting itself after
        // the fragment is gone.
        stopRefresh();
    }

    /**
     * Sends at once with true, then runs refreshTask, which sends again with false and schedules
     * the next run five seconds later.
     */
    void refreshNow() {
        SharingManager.INSTANCE.refresh(true);
        refreshTask.run();
    }

    void stopRefresh() {
        refreshHandler.removeCallbacks(refreshTask);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window win = dialog.getWindow();
            if (win != null) {
                // -1 is MATCH_PARENT for both sides, so the dialog fills the screen on a black
                // background.
                win.setLayout(-1, -1);
                win.setBackgroundDrawable(new ColorDrawable(0xFF000000));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DevicesChangedEvent event) {
        refreshUi();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);
        // The handler must exist before refreshNow, because refreshTask posts itself through it.
        refreshHandler = new Handler();
        refreshNow();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sharing, container, false);
        bindViews(view);
        ((TextView) view.findViewById(R.id.textview_guid))
                .setText(SharingManager.INSTANCE.getGuid());
        // Draws the list and count from stored state right away; server answers redraw them
        // through onEvent.
        refreshUi();
        shareButton.setOnClickListener(v -> onShareClicked(v));
        cameraButton.setOnClickListener(v -> onCameraClicked(v));
        return view;
    }
}
