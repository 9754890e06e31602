/*
 * Parcelable snapshot of widget settings, made up of two flags, two ints and a list of units. It
 * can be built from an adapter's items, read from Settings, or restored from a Parcel.
 * writeToParcel and the Parcel constructor must handle the fields in the same order: two bytes,
 * two ints, then the list. getItemCount reports zero whenever showList is off, and WidgetUpdater
 * relies on that to hide every item slot.
 */
package app.widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.info2.BaseUnit;

import ch.garmevio.battery.core.settings.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WidgetState implements Parcelable
{
	public boolean showDate;
	public boolean showList;
	public int layoutMode;
	public int fontSize;
	public List items;

	public static final Parcelable.Creator<WidgetState> CREATOR = new Parcelable.Creator<WidgetState>()
	{
		@Override
		public WidgetState createFromParcel(Parcel in)
		{
			return new WidgetState(in);
		}

		@Override
		public WidgetState[] newArray(int size)
		{
			return new WidgetState[size];
		}
	};

	public WidgetState(boolean date, boolean more, int mode, int variant, ItemListAdapter units)
	{
		showDate = date;
		showList = more;
		layoutMode = mode;
		fontSize = variant;
		// The adapter's items are stored as clones rather than as the adapter's own objects.
		items = new ArrayList(units.getCount());
		for (int n = 0; n < units.getCount(); n++)
			items.add(((BaseUnit)units.getItem(n)).clone());
	}

	// fromSettings
	private WidgetState()
	{
	}

	private WidgetState(Parcel in)
	{
		showDate = in.readByte() != 0;
		showList = in.readByte() != 0;
		layoutMode = in.readInt();
		fontSize = in.readInt();
		// 4 is only the starting capacity; readList appends however many items were written,
		// loading them with BaseUnit's class loader.
		items = new ArrayList(4);
		in.readList(items, BaseUnit.class.getClassLoader());
	}

	public static WidgetState fromSettings(Context c)
	{
		WidgetState s = new WidgetState();
		s.showDate = Settings.isNotificationIconOn(c);
		s.showList = Settings.isNotificationMoreOn(c);
		s.layoutMode = Settings.getNotificationIconDesign(c);
		s.fontSize = Settings.getNotificationIconVariant(c);
		// The list comes straight from Settings and is not copied here.
		s.items = Settings.getNotificationUnits(c);
		return s;
	}

	public static int getDrawableId(Context c, int state, int design, int variant)
	{
		// %02d pads the state to two digits, so design 2, variant 1, state 5 gives "d2_v1_05";
		// getIdentifier returns 0 if no such drawable exists.
		String name = String.format(Locale.US, "d%d_v%d_%02d", design, variant, state);
		return c.getResources().getIdentifier(name, "drawable", c.getPackageName());
	}

	public int getItemCount()
	{
		// With showList off, this returns 0 even when items is not empty.
		return showList ? items.size() : 0;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		// Booleans are written as single bytes and read back with != 0.
		out.writeByte((byte)(showDate ? 1 : 0));
		out.writeByte((byte)(showList ? 1 : 0));
		out.writeInt(layoutMode);
		out.writeInt(fontSize);
		out.writeList(items);
	}
}
