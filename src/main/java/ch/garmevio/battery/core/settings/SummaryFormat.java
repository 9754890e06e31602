/*
 * Builds the summary texts shown under the battery app's preferences: alert levels, data-source
 * calibration state, alert channels, night and headphone silence, open and close on charger
 * events, the chosen alert sound and the temperature unit. Each public method reads current values
 * through Settings (and EstimateTestable for the data source) and localized strings through the
 * Context, then returns a CharSequence, often a SpannableString colored by character range.
 * Right-to-left languages are handled by reversing token order or moving dashes, using Tools. The
 * mark and arrow constants, the colors and one static Html.ImageGetter are shared between the
 * methods.
 */
package ch.garmevio.battery.core.settings;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.estimate.EstimateTestable;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.tools.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class SummaryFormat {

	/**
	 * The arrows are appended to level numbers and later found again by character, so each must
	 * stay a single char.
	 */
	static private final String ARROW_UP = Character
			.toString((char) 0x2191); // ↑
	static private final String ARROW_DOWN = Character
			.toString((char) 0x2193);// ↓
	/**
	 * Public and one char long, because getAlertSoundSettings compares every single character of
	 * its result with these marks.
	 */
	public static final String CHECK_MARK = Character
			.toString((char) 0x2713);// ✓
	public static final String CROSS_MARK = Character
			.toString((char) 0x2715);// ✕
	public static final String BULLET = Character.toString((char) 0x2022);// •

	// Text-Color for information, if Calibration-Data do exist.
	private static final int TEXT_COLOR_CALIBRATED_YES = Color.rgb(150, 255,
			150);
	// Text-Color for information, if Calibration-Data does not exist.
	private static final int TEXT_COLOR_CALIBRATED_NO = Color.rgb(255, 160, 0);
	// Icon-Color for information, if Calibration-Data do exist.
	private static final int ICON_COLOR_CALIBRATED_YES = 0xff78a045;
	// Icon-Color for information, if Calibration-Data does not exist.
	private static final int ICON_COLOR_CALIBRATED_NO = 0xffcc4821;

	/**
	 * Charge levels reuse the calibrated text color, so changing TEXT_COLOR_CALIBRATED_YES also
	 * recolors them.
	 */
	private static final int ARROW_UP_GREEN = TEXT_COLOR_CALIBRATED_YES;
	private static final int ARROW_DOWN_RED = 0xffff8888;
	public static final int CHECK_MARK_COLOR_GREEN = Color
			.rgb(150, 255, 150);
	public static final int CROSS_MARK_COLOR_RED = Color.rgb(120, 0, 0);
	public static final int DISABLED_COLOR_DARK = Color.rgb(120, 120, 120);

	/*
	 * Builds the list of alert levels: charge levels first (green, optionally
	 * with ↑), then discharge levels (red, optionally with ↓), separated by
	 * ", " or by a line feed after the last charge level.
	 */
	public static CharSequence getSelectedLevelsString(Context context,
			boolean withArrows, boolean addLineFeed) {
		CharSequence result = null;
		if (Settings.hasEnabledAlertLevels(context)) {
			List<Integer> charge_levels = Settings
					.getChargeAlerts_SortedAsc(context);
			List<Integer> discharge_levels = Settings
					.getDischargeAlerts_SortedDesc(context);
			String levelsStr = "";
			// One Point per level token: x is the start offset and y the exclusive end offset in
			// levelsStr, kept parallel with strings_directions so tokens can be colored once the
			// string is final.
			List<Point> levelsStrForPaddingList = new ArrayList<Point>();
			List<String> strings = new ArrayList<String>();
			List<Integer> strings_directions = new ArrayList<Integer>();

			int i = 0;
			// Charge levels go first in ascending order, then discharge levels in descending
			// order, e.g. charges [80, 90] and discharges [20, 10] give "80↑, 90↑, 20↓, 10↓".
			for (i = 0; i < charge_levels.size(); ++i) {
				strings.add(charge_levels.get(i) + ""
						+ (withArrows ? ARROW_UP : ""));
				strings_directions.add(+1);
			}
			for (i = 0; i < discharge_levels.size(); ++i) {
				strings.add(discharge_levels.get(i) + ""
						+ (withArrows ? ARROW_DOWN : ""));
				strings_directions.add(-1);
			}

			for (i = 0; i < strings.size(); ++i) {
				// Offsets are taken before the separator is appended, so separators get no color
				// span.
				int from = levelsStr.length();
				int to = levelsStr.length() + strings.get(i).length();
				levelsStrForPaddingList.add(new Point(from, to));

				levelsStr = levelsStr + strings.get(i);

				boolean end = (i == (strings.size() - 1));
				// A line feed replaces ", " only after the last charge token, e.g. "80↑,
				// 90↑\n20↓". With no charge levels the index is -1 and never matches; with no
				// discharge levels the last charge token is also the end, so nothing is appended.
				boolean lineStart = (addLineFeed && i == (charge_levels.size() - 1));

				if (!end) {
					if (lineStart) {
						levelsStr = levelsStr + "\n";
					} else {
						levelsStr = levelsStr + ", ";
					}
				}
			}

			SpannableString spannableString = new SpannableString(levelsStr);
			result = spannableString;

			for (i = 0; i < levelsStrForPaddingList.size(); ++i) {
				Point p = levelsStrForPaddingList.get(i);
				int direction = strings_directions.get(i);
				// Positive direction marks a charge level (green), negative a discharge level
				// (red).
				int padding_color_value = (direction > 0) ? ARROW_UP_GREEN
						: ARROW_DOWN_RED;
				spannableString.setSpan(new ForegroundColorSpan(
						padding_color_value), p.x, p.y, 0);
			}

			// Find all arrows in string and increase size
			for (i = 0; i < spannableString.length(); ++i) {
				// Only present when withArrows is true; the 1.2 size span stacks with the color
				// span already set on the same range.
				char c = spannableString.charAt(i);
				char arrow_up = ARROW_UP.charAt(0);
				char arrow_down = ARROW_DOWN.charAt(0);
				if ((c == arrow_up) || (c == arrow_down)) {
					spannableString.setSpan(new RelativeSizeSpan(1.2f), i,
							i + 1, 0);
				}
			}
		} else {
			// With no enabled levels a plain, unstyled String is returned.
			String s = context
					.getString(R.string.charge_alerts_disabled);
			result = s;
		}
		return result;
	}

	public static CharSequence getCalibrationInfo(Context context) {
		// mark_pos is where the check or cross mark will sit, right after the label and its line
		// feed.
		String text = context.getString(R.string.data_source) + "\n";
		int mark_pos = text.length();
		int text_color, mark_color;

		// Summary codes 1 to 3 get a check mark and green text, codes 4 and 5 a cross and orange
		// text.
		switch (EstimateTestable.getDataSourceSummary(context)) {
		case 3:
			text_color = TEXT_COLOR_CALIBRATED_YES;
			mark_color = ICON_COLOR_CALIBRATED_YES;
			text += CHECK_MARK
					+ context.getString(R.string.data_source_community);
			break;
		case 2:
			text_color = TEXT_COLOR_CALIBRATED_YES;
			mark_color = ICON_COLOR_CALIBRATED_YES;
			text += CHECK_MARK
					+ context
							.getString(R.string.data_source_part_calibrated_community);
			break;
		case 1:
			text_color = TEXT_COLOR_CALIBRATED_YES;
			mark_color = ICON_COLOR_CALIBRATED_YES;
			text += CHECK_MARK
					+ context.getString(R.string.data_source_calibrated);
			break;
		case 5:
			text_color = TEXT_COLOR_CALIBRATED_NO;
			mark_color = ICON_COLOR_CALIBRATED_NO;
			text += CROSS_MARK + context.getString(R.string.data_source_average);
			break;
		case 4:
			text_color = TEXT_COLOR_CALIBRATED_NO;
			mark_color = ICON_COLOR_CALIBRATED_NO;
			text += CROSS_MARK
					+ context
							.getString(R.string.data_source_part_calibrated_average);
			break;
		default:
			// For an unknown code nothing is appended, so the text is only the label and the mark
			// span below is skipped because length equals mark_pos.
			text_color = -1;
			mark_color = -1;
			break;
		}
		SpannableString spannable;
		spannable = new SpannableString(text);
		// The whole text is colored first; the narrower span on the mark then gives it its own
		// icon color.
		spannable.setSpan(new ForegroundColorSpan(text_color), 0,
				spannable.length(), 0);
		if (spannable.length() > mark_pos) {
			spannable.setSpan(new ForegroundColorSpan(mark_color), mark_pos,
					mark_pos + 1, 0);
		}
		return spannable;
	}

	
	/**
	 * Alert Sound Settings
	 */

	public static CharSequence getAlertSoundSettings(Context context) {
		
		String sound_icon  = Settings.getAlertBySound(context) ? CHECK_MARK : CROSS_MARK;
		String voice_icon  = Settings.getAlertByVoice(context) ? CHECK_MARK : CROSS_MARK;
		String viration_icon  = Settings.getAlertByVibration(context) ? CHECK_MARK : CROSS_MARK;
		
		String sound_str  = context.getString(R.string.alert_sound);
		String voice_str  = context.getString(R.string.alert_voice);
		String vibration_str  = context.getString(R.string.alert_vibration);
		// Alternating icon and label entries for three channels; the initial capacity of 3 grows
		// to 6.
		List<String> list = new ArrayList<String>(3);
		list.add(sound_icon);
		list.add(sound_str);
		list.add(voice_icon);
		list.add(voice_str);
		list.add(viration_icon);
		list.add(vibration_str);
		
		// Reversal turns each pair into label then icon and also reverses channel order, e.g.
		// vibration label, vibration icon, voice label and so on; the pair loop still works
		// because there are still three pairs.
		if(!Tools.isLeftToRightLanguage()){
			Collections.reverse(list);
		}
		StringBuilder sb = new StringBuilder();
		for (int i=0;i<list.size()/2;++i){
			// Every pair is followed by two spaces, including the last one.
			sb.append(list.get(i*2) + list.get(i*2+1)+ "  ");
		}
		String str = sb.toString();
		
		SpannableString spannableString = new SpannableString(str);
		
		// Labels of disabled channels are greyed, located by the first occurrence of the label
		// text in str.
		if(!Settings.getAlertBySound(context)){
			spannableString.setSpan(new ForegroundColorSpan(SummaryFormat.DISABLED_COLOR_DARK), str.indexOf(sound_str), str.indexOf(sound_str)+sound_str.length(), 0);
		}
		if(!Settings.getAlertByVoice(context)){
			spannableString.setSpan(new ForegroundColorSpan(SummaryFormat.DISABLED_COLOR_DARK), str.indexOf(voice_str), str.indexOf(voice_str)+voice_str.length(), 0);
		}
		if(!Settings.getAlertByVibration(context)){
			spannableString.setSpan(new ForegroundColorSpan(SummaryFormat.DISABLED_COLOR_DARK), str.indexOf(vibration_str), str.indexOf(vibration_str)+vibration_str.length(), 0);
		}
		
		
		// Colors each mark char individually: checks green, crosses dark red; a color of 0 means
		// the char is not a mark.
		for(int i=0;i<spannableString.length();++i) {
			String ch = Character.toString(spannableString.charAt(i));
			int color = 0;
			if (ch.equals(CHECK_MARK)){
				color = SummaryFormat.CHECK_MARK_COLOR_GREEN;
			} else if (ch.equals(CROSS_MARK)){
				color = SummaryFormat.CROSS_MARK_COLOR_RED;
			}
			if(color != 0){
				spannableString.setSpan(new ForegroundColorSpan(color), i, i+1, 0);
			}
		}
		
		return spannableString;
	}	
		
	/**
	 * 
	 * 	Night silence setting(Night silence in summary text)
	 * 	
	 */
	public static CharSequence getAlertNightSilence(Context context) {

		// The localized template contains the sample times "23:00" and "7:00", which
		// replace_2300_700 swaps for the stored window.
		String str = context.getString(R.string.alert_night_silence_summary);
		long from = Settings.getAlertSilenceTime(context, Settings.SilenceTime.FROM);
		long to = Settings.getAlertSilenceTime(context, Settings.SilenceTime.TO);
		
		String formattedStr = replace_2300_700(str, formatTime(from), formatTime(to));
		return formattedStr;
	}
	
	/**
	 * Up to two dash-marked lines, night silence and headphone silence; returns null when neither
	 * is enabled, otherwise the existing lines joined by a line feed.
	 */
	public static CharSequence getAlertAdditionalSettings(Context context) {

		String line1 = null;
		String line2 = null;
		
		if(Settings.getAlertNightSilence(context)){
			String str1 = context.getString(R.string.alert_additional_settings_summary_line1);
			long from = Settings.getAlertSilenceTime(context, Settings.SilenceTime.FROM);
			long to = Settings.getAlertSilenceTime(context, Settings.SilenceTime.TO);
			
			// The dash is added before the times are substituted.
			str1 = addPreMinus(str1);
					
			line1 = replace_2300_700(str1, formatTime(from), formatTime(to));
		}

		if (Settings.getAlertHeadphonesSilence(context)){
			String str2 = context.getString(R.string.alert_additional_settings_summary_line2);
			str2 = addPreMinus(str2);
			line2 = str2;
		}
		
		String str = null;
		if(line1 == null && line2 == null){
			str = null;
		
		} else if (line1 != null && line2 == null){
			str = line1;
			
		} else if (line1 == null && line2 != null){
			str = line2;
		
		} else {
			str = line1 + "\n" + line2;
		}
		
		return str;
	}	
	
	
	/**
	 * The value is formatted in UTC, so it reads as an offset from midnight: 25,200,000 ms (7 h)
	 * gives "07:00" or "07:00 AM", trimmed to "7:00" or "7:00 AM".
	 */
	public static String formatTime(long milliseconds) {
		String messageClockFormat;
		if (Tools.is24HourFormat()) {
			messageClockFormat = SDF_FORMAT_24H;
		} else {
			messageClockFormat = SDF_FORMAT_AM_PM;
		}
		
		SimpleDateFormat formatter = new SimpleDateFormat(messageClockFormat);
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date = new Date(milliseconds);
		
		
		String str = formatter.format(date);
		
		// Drop a leading zero of the hour, e.g. 07:00 -> 7:00
		if (str.length() > 1 && str.charAt(0) == '0' && str.charAt(1) != ':') {
			str = str.substring(1);
		}
		
		return str;
	}
	
	/**
	 * These are compile-time constants, so using them in formatTime above their declaration is
	 * fine.
	 */
	private static final String SDF_FORMAT_AM_PM = "hh:mm aa";
	private static final String SDF_FORMAT_24H = "HH:mm";
	
	/**
	 * Left-to-right text gets "- " in front; right-to-left text gets " -" at the end.
	 */
	private static String addPreMinus(String str){
		if (Tools.isLeftToRightLanguage()){
			return "- " + str;
		}
		else{
			return str + " -";
		}
	}
	
	private static String replace_2300_700(String str, String from, String to){
				
		// Two steps through markers keep inserted values from being replaced again: with from
		// "7:00" and to "6:30", direct replacement would turn both times into "6:30". The template
		// must not itself contain "**FROM**" or "**TO**".
		return str.replace("23:00", "**FROM**").replace("7:00", "**TO**").replace("**FROM**", from).replace("**TO**",to);
	}
	
	/**
	 * Summary for "Open automatically" - preference shows two lines(open and close)
	 */
	public static CharSequence getOpenAutomatically(Context context){
		
		// Each line pairs a label with a value through Tools.fixLeftToRightOrder; the lines are
		// joined with br and parsed as HTML, so the img tags from getOpenValue become icons
		// through mChargerImageGetter.
		String open_line = Tools.fixLeftToRightOrder(
				context.getString(R.string.settings_open_when_plugging), ":",
				" ", getOpenValue(context));
		
		String close_line = Tools.fixLeftToRightOrder(
				context.getString(R.string.close), ":",
				" ", getCloseWhenUnplugging(context).toString());
		
		
		String str = "<html><body>" + open_line + "<br>" + close_line + "</body></html>";
		
		return Html.fromHtml(str, mChargerImageGetter, null);
	}
	
	/**
	 * These source names are shared by the img tags in getOpenValue and the switch in
	 * mChargerImageGetter; they must match.
	 */
	private static final String AC = "ac";
	private static final String USB = "usb";
	private static final String WIRELESS = "wireless";
	
	
	private static String getOpenValue(Context context) {
		StringBuilder sb = new StringBuilder();

		boolean open_ac = Settings.getOpenWhenConnectingAC(context);
		boolean open_usb = Settings.getOpenWhenConnectingUSB(context);
		boolean open_wl = Settings.getOpenWhenConnectingWireless(context);

		boolean for_any = open_ac || open_usb || open_wl;

		// With no charger type selected the "never" text is shown; otherwise one img tag per
		// enabled type, in AC, USB, wireless order.
		if (!for_any) {
			sb.append(context
					.getString(R.string.settings_close_when_uplugging_never));
		} else {
			if (open_ac) {
				sb.append("<img src=\"" + AC + "\"/>");
			}
			if (open_usb) {
				sb.append("<img src=\"" + USB + "\"/>");
			}
			if (open_wl) {
				sb.append("<img src=\"" + WIRELESS + "\"/>");
			}
		}
		return sb.toString();

	}
	
	/**
	 * Unknown sources return null. The app context is used because the callback gets none.
	 */
	private static Html.ImageGetter mChargerImageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			int iconId = 0;
			switch (source) {
			case AC:
				iconId = R.drawable.pref_icon_plug_ac_padding;
				break;
			case USB:
				iconId = R.drawable.pref_icon_plug_usb_padding;
				break;
			case WIRELESS:
				iconId = R.drawable.pref_icon_plug_wireless_padding;
				break;
			default:
				break;
			}

			Drawable drawable = null;
			if (iconId != 0) {
				Context context = GarmevioApp.getAppContext();
				drawable = context.getResources().getDrawable(iconId);

				int w = drawable.getIntrinsicWidth();
				int h = drawable.getIntrinsicHeight();

				// Resize
				int k = 2;
				// Icons are scaled to two thirds with integer division, e.g. 48×48 becomes 32×32
				// and a width of 50 becomes 33.
				int new_w = k * w / 3;
				int new_h = k * h / 3;

				drawable.setBounds(0, 0, new_w, new_h);
			}
			return drawable;
		}
	};
	
	/**
	 * Summary for "Close when uplugging"
	 */
	public static CharSequence getCloseWhenUnplugging(Context context) {
		// ids and entries are parallel arrays: the stored id's index picks the display entry.
		String[] ids = context.getResources().getStringArray(
				R.array.close_when_unplugging_values);
		String[] entries = context.getResources().getStringArray(
				R.array.close_when_unplugging_entries);

		String selected_id = Settings.getCloseWhenUnplugging(context);
		int res_id = Arrays.asList(ids).indexOf(selected_id);
		String result = "";
		// An id that is not found gives index -1, and the resulting exception is caught, so the
		// summary becomes "".
		try {
			result = entries[res_id];
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * Summary for "Select sound"
	 */

	private static String getRingtoneUriToName(Context context, String uri_str) {
		// use RingtoneManager to find ringtone's title
		String displayName = "";
		// If RingtoneManager finds no ringtone for the URI, the title stays "".
		Uri soundUri = Uri.parse(uri_str);
		if (soundUri != null) {
			Ringtone ringtone = RingtoneManager.getRingtone(context, soundUri);
			if (ringtone != null) {
				displayName = ringtone.getTitle(context);
			}
		}
		return displayName;
	}

	public static CharSequence getAlertSelectSound(Context context) {
		String s;
		int type = Settings.getAlertSoundType(context);
		String uri = Settings.getAlertCustomSoundUri(context);
		// Type 0 or a missing URI falls back to the default-sound text.
		if ((type == 0) || (uri == null)) {
			s = context.getString(R.string.alert_default_sound);

		} else {
			String type_id = "";
			// Codes 1, 2 and 4 match RingtoneManager's TYPE_RINGTONE, TYPE_NOTIFICATION and
			// TYPE_ALARM; any other code leaves type_id empty.
			switch (Settings.getAlertSoundType(context)) {
			case 2:
				type_id = context.getString(R.string.alert_select_sound_notifications);
				break;
			case 1:
				type_id = context.getString(R.string.alert_select_sound_ringtones);
				break;
			case 4:
				type_id = context.getString(R.string.alert_select_sound_alarms);
				break;
			}

			String displayName = getRingtoneUriToName(context, uri);
			// Arrays.asList is backed by the array, so reversing the list reverses it in place,
			// e.g. "Ringtones: Title" in left-to-right order and "Title :Ringtones" in
			// right-to-left order.
			String[] array = new String[] { type_id, ":", " ", displayName };
			if (!Tools.isLeftToRightLanguage()) {
				List<String> list = Arrays.asList(array);
				Collections.reverse(list);
				array = list.toArray(new String[0]);
			}
			s = Tools.joinWithSeparator(array, "");
		}
		return s;
	}

	/**
	 * Summary for particuar ringtone - shows its title or ""
	 */
	public static CharSequence getRingtonePreference(Context context,
			int ringtoneType) {
		String s = "";
		// Only the currently selected type shows a title; the other ringtone preferences get "".
		if (ringtoneType != 0
				&& Settings.getAlertSoundType(context) == ringtoneType) {
			String alertCustomSoundUri = Settings
					.getAlertCustomSoundUri(context);
			if (alertCustomSoundUri != null) {
				s = getRingtoneUriToName(context, alertCustomSoundUri);
			} else {
				// Something is wrong, let's reset saved ringtone
				Settings.setAlertSoundType(context, 0);
			}
		}
		return s;
	}

	/**
	 * Radio-button icon for a ringtone type - checked if selected by the user
	 */
	public static int getRingtonePreferenceIcon(Context context,
			int ringtoneType) {
		int selected_by_user = Settings.getAlertSoundType(context);
		// The icon is checked only for the type stored as the user's choice.
		if (selected_by_user == ringtoneType) {
			return R.drawable.pref_icon_radiobutton_checked_padding;
		} else {
			return R.drawable.pref_icon_radiobutton_unchecked_padding;
		}
	}

	/**
	 * Summary for Temperature - shows "°C" or "°F"
	 */

	public static CharSequence getTemperatureUnitPreference(Context context) {
		int temperatureUnit = Settings.getTemperatureUnit(context);
		// 0 means Celsius; any other stored value shows Fahrenheit.
		String s = (temperatureUnit == 0) ? context
				.getString(R.string.settings_temperature_unit_celsius)
				: context.getString(R.string.settings_temperature_unit_fahrenheit);

		return s;
	}
}
