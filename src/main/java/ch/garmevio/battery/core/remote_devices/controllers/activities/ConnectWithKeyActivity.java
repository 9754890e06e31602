/*
 * Screen where the user types a connection key: it builds the view, waits for a key, runs a
 * KeyConnector with it, and on success opens the home-screen position screen with the partner UUID
 * and the home screen tag this screen received. The progress indicator is shown while a request
 * runs and hidden on success, failure or pause. Failures are passed to the shared
 * ResponseErrorHandler.
 */
package ch.garmevio.battery.core.remote_devices.controllers.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import ch.garmevio.battery.core.remote_devices.callbacks.ResponseCallback;
import ch.garmevio.battery.core.remote_devices.networking.errors.ResponseErrorHandler;
import ch.garmevio.battery.core.remote_devices.networking.response.ResponseStatus;
import ch.garmevio.battery.core.remote_devices.requests.connection.Connector;
import ch.garmevio.battery.core.remote_devices.requests.connection.KeyConnector;
import ch.garmevio.battery.core.remote_devices.views.connectwithkey.ConnectWithKeyView;
import ch.garmevio.battery.core.remote_devices.views.connectwithkey.ConnectWithKeyViewImpl;

public class ConnectWithKeyActivity extends AppCompatActivity implements ConnectWithKeyView.Listener {

    private ConnectWithKeyView view;
    private Connector connector;
    /**
     * Read once in onCreate from the launching intent's "home_screen_tag" extra and passed on
     * unchanged; it stays null if there is no intent or no extra.
     */
    private String homeScreenTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = new ConnectWithKeyViewImpl(this, null);
        view.setListener(this);
        setContentView(view.getRootView());
        readHomeScreenTag();
    }

    @Override
    protected void onPause() {
        // Hides the progress indicator when the screen leaves the foreground; the running request
        // is not cancelled and its callback still fires later.
        view.hideProgress();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        view.release();
        super.onDestroy();
    }

    @Override
    public void onCancelClicked() {
        finish();
    }

    @Override
    public void onKeyEntered(String key) {
        view.showProgress();
        // Each entered key creates a new connector that replaces the field, so earlier requests
        // can still deliver their callbacks.
        connector = new KeyConnector(this, key);
        ResponseCallback callback = new ResponseCallback<String, ResponseStatus>() {
            @Override
            public void onSuccess(String partnerUUID) {
                onConnected(partnerUUID);
            }

            @Override
            public void onFailure(ResponseStatus responseStatus) {
                onConnectionFailed(responseStatus);
            }

            // This screen is not finished after starting the next one, so it stays on the back
            // stack.
            public void onConnected(String partnerUUID) {
                view.hideProgress();
                Intent intent = new Intent(
                        ConnectWithKeyActivity.this, DeviceHomeScreenPositionActivity.class);
                intent.putExtra("partner_uuid", partnerUUID);
                intent.putExtra("home_screen_tag", homeScreenTag);
                startActivity(intent);
            }

            public void onConnectionFailed(ResponseStatus responseStatus) {
                view.hideProgress();
                ResponseErrorHandler.getInstance().handle(responseStatus);
            }
        };
        connector.execute(callback);
    }

    private void readHomeScreenTag() {
        Intent intent = getIntent();
        if (intent != null) {
            homeScreenTag = intent.getStringExtra("home_screen_tag");
        }
    }
}
