/*
 * Renders info units as list rows: an icon centred in a fixed square frame, the unit name filling
 * the remaining width, and a right arrow for folder units (type 1). Every getView call builds a
 * fresh row and ignores convertView. The textBoldWhite flag picks white 18sp text or light grey
 * 15sp text for all rows; SelectUnitFragment passes true only for its root folder.
 */
package ch.garmevio.battery.core.configure_widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.adapters.InfoUnit;
import ch.garmevio.common.tools.Tools;

import java.util.List;

public class InfoUnitAdapter extends BaseAdapter {
	private Context mContext;
	private List<InfoUnit> mUnits;
	/**
	 * Chosen once in the constructor and applied to every row.
	 */
	private boolean mTextBoldWhite;

	public InfoUnitAdapter(Context context, List<InfoUnit> units, boolean textBoldWhite) {
		mContext = context;
		mUnits = units;
		mTextBoldWhite = textBoldWhite;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InfoUnit unit = mUnits.get(position);
		
		// container
		int height = (int) Tools.dpToPx(70);
		int padding_vertical = (int) Tools.dpToPx(3);
		LinearLayout linearLayout = new LinearLayout(mContext);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		linearLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
		linearLayout.setPadding(0, padding_vertical, 0, padding_vertical);
		
		// frame for image
		LinearLayout image_frame = new LinearLayout(mContext);
		// A 60dp square frame fits the 70dp row, which has 64dp left for content after 3dp padding
		// top and bottom.
		int icon_size = (int) Tools.dpToPx(60);
		int margin = (int) Tools.spToPx(6);
		LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(icon_size, icon_size);
		p1.setMargins(margin, 0, margin, 0);
		image_frame.setLayoutParams(p1);
		image_frame.setGravity(Gravity.CENTER);
		
		// image unit
		ImageView imageView = new ImageView(mContext);
		// The image wraps its bitmap and is centred inside the frame by the frame's CENTER
		// gravity.
		imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		imageView.setImageBitmap(unit.getBitmap(mContext));
		
		// title unit
		TextView textView = new TextView(mContext);
		textView.setText(unit.name);
		textView.setGravity(Gravity.LEFT);
		if (mTextBoldWhite) {
			textView.setTextColor(Color.WHITE);
			// setTextSize(float) takes scaled pixel (sp) units.
			textView.setTextSize(18);
		} else {
			textView.setTextColor(Color.LTGRAY);
			textView.setTextSize(15);
		}
		
		// Weight 1 lets the text take all width left between the icon frame and the optional
		// arrow, which pushes the arrow to the right edge.
		LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		textView.setLayoutParams(p2);
		
		image_frame.addView(imageView);
		linearLayout.addView(image_frame);
		linearLayout.addView(textView);
		
		// folder units get an arrow
		if (unit.getType() == 1) {
			// Only type 1 units get the arrow; SelectUnitFragment uses the same type check to open
			// a subfolder instead of selecting.
			ImageView arrow_right = new ImageView(mContext);
			LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			p3.setMargins(margin, 0, margin, 0);
			arrow_right.setLayoutParams(p3);
			arrow_right.setImageResource(R.drawable.arrow_subitems);
			linearLayout.addView(arrow_right);
		}
		
		return linearLayout;
	}

	@Override
	public final int getCount() {
		return mUnits.size();
	}

	@Override
	public final Object getItem(int position) {
		return mUnits.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}
}
