/*
 * A settings row whose summary shows the current scheme's title, followed by eleven squares
 * colored by sampling that scheme from level 0 to level 1 in steps of 0.1.
 */
package ch.garmevio.battery.core.battery_schemes_preference;

import android.content.Context;
import android.preference.Preference;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import ch.garmevio.battery.core.settings.SettingsCustomSchemes;
import ch.garmevio.common.schemes.ColorScheme;

public class BatterySchemePreference extends Preference {
    public BatterySchemePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BatterySchemePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private static final String SQUARE = Character.toString('\u25A0');
    private static final String RECTANGLE = Character.toString('\u25AC');

    @Override
    public CharSequence getSummary() {
        ColorScheme theme = SettingsCustomSchemes.Manager.getCurrent();

        String text = theme.getTitle() + "  ";
        // Eleven samples: for index i the level is i*10/100, so i=5 gives 0.5 and i=10 gives 1.0.
        int[] box_pos = new int[11];
        int[] box_color = new int[11];
        for(int i=0; i<=10; i++) {
            // The start offset is recorded before the square is appended, so each span covers
            // exactly one square.
            box_pos[i] = text.length();
            text += SQUARE;
            box_color[i] = theme.getColor(i*10/100f);
        }

        SpannableString spannable = new SpannableString(text);
        for(int i=0; i<box_pos.length; i++) {
            spannable.setSpan(new ForegroundColorSpan(box_color[i]), box_pos[i], box_pos[i]+SQUARE.length(), 0);
        }

        return spannable;
    }
}
