/*
 * Builds colored summary text from appended entries. Each append stores a marker, a space and the
 * caller's text, with one color per entry. build joins the text and spans each non-transparent
 * color over its entry's characters, so transparent entries keep the view's default color.
 */
package app.battery.ui;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import ch.garmevio.battery.core.settings.SettingsSummaries;
import ch.garmevio.common.tools.Tools;

import java.util.ArrayList;
import java.util.Collections;

public class ColoredTextBuilder {

	public enum SpanType {
		RED_CROSS_DISABLED_TEXT, GREEN_CHECK, WHITE_BULLET, WHITE_BULLET_OFFSET
	};

	/**
	 * parts and styles always stay the same length, and styles.get(i) is the color for
	 * parts.get(i).
	 */
	private ArrayList parts = new ArrayList(20);
	private ArrayList styles = new ArrayList(20);

	public void append(CharSequence part, SpanType type) {
		String check = "";
		Integer colorCheck = Color.TRANSPARENT;
		Integer colorPart = Color.TRANSPARENT;

		switch (type) {
			case GREEN_CHECK:
				check = SettingsSummaries.checkMark;
				colorCheck = SettingsSummaries.colorGreenText;
				colorPart = Color.TRANSPARENT;
				break;
			case RED_CROSS_DISABLED_TEXT:
				check = SettingsSummaries.crossMark;
				colorCheck = SettingsSummaries.colorDarkRed;
				colorPart = SettingsSummaries.colorGrey;
				break;
			case WHITE_BULLET:
				check = SettingsSummaries.bullet;
				colorCheck = Color.WHITE;
				colorPart = Color.TRANSPARENT;
				break;
			case WHITE_BULLET_OFFSET:
				check = SettingsSummaries.bullet;
				colorCheck = Color.WHITE;
				colorPart = Color.TRANSPARENT;
				break;
		}

		// Example: append("Wifi", GREEN_CHECK) adds checkMark, " " and "Wifi", colored green,
		// transparent and transparent. Only the entries from start onward belong to this call.
		int start = parts.size();
		// The offset variant adds an uncolored three-space indent before its bullet.
		if (type == SpanType.WHITE_BULLET_OFFSET){
			parts.add("   ");
			styles.add(Color.TRANSPARENT);
		}

		parts.add(check);
		styles.add(colorCheck);
		parts.add(" ");
		styles.add(Color.TRANSPARENT);
		
		parts.add(part);
		styles.add(colorPart);
		
		// For right-to-left layouts the new entries of both lists are reversed together, so they
		// stay aligned.
		if (! Tools.isLeftToRight()){
			Collections.reverse(parts.subList(start, parts.size()));
			Collections.reverse(styles.subList(start, styles.size()));
		}
	}

	public void appendNewLine(){
		parts.add("\n");
		styles.add(Color.TRANSPARENT);		
	}
	
	public SpannableString build(){
        String text = "";
		for (Object s : parts) text += (CharSequence) s;
		SpannableString spannableString = new SpannableString(text);
		int len = 0;

		// len is the start offset of entry i. With a one-character mark, the mark covers 0 to 1,
		// the space sits at 1 and the text starts at 2.
		for (int i = 0; i < parts.size(); i++){
			if ((Integer) styles.get(i) != Color.TRANSPARENT){
				spannableString.setSpan(new ForegroundColorSpan((Integer)styles.get(i)), len, len + ((CharSequence)parts.get(i)).length(), 0);
				// Only colored check and cross marks are enlarged by 1.1x; bullets keep their
				// size.
				if (((CharSequence) parts.get(i)).equals(SettingsSummaries.checkMark) 
						|| ((CharSequence) parts.get(i)).equals(SettingsSummaries.crossMark)){
					spannableString.setSpan(new RelativeSizeSpan(1.1f), len, len + ((CharSequence)parts.get(i)).length(), 0);
				}
			}
			len += ((CharSequence)parts.get(i)).length();
		}
		return spannableString;
	}
}
