/*
 * Stores a status bar height in a private SharedPreferences file and reads it back, giving 0 when
 * nothing was stored. commit writes synchronously, so a read that follows sees the new value.
 */
package app.battery.ui;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class StatusBarHeightStore {
    public static void setStatusBarHeight(Context context, int height) {
        SharedPreferences.Editor editor = context.getSharedPreferences("StatusBarHeightHolder", Context.MODE_PRIVATE).edit();
        editor.putInt("StatusBarHeight", height);
        editor.commit();
    }

    public static int getStatusBarHeight(Context context) {
        return context.getSharedPreferences("StatusBarHeightHolder", Context.MODE_PRIVATE).getInt("StatusBarHeight", 0);
    }
}
