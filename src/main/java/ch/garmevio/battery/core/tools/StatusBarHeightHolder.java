/*
 * Stores and reads a single status bar height integer in a private SharedPreferences file. Writes
 * use commit, so the value is saved synchronously before setStatusBarHeight returns. Reads return
 * 0 when nothing has been stored.
 */
package ch.garmevio.battery.core.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class StatusBarHeightHolder
{
	private static final String PREFS_NAME = "StatusBarHeightHolder";

	private static final String HEIGHT = "StatusBarHeight";

	public static void setStatusBarHeight(Context ctx, int height)
	{
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putInt(HEIGHT, height);
		editor.commit();
	}

	public static int getStatusBarHeight(Context ctx)
	{
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getInt(HEIGHT, 0);
	}
}
