/*
 * Shows test results in an Android list, one row per list entry. Each call to getView inflates the
 * item layout, collects its views in a ViewHolder stored as the view's tag, and fills them from
 * the result at that position. The same list backs both the parent adapter and getCount.
 */
package ch.garmevio.battery.core.tests;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ch.garmevio.battery.core.R;
import ch.garmevio.common.tools.Tools;

import java.util.GregorianCalendar;
import java.util.List;

public class TestListAdapter extends ArrayAdapter<TestResult> {

	private Context mContext;
	private List<TestResult> mData;

	private int mResource;
	private LayoutInflater mInflater;

	public TestListAdapter(Context context, List<TestResult> data) {
		super(context, R.layout.item_test, R.id.mName, data);
		this.mContext = context;
		this.mData = data;
		
		this.mResource = R.layout.item_test;
		
		mInflater = (LayoutInflater)mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	}


	public static class ViewHolder {
		public ImageView mImage;
		public TextView mType;
		public TextView mDuration;
		public TextView mChange;
		public TextView mTime;
		public ImageView mUploaded;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, and the passed convertView is overwritten rather
		// than reused.
		convertView = mInflater.inflate(mResource, null);

		ViewHolder holder = new ViewHolder();
		holder.mImage = (ImageView)convertView.findViewById(R.id.mImage);
		holder.mType = (TextView)convertView.findViewById(R.id.mType);
		holder.mDuration = (TextView)convertView.findViewById(R.id.mDuration);
		holder.mChange = (TextView)convertView.findViewById(R.id.mChange);
		holder.mTime = (TextView)convertView.findViewById(R.id.mTime);
		holder.mUploaded = (ImageView)convertView.findViewById(R.id.mUploaded);

		convertView.setTag(holder);

		TestResult testr = mData.get(position);
		holder.mImage.setImageResource( testr.getIcon() );
		holder.mType.setText( testr.getShortName(mContext) );
		holder.mDuration.setText(Tools.formatHHMMSS(testr.duration));
		// change is scaled by 100 and rounded, so 0.12 shows as 12%.
		holder.mChange.setText(Math.round(testr.change*100) + "%");
		GregorianCalendar d = new GregorianCalendar();
		// time is read as milliseconds since the epoch and turned into a calendar for the date
		// formatter, with "." as the separator.
		d.setTimeInMillis(testr.time);
		holder.mTime.setText(Tools.formatDateYYYY_MM_DD(d, "."));

		holder.mUploaded.setVisibility(testr.uploaded ? View.VISIBLE : View.INVISIBLE);
		// A nonzero fake gives both duration and change the same nonzero background color value,
		// and zero leaves them at color 0.
		holder.mDuration.setBackgroundColor(testr.fake == 0 ? 0 : -R.attr.drawerArrowStyle);
		holder.mChange.setBackgroundColor(testr.fake != 0 ? -R.attr.drawerArrowStyle : 0);
		
		return convertView;
	}

	@Override
	public int getCount() {
		return mData.size();
	}
}
