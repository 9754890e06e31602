/*
 * Hosts the home-screen position picker for one partner device in a single frame. The partner uuid
 * comes from the partner_uuid extra. Back presses are offered first to any RemoteDeviceFragment.
 */
package ch.garmevio.battery.core.remote_devices.controllers.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import ch.garmevio.battery.core.remote_devices.base.RemoteDeviceFragment;
import ch.garmevio.battery.core.remote_devices.controllers.fragments.HomeScreenPositionFragment;
import ch.garmevio.battery.pro.R;

public class DeviceHomeScreenPositionActivity extends AppCompatActivity {
    private String partnerUuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_frame);
        // The uuid must be read before the fragment is built, since it is passed into newInstance.
        readIntentExtras();

        if (f() != null) {
            // The partner uuid goes in together with the fixed flags false and true.
            f().a()
                    .a(R.id.fl_content, HomeScreenPositionFragment.newInstance(
                            partnerUuid,
                            false,
                            true))
                    .b();
        }
    }

    @Override
    public void onBackPressed() {
        boolean catchBackPress = false;
        // The first RemoteDeviceFragment that consumes the press stops the loop; otherwise the
        // activity's default back handling runs.
        for (Fragment fragment : f().d()) {
            if (!(fragment instanceof RemoteDeviceFragment)) continue;
            catchBackPress = ((RemoteDeviceFragment) fragment).consumeBackPress();
            if (catchBackPress) break;
        }
        if (!catchBackPress) {
            super.onBackPressed();
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            // If there is no intent or no extra, partnerUuid stays null and is passed on as null.
            partnerUuid = intent.getStringExtra("partner_uuid");
        }
    }
}
