/*
 * Static shortcuts that look up a drawable or a color state list by resource id, each delegating
 * the lookup to another class.
 */
package app.theme2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.T_2;

import compat.ColorStateHelper;

public abstract class ThemeHelper {
    public static Drawable getDrawable(Context context, int resId) {
        return T_2.g().i(context, resId);
    }

    public static ColorStateList getColorStateList(Context context, int resource) {
        return ColorStateHelper.getColorStateList(context, resource);
    }
}
