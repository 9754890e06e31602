/*
 * Stateless static helpers. Most of them fetch the application context from GarmevioApp and read
 * display metrics, configuration, system services, package data or shared preferences; others
 * format durations and dates, convert units, clamp numbers, walk view trees or copy streams. The
 * only shared field is the public Random. The network and Bluetooth checks catch SecurityException
 * and answer false. Package lookups answer null, false or 0 when the package is missing.
 */
package ch.garmevio.common.tools;

/**
 * The maker's helper class: small static helpers shared by the screens, services and widgets.
 */
public final class Tools {
    /** True when the touch event lies within the view's bounds (event coordinates are view-local). */
    public static boolean isEventInView(android.view.MotionEvent event, android.view.View view) {
        // Bounds are half-open: x equal to the width lies outside, so a 100 px wide view accepts 0
        // up to just under 100.
        return event.getX() >= 0 && event.getY() >= 0 && event.getX() < view.getWidth() && event.getY() < view.getHeight();
    }
    /** Diagonal of the display in inches, from its size in pixels and its dpi. */
    public static float getDisplayDiagonalInInches() {
        android.util.DisplayMetrics dm = appContext().getResources().getDisplayMetrics();
        // Pixels divided by dpi give inches per side, and Pythagoras combines the two; 1080 by
        // 1920 px at 420 dpi gives about 5.2 in.
        return (float) Math.sqrt(Math.pow(dm.widthPixels / dm.xdpi, 2) + Math.pow(dm.heightPixels / dm.ydpi, 2));
    }
    /** True while the active network is a roaming mobile network. */
    public static boolean isRoaming() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) appContext().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        try {
            // A missing service or no active network gives false; without the network-state
            // permission the call throws and the method answers false.
            android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isRoaming();
        } catch (SecurityException e) {
            return false;
        }
    }
    /** Whole minutes, rounded: 1,530,000 ms gives "26 min". */
    public static String formatMinutes(long millis) {
        // Dividing by 60000f keeps the fraction so that Math.round rounds; 29,999 ms is 0.49998
        // min and gives "0 min".
        return Math.round(millis / 60000f) + " min";
    }
    /** E.g. 3,909,000 ms gives "1:05:09". */
    public static String formatHoursMinutesSeconds(long millis) {
        // The sub-second remainder is dropped, not rounded, and hours are not limited to 24, so
        // 90,000,000 ms gives "25:00:00".
        long seconds = millis / 1000;
        return String.format(java.util.Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
    /** E.g. 309,000 ms gives "5:09". */
    public static String formatMinutesSeconds(long millis) {
        long seconds = millis / 1000;
        // Minutes grow past 59 instead of rolling into hours, so 3,909,000 ms gives "65:09".
        return String.format(java.util.Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
    /** A duration in milliseconds as days and hours:minutes, e.g. "2d 03:15", or "03:15" under a day. */
    public static String formatDHHMM_DayExtraShort(long millis) {
        long minutes = millis / 60000;
        // Trace for 184,500,000 ms: 3075 minutes, 2 days, hours 51 % 24 = 3, minutes 15, giving
        // "2d 03:15".
        long days = minutes / (24 * 60);
        String hhmm = String.format(java.util.Locale.US, "%02d:%02d", (minutes / 60) % 24, minutes % 60);
        return days > 0 ? days + "d " + hhmm : hhmm;
    }
    /** Height of the status bar drawn over the window, in pixels; 0 before the window is laid out. */
    public static int getStatusBarHeight(android.view.Window window) {
        android.graphics.Rect frame = new android.graphics.Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the visible frame is the first row below the decoration at the top of the
        // window, and that offset is taken as the bar height.
        return frame.top;
    }
    /** E.g. 2014-03-07 for the separator "-". */
    public static String formatDateYYYY_MM_DD(java.util.Calendar date, String separator) {
        // Calendar months count from 0, hence the +1: March gives 03.
        return String.format(java.util.Locale.US, "%04d%s%02d%s%02d", date.get(java.util.Calendar.YEAR), separator,
                date.get(java.util.Calendar.MONTH) + 1, separator, date.get(java.util.Calendar.DAY_OF_MONTH));
    }
    /** Size, density, diagonal (inches), pixel size and dpi of the screen, for problem reports. */
    public static java.util.Map<String, String> getScreenInfo() {
        android.util.DisplayMetrics dm = appContext().getResources().getDisplayMetrics();
        int size = screenSize();
        // The indexes follow Configuration's SCREENLAYOUT_SIZE values 0 to 4; any other value
        // reads "undefined".
        String[] sizes = {"undefined", "small", "normal", "large", "xlarge"};
        java.util.Map<String, String> info = new java.util.HashMap<>();
        info.put("sizeQualifier", size < sizes.length ? sizes[size] : "undefined");
        // For example, a densityDpi of 420 reads "420dpi".
        info.put("densityQualifier", dm.densityDpi + "dpi");
        // One decimal in the US locale, so the separator is a dot in every language.
        info.put("diagonal", String.format(java.util.Locale.US, "%.1f", getDisplayDiagonalInInches()));
        info.put("pixelSize", dm.widthPixels + "x" + dm.heightPixels);
        info.put("xdpi", String.valueOf(dm.xdpi));
        info.put("ydpi", String.valueOf(dm.ydpi));
        return info;
    }
    public static boolean isPortrait() {
        return ch.garmevio.common.app.GarmevioApp.getAppContext().getResources().getConfiguration().orientation
                == android.content.res.Configuration.ORIENTATION_PORTRAIT;
    }
    public static void showToast(String text) {
        // Uses the application context, so it works from services and widgets as well as from
        // screens.
        android.widget.Toast.makeText(ch.garmevio.common.app.GarmevioApp.getAppContext(), text, android.widget.Toast.LENGTH_SHORT).show();
    }
    /** Screen density of the device in dpi, e.g. 160 for mdpi. */
    public static int getDensityDpi() {
        return appContext().getResources().getDisplayMetrics().densityDpi;
    }
    public static int clampInt(int value, int min, int max) {
        // When min exceeds max, the result is min: clampInt(5, 10, 3) gives 10.
        return Math.max(min, Math.min(max, value));
    }
    /** True when the device can make phone calls. */
    public static boolean hasTelephony() {
        return appContext().getPackageManager().hasSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY);
    }
    /** True when the device has a mobile data connection type. */
    public static boolean isMobileDataAvailable() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) appContext().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        try {
            // Only asks whether the device has a mobile network type, not whether it is connected;
            // without permission it answers false.
            return cm != null && cm.getNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE) != null;
        } catch (SecurityException e) {
            return false;
        }
    }
    /** False when the default locale writes right to left (Arabic, Hebrew, ...). */
    public static boolean isLeftToRight() {
        return android.text.TextUtils.getLayoutDirectionFromLocale(java.util.Locale.getDefault()) == android.view.View.LAYOUT_DIRECTION_LTR;
    }
    /** Joins the parts, in reverse order for right-to-left languages. */
    public static String concat(String... parts) {
        // Copied into an ArrayList because Arrays.asList is backed by the caller's array, so
        // reversing that list directly would reorder the caller's array.
        java.util.List<String> list = new java.util.ArrayList<>(java.util.Arrays.asList(parts));
        if (!isLeftToRight())
            java.util.Collections.reverse(list);
        // An empty argument list gives an empty string.
        return String.join("", list);
    }
    /**
     * True while a phone or VoIP call holds the audio.
     */
    public static boolean isInCall(android.content.Context context) {
        android.media.AudioManager am = (android.media.AudioManager) context.getSystemService(android.content.Context.AUDIO_SERVICE);
        return am != null && (am.getMode() == android.media.AudioManager.MODE_IN_CALL
                || am.getMode() == android.media.AudioManager.MODE_IN_COMMUNICATION);
    }
    public static void showLongToast(String text) {
        android.widget.Toast.makeText(ch.garmevio.common.app.GarmevioApp.getAppContext(), text, android.widget.Toast.LENGTH_LONG).show();
    }
    /**
     * The installed app's label, or null when the package is not installed.
     */
    public static String getAppLabel(String packageName) {
        android.content.pm.PackageManager pm = ch.garmevio.common.app.GarmevioApp.getAppContext().getPackageManager();
        try {
            // A missing package makes getApplicationInfo throw NameNotFoundException, which gives
            // null.
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return null;
        }
    }
    public static boolean isPackageInstalled(String packageName, android.content.Context context) {
        try {
            // Flags 0 asks for no extra package details; only whether the lookup succeeds matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    public static String getFormattedString(int resId, Object... args) {
        // The args fill the format placeholders of the string resource.
        return ch.garmevio.common.app.GarmevioApp.getAppContext().getString(resId, args);
    }
    public static boolean isInstalledOnExternalStorage() {
        return (ch.garmevio.common.app.GarmevioApp.getAppContext().getApplicationInfo().flags
                & android.content.pm.ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
    }
    public static boolean isTablet() {
        // A tablet means a large or extra-large screen layout; normal-size screens count as phones
        // whatever their density.
        return isLarge() || isXLarge();
    }
    /**
     * The generator behind randomFloatInRange; it is public, so other callers draw from the same
     * sequence.
     */
    public static final java.util.Random random = new java.util.Random();
    /**
     * Most helpers depend on GarmevioApp.getAppContext() returning the application context.
     */
    private static android.content.Context appContext() {
        return ch.garmevio.common.app.GarmevioApp.getAppContext();
    }
    public static float spToPx(float sp) {
        // Uses the system resources, not this app's configuration; 14 sp at scaledDensity 3 gives
        // 42 px.
        return sp * android.content.res.Resources.getSystem().getDisplayMetrics().scaledDensity;
    }
    public static float pxToSp(float px) {
        return px / android.content.res.Resources.getSystem().getDisplayMetrics().scaledDensity;
    }
    public static long clampLong(long value, long min, long max) {
        return Math.max(min, Math.min(max, value));
    }
    public static boolean isFloatEqual(float a, float b) {
        // A tolerance of 0.0001 absorbs float rounding: 0.3 and 0.30005 compare equal, 0.3 and
        // 0.3002 do not.
        return Math.abs(a - b) < 0.0001f;
    }
    public static float randomFloatInRange(float min, float max) {
        // nextFloat lies in [0, 1), so the result can equal min but stays below max; 2 to 4 gives
        // 2.0 up to just under 4.0.
        return min + random.nextFloat() * (max - min);
    }
    public static String joinWithSeparator(String[] parts, String separator) {
        return String.join(separator, parts);
    }
    public static String replaceAll(String text, String target, String replacement) {
        // A literal replacement, not a regular expression: "." replaces only dots.
        return text.replace(target, replacement);
    }
    public static String currentTimestamp() {
        // A new formatter on each call keeps the method usable from any thread, since
        // SimpleDateFormat is not thread-safe. The fixed-width fields sort as text in time order.
        return new java.text.SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", java.util.Locale.US).format(new java.util.Date());
    }
    public static long getStartOfDay(long time) {
        // Midnight of the same day in the default time zone; a time of 15:42 gives 00:00:00.000 of
        // that day.
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
        calendar.set(java.util.Calendar.MINUTE, 0);
        calendar.set(java.util.Calendar.SECOND, 0);
        calendar.set(java.util.Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
    public static boolean is24HourFormat() {
        return android.text.format.DateFormat.is24HourFormat(appContext());
    }
    /** True when the locale writes the day before the month. */
    public static boolean isDateFirst() {
        char[] order = android.text.format.DateFormat.getDateFormatOrder(appContext());
        // The order holds chars such as 'd', 'M' and 'y'; "dMy" gives true, "Mdy" false.
        return order.length > 0 && order[0] == 'd';
    }
    /** Boolean, String, Integer, Long and Float values; a missing key gives false, "", 0. */
    public static Object getPreference(String file, String key, Class type) {
        android.content.SharedPreferences prefs = appContext().getSharedPreferences(file, android.content.Context.MODE_PRIVATE);
        // The type must be the boxed class object such as Integer.class; any other class,
        // int.class included, falls through to the String read. Reading a key that was stored with
        // another type makes SharedPreferences throw ClassCastException.
        if (type == Boolean.class) return prefs.getBoolean(key, false);
        if (type == Integer.class) return prefs.getInt(key, 0);
        if (type == Long.class) return prefs.getLong(key, 0L);
        if (type == Float.class) return prefs.getFloat(key, 0f);
        return prefs.getString(key, "");
    }
    public static void putPreference(String file, String key, Object value) {
        android.content.SharedPreferences.Editor editor = appContext().getSharedPreferences(file, android.content.Context.MODE_PRIVATE).edit();
        // Chooses the typed put from the runtime class of the value.
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        else if (value instanceof Float) editor.putFloat(key, (Float) value);
        else editor.putString(key, value == null ? null : value.toString());
        // apply writes to disk in the background, but the new value is visible to the next
        // getPreference at once.
        editor.apply();
    }
    public static String getVersionName() {
        try {
            return appContext().getPackageManager().getPackageInfo(appContext().getPackageName(), 0).versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return null;
        }
    }
    public static long getFirstInstallTime(android.content.Context context) {
        try {
            // Milliseconds since the epoch of the first install; 0 when the lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
    public static void showMessage(android.content.Context context, String message) {
        // Needs an activity context, because an AlertDialog cannot be shown from the application
        // context.
        new android.app.AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
    public static void showToast(android.widget.Toast toast, String text, int gravity, int xOffset, int yOffset) {
        // The caller's toast is reused with the new text and position rather than a new one being
        // made.
        toast.setText(text);
        toast.setGravity(gravity, xOffset, yOffset);
        toast.show();
    }
    public static void showLongToastResource(int textRes) {
        android.widget.Toast.makeText(appContext(), textRes, android.widget.Toast.LENGTH_LONG).show();
    }
    public static void showShortToastResource(int textRes) {
        android.widget.Toast.makeText(appContext(), textRes, android.widget.Toast.LENGTH_SHORT).show();
    }
    public static void setDialogWrapContent(android.app.Dialog dialog) {
        if (dialog.getWindow() != null) {
            // Does nothing when the dialog has no window.
            dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
    public static boolean isEmpty(android.widget.EditText editText) {
        // Whitespace-only text counts as empty.
        return editText.getText().toString().trim().isEmpty();
    }
    public static boolean canResolveIntent(android.content.Intent intent) {
        // True when at least one activity can handle the intent; starting an intent that none can
        // handle throws ActivityNotFoundException.
        return !appContext().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
    /** A file: uri gives its path; other uris are copied into the cache and that copy's path is given. */
    public static String getFilePath(android.content.Context context, android.net.Uri uri) {
        if (uri == null) return null;
        if ("file".equals(uri.getScheme())) return uri.getPath();
        // The timestamp in the name keeps copies of separate picks apart; each copy stays in the
        // cache directory.
        java.io.File copy = new java.io.File(context.getCacheDir(), "picked_" + System.currentTimeMillis());
        try (java.io.InputStream in = context.getContentResolver().openInputStream(uri);
             java.io.OutputStream out = new java.io.FileOutputStream(copy)) {
            // A provider that gives no stream makes the method return null.
            if (in == null) return null;
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return copy.getPath();
        } catch (java.io.IOException | SecurityException e) {
            // A read or write failure, or a missing permission on the uri, gives null.
            return null;
        }
    }
    public static String readStream(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        // Closes the caller's stream once it has been fully read.
        in.close();
        // The bytes are decoded as UTF-8 whatever the platform charset is.
        return out.toString("UTF-8");
    }
    public static android.graphics.Bitmap captureBitmap(android.view.View view) {
        // At least 1 by 1 px, because createBitmap rejects zero sizes; a view that is not laid out
        // gives a blank 1 by 1 bitmap.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        return bitmap;
    }
    public static String bitmapToBase64(android.graphics.Bitmap bitmap) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // PNG is lossless, so the encoder ignores the quality value 100.
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        // NO_WRAP keeps the result on one line, without the line breaks the default flags insert
        // every 76 characters.
        return android.util.Base64.encodeToString(out.toByteArray(), android.util.Base64.NO_WRAP);
    }
    public static int getBackgroundColor(android.view.View view) {
        android.graphics.drawable.Drawable background = view.getBackground();
        // Only plain colour backgrounds are read; a gradient, an image or no background gives
        // transparent.
        return background instanceof android.graphics.drawable.ColorDrawable ? ((android.graphics.drawable.ColorDrawable) background).getColor() : android.graphics.Color.TRANSPARENT;
    }
    public static boolean isWifiConnected() {
        return isConnected(android.net.ConnectivityManager.TYPE_WIFI);
    }
    public static boolean isMobileConnected() {
        return isConnected(android.net.ConnectivityManager.TYPE_MOBILE);
    }
    private static boolean isConnected(int type) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) appContext().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        try {
            android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // Only the active network counts, so Wi-Fi in range while mobile data is active still
            // gives false for isWifiConnected.
            return info != null && info.isConnected() && info.getType() == type;
        } catch (SecurityException e) {
            return false;
        }
    }
    public static boolean isBluetoothEnabled() {
        try {
            // getDefaultAdapter returns null on devices without Bluetooth; a denied permission
            // when reading isEnabled is caught below.
            android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
            return adapter != null && adapter.isEnabled();
        } catch (SecurityException e) {
            return false;
        }
    }
    public static boolean isAppInForeground(android.content.Context context) {
        android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(android.content.Context.ACTIVITY_SERVICE);
        java.util.List<android.app.ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        // A null process list makes the app count as not in the foreground.
        if (processes == null) return false;
        for (android.app.ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == android.os.Process.myPid()) {
                // Only IMPORTANCE_FOREGROUND counts; a process that is visible behind another app
                // gives false.
                return process.importance == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        // Reached when the list does not hold this process.
        return false;
    }
    public static float dpToPxWithContext(android.content.Context context, float dp) {
        // Uses the given context's metrics, where dpToPx uses the system ones; 16 dp at density
        // 2.75 gives 44 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }
    public static float dpToPx(float dp) {
        return dp * android.content.res.Resources.getSystem().getDisplayMetrics().density;
    }
    public static float pxToDp(float px) {
        return px / android.content.res.Resources.getSystem().getDisplayMetrics().density;
    }
    public static double clampDouble(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
    private static int screenSize() {
        // Masks the size bits out of screenLayout, which gives one of the SCREENLAYOUT_SIZE values
        // 0 to 4.
        return ch.garmevio.common.app.GarmevioApp.getAppContext().getResources().getConfiguration().screenLayout
                & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK;
    }
    public static boolean isSmall() {
        return screenSize() == android.content.res.Configuration.SCREENLAYOUT_SIZE_SMALL;
    }
    public static boolean isNormal() {
        return screenSize() == android.content.res.Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }
    public static boolean isLarge() {
        return screenSize() == android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
    public static boolean isXLarge() {
        return screenSize() == android.content.res.Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }
    /**
     * True when the last movement of the gesture was more sideways than up or down.
     */
    public static boolean isHorizontalSwipe(android.view.MotionEvent event) {
        // Needs at least one batched historical sample; an event without history gives false.
        if (event.getHistorySize() == 0) return false;
        // Compares against the oldest sample in this event's batch, not the start of the gesture:
        // dx 12 and dy -5 give true.
        float dx = event.getX() - event.getHistoricalX(0);
        float dy = event.getY() - event.getHistoricalY(0);
        return Math.abs(dx) > Math.abs(dy);
    }
    /**
     * The view and all its descendants whose on-screen area holds the touch point.
     */
    public static java.util.List<android.view.View> getViewsUnderTouch(android.view.View view, android.view.MotionEvent event) {
        java.util.List<android.view.View> views = new java.util.ArrayList<>();
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        // Raw coordinates are screen-based, matching getLocationOnScreen; the bounds are
        // half-open.
        if (event.getRawX() >= loc[0] && event.getRawX() < loc[0] + view.getWidth()
                && event.getRawY() >= loc[1] && event.getRawY() < loc[1] + view.getHeight()) {
            views.add(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children are searched even when the parent misses the point, so a child drawn
                // outside its parent can still match. Each parent is listed before its children.
                views.addAll(getViewsUnderTouch(group.getChildAt(i), event));
            }
        }
        return views;
    }

    /**
     * The descendants of the group whose tag equals the given one.
     */
    public static java.util.List<android.view.View> findViewsWithTag(android.view.ViewGroup group, Object tag) {
        java.util.List<android.view.View> views = new java.util.ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            android.view.View child = group.getChildAt(i);
            // A matching view is still searched inside, so nested matches are all listed, each
            // parent before its descendants.
            if (tag.equals(child.getTag())) views.add(child);
            if (child instanceof android.view.ViewGroup) views.addAll(findViewsWithTag((android.view.ViewGroup) child, tag));
        }
        return views;
    }

    /**
     * The private constructor leaves only static use.
     */
    private Tools() {
    }
}
