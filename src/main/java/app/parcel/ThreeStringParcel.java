/*
 * Carries three strings across a Parcel in a field-tagged format, written here and read back by
 * ThreeStringParcelCreator.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import l3.AbstractSafeParcelable;
import l3.SafeParcelWriter;

public final class ThreeStringParcel extends AbstractSafeParcelable {

    public ThreeStringParcel(String first, String second, String third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    // MEMBERS

    public static final Parcelable.Creator<ThreeStringParcel> CREATOR = new ThreeStringParcelCreator();

    public final String first;
    public final String second;
    public final String third;

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // beginObjectHeader returns the start position that finishObjectHeader needs to close the
        // object; field ids 1, 2 and 3 must match the cases in ThreeStringParcelCreator.
        int start = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeString(out, 1, first, false);
        SafeParcelWriter.writeString(out, 2, second, false);
        SafeParcelWriter.writeString(out, 3, third, false);
        SafeParcelWriter.finishObjectHeader(out, start);
    }
}
