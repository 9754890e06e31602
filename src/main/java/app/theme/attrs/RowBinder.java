/*
 * Fills one shortcut row from a HomeShortcutUnit, the connection state and the latest
 * BatteryEvent. bindRow finds the row's image and text views, trying a second id when the first is
 * absent. With a shortcut, it shows the icon and subtitle plus up to two labels; without one, it
 * makes every view invisible. The row's clickability and background follow isConnected in both
 * cases.
 */
package app.theme.attrs;

import battery.BatteryEvent;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.info2.HomeShortcutUnit;

import java.util.List;

public abstract class RowBinder {

    /**
     * Passed through to HomeShortcutUnit.getLabels to choose how labels are built.
     */
    public enum DisplayMode {
        LONG_TEXT,
        SHORT_NUMBERS
    }

    /**
     * The row must contain each view under one of its two ids, since the results are used without
     * a null check after the fallback.
     */
    static void bindRow( HomeShortcutUnit shortcut, boolean isConnected, BatteryEvent event, DisplayMode displayMode, LinearLayout row) {
        Context context = row.getContext();
        // Each view is looked up by its first id, falling back to the alternative id
        ImageView imageView = (ImageView) row.findViewById(2131296695);
        if( imageView == null )
            imageView = (ImageView) row.findViewById(2131296696);
        TextView textViewA = (TextView) row.findViewById(2131296789);
        if( textViewA == null )
            textViewA = (TextView) row.findViewById(2131296790);
        TextView titleView = (TextView) row.findViewById(2131296855);
        if( titleView == null )
            titleView = (TextView) row.findViewById(2131296856);
        TextView textViewB = (TextView) row.findViewById(2131296846);
        if( textViewB == null )
            textViewB = (TextView) row.findViewById(2131296852);
        TextView textViewC = (TextView) row.findViewById(2131296847);
        if( textViewC == null )
            textViewC = (TextView) row.findViewById(2131296853);
        if( shortcut != null ) {
            titleView.setText(shortcut.getSubtitle());
            titleView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            // textViewA is hidden while a shortcut is shown and made INVISIBLE when there is none.
            textViewA.setVisibility(View.GONE);
            imageView.setImageResource(shortcut.getFallbackIcon());
            // When connected, both label views are hidden, leaving only the icon and subtitle.
            if( isConnected ) {
                textViewB.setVisibility(View.GONE);
                textViewC.setVisibility(View.GONE);
            } else {
                List<String> labels = shortcut.getLabels(event, displayMode);
                // Color, compound drawables and padding are reset before new text is set, so a
                // reused row drops any earlier styling.
                final int textColor = context.getResources().getColor(2131099793);
                textViewB.setTextColor(textColor);
                textViewB.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                textViewB.setCompoundDrawablePadding(0);
                textViewC.setTextColor(textColor);
                textViewC.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                textViewC.setCompoundDrawablePadding(0);
                // Only one or two labels are handled. Any other count, such as zero, leaves both
                // views with their previous text and visibility.
                switch( labels.size() ) {
                    case 1:
                        textViewB.setText(labels.get(0));
                        textViewB.setVisibility(View.VISIBLE);
                        textViewC.setVisibility(View.GONE);
                        break;
                    case 2:
                        textViewB.setText(labels.get(0));
                        textViewB.setVisibility(View.VISIBLE);
                        textViewC.setText(labels.get(1));
                        textViewC.setVisibility(View.VISIBLE);
                        break;
                }
            }
        } else {
            // INVISIBLE rather than GONE keeps the empty row's size, so rows stay aligned.
            imageView.setVisibility(View.INVISIBLE);
            textViewA.setVisibility(View.INVISIBLE);
            titleView.setVisibility(View.INVISIBLE);
            textViewB.setVisibility(View.INVISIBLE);
            textViewC.setVisibility(View.INVISIBLE);
        }
        // Runs in both branches. A connected row is clickable with one background, and any other
        // row is not clickable and gets the other.
        row.setClickable( isConnected );
        row.setBackgroundResource( isConnected ? 2131231953 : 2131231954 );
    }

}
