/*
 * Shows each widget configuration as a preview bitmap in a fixed-height cell. Every getView call
 * builds a new container and image view and ignores convertView. BatteryForWidgets draws the
 * preview sample for the configuration at that position. The constructor keeps the caller's list
 * itself, so the caller's later changes to it show here.
 */
package ch.garmevio.battery.core.configure_widget;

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

public class FormAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<WidgetConfiguration> mConfigurations;

	public FormAdapter(Context context, List<WidgetConfiguration> configurations) {
		mContext = context;
		mConfigurations = configurations;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WidgetConfiguration configuration = mConfigurations.get(position);
		
		// container
		int height = (int) Tools.dpToPx(120);
		int padding = (int) Tools.dpToPx(20);
		LinearLayout linearLayout = new LinearLayout(mContext);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
		linearLayout.setPadding(padding, padding, padding, padding);
		
		// image
		ImageView imageView = new ImageView(mContext);
		// The image height is the cell height minus top and bottom padding: 120dp − 2 × 20dp =
		// 80dp (in pixels), so the preview fills the space inside the padding.
		imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height - padding*2));
		
		// set bitmap
		Bitmap bitmap = BatteryForWidgets.drawBitmapPreviewSample(mContext, configuration);
		imageView.setImageBitmap(bitmap);
		
		linearLayout.addView(imageView);
		return linearLayout;
	}

	@Override
	public final int getCount() {
		return mConfigurations.size();
	}

	@Override
	public final Object getItem(int position) {
		return mConfigurations.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// Ids are just positions, so they are stable only while the list order stays the same.
		return position;
	}
}
