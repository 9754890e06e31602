/*
 * Builds the RemoteViews for the battery notification. Up to four enabled info units fill name and
 * value slots, and the remaining slots are hidden. A battery bitmap goes into a wide image when no
 * units are enabled and into a compact one otherwise. Before Jelly Bean only the full layout is
 * used; later, three or more units get a shrunken-font copy as the normal view, with the full
 * layout as the expanded one.
 */
package ch.garmevio.battery.core.notifications;

import android.app.Notification;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.adapters.InfoUnit;
import ch.garmevio.battery.core.adapters.InfoUnitEstimation;
import ch.garmevio.battery.core.components.BatteryForWidgets;
import ch.garmevio.battery.core.estimate.Estimate;
import ch.garmevio.battery.core.tools.AdditionalInformation;
import ch.garmevio.battery.core.widgets.WidgetConfiguration;
import ch.garmevio.battery.core.tools.BatteryInformation;
import ch.garmevio.common.tools.Tools;

public class NotificationCustomLayout {

    /**
     * Parallel arrays: index i holds the name and value view ids of slot i, four slots in all.
     */
    private static final int[] TextViewIdsNames = {R.id.mName1, R.id.mName2, R.id.mName3, R.id.mName4};
    private static final int[] TextViewIdsValues = {R.id.mValue1, R.id.mValue2, R.id.mValue3, R.id.mValue4};

    public static void createAndSetLayouts(Notification notification, NotificationSettings ns, BatteryInformation bi, Context c) {
        RemoteViews layout_full = new RemoteViews(c.getPackageName(), R.layout.notification_custom_layout);

        // This is 0 when show-more is off, so every slot is hidden and the wide image is used.
        // With more than four units, only the first four are shown.
        int count = ns.getEnabledUnitsCount();

        for (int i = 0; i < 4; i++) {

            if (i < count) {
                InfoUnit unit = ns.mUnits.get(i);

                if (unit instanceof InfoUnitEstimation) {
                    // Estimation names are recomputed from the current battery information and
                    // written back into the unit held by the settings.
                    unit.name = InfoUnitEstimation.findUnitName(unit.code, c, bi);
                }

                // Unit type: 2 is a time estimation, 3 is additional information
                switch (unit.getType()) {
                    case 2:
                        layout_full.setTextViewText(TextViewIdsNames[i], unit.name);
                        layout_full.setTextViewText(TextViewIdsValues[i], Tools.formatHHMM_ExtraShortNames(Estimate.getTimeEstimation(c, unit.code, bi)));
                        break;
                    case 3:
                        layout_full.setTextViewText(TextViewIdsNames[i], unit.name);
                        layout_full.setTextViewText(TextViewIdsValues[i], AdditionalInformation.getInformation(c, unit.code, bi));
                        break;
                    // Other unit types set no text, yet their slot is still made visible below
                    // with whatever text the layout holds.
                    default:
                        break;
                }

                layout_full.setViewVisibility(TextViewIdsNames[i], View.VISIBLE);
                layout_full.setViewVisibility(TextViewIdsValues[i], View.VISIBLE);
            } else {
                layout_full.setViewVisibility(TextViewIdsNames[i], View.GONE);
                layout_full.setViewVisibility(TextViewIdsValues[i], View.GONE);
            }
        }

        if (count == 0) {
            layout_full.setViewVisibility(R.id.mImageViewCompact, View.GONE);
            layout_full.setViewVisibility(R.id.mImageViewWide, View.VISIBLE);

            // Both image branches draw the same notification widget bitmap at scale 2.0; only the
            // image view that shows it differs.
            layout_full.setImageViewBitmap(R.id.mImageViewWide, BatteryForWidgets.drawBitmap(c, WidgetConfiguration.getForNotification(), bi, 2.0f));
        } else {
            layout_full.setViewVisibility(R.id.mImageViewWide, View.GONE);
            layout_full.setViewVisibility(R.id.mImageViewCompact, View.VISIBLE);

            layout_full.setImageViewBitmap(R.id.mImageViewCompact, BatteryForWidgets.drawBitmap(c, WidgetConfiguration.getForNotification(), bi, 2.0f));
        }

        // Expanded notification layouts exist only since Jelly Bean
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            notification.contentView = layout_full;
        } else {
            // With two units or fewer, the full layout is used as-is and any earlier expanded view
            // is cleared.
            if (count <= 2) {
                notification.contentView = layout_full;
                notification.bigContentView = null;
            } else {
                // A clone, so shrinking fonts here leaves the full layout's sizes intact for the
                // expanded view.
                RemoteViews layout_compact_64dp = layout_full.clone();
                // Divides 64 dip among count + 2 text lines: 3 units give 12.8 dip and 4 units
                // give about 10.67 dip. All eight views get this size, hidden ones included.
                float font_size = 64f / (count + 2);
                layout_compact_64dp.setTextViewTextSize(TextViewIdsNames[0], TypedValue.COMPLEX_UNIT_DIP, font_size);
                layout_compact_64dp.setTextViewTextSize(TextViewIdsNames[1], TypedValue.COMPLEX_UNIT_DIP, font_size);
                layout_compact_64dp.setTextViewTextSize(TextViewIdsNames[2], TypedValue.COMPLEX_UNIT_DIP, font_size);
                layout_compact_64dp.setTextViewTextSize(TextViewIdsNames[3], TypedValue.COMPLEX_UNIT_DIP, font_size);
                layout_compact_64dp.setTextViewTextSize(TextViewIdsValues[0], TypedValue.COMPLEX_UNIT_DIP, font_size);
                layout_compact_64dp.setTextViewTextSize(TextViewIdsValues[1], TypedValue.COMPLEX_UNIT_DIP, font_size);
                layout_compact_64dp.setTextViewTextSize(TextViewIdsValues[2], TypedValue.COMPLEX_UNIT_DIP, font_size);
                layout_compact_64dp.setTextViewTextSize(TextViewIdsValues[3], TypedValue.COMPLEX_UNIT_DIP, font_size);

                notification.contentView = layout_compact_64dp;
                notification.bigContentView = layout_full;
            }
        }
    }
}
