/*
 * Screen that shows a PIN and waits for another device to connect with it. A KeyGeneratorImpl,
 * built from the stored "uuid" preference and the PIN, is run once per wait. Three flags gate each
 * wait: resumed (between onResume and onPause), connected (set on success) and waiting (a request
 * is in flight). A failure is reported and retried at once while the screen stays resumed. Success
 * or cancel sends a CancelKeyRequest for the PIN, and success also opens the home-screen position
 * screen with the partner UUID and home screen tag.
 */
package ch.garmevio.battery.core.remote_devices.controllers.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;

import ch.garmevio.battery.core.remote_devices.callbacks.ResponseCallback;
import ch.garmevio.battery.core.remote_devices.networking.errors.ResponseErrorHandler;
import ch.garmevio.battery.core.remote_devices.networking.response.ResponseStatus;
import ch.garmevio.battery.core.remote_devices.requests.connection.CancelKeyRequest;
import ch.garmevio.battery.core.remote_devices.requests.connection.KeyGenerator;
import ch.garmevio.battery.core.remote_devices.requests.connection.KeyGeneratorImpl;
import ch.garmevio.battery.core.remote_devices.requests.connection.KeyRequest;
import ch.garmevio.battery.core.remote_devices.views.generatekey.GenerateKeyView;
import ch.garmevio.battery.core.remote_devices.views.generatekey.GenerateKeyViewImpl;
import ch.garmevio.common.tools.Tools;

public class GenerateConnectionKeyActivity extends AppCompatActivity implements GenerateKeyView.Listener {

    private GenerateKeyView view;
    private String pin;
    private KeyGenerator keyGenerator;
    private KeyRequest keyRequest;
    private boolean connected;
    private boolean resumed;
    private boolean waiting;
    private String homeScreenTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        view = new GenerateKeyViewImpl(inflater, null);
        view.setListener(this);
        readIntentExtras();
        view.setPin(pin);
        setContentView(view.getRootView());
        // Needs pin to be read from the intent already, so it must follow readIntentExtras.
        setupKeyGenerator();
    }

    private void setupKeyGenerator() {
        // The own device UUID is read from the "remoteDevicePrefs" preferences under the "uuid"
        // key.
        String uuid = Tools.getPreference("remoteDevicePrefs", "uuid", String.class);
        keyGenerator = new KeyGeneratorImpl(uuid, pin);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Each resume while not connected and not already waiting issues a keyGenerator request.
        waitForConnection();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        resumed = false;
        connected = false;
    }

    @Override
    public void onCancelClicked() {
        cancelKeyRequest();
        finish();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            pin = intent.getStringExtra("pin");
            homeScreenTag = intent.getStringExtra("home_screen_tag");
        }
    }

    private void waitForConnection() {
        // Example: after a failure while resumed, waiting is false again, so this starts the next
        // request at once. After onPause, resumed is false, the retry chain stops, and onResume
        // starts it again. Once connected is true, no more requests are issued.
        if (resumed && !connected && !waiting) {
            waiting = true;
            ResponseCallback callback = new ResponseCallback<String, ResponseStatus>() {
                @Override
                public void onSuccess(String partnerUUID) {
                    // Cleared before the follow-up handler runs, so a retry from
                    // onConnectionFailed is not blocked by the in-flight guard.
                    waiting = false;
                    onConnected(partnerUUID);
                }

                @Override
                public void onFailure(ResponseStatus responseStatus) {
                    waiting = false;
                    onConnectionFailed(responseStatus);
                }

                public void onConnected(String partnerUUID) {
                    // The PIN is withdrawn as soon as a partner has connected; connected then
                    // keeps later resumes from waiting again.
                    cancelKeyRequest();
                    connected = true;
                    Intent intent = new Intent(
                            GenerateConnectionKeyActivity.this, DeviceHomeScreenPositionActivity.class);
                    intent.putExtra("partner_uuid", partnerUUID);
                    intent.putExtra("home_screen_tag", homeScreenTag);
                    startActivity(intent);
                }

                public void onConnectionFailed(ResponseStatus responseStatus) {
                    ResponseErrorHandler.getInstance().handle(responseStatus);
                    waitForConnection();
                }
            };
            keyGenerator.execute(callback);
        }
    }

    /**
     * The call is not awaited: both callbacks are empty, so the outcome of the cancel is ignored
     * and the caller goes on at once.
     */
    private void cancelKeyRequest() {
        keyRequest = new CancelKeyRequest(pin);
        ResponseCallback<ResponseStatus, ResponseStatus> cancelCallback = new ResponseCallback<ResponseStatus, ResponseStatus>() {
            @Override
            public void onSuccess(ResponseStatus responseStatus) {
            }

            @Override
            public void onFailure(ResponseStatus responseStatus) {
            }
        };
        keyRequest.execute(cancelCallback);
    }
}
