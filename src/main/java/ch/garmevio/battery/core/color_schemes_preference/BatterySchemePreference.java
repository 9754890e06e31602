/*
 * Builds a preference summary from the current battery color scheme: its name followed by eleven
 * squares, each colored by sampling the palette between 0 and 1.
 */
package ch.garmevio.battery.core.color_schemes_preference;

import android.content.Context;
import android.preference.Preference;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import app.geometry.Palette;

import theme.BatteryColor;

public class BatterySchemePreference extends Preference {
	
	private final static String squareGlyph = Character.toString('\u25A0'), barGlyph = Character.toString('\u25AC');

	public BatterySchemePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public BatterySchemePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public CharSequence getSummary() {
		Palette scheme = BatteryColor.DefaultColorTheme.get();
		String s = scheme.getDisplayName()+"  ";
		int[] indices = new int[11];
		int[] color = new int[11];
		// Takes eleven samples at steps of 0.1, so i=3 gives 3*10/100f = 0.3 and i=10 gives 1.0.
		// indices records where each square starts in s.
		for( int i=0; i<=10; i++ ) {
			indices[i] = s.length();
			s += squareGlyph;
			color[i] = scheme.getColor(i*10/100f);
		}
		Spannable span = new SpannableString(s);
		// Set color for each square
		for( int i=0; i<11; i++ ) {
			int col = color[i];
			ForegroundColorSpan color_span = new ForegroundColorSpan(col);
			int index = indices[i];
			// Each span covers exactly one glyph, so every square gets its own sampled color while
			// the name keeps the default text color.
			span.setSpan(color_span, index, index+squareGlyph.length(), 0);
		}
		return span;
	}

}
