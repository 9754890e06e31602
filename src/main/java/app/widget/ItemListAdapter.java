/*
 * Array-backed list adapter whose rows show a bullet, an item title and two image buttons for each
 * BaseUnit item. setEnabled stores one flag and calls notifyDataSetChanged, so getView rebinds the
 * visible rows and applies the flag to all four views of each row. Items must be BaseUnit
 * instances, because getView casts them.
 */
package app.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import app.battery.ui.ColoredTextBuilder;
import app.info2.BaseUnit;

import ch.garmevio.battery.core.R;

public class ItemListAdapter extends ArrayAdapter
{
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Starts false, so rows draw disabled until setEnabled(true) is called.
	 */
	private boolean enabled;
	private int layoutResId;

	public ItemListAdapter(Context context)
	{
		// getView is overridden and inflates layoutResId itself, so the layout passed here is not
		// what builds the rows.
		super(context, R.layout.widget_preview, R.id.notification_more_list);
		this.context = context;
		this.layoutResId = R.layout.notification_more_row;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		BaseUnit i = (BaseUnit)getItem(position);
		
		View row = convertView;
		// A recycled row is reused as is, and a new one is inflated without a parent.
		if (row == null)
			row = inflater.inflate(layoutResId, null);

		TextView dot = row.findViewById(R.id.dot);
		TextView nameView = row.findViewById(R.id.name);
		ImageButton optionsButton = row.findViewById(R.id.buttonUp);
		ImageButton deleteButton = row.findViewById(R.id.buttonDelete);
		
		ColoredTextBuilder b = new ColoredTextBuilder();
		b.append(" ", ColoredTextBuilder.SpanType.WHITE_BULLET);
		dot.setText(b.build());
		nameView.setText(i.getTitle());
		
		// INVISIBLE, unlike GONE, keeps the button's space, so the first row stays aligned with
		// the others.
		if (position == 0)
			optionsButton.setVisibility(View.INVISIBLE);
		else
			optionsButton.setVisibility(View.VISIBLE);
		
		// Every view state is set on each call, so a recycled row never keeps the enabled state of
		// its previous item.
		dot.setEnabled(enabled);
		nameView.setEnabled(enabled);
		optionsButton.setEnabled(enabled);
		deleteButton.setEnabled(enabled);
		
		return row;
	}
}
