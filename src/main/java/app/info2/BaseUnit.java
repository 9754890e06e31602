/*
 * Abstract base for units carrying a type, code and uuid, with shallow cloning and Parcelable
 * support. Parceling writes only type, code and uuid, and CREATOR rebuilds an instance by passing
 * them, together with the context from AppContext.get(), to AlertUnitFactory.create rather than
 * copying fields one by one.
 */
package app.info2;

import android.os.Parcel;
import android.os.Parcelable;

import base.AppContext;

public abstract class BaseUnit implements Unit, Cloneable, Parcelable
{
    protected int code;
    protected String label;
    protected String uuid;

    @Override
    public BaseUnit clone()
    {
        BaseUnit result = null;
        try
        {
            // BaseUnit implements Cloneable, so Object.clone does not throw here, and the copy
            // shares its field references with the original.
            result = (BaseUnit) super.clone();
        }
        catch (CloneNotSupportedException ignored)
        {}

        return result;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeInt(getType());
        parcel.writeInt(getCode());
        parcel.writeString(getUuid());
    }

    public static final Parcelable.Creator<BaseUnit> CREATOR =
            new Parcelable.Creator<BaseUnit>()
            {
                // De-parcel object
                @Override
                public BaseUnit createFromParcel(Parcel in) {
                    // Reads must follow the write order in writeToParcel: type, then code, then
                    // uuid.
                    int type = in.readInt();
                    int code = in.readInt();
                    String uuid = in.readString();

                    AppContext appContext = AppContext.get();
                    return AlertUnitFactory.create(appContext, null, type, code, uuid);
                }

                public BaseUnit[] newArray(int size) {
                    return new BaseUnit[size];
                }
            };

    public int getCode()
    {
        return code;
    }

    public abstract int getType();

    public String getUuid()
    {
        return uuid;
    }
}
