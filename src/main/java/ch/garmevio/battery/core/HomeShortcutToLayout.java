/*
 * Binds one home shortcut slot to an InfoItem. It finds the slot's icon, remote, title and two
 * time views, then shows the item's title, icon and up to two time strings, or blanks the slot
 * when there is no item. The editing flag hides the times and makes the slot clickable with a
 * different background. Each view is looked up by its left-side id first and its right-side id
 * second, so the same code serves slots built from either variant.
 */
package ch.garmevio.battery.core;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.garmevio.battery.core.infounits.InfoItem;
import ch.garmevio.battery.pro.R;
import ch.garmevio.battery.core.tools.BatteryInfo;

import java.util.List;

public class HomeShortcutToLayout
{
    /**
     * Passed through to InfoItem.getTimes to choose how the time strings are produced.
     */
    public enum TimeFormat
    {
        LONG_TEXT, SHORT_NUMBERS
    }

    static void bindItem( InfoItem infoItem, boolean editingMode, BatteryInfo batteryInfo, TimeFormat timeFormat, LinearLayout targetLayout )
    {
        final Context context = targetLayout.getContext();

        // One of the two ids must exist in targetLayout. If both are missing the view stays null
        // and the later calls on it throw.
        ImageView imageView = targetLayout.findViewById( R.id.mImageLeft );
        if ( imageView == null )
        {
            imageView = targetLayout.findViewById( R.id.mImageRight );
        }
        TextView mRemoteView = targetLayout.findViewById( R.id.mRemoteLeft );
        if ( mRemoteView == null )
        {
            mRemoteView = targetLayout.findViewById( R.id.mRemoteRight );
        }
        TextView titleView = targetLayout.findViewById( R.id.mTitleLeft );
        if ( titleView == null )
        {
            titleView = targetLayout.findViewById( R.id.mTitleRight );
        }
        TextView time1View = targetLayout.findViewById( R.id.mTimeLeft1 );
        if ( time1View == null )
        {
            time1View = targetLayout.findViewById( R.id.mTimeRight1 );
        }
        TextView time2View = targetLayout.findViewById( R.id.mTimeLeft2 );
        if ( time2View == null )
        {
            time2View = targetLayout.findViewById( R.id.mTimeRight2 );
        }

        // When an item is present the title and icon are shown and the remote view is removed with
        // GONE.
        if ( infoItem != null )
        {
            titleView.setText( infoItem.getTitle() );
            titleView.setVisibility( View.VISIBLE );
            imageView.setVisibility( View.VISIBLE );
            mRemoteView.setVisibility( View.GONE );
            imageView.setImageResource( infoItem.getIconRes() );

            // If flipping to "edit" mode, hide time views
            if ( editingMode )
            {
                time1View.setVisibility( View.GONE );
                time2View.setVisibility( View.GONE );
            }
            else
            {
                // Otherwise, set values
                List<String> entries = infoItem.getTimes( batteryInfo, timeFormat );

                // Set color
                final Resources res = context.getResources();

                // Text colour and compound drawables are reset on every bind, so nothing set on
                // these views earlier carries over.
                int color = res.getColor( R.color.home_text_color_time );
                time1View.setTextColor( color );
                time1View.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0 );
                time1View.setCompoundDrawablePadding( 0 );

                time2View.setTextColor( color );
                time2View.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0 );
                time2View.setCompoundDrawablePadding( 0 );

                // With no entries the time views keep their previous text and visibility. With
                // three or more, no case matches and likewise nothing changes. One entry hides the
                // second view with GONE.
                switch ( entries.size() )
                {
                    case 0:
                        break;
                    case 1:
                        time1View.setText( entries.get( 0 ) );
                        time1View.setVisibility( View.VISIBLE );
                        time2View.setVisibility( View.GONE );
                        break;
                    case 2:
                        time1View.setText( entries.get( 0 ) );
                        time1View.setVisibility( View.VISIBLE );
                        time2View.setText( entries.get( 1 ) );
                        time2View.setVisibility( View.VISIBLE );
                        break;

                }
            }
        }
        else
        {
            // INVISIBLE rather than GONE keeps the empty slot's space in the layout.
            imageView.setVisibility( View.INVISIBLE );
            mRemoteView.setVisibility( View.INVISIBLE );
            titleView.setVisibility( View.INVISIBLE );
            time1View.setVisibility( View.INVISIBLE );
            time2View.setVisibility( View.INVISIBLE );
        }

        // Clickability and background follow editingMode for both filled and empty slots.
        targetLayout.setClickable( editingMode );
        targetLayout.setBackgroundResource( editingMode ? R.drawable.home_bottom_item_background_clickable : R.drawable.home_bottom_item_background_default );
    }
}
