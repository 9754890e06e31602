/*
 * Shows one shared device's battery state as a rendered icon, a status line and an optional name.
 * bindDevice builds a fresh WidgetConfig and BatteryEvent from the DeviceInfo, passes them to
 * IconRenderer, scales the bitmap to the requested width and fills the inflated child views. Stale
 * data is marked in two places: the icon is drawn with the BLACK_WHITE palette and a separate
 * status icon is made visible. The bound guid is kept so callers can tell which device the view
 * shows.
 */
package ch.garmevio.battery.core.status_share;

import app.geometry.BlackWhitePalette;

import battery.BatteryEvent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.overlay.IconRenderer;

import ch.garmevio.common.tools.Tools;

import app.sharing.SharingManager;

import model.DeviceInfo;

import app.model.WidgetConfig;

public class RemoteDeviceView extends LinearLayout {
    /**
     * Guid of the last device bound. It stays null until bindDevice gets a non-null DeviceInfo,
     * and it is the key used to look up the displayed name.
     */
    private String deviceGuid;

    public RemoteDeviceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public RemoteDeviceView(Context context) {
        super(context);
        init();
    }

    private void init() {
        inflate(getContext(), 2131493067, this);
    }

    /**
     * A null deviceInfo leaves the view and deviceGuid unchanged. iconSizeDp sets the final icon
     * width; showDeviceName only toggles the visibility of the name line.
     */
    public void bindDevice(DeviceInfo deviceInfo, int iconSizeDp, boolean showDeviceName) {


        if (deviceInfo != null) {
            deviceGuid = deviceInfo.guid;
            ImageView iconView = (ImageView) findViewById(2131296538);
            ImageView statusIcon = (ImageView) findViewById(2131296539);
            TextView statusText = (TextView) findViewById(2131297128);
            TextView nameText = (TextView) findViewById(2131297121);
            WidgetConfig createVertical = WidgetConfig.createVertical();
            BatteryEvent batteryEvent = new BatteryEvent();
            // An unavailable device is drawn with layout mode 5 and a zero level and status,
            // whatever DeviceInfo holds, and its status line is a fixed string rather than
            // getStatusText.
            if (deviceInfo.isUnavailable()) {
                createVertical.layoutMode = 5;
                batteryEvent.update(0.0f, 0, 0);
            } else {
                batteryEvent.update(deviceInfo.level, deviceInfo.status
                        , 0);
            }

            BlackWhitePalette blackWhitePalette = null;
            // Only data that is not up to date gets a palette; up-to-date data passes null to the
            // renderer.
            if (!deviceInfo.isUpToDate())
                blackWhitePalette = BlackWhitePalette.BLACK_WHITE;
            Bitmap rendered = IconRenderer.renderWithOverlay(getContext(), createVertical, batteryEvent, blackWhitePalette);
            // A null or zero-sized render leaves the previous image in place. The scale is the
            // target width in pixels over the rendered width, and it is applied to both sides so
            // the aspect ratio is kept.
            if (rendered != null && rendered.getWidth() != 0 && rendered.getHeight() != 0) {
                float scale = Tools.dpToPxWithContext(getContext(), iconSizeDp) / rendered.getWidth();
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(rendered, Math.round(rendered.getWidth() * scale), Math.round(rendered.getHeight() * scale), true);
                iconView.setImageDrawable(new BitmapDrawable(getResources(), scaledBitmap));
            }
            if (deviceInfo.isUnavailable()) {
                statusIcon.setVisibility(GONE);
                statusText.setText(getContext().getString(2131886631));
            } else {
                statusIcon.setVisibility(deviceInfo.isUpToDate() ? GONE : VISIBLE);
                statusText.setText(deviceInfo.getStatusText(getContext()));
            }

            // The name is taken from SharingManager by guid, not from DeviceInfo.
            nameText.setText(SharingManager.INSTANCE.getDeviceName(deviceGuid));
            nameText.setVisibility(showDeviceName ? VISIBLE : GONE);
        }
    }

    public String getDeviceGuid() {
        return deviceGuid;
    }
}
