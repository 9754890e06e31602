/*
 * Hosts the connection options screen in a single frame and waits on the default EventBus for a
 * DeviceConnectedEvent. The caller's home_screen_tag extra decides where to go once a device
 * connects: back to the device list, or into the home activity in customization mode. Back presses
 * go first to any RemoteDeviceFragment that wants them.
 */
package ch.garmevio.battery.core.remote_devices.controllers.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import ch.garmevio.battery.core.MainActivity;
import ch.garmevio.battery.core.remote_devices.base.RemoteDeviceFragment;
import ch.garmevio.battery.core.remote_devices.controllers.fragments.ConnectionOptionsFragment;
import ch.garmevio.battery.core.remote_devices.events.DeviceConnectedEvent;
import ch.garmevio.battery.core.remote_devices.navigation.ActivityNavigator;
import ch.garmevio.battery.core.widget_configure.SelectUnitFragment;
import ch.garmevio.battery.pro.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ConnectionOptionsActivity extends AppCompatActivity {
    private String homeScreenTag;
    /**
     * Read from the skipInHomeAllocationStep extra; it stays false when the extra or the intent is
     * missing.
     */
    public boolean skipInHomeAllocation = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_frame);
        // Extras are read before the fragment is created and before events can arrive, because the
        // event handler needs homeScreenTag.
        readIntentExtras();
        if (f() != null) {
            f().a()
                    .a(R.id.fl_content, ConnectionOptionsFragment.newInstance())
                    .b();
        }
        EventBus.getDefault().a(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().c(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        boolean catchBackPress = false;
        // Each RemoteDeviceFragment is asked in turn, and the first one that consumes the press
        // stops the loop; if none does, the default back handling runs.
        for (Fragment fragment : f().d()) {
            if (!(fragment instanceof RemoteDeviceFragment)) continue;
            catchBackPress = ((RemoteDeviceFragment) fragment).consumeBackPress();
            if (catchBackPress) break;
        }
        if (!catchBackPress) {
            super.onBackPressed();
        }
    }

    @Subscribe
    public void onDeviceSuccessfullyConnectedScreenClose(DeviceConnectedEvent e) {
        // The known tag is the receiver of equals, so a null homeScreenTag falls through both
        // branches and the screen stays open.
        if (RemoteDeviceListActivity.getActivityTag().equals(homeScreenTag)) {
            ActivityNavigator.returnTo(this, RemoteDeviceListActivity.class);
        } else if (SelectUnitFragment.getFragmentTag().equals(homeScreenTag)) {
            Intent intent = new Intent(this, MainActivity.getHomeActivityClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_ACTIVITY_CLEAR_TOP brings back an existing home activity and drops the screens
            // above it, and the extra opens it in customization mode.
            intent.putExtra("EXTRA_BOOLEAN_CUSTOMIZATION_MODE", true);
            startActivity(intent);
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            homeScreenTag = intent.getStringExtra("home_screen_tag");
            skipInHomeAllocation = intent.getBooleanExtra("skipInHomeAllocationStep", false);
        }
    }
}
