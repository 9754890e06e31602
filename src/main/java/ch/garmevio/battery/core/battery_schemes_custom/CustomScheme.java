/*
 * A user-editable palette holding a name used as a preference key, a display title, an array of
 * colors, and one color-picker position per color. getColor blends across the color array through
 * the parent's interpolateColor. Writing to a Parcel calls the parent first and then writes the
 * four fields, and readFromParcel reads them back in the same order, so the two methods must
 * change together. The constructor, the getters and clone all copy arrays and points, so apart
 * from parceling, setLevelColor is the only way to change a scheme after it is built.
 */
package ch.garmevio.battery.core.battery_schemes_custom;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import app.geometry.Palette;

import java.util.Arrays;

public class CustomScheme extends Palette {
    public static final Parcelable.Creator<Palette> CREATOR = Palette.CREATOR;

    private String mName; //preference name
    private String mTitle; //displayed title
    private int[] mColorArray;
    private PointF[] mPickerPositions;

    public CustomScheme(String name, String title, int[] colors, PointF[] colorPickerPositions) {
        mName = name;
        mTitle = title;
        // Copied, so later changes to the caller's array do not reach this scheme.
        mColorArray = Arrays.copyOf(colors, colors.length);
        mPickerPositions = new PointF[colorPickerPositions.length];
        for(int i=0; i<mPickerPositions.length; i++)
            mPickerPositions[i] = new PointF(colorPickerPositions[i].x, colorPickerPositions[i].y);
    }

    /**
     * Palette.CREATOR rebuilds a scheme through this constructor, then readFromParcel.
     */
    public CustomScheme() {
    }

    public boolean isCustom() {
        return true;
    }

    /**
     * The colors are blended between the key levels 0, 50 and 100.
     */
    @Override
    public boolean isAnimated() {
        return true;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getDisplayName() {
        return mTitle;
    }

    @Override
    public int getColor(float p) {
        return interpolateColor(mColorArray,p);
    }

    //** Serialization for Parcel and Storage
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match readFromParcel exactly.
        super.writeToParcel(dest,flags);

        dest.writeString(mName);
        dest.writeString(mTitle);
        dest.writeIntArray(mColorArray);
        dest.writeTypedArray(mPickerPositions, flags);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        mName = in.readString();
        mTitle = in.readString();
        mColorArray = in.createIntArray();
        mPickerPositions = in.createTypedArray(PointF.CREATOR);
    }

    public void setLevelColor(int index, int newColor, PointF newPickerPos) {
        // An out-of-range index is ignored without an error; for a one-color scheme only index 0
        // has any effect. The picker array must be at least as long as the color array.
        if (index>=0 && index<mColorArray.length) {
            mColorArray[index] = newColor;
            mPickerPositions[index] = new PointF(newPickerPos.x, newPickerPos.y);
        }
    }

    //*** Getters and Setters
    public int[] getColors() {
        // Copies, so setLevelColor() stays the only way to change a scheme.
        return Arrays.copyOf(mColorArray, mColorArray.length);
    }

    public PointF[] getPositions() {
        // Each point is copied, so callers cannot move the stored picker positions.
        PointF[] picker_positions = new PointF[mPickerPositions.length];
        for(int i=0; i<mPickerPositions.length; i++)
            picker_positions[i] = new PointF(mPickerPositions[i].x, mPickerPositions[i].y);
        return picker_positions;
    }

    public int getType() {
        // The color count: 1 for the single-color slot and 3 for the other two slots.
        return mColorArray.length;
    }

    //** Methods of Object
    @Override
    public CustomScheme clone() {
        // The constructor copies the arrays and each point, so the clone shares no mutable state
        // with this scheme.
        return new CustomScheme(mName, mTitle, mColorArray, mPickerPositions);
    }
}
