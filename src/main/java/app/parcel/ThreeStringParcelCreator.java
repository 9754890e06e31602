/*
 * Rebuilds a ThreeStringParcel from the tagged fields written by its writeToParcel.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import l3.SafeParcelReader;

public final class ThreeStringParcelCreator implements Parcelable.Creator<ThreeStringParcel> {
    /**
     * Creates utility parcel from parcel
     */
    @Override
    public ThreeStringParcel createFromParcel(Parcel in) {
        String first = null;
        String second = null;
        String third = null;

        // validateObjectHeader returns the end position of the object, and the loop reads fields
        // until it reaches it.
        int position = SafeParcelReader.validateObjectHeader(in);
        while (in.dataPosition() < position) {
            int field = SafeParcelReader.readHeader(in);
            // Fields are matched by id, so their order does not matter; unknown ids are skipped
            // and a missing field leaves its string null.
            switch (SafeParcelReader.getFieldId(field)) {
                case 1:
                    first = SafeParcelReader.createString(in, field);
                    break;
                case 2:
                    second = SafeParcelReader.createString(in, field);
                    break;
                case 3:
                    third = SafeParcelReader.createString(in, field);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(in, field);
                    break;
            }
        }
        // Checks that reading stopped exactly at the object's end.
        SafeParcelReader.ensureAtEnd(in, position);

        return new ThreeStringParcel(first, second, third);
    }

    /**
     * Creates array of utility parcels
     */
    @Override
    public ThreeStringParcel[] newArray(int size) {
        return new ThreeStringParcel[size];
    }
}
