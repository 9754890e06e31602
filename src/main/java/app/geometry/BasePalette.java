/*
 * Shared defaults for the built-in palettes: they restore nothing extra from a parcel, are not
 * animated, and write only what Palette writes.
 */
package app.geometry;

import android.os.Parcel;

/**
 * Base class for default palettes
 */
public abstract class BasePalette extends Palette {
    @Override
    protected void readFromParcel(Parcel parcel) {

    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
    }
}
