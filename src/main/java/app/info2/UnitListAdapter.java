/*
 * Picker rows are built from a mixed list of units, groups and spacers. isEnabled decides which
 * rows can be clicked, and getView builds each row from scratch out of an optional icon and a
 * title.
 */
package app.info2;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.garmevio.common.tools.Tools;

import java.util.List;

/**
 * Rows of the unit picker: headers (icon 0) in bold, spacers as empty rows, groups with an arrow.
 * Only units and groups can be picked; null entries show as spacers.
 */
public class UnitListAdapter extends BaseAdapter
{
	private Context context;
	private List items;

	public UnitListAdapter(Context context, List items)
	{
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() { return items.size(); }

	@Override
	public Object getItem(int position) { return items.get(position); }

	@Override
	public long getItemId(int position) { return position; }

	@Override
	public boolean areAllItemsEnabled() { return false; }

	@Override
	public boolean isEnabled(int position)
	{
		Object item = items.get(position);
		// A null entry or any other Unit type fails both instanceof tests, so it can't be clicked.
		return item instanceof BaseUnit || item instanceof UnitGroup;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		// Every entry must be a Unit or null; any other object throws ClassCastException here.
		Unit unit = (Unit) items.get(position);
		int padding = (int) Tools.dpToPx(10F);
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(padding, padding, padding, padding);
		// Keeps the padding so a spacer has the height of the padding alone.
		if (unit == null || unit instanceof EmptyUnit)
			return row;

		if (unit.getIcon() != 0)
		{
			ImageView icon = new ImageView(context);
			int size = (int) Tools.dpToPx(32F);
			icon.setLayoutParams(new LinearLayout.LayoutParams(size, size));
			icon.setImageResource(unit.getIcon());
			row.addView(icon);
		}
		TextView title = new TextView(context);
		// The trailing angle mark tells the user the row opens a nested group.
		title.setText(unit instanceof UnitGroup ? unit.getTitle() + "  \u203A" : unit.getTitle());
		title.setPadding(padding, 0, padding, 0);
		// Only a SimpleUnit without an icon is shown in bold; units with icon 0 stay in normal
		// weight.
		if (unit instanceof SimpleUnit && unit.getIcon() == 0)
			title.setTypeface(Typeface.DEFAULT_BOLD);
		row.addView(title);
		return row;
	}
}
