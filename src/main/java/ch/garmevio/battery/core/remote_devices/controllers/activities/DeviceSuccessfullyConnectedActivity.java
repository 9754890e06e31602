/*
 * Final step of connecting: it shows the device decoded from the "device_data" extra. When the
 * user taps done, it closes itself and opens the remote device list. Back is ignored, so done is
 * the only way forward.
 */
package ch.garmevio.battery.core.remote_devices.controllers.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;

import ch.garmevio.battery.core.remote_devices.dtos.RemoteDevice;
import ch.garmevio.battery.core.remote_devices.navigation.Navigator;
import ch.garmevio.battery.core.remote_devices.serialization.Serializer;
import ch.garmevio.battery.core.remote_devices.views.deviceconnected.DeviceConnectedView;
import ch.garmevio.battery.core.remote_devices.views.deviceconnected.DeviceConnectedViewImpl;

public class DeviceSuccessfullyConnectedActivity extends AppCompatActivity implements DeviceConnectedView.Listener {

    private DeviceConnectedView view;
    private RemoteDevice device;

    @Override
    public void onBackPressed() {
        /*
         * Back navigation is disabled; the done action leads to the device list.
         */
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        view = new DeviceConnectedViewImpl(inflater, null);
        view.setListener(this);
        setContentView(view.getRootView());
        // The device is read after the view exists and then handed to showDevice; it stays null
        // when the activity has no intent.
        readDeviceFromIntent();
        view.showDevice(device);
    }

    @Override
    public void onDoneClicked() {
        // finish() only marks this screen to close, so the list can still be started from this
        // context on the next line.
        finish();
        Navigator.openActivity(this, RemoteDeviceListActivity.class);
    }

    private void readDeviceFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            String json = intent.getStringExtra("device_data");
            device = Serializer.Json.fromJson(json, RemoteDevice.class);
        }
    }
}
