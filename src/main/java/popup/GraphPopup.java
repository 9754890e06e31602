/*
 * The constructor builds the whole popup from a PopupData. The text has the date and time, then
 * the charge level as a percent, then a voltage line for mode 1 or a temperature line for mode 2.
 * It goes into a TextView styled in code, which sits inside a focusable PopupWindow; show then
 * places that window.
 */
package popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.battery.UsageRecord;
import app.battery.ValueFormat;

import ch.garmevio.battery.core.R;

/**
 * Small window over the graph with the time and level of a tapped peak, plus its voltage or
 * temperature when it was tapped on that sub-chart. A tap outside closes it.
 */
public class GraphPopup {
    private final PopupWindow window;
    private final TextView textView;

    public GraphPopup(Context context, PopupData data) {
        UsageRecord record = data.getRecord();
        StringBuilder text = new StringBuilder();
        text.append(DateUtils.formatDateTime(context, record.timeStamp, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
        // chargeValue is scaled by 100 and rounded, so 0.573 gives 57.
        text.append('\n').append(context.getString(R.string.graph_popup_level, Math.round(record.chargeValue * 100)));
        // Mode 0 (charge) adds no third line, and any other value is handled the same way.
        if (data.getMode() == 1) {
            text.append('\n').append(context.getString(R.string.graph_popup_voltage, record.voltage));
        } else if (data.getMode() == 2) {
            text.append('\n').append(context.getString(R.string.graph_popup_temperature, ValueFormat.temperatureToString(record.temperature)));
        }

        textView = new TextView(context);
        textView.setId(R.id.graph_popup_text);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Converts 12 dp to pixels; at density 2.0 this gives 24 px on each side.
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);

        // The final true makes the window focusable; together with outside touchability, a touch
        // outside the window dismisses it.
        window = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A non-null background is needed on older platforms for outside touches to dismiss a
        // PopupWindow.
        window.setBackgroundDrawable(new ColorDrawable(0xE0303030));
        window.setOutsideTouchable(true);
    }

    public void show(View anchor) {
        // Gravity.CENTER with zero offsets centres the popup in the anchor's window, not beside
        // the anchor; the anchor only supplies the window.
        window.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}
