/*
 * Supplies list rows for a list of InfoUnit objects. Each getView call builds a horizontal row
 * with a centered icon taken from the unit's bitmap and the unit's name. Units whose type is 1
 * also get a trailing arrow image. The list passed in is held by reference and read by position,
 * so getCount, getItem and getView all follow that same list. One constructor flag picks between
 * two text styles for every row.
 */
package ch.garmevio.battery.core.adapters;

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
import ch.garmevio.common.tools.Tools;

import java.util.List;

public class InfoUnitAdapter extends BaseAdapter {

    	private Context mContext;
    	private List<InfoUnit> mUnits;
    	/**
    	 * Chosen once in the constructor and applied to the text color and size of every row.
    	 */
    	private boolean mTextBoldWhite;

    	public InfoUnitAdapter(Context context, List<InfoUnit> units, boolean text_bold_white)
    	{
            mContext = context;
            mUnits = units;
        	mTextBoldWhite = text_bold_white;
        }

        public final int getCount() {
            return mUnits.size();
        }

        public final Object getItem(int position) {
            return mUnits.get(position);
        }

        /**
         * Positions double as ids, so an id only identifies the same unit while the list order
         * stays unchanged.
         */
        public final long getItemId(int position) {
            return position;
        }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
    		// Each call builds its own view tree. Sizes are given in dp and passed through
    		// Tools.dpToPx, so a row is 70 dp tall with 3 dp of padding above and below its
    		// content.
    		InfoUnit unit = mUnits.get(position);
    		int height = (int)Tools.dpToPx(70f);
    		int padding_vertical = (int)Tools.dpToPx(3f);
    		
            // Create layout
            LinearLayout layout = new LinearLayout(mContext);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
            layout.setPadding(0, padding_vertical, 0, padding_vertical);

            // Create image
            LinearLayout image_frame = new LinearLayout(mContext);
        	int icon_size = (int)Tools.dpToPx(60f);
        	int margin = (int)Tools.spToPx(6f);
            // The icon sits in a fixed 60 dp square frame with a side margin from Tools.spToPx(6).
            // This lines icons of different sizes up in one column and keeps each one centered.
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(icon_size, icon_size);
            lp1.setMargins(margin, 0, margin, 0);
        	image_frame.setLayoutParams(lp1);
        	image_frame.setGravity(Gravity.CENTER);
            ImageView imageView = new ImageView(mContext);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            imageView.setImageBitmap(unit.getBitmap(mContext));

            // Create text
            TextView textView = new TextView(mContext);
            textView.setText(unit.name);
            textView.setGravity(Gravity.LEFT);
            if (mTextBoldWhite)
            {
                textView.setTextColor(Color.WHITE);
                // TextView reads a bare number passed to setTextSize as sp.
                textView.setTextSize(18);
            }
            else
            {
                textView.setTextColor(Color.LTGRAY);
                textView.setTextSize(15);
            }
            // Weight 1 lets the name take all the width left after the icon frame. That pushes the
            // optional arrow to the right edge of the row.
            textView.setLayoutParams( new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1) );

            // Assemble
            image_frame.addView(imageView);
            layout.addView(image_frame);
            layout.addView(textView);

            // Add arrow to the right for units of type 1 (units with subitems)
            if (unit.getType() == 1)
            {
	            ImageView arrowRight = new ImageView(mContext);
	            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	            // Uses the same side margin as the icon frame, so both ends of the row are spaced
	            // alike.
	            lp2.setMargins(margin, 0, margin, 0);
	            arrowRight.setLayoutParams(lp2);
	        	arrowRight.setImageResource(R.drawable.arrow_subitems);
	        	layout.addView(arrowRight);
            }
            
            // Return
            return layout;
		}

}
