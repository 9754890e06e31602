/*
 * Supplies list rows that each show a preview bitmap of one WidgetConfiguration, drawn by
 * BatteryForWidgets.drawBitmapPreviewSample. The configuration list is held by reference and read
 * by position in getCount, getItem and getView. Ids are the positions themselves.
 */
package ch.garmevio.battery.core.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ch.garmevio.battery.core.components.BatteryForWidgets;
import ch.garmevio.battery.core.widgets.WidgetConfiguration;
import ch.garmevio.common.tools.Tools;

import java.util.List;

public class WidgetFormAdapter extends BaseAdapter {

    	private Context mContext;
    	private List<WidgetConfiguration> mConfigurations;

    	public WidgetFormAdapter(Context context, List<WidgetConfiguration> configurations)
    	{
            mContext = context;
            mConfigurations = configurations;
        }

        public final int getCount() {
            return mConfigurations.size();
        }

        public final Object getItem(int position) {
            return mConfigurations.get(position);
        }

        public final long getItemId(int position) {
            return position;
        }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
    	    final WidgetConfiguration configuration = mConfigurations.get(position);
    		// Rows are 120 dp tall with 20 dp of padding on every side, both passed through
    		// Tools.dpToPx.
    		int height = (int)Tools.dpToPx(120f);
    		int padding = (int)Tools.dpToPx(20f);
    		
            // Create layout
            LinearLayout layout = new LinearLayout(mContext);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
            layout.setPadding(padding, padding, padding, padding);

            // Create image
            ImageView imageView = new ImageView(mContext);
            // The image gets the row height minus top and bottom padding, so the preview fills the
            // inner space exactly. For example, a 240 px row with 40 px padding leaves 240 - 80 =
            // 160 px.
            imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height - padding*2));
            // A new preview bitmap is drawn on every call for the configuration at this position.
            Bitmap bitmap = BatteryForWidgets.drawBitmapPreviewSample(mContext, configuration);
            imageView.setImageBitmap(bitmap);
            layout.addView(imageView);

            // Return
            return layout;
		}

}
