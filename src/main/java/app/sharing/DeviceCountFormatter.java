/*
 * Shows a friend count in a TextView: a plain prompt for zero, otherwise the formatted count text,
 * underlined, with the number itself enlarged, bold and red.
 */
package app.sharing;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import ch.garmevio.battery.core.R;

import java.util.Locale;

public abstract class DeviceCountFormatter {

    public static void setDeviceCount(TextView textView, int count) {
        if (count == 0) {
            textView.setText(R.string.add_friends);
        } else {
            String fullText = String.format(Locale.getDefault(),
                    textView.getContext().getString(R.string.number_friends), count);
            SpannableString ss = new SpannableString(fullText);
            ss.setSpan(new UnderlineSpan(), 0, fullText.length(), 0);

            // Highlight the number inside the formatted text
            String countStr = Integer.toString(count);
            // indexOf finds the first occurrence, so for count 12 the first "12" in the formatted
            // text is styled; if the default locale writes the number in other digits, start is -1
            // and only the underline is applied.
            int start = fullText.indexOf(countStr);
            int end = start + countStr.length();
            if (start >= 0) {
                ss.setSpan(
                        new ForegroundColorSpan(0xFFFF0000),
                        start, end, 0);
                ss.setSpan(new RelativeSizeSpan(1.2F), start, end, 0);
                ss.setSpan(new StyleSpan(Typeface.BOLD), start, end, 0);
            }
            textView.setText(ss, TextView.BufferType.SPANNABLE);
        }
    }
}
