/*
 * List adapter that shows each WidgetConfig in the list as a rendered widget preview; getView
 * builds a new row every time and ignores the view offered for reuse.
 */
package app.gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ch.garmevio.common.tools.Tools;

import java.util.List;

import app.model.WidgetConfig;
import app.overlay.IconRenderer;

public class ImageListAdapter extends BaseAdapter
{
	private Context context;
	private List items;

	public ImageListAdapter(Context context, List items)
	{
		this.context = context;
		this.items = items;
	}

	@Override
	public final int getCount() { return items.size(); }

	@Override
	public final Object getItem(int position) { return items.get(position); }

	/**
	 * Ids are positions, so they change when the list order changes.
	 */
	@Override
	public final long getItemId(int position) { return position; }

	@Override
	public View getView(int i, View view, ViewGroup viewgroup)
	{
		// Items must be WidgetConfig instances, or this cast throws.
		WidgetConfig config = (WidgetConfig)items.get(i);
		int j = (int)Tools.dpToPx(120F);
		int k = (int)Tools.dpToPx(20F);
		LinearLayout linearlayout = new LinearLayout(context);
		linearlayout.setOrientation(1);
		linearlayout.setGravity(17);
		linearlayout.setLayoutParams(new android.widget.AbsListView.LayoutParams(-1, j));
		linearlayout.setPadding(k, k, k, k);
		ImageView imageview = new ImageView(context);
		// The image height leaves room for the padding on both sides: a 120dp row minus 2 × 20dp
		// gives an 80dp image.
		android.widget.LinearLayout.LayoutParams layoutparams = new android.widget.LinearLayout.LayoutParams(-2, j - k * 2);
		imageview.setLayoutParams(layoutparams);
		imageview.setImageBitmap(IconRenderer.renderSimple(context, config));
		linearlayout.addView(imageview);
		return linearlayout;
	}
}
