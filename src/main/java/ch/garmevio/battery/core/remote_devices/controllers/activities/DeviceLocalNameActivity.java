/*
 * Screen that asks for a local name for a newly connected device. It decodes the device from the
 * JSON "device_data" extra and saves the entered name under the device UUID in a DeviceStoreImpl.
 * It then forwards the same device, re-serialized as JSON, to the success screen. Back navigation
 * does nothing here.
 */
package ch.garmevio.battery.core.remote_devices.controllers.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;

import ch.garmevio.battery.core.remote_devices.dtos.RemoteDevice;
import ch.garmevio.battery.core.remote_devices.serialization.Serializer;
import ch.garmevio.battery.core.remote_devices.storage.DeviceStoreImpl;
import ch.garmevio.battery.core.remote_devices.store.DeviceStore;
import ch.garmevio.battery.core.remote_devices.views.devicelocalname.DeviceLocalNameView;
import ch.garmevio.battery.core.remote_devices.views.devicelocalname.DeviceLocalNameViewImpl;

public class DeviceLocalNameActivity extends AppCompatActivity implements DeviceLocalNameView.Listener {

    private DeviceLocalNameView view;
    private RemoteDevice device;
    private DeviceStore deviceStore;

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the view is built, because the view takes the device in its constructor.
        readDeviceFromIntent();
        LayoutInflater inflater = LayoutInflater.from(this);
        view = new DeviceLocalNameViewImpl(inflater, null, device);
        view.setListener(this);
        setContentView(view.getRootView());
        deviceStore = new DeviceStoreImpl();
    }

    @Override
    public void onLocalNameEntered(String localName) {
        // If the intent carried no device, entering a name does nothing and the screen stays open.
        if (device != null) {
            deviceStore.saveLocalName(device.getUuid(), localName);
            // The device is serialized as it was read; the local name is kept only in the store
            // and is not set on this object.
            String deviceJson = Serializer.Json.toJson(device);
            Intent intent = new Intent(this, DeviceSuccessfullyConnectedActivity.class);
            intent.putExtra("device_data", deviceJson);
            startActivity(intent);
        }
    }

    private void readDeviceFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            String json = intent.getStringExtra("device_data");
            device = Serializer.Json.fromJson(json, RemoteDevice.class);
        }
    }
}
