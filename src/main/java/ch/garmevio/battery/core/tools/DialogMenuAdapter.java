/*
 * Adapts a list of DialogMenuItem entries to rows with an icon and a label, for use in dialogs and
 * spinners. Each row's enabled flag picks the enabled or disabled icon and black or grey text.
 * Disabled items also report as not selectable through isEnabled. Drop-down rows reuse the same
 * view logic as the collapsed view.
 */
package ch.garmevio.battery.core.tools;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import ch.garmevio.battery.core.R;

import java.util.List;

public class DialogMenuAdapter extends ArrayAdapter<DialogMenuItem> implements SpinnerAdapter
{
	public static class ViewHolder
	{
		public ImageView mDialogMenuItemImage;
		public TextView mDialogMenuItemText;
	}

	Context mContext;
	List<DialogMenuItem> mData = null;
	int mResource;
    private LayoutInflater mInflater;

	public DialogMenuAdapter(Context context, List<DialogMenuItem> data)
	{
		// The super call gets the same layout and text view id, but getView below builds the rows
		// itself from mData.
		super(context, R.layout.dialog_menu_item, R.id.mDialogMenuItemText, data);

		mContext = context;
        mData = data;
		mResource = R.layout.dialog_menu_item;

        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		ViewHolder holder = null;

		// Each row is inflated once, and its child views are cached in a ViewHolder tag so that
		// recycled rows skip findViewById.
		if(row == null)
		{
            row = mInflater.inflate(mResource, null);

			holder = new ViewHolder();
			holder.mDialogMenuItemImage = (ImageView)row.findViewById(R.id.mDialogMenuItemImage);
			holder.mDialogMenuItemText = (TextView)row.findViewById(R.id.mDialogMenuItemText);
			row.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)row.getTag();
		}

		// Icon, text and colour are set on every call, because a recycled row may still show
		// another item's state.
		holder.mDialogMenuItemImage.setImageResource(mData.get(position).enabled ? mData.get(position).imageEnabled : mData.get(position).imageDisabled);
		holder.mDialogMenuItemText.setText(mData.get(position).name);
		holder.mDialogMenuItemText.setTextColor(mData.get(position).enabled ? Color.BLACK : Color.GRAY);

		return row;
	}

	@Override
	public boolean isEnabled (int position)
	{
		return mData.get(position).enabled;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		return getView(position, convertView, parent);
	}
}
