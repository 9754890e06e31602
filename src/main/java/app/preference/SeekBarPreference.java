/*
 * Keeps max and progress in the preference itself and copies them onto the SeekBar each time the
 * row is bound. It forwards bar events to the owner's listener. The owner calls setMax and
 * setProgress before or after the row is shown; each call asks the list to redraw the row.
 */
package app.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import ch.garmevio.battery.core.R;

/**
 * Preference row with a title and a SeekBar. The owner sets max, progress and the listener that
 * stores the value; the row keeps the last progress so a redrawn row shows it.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
    private int max = 100;
    private int progress;
    private SeekBar.OnSeekBarChangeListener listener;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_seekbar);
    }

    public void setMax(int max) {
        this.max = max;
        // notifyChanged makes the list bind the row again, so onBindView copies the new max onto
        // the bar.
        notifyChanged();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        notifyChanged();
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekbar);
        // The listener is detached while max and progress are set, so this programmatic update
        // doesn't reach onProgressChanged and the owner's listener.
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setMax(max);
        seekBar.setProgress(progress);
        // The bar follows the preference's enabled state on every bind.
        seekBar.setEnabled(isEnabled());
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Stored first, so a rebound row shows the value the user dragged to, even with no
        // listener set.
        this.progress = progress;
        if (listener != null)
            listener.onProgressChanged(seekBar, progress, fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (listener != null)
            listener.onStartTrackingTouch(seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null)
            listener.onStopTrackingTouch(seekBar);
    }
}
