/*
 * Saves a ringtone picked in the system picker to the default shared preferences, under a key
 * chosen by the preference's ringtone type, and stores that type with it. When the picked URI
 * contains "external" and the preference is hosted by the Settings activity, it first asks for
 * read-external-storage permission. It asks either directly or through a rationale dialog whose
 * Yes button makes the same request. The request does not hold up the save, so the URI is stored
 * whatever the user answers.
 */
package ch.garmevio.battery.core.components;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.util.AttributeSet;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.settings.Settings;

public class DlgResultRingtonePreference extends RingtonePreference {

    public DlgResultRingtonePreference(Context context) {
        super(context);
    }

    public DlgResultRingtonePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DlgResultRingtonePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows a cancelable explanation dialog. Only its Yes button issues the request, using request
     * code 23 as the direct request in onSaveRingtone does, so dismissing the dialog requests
     * nothing.
     */
    private void showPermissionRationale(final Activity act) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(act);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle(act.getString(R.string.permission_rationale_read_external_title));
        alertBuilder.setMessage(act.getString(R.string.permission_rationale_read_external_text));
        alertBuilder.setPositiveButton(android.R.string.yes, (dialog, which) -> ActivityCompat.requestPermissions(act,
                new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE
                },
                23));
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    @Override
    protected void onSaveRingtone(Uri ringtoneUri) {
        // Nothing is written when persistence is off, when the URI is null, or when the type is
        // not ringtone, notification or alarm; in those cases the earlier saved values stay as
        // they were.
        if (shouldPersist()) {
            if (ringtoneUri == null) {
                return;
            }

            String key = null;
            switch (getRingtoneType()) {
                case RingtoneManager.TYPE_RINGTONE:
                    key = "KEY_ALERT_SELECT_SOUND_RINGTONE";
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    key = "KEY_ALERT_SELECT_SOUND_NOTIFICATION";
                    break;
                case RingtoneManager.TYPE_ALARM:
                    key = "KEY_ALERT_SELECT_SOUND_ALARM";
                    break;
                default:
                    return;
            }
            final String ringtoneUriString = ringtoneUri.toString();
            boolean isExternalSdPicked = ringtoneUriString.matches(".*?external.*");

            // check permission only if card SD in picked
            if (isExternalSdPicked && getContext() instanceof Settings) {
                // The permission calls need an Activity, so the check is skipped whenever the
                // context is anything other than Settings.
                final Settings act = (Settings) getContext();
                int permissionCheck = ContextCompat.checkSelfPermission(act, Manifest.permission.READ_EXTERNAL_STORAGE);

                // make sure that user has granted this app permission to read external storage
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    // should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(act, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        showPermissionRationale(act);
                    } else {
                        // request permission from the user
                        ActivityCompat.requestPermissions(act,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                23);
                    }
                }
            }

            getPreferenceManager();
            // The URI under its type-specific key and the shared KEY_ALERT_SOUND_TYPE go into one
            // edit, so the stored type names the key of the last save; apply writes them
            // asynchronously.
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().
                    putString(key, ringtoneUriString).
                    putInt("KEY_ALERT_SOUND_TYPE", getRingtoneType()).
                    apply();

        }
    }
}
