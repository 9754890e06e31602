/*
 * Static helpers that turn stored Settings values into styled text for settings screens: alert
 * conditions, the silence schedule, the chosen sound, alert channels, charger detection, an HTML
 * info block and alert-level lists. Most builders first assemble a plain string, then place
 * ForegroundColorSpan ranges by character index, so the span steps must follow the text steps. For
 * right-to-left layouts, Tools.isLeftToRight drives reversal of element order. Times are formatted
 * in UTC. getRingtoneLabel can reset the stored sound type as a side effect; the class holds no
 * other mutable state.
 */
package ch.garmevio.battery.core.settings;

import ch.garmevio.battery.core.estimate.EstimateTestable;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import base.AppContext;

import ch.garmevio.battery.core.R;
import ch.garmevio.common.tools.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public abstract class SettingsSummaries {
	
	private static final String arrowUp = Character.toString('\u2191');
	private static final String arrowDown = Character.toString('\u2193');
	public static final String checkMark = Character.toString('\u2713');
	public static final String crossMark = Character.toString('\u2715');
	public static final String bullet = Character.toString('\u2022');
	private static final int colorGreen = Color.rgb( 150, 255, 150);
	private static final int colorOrange = Color.rgb( 255, 160, 0 );
	/**
	 * Same value as colorGreen; used for the charge-level spans in buildListSummary.
	 */
	private static final int colorGreenAlias = colorGreen;
	public static final int colorGreenText = Color.rgb( 150, 255, 150);
	public static final int colorDarkRed = Color.rgb( 120, 0, 0);
	public static final int colorGrey = Color.rgb( 120, 120, 120 );

    /**
     * Resolves the img src names written by buildPowerSourceImages to drawables scaled to two
     * thirds of their intrinsic size, multiplying before dividing, so 48 px gives 96/3 = 32; any
     * other name gets no drawable.
     */
    private static Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            int resourceId = 0;
            switch (source) {
                case "ac":
                    resourceId = R.drawable.settings_power_type_ac;
                    break;
                case "usb":
                    resourceId = R.drawable.settings_power_type_usb;
                    break;
                case "wireless":
                    resourceId = R.drawable.settings_power_type_wireless;
                    break;
            }
            if (resourceId != 0) {
                Drawable d = AppContext.getInstance().getResources().getDrawable(resourceId);
                d.setBounds(0, 0, d.getIntrinsicWidth() * 2/3, d.getIntrinsicHeight() * 2/3);
                return d;
            }
            return null;
        }
    };

	/**
	 * Places the dash before the item in left-to-right layouts and after it otherwise; a critical
	 * item is coloured warning red over its whole length, dash included.
	 */
	private static CharSequence styleItem( String item, boolean critical) {
		String text = Tools.isLeftToRight() ? "- " + item : item + " -";
		SpannableString string = new SpannableString(text);
		if (critical) {
			int color = AppContext.getInstance().getColor(R.color.warning_red);
			string.setSpan(new ForegroundColorSpan(color), 0, string.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return string;
	}

	/**
	 * Replaces every "#1" first and then every "#2", so a "#2" inside arg1 is replaced as well.
	 */
	private static String fillPlaceholders(String pattern, String arg1, String arg2) {
	    pattern = pattern.replace("#1", arg1);
	    pattern = pattern.replace("#2", arg2);
	    return pattern;
    }

    /**
     * Formats in UTC so that a value under one day keeps its clock reading in any device zone:
     * 30,600,000 ms gives "08:30", trimmed to "8:30", or "8:30 AM" in 12-hour mode.
     */
    static String formatTime(long timeInMilliseconds) {
	    SimpleDateFormat timeFormatter = new SimpleDateFormat((Tools.is24HourFormat() ? "HH:mm" : "hh:mm aa"));
	    timeFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String time = timeFormatter.format(new Date(timeInMilliseconds));
        // Drops only a leading zero of the hour, never a lone "0" or a "0:" start.
        if (time.length() > 1 && time.charAt(0) == '0' && time.charAt(1) != ':') {
            time = time.substring(1);
        }
        return time;
    }

	/**
	 * Silent-overnight and headphones items appear only when enabled. The silent-mode and DND
	 * entries always yield an item: the normal text when respected, or a red "inactive" variant
	 * when not. Non-null items are joined by newlines.
	 */
	static CharSequence buildSettingsSummary(final Context context) {
        final boolean bAlertNightSilence = Settings.isAlertNightSilence(context);
        final boolean bAlertHeadphonesSilence = Settings.isAlertHeadphonesSilence(context);
        final boolean bRespectSilentMode = Settings.isRespectSilentMode(context);
        final boolean bRespectDndMode = Settings.isRespectDndMode(context);

        // toString() drops spans from the styled item, which here carries none because critical is
        // false; the from and to times then fill "#1" and "#2".
        final CharSequence alertNightSilenceItem = bAlertNightSilence ? fillPlaceholders(styleItem(context.getString(R.string.settings_item_silent_overnight), false).toString(),
                formatTime(Settings.getSilenceTime(context, Settings.SilenceBound.FROM)), formatTime(Settings.getSilenceTime(context, Settings.SilenceBound.TO))) : null;
        final CharSequence alertHeadphonesSilenceItem = bAlertHeadphonesSilence ? styleItem(context.getString(R.string.settings_item_silent_headphones), false) : null;
        final CharSequence respectSilentModeItem = bRespectSilentMode ? styleItem(context.getString(R.string.settings_item_silent_mode), false) : styleItem(context.getString(R.string.settings_item_inactive_silent_mode), true);
        final CharSequence respectDndModeItem = bRespectDndMode ? styleItem(context.getString(R.string.settings_item_dnd_mode), false) : styleItem(context.getString(R.string.settings_item_inactive_dnd_mode), true);

        CharSequence[] items = { alertNightSilenceItem, alertHeadphonesSilenceItem, respectSilentModeItem, respectDndModeItem };
        SpannableStringBuilder result = new SpannableStringBuilder();
        for (CharSequence item : items) {
            if (item != null) {
                if (result.length() > 0) {
                    result.append("\n");
                }
                result.append(item);
            }
        }
        return result.length() > 0 ? result : null;
    }

	/**
	 * Same from/to substitution as the overnight item, applied to the scheduled-summary pattern.
	 */
	static CharSequence buildScheduleSummary( final Context context ) {
		return fillPlaceholders(context.getString(R.string.settings_summary_scheduled),
                formatTime(Settings.getSilenceTime(context, Settings.SilenceBound.FROM)), formatTime(Settings.getSilenceTime(context, Settings.SilenceBound.TO)));
	}

	/**
	 * Type 0 or no stored URI gives the "none" message. Types 1, 2 and 4 match RingtoneManager's
	 * TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM; another nonzero type gives an empty label
	 * but still ": title".
	 */
	public static CharSequence buildSoundSummary(final Context context) {
		int type = Settings.getAlertSoundType(context);
		String uri = Settings.getSelectedAlertSound(context);
		if (type == 0 || uri == null) {
			return context.getString(R.string.none_message);
		}

		String typeLabel;
		switch( Settings.getAlertSoundType(context) ) {
		case 1:
			typeLabel = context.getString(R.string.alert_sound_ringtone);
			break;
		case 2:
			typeLabel = context.getString(R.string.alert_sound_notification);
			break;
		case 4:
			typeLabel = context.getString(R.string.alert_sound_alarm);
			break;
		default:
			typeLabel = "";
			break;
		}

		String[] elements = { typeLabel, ":", " ", getRingtoneTitle(context, uri) };
		if (!Tools.isLeftToRight()) {
			// Arrays.asList is a view backed by the array, so reversing it reorders the elements
			// to title, " ", ":", label before the copy is taken.
			List<String> list = Arrays.asList(elements);
			Collections.reverse(list);
			elements = list.toArray(new String[list.size()]);
		}
		return Tools.joinWithSeparator(elements, "");
	}

	/**
	 * Builds mark-then-label pairs for vibration, siren (sound) and voice. Right-to-left reversal
	 * turns each pair into label-then-mark and the order into voice, siren, vibration. Labels of
	 * disabled channels are greyed, then every check mark turns green and every cross dark red.
	 */
	public static CharSequence buildStatusSummary(final Context context) {
		final String isVibration = Settings.isAlertByVibration(context) ? checkMark : crossMark;
		final String isSilent = Settings.isAlertBySound(context) ? checkMark : crossMark;
		final String isVoice = Settings.isAlertByVoice( context) ? checkMark : crossMark;
		final String vibrationString = context.getString(R.string.vibration);
		final String sirenString = context.getString(R.string.siren);
		final String voiceString = context.getString(R.string.voice);

		List<String> strings = new ArrayList<String>(3);
		strings.add(  " " + isVibration + " ");
		strings.add( vibrationString );
		strings.add(  " " + isSilent + " ");
		strings.add(sirenString );
		strings.add(  " " + isVoice + " ");
		strings.add( voiceString );
		if (!Tools.isLeftToRight()) {
		    Collections.reverse(strings);
        }

		StringBuilder sb = new StringBuilder();
		// Six entries give three iterations; each adds one pair and three spaces, so the text ends
		// with three trailing spaces.
		for (int i = 0; i < strings.size() / 2; i++ ) {
			sb.append( strings.get( 2*i ) );
			sb.append( strings.get( 2*i + 1 ) );
			sb.append( "   " );
		}
		String text = sb.toString();

		final SpannableString spannString = new SpannableString(text);
		// The grey span is placed at the first occurrence of the label text in the assembled
		// string.
		if (!Settings.isAlertByVibration(context)) {
			spannString.setSpan(new ForegroundColorSpan(colorGrey),
					text.indexOf(vibrationString), text.indexOf(vibrationString)
							+ vibrationString.length(), 0);
		}
		if (!Settings.isAlertBySound(context)) {
			spannString.setSpan(new ForegroundColorSpan(colorGrey),
					text.indexOf(sirenString), text.indexOf(sirenString)
							+ sirenString.length(), 0);
		}
		if (!Settings.isAlertByVoice(context)) {
			spannString.setSpan(new ForegroundColorSpan(colorGrey),
					text.indexOf(voiceString), text.indexOf(voiceString)
							+ voiceString.length(), 0);
		}

		// Color check marks:
		for( int i = 0; i < spannString.length(); i++ ) {
			// Scans every character, so a check or cross mark anywhere in the text, labels
			// included, gets coloured.
			String currentChar = Character.toString( spannString.charAt(i) );
			int color = 0;
			if( currentChar.equals( checkMark ) ) color = colorGreenText;
			else if( currentChar.equals( crossMark ) ) color = colorDarkRed;
			
			// Zero means no mark was found; neither mark colour can be zero because Color.rgb sets
			// full alpha.
			if( color != 0 )
				spannString.setSpan( new ForegroundColorSpan( color ), i, i + 1, 0);
		}
		
		return spannString;
	}
	
	/**
	 * The first line is the header plus a newline, and textLength marks where the status line
	 * starts. States 1 to 3 add a check mark and colour the text green, states 4 and 5 add a cross
	 * and colour it orange, and any other state adds nothing and colours it white.
	 */
	public static CharSequence buildChargerSummary(final Context context) {
		String text = context.getString(R.string.info_charging_type) + "\n";
		int textLength = text.length();
		int plugState = EstimateTestable.getDataSourceSummary(context);
		// Packed ARGB colour applied only to the mark character at textLength; states 4 and 5
		// replace it.
		int colorPlugHeader = -8871867;
		int colorPlugState;
		switch (plugState) {
		case 1:
			colorPlugState = colorGreen;
			text += checkMark + context.getString(R.string.info_charger_type_1);
			break;
		case 2:
			colorPlugState = colorGreen;
			text += checkMark + context.getString(R.string.info_charger_type_2);
			break;
		case 3:
			colorPlugState = colorGreen;
			text += checkMark + context.getString(R.string.info_charger_type_3);
			break;
		case 4:
			colorPlugHeader = -3389407;
			colorPlugState = colorOrange;
			text += crossMark + context.getString(R.string.info_charger_type_4);
			break;
		case 5:
			colorPlugHeader = -3389407;
			colorPlugState = colorOrange;
			text += crossMark + context.getString(R.string.info_charger_type_5);
			break;
		default:
			colorPlugHeader = -1; // white
			colorPlugState = -1;
			break;
		}

		SpannableString spannString = new SpannableString(text);
		// The whole text, header included, takes the state colour.
		spannString.setSpan(new ForegroundColorSpan( colorPlugState ), 0, spannString.length(), 0 );
		// Only when a status line was appended, so the default case skips the mark span.
		if (spannString.length() > textLength) {
			spannString.setSpan(new ForegroundColorSpan(colorPlugHeader), textLength, textLength + 1, 0);
		}

		return spannString;
	}
	
	/**
	 * Relies on the values and labels arrays being parallel. A stored value not found gives index
	 * -1, whose ArrayIndexOutOfBoundsException is caught and turned into "".
	 */
	public static CharSequence getSelectedLabel(final Context context) {
		String[] options = context.getResources().getStringArray( R.array.settings_closewhenunplugging_values );
		String[] labels = context.getResources().getStringArray( R.array.settings_closewhenunplugging_labels );
		
		String selectedValue = Settings.getCloseWhenUnpluggingSetting(context);
		int index = Arrays.asList( options ).indexOf( selectedValue );

		try {
			return labels[index];
		} catch (Exception e) {
			return "";
		}
	}

    /**
     * Html.fromHtml hands each img tag to imageGetter, so the power-source names become inline
     * icons; the line break separates them from the close-when-unplugging label.
     */
    public static CharSequence buildInfoHtml(final Context context) {
        String text = "<html><body>" +
                Tools.concat(context.getString(R.string.settings_item_charging), ":",
                " ", buildPowerSourceImages(context)) + "<br>" +
                Tools.concat(context.getString(R.string.settings_item_title_close_when_unplugging), ":",
                        " ", getSelectedLabel(context).toString()) +
                "</body></html>";
        return Html.fromHtml(text, imageGetter, null);
    }

    /**
     * Appends one img tag per enabled connection type in the fixed order ac, usb, wireless; with
     * none enabled, the "never" text stands in their place.
     */
    private static String buildPowerSourceImages(final Context context) {
        StringBuilder sb = new StringBuilder();
        boolean hasActivePowerSourceSetting = false;

        if (Settings.isOpenWhenConnectingAc(context)) {
            hasActivePowerSourceSetting = true;
            sb.append("<img src=\"ac\"/>");
        }
        if (Settings.isOpenWhenConnectingUsb(context)) {
            hasActivePowerSourceSetting = true;
            sb.append("<img src=\"usb\"/>");
        }
        if (Settings.isOpenWhenConnectingWireless(context)) {
            hasActivePowerSourceSetting = true;
            sb.append("<img src=\"wireless\"/>");
        }

        if (!hasActivePowerSourceSetting) {
            sb.append(context.getString(R.string.never_message));
        }
        return sb.toString();
    }

	/**
	 * Returns a title only when type is nonzero and equals the stored type. If that type has no
	 * stored URI, the stored type is reset to 0, so buildSoundSummary then shows "none".
	 */
	public static CharSequence getRingtoneLabel(final Context context, int type) {
	    if (type != 0 && Settings.getAlertSoundType( context ) == type) {
			String uri = Settings.getSelectedAlertSound( context );
			if (uri != null) {
				return getRingtoneTitle(context, uri);
			}
			Settings.setAlertSoundType(context, 0);
		}
		return "";
	}
	
	/**
	 * Checked when the stored type equals soundType, including when both are 0.
	 */
	public static int getIconForMode(final Context context, int soundType) {
		int selected = Settings.getAlertSoundType( context );
		if( selected == soundType ) return R.drawable.indicator_checked;
		else return R.drawable.indicator_unchecked;
	}
	
	/**
	 * Gives "" when no Ringtone can be obtained for the URI.
	 */
	private static String getRingtoneTitle(final Context context, String stringUri) {
		Uri uri = Uri.parse(stringUri);
		if( uri != null ) {
			Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
			if( ringtone != null ) return ringtone.getTitle(context);
		}
		
		return "";
	}

    /**
     * Charge levels come first with up arrows, then discharge levels with down arrows, and each
     * level's start and end index is kept in a Point. For example, charge 80 and 90 with discharge
     * 20, arrows and newline give "80↑, 90↑\n20↓" with ranges (0,3), (5,8), (9,12).
     */
    public static CharSequence buildListSummary( final Context context, boolean bShowArrows, boolean bNewLine ) {
        if( !Settings.hasChargeOrDischargeAlerts( context ) ) {
            return context.getString( R.string.settings_summary_alertssettings_disabled );
        }

    	List<Integer> chargeAlertLevels = Settings.getChargeAlertLevels( context );
    	List<Integer> dischargeAlertLevels = Settings.getDischargeAlertLevels( context );

        List<Point> percentages = new ArrayList<Point>();
        List<String> levels = new ArrayList<String>();
        List<Integer> signs = new ArrayList<Integer>();

        for ( int i = 0; i < chargeAlertLevels.size(); i++ ) {
			levels.add( chargeAlertLevels.get( i ) + (bShowArrows ? arrowUp : "" ) );
			signs.add( 1 );
        }
        for ( int i = 0; i < dischargeAlertLevels.size(); i++ ) {
			levels.add( dischargeAlertLevels.get( i ) + (bShowArrows ? arrowDown : "" ) );
			signs.add( -1 );
        }

        String text = "";
		for( int i = 0; i < levels.size(); i++ ) {
			percentages.add( new Point( text.length(), text.length() + levels.get(i).length() ) );
			text += levels.get(i);

			boolean bLast = ( i == levels.size() - 1 );
			// With no charge levels the index compared is -1, so no newline is used; when there
			// are no discharge levels the last charge level is also the last overall, so no
			// trailing newline is added.
			boolean bLastAscending = bNewLine && ( i == chargeAlertLevels.size() - 1 );
			if( !bLast ) {
				if( bLastAscending ) text += "\n";
                else text += ", ";
			}
		}
		
		SpannableString spannableString = new SpannableString( text );
		for( int i = 0; i < percentages.size(); i++ ) {
			Point p = percentages.get(i);

            int color = 0;
			// Charge ranges are green and discharge ranges use the pinkish ARGB literal; each span
			// covers the number and its arrow.
			if( signs.get( i ) > 0 ) color = colorGreenAlias;
			else color = 0xffff8888;
			spannableString.setSpan( new ForegroundColorSpan( color ), p.x, p.y, 0 );
		}

        if( bShowArrows ) {
            // Every arrow character is enlarged to 1.2 times the size; this runs only when arrows
            // were added.
            for( int i = 0; i < spannableString.length(); i++ ) {
                char currentChar = spannableString.charAt( i );
                if( currentChar == arrowUp.charAt( 0 ) || currentChar == arrowDown.charAt( 0 )) {
                    spannableString.setSpan( new RelativeSizeSpan(1.2f), i, i+1, 0 );
                }
            }
        }

		return spannableString;
	}

    /**
     * Unit 0 gives Celsius; any other stored value gives Fahrenheit.
     */
    public static CharSequence getTemperatureUnitLabel(final Context context) {
        return context.getString(Settings.getTemperatureUnit(context) == 0 ? R.string.celsius : R.string.fahrenheit);
    }
}
