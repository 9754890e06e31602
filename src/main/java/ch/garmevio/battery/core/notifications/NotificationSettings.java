/*
 * Value object for notification settings, built from the editor's adapter, from stored
 * preferences, or from a Parcel. The parcel write and read must handle the fields in the same
 * order: two booleans as bytes, two ints, then the unit list. It also reports how many units to
 * display and finds icon drawables by a composed name.
 */
package ch.garmevio.battery.core.notifications;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import ch.garmevio.battery.core.adapters.InfoUnit;
import ch.garmevio.battery.core.settings.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NotificationSettings implements Parcelable {

    /**
     * Here it only sizes the list read from a parcel; nothing in this class limits mUnits to this
     * count.
     */
    public static final int MAX_MORE_INFO_COUNT = 4;

    public boolean mShowIcon;
    public boolean mShowMore;

    public int mIconDesign;
    public int mIconVariant;

    public List<InfoUnit> mUnits;

    /**
     * The settings keep the units returned by each item's clone() rather than the adapter's own
     * objects.
     */
    public NotificationSettings(boolean show_icon, boolean show_more, int icon_design, int icon_variant,
                                MoreInfoEditorAdapter moreInfoList) {
        mShowIcon = show_icon;
        mShowMore = show_more;
        mIconDesign = icon_design;
        mIconVariant = icon_variant;

        mUnits = new ArrayList<InfoUnit>(moreInfoList.getCount());
        for (int i = 0; i < moreInfoList.getCount(); ++i) {
            mUnits.add(moreInfoList.getItem(i).clone());
        }
    }

    private NotificationSettings() {
    }

    public static NotificationSettings createFromPreferences(Context c) {
        NotificationSettings ns = new NotificationSettings();

        ns.mShowIcon = Settings.getNotificationIconOn(c);
        ns.mShowMore = Settings.getNotificationMoreOn(c);
        ns.mIconDesign = Settings.getNotificationIconDesign(c);
        ns.mIconVariant = Settings.getNotificationIconVariant(c);
        ns.mUnits = Settings.getNotificationUnits(c);

        return ns;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByte((byte) (mShowIcon ? 1 : 0));
        parcel.writeByte((byte) (mShowMore ? 1 : 0));

        parcel.writeInt(mIconDesign);
        parcel.writeInt(mIconVariant);

        parcel.writeList(mUnits);
    }

    private NotificationSettings(Parcel in) {
        mShowIcon = (in.readByte() != 0);
        mShowMore = (in.readByte() != 0);

        mIconDesign = in.readInt();
        mIconVariant = in.readInt();

        mUnits = new ArrayList<InfoUnit>(MAX_MORE_INFO_COUNT);
        // Needs InfoUnit's class loader to rebuild the list elements written by writeList.
        in.readList(mUnits, InfoUnit.class.getClassLoader());
    }

    public static final Parcelable.Creator<NotificationSettings> CREATOR
            = new Parcelable.Creator<NotificationSettings>() {
        public NotificationSettings createFromParcel(Parcel in) {
            return new NotificationSettings(in);
        }

        public NotificationSettings[] newArray(int size) {
            return new NotificationSettings[size];
        }
    };

    public int getEnabledUnitsCount() {
        // Show-more off yields 0, whatever the list holds.
        return mShowMore ? mUnits.size() : 0;
    }

    public static int getNotificationIconImageRes(Context c, int number, int design, int variant) {
        // Design 1, variant 2 and number 7 give d1_v2_07. Locale.US fixes the digit form, and
        // getIdentifier returns 0 when no drawable has that name.
        String res_name = String.format(Locale.US, "d%d_v%d_%02d", design, variant, number);
        return c.getResources().getIdentifier(res_name, "drawable", c.getPackageName());
    }
}
