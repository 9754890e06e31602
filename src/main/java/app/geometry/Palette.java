/*
 * Maps a value in [0, 1] to an ARGB color by blending between fixed color stops, and carries
 * palettes through a Parcel. writeToParcel writes the concrete class name first. CREATOR reads
 * that name back, builds the class through its public no-argument constructor, and then lets the
 * subclass read its own fields.
 */
package app.geometry;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Constructor;

import android.animation.ArgbEvaluator;

/**
 * Abstract base class for palette
 */
public abstract class Palette implements Parcelable {

    // color evaluator.
    private static ArgbEvaluator evaluator = new ArgbEvaluator();

    /**
     * get color mapped from specific value in [0.0f, 1.0f] in palette
     */
    public abstract int getColor(float value);

    /**
     * get name
     */
    public abstract String getName();

    /**
     * get name for display
     */
    public abstract String getDisplayName();

    /**
     * flag indicates whether this palette has animation or not
     */
    public abstract boolean isAnimated();

    /**
     * Called by CREATOR after the class name has been consumed, so it must read fields in the same
     * order that the subclass writes them after super.writeToParcel.
     */
    protected abstract void readFromParcel(Parcel parcel);

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This must come first in the parcel, because CREATOR reads it to choose the class.
        parcel.writeString(getClass().getName());
    }

    // used for interpolation.
    protected static int interpolateColor(int[] palette, float fraction) {
        // Scales the fraction onto the stop indices; with 11 stops, 0.25 gives p = 2.5, so i = 2.
        float p = fraction * (palette.length - 1);
        int i = (int)p;

        int leftIndex = i;
        int rightIndex = i+1;

        // Only happens when p truncates to a negative index, that is, p is -1 or less.
        if (leftIndex < 0) {
            return palette[0];
        }

        // A fraction of 1.0 with 11 stops gives i = 10 and rightIndex = 11, so the last stop is
        // returned.
        if (rightIndex >= palette.length) {
            return palette[palette.length - 1];
        }

        // The remainder p - i is the blend weight between the two stops; for p = 2.5 it is 0.5.
        return (int)evaluator.evaluate(p - i, palette[leftIndex], palette[rightIndex]);
    }

    public static final Parcelable.Creator<Palette> CREATOR = new Parcelable.Creator<Palette>() {
        @Override
        public Palette createFromParcel(Parcel parcel) {
            try {

                String classname = parcel.readString();
                Class cls = Class.forName(classname);
                Constructor ctor = cls.getConstructor();
                // This requires a public no-argument constructor; a class without one throws and
                // ends up at null.
                Palette p = (Palette)ctor.newInstance();

                p.readFromParcel(parcel);
                return p;
            } catch (Exception e ) {
            }

            // An unknown class name, a failed construction or an error in readFromParcel all
            // return null rather than throwing.
            return null;
        }

        @Override
        public Palette[] newArray(int size) {
            return new Palette[size];
        }
    };
}
