/*
 * List adapter for the editor of notification info units. Each row shows a bullet, the unit's
 * name, a promote button and a delete button. Every row control follows one shared enabled flag,
 * which setEnabled changes before asking the list to redraw.
 */
package ch.garmevio.battery.core.notifications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.adapters.InfoUnit;
import ch.garmevio.battery.core.tools.PreferenceSummaryBuilder;

public class MoreInfoEditorAdapter extends ArrayAdapter<InfoUnit> {

	private Context mContext;
	private int mResource;
	private LayoutInflater mInflater;

	/**
	 * False by default, so rows are drawn disabled until setEnabled(true) is called.
	 */
	private boolean mEnabled;
	
	public MoreInfoEditorAdapter(Context context)
	{
		super(context, R.layout.about_box_moreapps_item, R.id.mName);
		mContext = context;
		mResource = R.layout.notifications_dialog_preference_listitem_infounit;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InfoUnit unit = getItem(position);
		View row = convertView;
		// A recycled row is reused as is; only a missing one is inflated, with no parent.
		if (row == null) row = mInflater.inflate(mResource, null);

		TextView mPlus = (TextView) row.findViewById(R.id.mPlus);
		TextView mText = (TextView) row.findViewById(R.id.mText);
		ImageButton mPromote = (ImageButton) row.findViewById(R.id.mPromote);
		ImageButton mDelete = (ImageButton) row.findViewById(R.id.mDelete);

		PreferenceSummaryBuilder summary = new PreferenceSummaryBuilder();
		summary.addLine(" ", PreferenceSummaryBuilder.MarkType.WHITE_BULLET);
		mPlus.setText(summary.buildSpannable());

		mText.setText(unit.name);

		// The first row hides its promote button with INVISIBLE, which keeps its space so the row
		// layout does not shift.
		mPromote.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);

		mPlus.setEnabled(mEnabled);
		mText.setEnabled(mEnabled);
		mPromote.setEnabled(mEnabled);
		mDelete.setEnabled(mEnabled);

		return row;
	}
	
	public void setEnabled(boolean enabled)
	{
		mEnabled = enabled;
		notifyDataSetChanged();
	}
}
