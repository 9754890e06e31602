/*
 * Builds battery-time estimation items for activities such as talk, video, games, charging and the
 * current drain. Each of the 24 private codes maps to a localized name in findUnitName and to an
 * icon in getBitmap, and both are switches on the same code. listUnits sets the offered items and
 * their display order, leaving out mobile-data and call items when the device lacks them. The name
 * is resolved once in the constructor. Only the current-usage label can depend on live battery
 * information.
 */
package ch.garmevio.battery.core.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ch.garmevio.battery.core.R;
import ch.garmevio.common.tools.BatteryInformation;
import ch.garmevio.common.tools.Tools;

import java.util.ArrayList;
import java.util.List;

public class InfoUnitEstimation extends InfoUnit {	
	/**
	 * Items
	 */
	private static final int HOURS_STANDBY = 1;
	private static final int HOURS_MUSIC = 2;
	private static final int HOURS_VIDEO = 3;
	private static final int HOURS_LEFT_WIFI = 4;
	private static final int HOURS_LEFT_MOBILE = 5;
	private static final int HOURS_TALK2G = 6;
	private static final int HOURS_TALK3G = 7;
	private static final int HOURS_TALK4G = 8;
	private static final int HOURS_CHARGE_FROM_AC = 9;
	private static final int HOURS_GAME_2D = 10;
	private static final int HOURS_GAME_3D = 11;
	private static final int HOURS_READING = 12;
	private static final int HOURS_GPS = 13;
	private static final int HOURS_VIDEOCHAT = 14;
	private static final int HOURS_TAKEPHOTOS = 15;
	private static final int HOURS_VIDEORECORD = 16;
	private static final int HOURS_FLASHLIGHT = 17;
	private static final int HOURS_VOIP_WIFI = 18;
	private static final int HOURS_VOIP_MOBILE = 19;
	private static final int HOURS_CHARGE_FROM_USB = 20;
	private static final int HOURS_ONLINE_RADIO_WIFI = 21;
	private static final int HOURS_ONLINE_RADIO_MOBILE = 22;
	private static final int HOURS_RECORD_VOICE = 23;
	/**
	 * The only code whose label depends on battery information; see findUnitName.
	 */
	private static final int CURRENT_USAGE = 24;
	
	/**
	 * Constructor
	 * Creating info unit from some index, context and battery information
	 */	
	public InfoUnitEstimation(int unit_code, Context context, BatteryInformation battery_information)
	{
		code = unit_code;
		// The name is fixed at construction, so a later change in plug state only shows in a newly
		// built unit.
		name = findUnitName(unit_code, context, battery_information);
	}
	
	@Override
	public int getType() {
		return TYPE_ESTIMATION;
	}
	
	
	/**
	 * Static methods
	 */
	
	/**
	 * Method for standard list of items
	 */
	public static List<InfoUnit> listUnits(Context context)
	{
		// at the moment we can't do calls on device without telephony
		boolean hasTelephony = Tools.hasTelephony();
		// Each flag gates three items: telephony gates talk 2G, 3G and 4G; mobile internet gates
		// mobile browsing, mobile VoIP and mobile online radio.
		boolean hasMobileInternet = Tools.hasMobileInternet();
		
		List<InfoUnit> items = new ArrayList<InfoUnit>();
		// Insertion order is display order, not code order: code 4 comes first, and code 24 sits
		// between talk and standby.
		items.add(new InfoUnitEstimation(HOURS_LEFT_WIFI, context, null));
		
		if (hasMobileInternet) {
			items.add(new InfoUnitEstimation(HOURS_LEFT_MOBILE, context, null));
		}
		items.add(new InfoUnitEstimation(HOURS_MUSIC, context, null));
		items.add(new InfoUnitEstimation(HOURS_VIDEO, context, null));
		
		if (hasTelephony) {
			items.add(new InfoUnitEstimation(HOURS_TALK2G, context, null));
			items.add(new InfoUnitEstimation(HOURS_TALK3G, context, null));
			items.add(new InfoUnitEstimation(HOURS_TALK4G, context, null));
		}		
		
		// Built with null battery information, so this entry shows the plain current-usage label.
		items.add(new InfoUnitEstimation(CURRENT_USAGE, context, null));
		items.add(new InfoUnitEstimation(HOURS_STANDBY, context, null));
		items.add(new InfoUnitEstimation(HOURS_CHARGE_FROM_AC, context, null));
		items.add(new InfoUnitEstimation(HOURS_CHARGE_FROM_USB, context, null));
		items.add(new InfoUnitEstimation(HOURS_GAME_2D, context, null));
		items.add(new InfoUnitEstimation(HOURS_GAME_3D, context, null));
		items.add(new InfoUnitEstimation(HOURS_READING, context, null));
		items.add(new InfoUnitEstimation(HOURS_GPS, context, null));
		items.add(new InfoUnitEstimation(HOURS_FLASHLIGHT, context, null));
		items.add(new InfoUnitEstimation(HOURS_VOIP_WIFI, context, null));
		
		if (hasMobileInternet) {
			items.add(new InfoUnitEstimation(HOURS_VOIP_MOBILE, context, null));
		}
		
		items.add(new InfoUnitEstimation(HOURS_VIDEOCHAT, context, null));
		items.add(new InfoUnitEstimation(HOURS_TAKEPHOTOS, context, null));
		items.add(new InfoUnitEstimation(HOURS_VIDEORECORD, context, null));
		items.add(new InfoUnitEstimation(HOURS_ONLINE_RADIO_WIFI, context, null));
		
		if (hasMobileInternet) {
			items.add(new InfoUnitEstimation(HOURS_ONLINE_RADIO_MOBILE, context, null));
		}
		
		items.add(new InfoUnitEstimation(HOURS_RECORD_VOICE, context, null));
		
		// With neither flag the list holds 18 units; each flag adds 3, so a device with both gets
		// all 24 codes.
		return items;
	}
	
	@Override
	public Bitmap getBitmap(Context context) {
		Bitmap bitmap = null;
		
		// Several codes share one drawable, so the icon alone does not tell them apart: 6, 7 and 8
		// all decode mode_talk, and 4 and 5 both decode mode_internet. An unmatched code gives
		// null.
		switch (code) {		
		case HOURS_STANDBY: bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mode_white_standby); break;
		case HOURS_MUSIC: bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mode_music); break;
		case HOURS_VIDEO: bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mode_video); break;
		case HOURS_LEFT_WIFI: bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mode_internet); break;
		case HOURS_LEFT_MOBILE: bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mode_internet); break;
		case HOURS_TALK2G: bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mode_talk); break;
		case HOURS_TALK3G: bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mode_talk); break;
		case HOURS_TALK4G: bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mode_talk); break;
		case HOURS_CHARGE_FROM_AC: bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mode_white_charge_ac); break;
		case HOURS_CHARGE_FROM_USB: bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mode_white_charge_usb); break;
		case HOURS_GAME_2D: bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mode_white_games); break;
		case HOURS_GAME_3D: bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mode_white_games); break;
		case HOURS_READING: bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mode_white_read_gps); break;
		case HOURS_GPS: bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mode_white_read_gps); break;
		case HOURS_VIDEOCHAT: bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mode_white_video); break;
		case HOURS_TAKEPHOTOS: bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mode_white_video); break;
		case HOURS_VIDEORECORD: bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mode_white_video); break;
		case HOURS_FLASHLIGHT: bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mode_white_flashlight); break;
		case HOURS_VOIP_WIFI: bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mode_white_voip); break;
		case HOURS_VOIP_MOBILE: bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mode_white_voip); break;
		case HOURS_ONLINE_RADIO_WIFI: bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mode_white_radio); break;
		case HOURS_ONLINE_RADIO_MOBILE: bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mode_white_radio); break;
		case HOURS_RECORD_VOICE: bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mode_white_record_voice); break;
		case CURRENT_USAGE: bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mode_white_current_usage); break;
		}
		
		return bitmap;
	}
	
	/**
	 * Public, though the codes are private; only the CURRENT_USAGE case reads battery_information,
	 * so null is accepted for every other code.
	 */
	public static String findUnitName(int unit_code, Context context, BatteryInformation battery_information)
	{
		// Stays empty when the code matches no case.
		String unit_name = "";
		
		switch (unit_code) {
			case HOURS_STANDBY: unit_name = context.getString(R.string.standby); break;
			case HOURS_MUSIC: unit_name = context.getString(R.string.music); break;
			case HOURS_VIDEO: unit_name = context.getString(R.string.video); break;
			// The WiFi, 2G, 3G, 4G, AC and USB suffixes are literal text added after the localized
			// string; for example, code 7 gives the talktime string followed by " 3G".
			case HOURS_LEFT_WIFI: unit_name = context.getString(R.string.browsing) + " WiFi"; break;
			case HOURS_LEFT_MOBILE: unit_name = context.getString(R.string.browsing) + " " + context.getString(R.string.mobile); break;
			case HOURS_TALK2G: unit_name = context.getString(R.string.talktime) + " 2G"; break;
			case HOURS_TALK3G: unit_name = context.getString(R.string.talktime) + " 3G"; break;
			case HOURS_TALK4G: unit_name = context.getString(R.string.talktime) + " 4G"; break;
			case HOURS_CHARGE_FROM_AC: unit_name = context.getString(R.string.chargetime) + " AC"; break;
			case HOURS_CHARGE_FROM_USB: unit_name = context.getString(R.string.chargetime) + " USB"; break;
			case HOURS_GAME_2D: unit_name = context.getString(R.string.games2d); break;
			case HOURS_GAME_3D: unit_name = context.getString(R.string.games3d); break;
			case HOURS_READING: unit_name = context.getString(R.string.reading); break;
			case HOURS_GPS: unit_name = context.getString(R.string.gpsnav); break;
			// A getPlugged() of 0 picks the drain label and any other value picks the charge
			// label; null battery information falls back to the plain label.
			case CURRENT_USAGE: if (battery_information == null) {
					unit_name = context.getString(R.string.current_usage);
				} else {
					unit_name = context.getString((battery_information.getPlugged() == 0) ? R.string.current_usage_drain : R.string.current_usage_charge);
				}
			break;
			case HOURS_VIDEOCHAT: unit_name = context.getString(R.string.videochat); break;
			case HOURS_TAKEPHOTOS: unit_name = context.getString(R.string.takephotos); break;
			case HOURS_VIDEORECORD: unit_name = context.getString(R.string.videorecord); break;
			case HOURS_FLASHLIGHT: unit_name = context.getString(R.string.led_flashlight); break;
			// Built from the literal "VoIP ", the talktime string and " WiFi"; code 19 instead
			// ends with a space and the localized mobile string.
			case HOURS_VOIP_WIFI: unit_name = "VoIP " + context.getString(R.string.talktime) + " WiFi"; break;
			case HOURS_VOIP_MOBILE: unit_name = "VoIP " + context.getString(R.string.talktime) + " " + context.getString(R.string.mobile); break;
			case HOURS_ONLINE_RADIO_WIFI: unit_name = context.getString(R.string.online_radio) + " WiFi"; break;
			case HOURS_ONLINE_RADIO_MOBILE: unit_name = context.getString(R.string.online_radio) + " " + context.getString(R.string.mobile); break;
			case HOURS_RECORD_VOICE: unit_name = context.getString(R.string.record_voice); break;
		}
		
		return unit_name;
	}
}
