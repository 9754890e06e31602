/*
 * Base for the home-screen fragments: it starts a BatteryUpdater in onStart with itself as the
 * listener and stops it in onStop, so subclasses get onBatteryUpdate calls only while the fragment
 * is started. It also gives subclasses shared view helpers: duration formatting, a default time
 * format, link styling, visibility toggling and a layout listener that keeps a value text as tall
 * as its label.
 */
package ch.garmevio.battery.core;

import android.app.Fragment;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.garmevio.battery.core.format.DurationFormatter;
import ch.garmevio.battery.pro.R;
import ch.garmevio.common.tools.BatteryUpdater;
import ch.garmevio.common.tools.Tools;

public abstract class HomeFragment extends Fragment implements BatteryUpdater.BatteryUpdateListener {
    /**
     * A new instance is created on every onStart and stopped in onStop, so onStop relies on
     * onStart having run first.
     */
    private BatteryUpdater statusUpdater;

    /**
     * One listener instance serves every label passed to bindHeightTo; each label finds its own
     * value text through its tag, so the listener keeps no per-pair state.
     */
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                int oldTop, int oldRight, int oldBottom) {
            // Acts only when the label's bounds changed; a layout pass that leaves them unchanged
            // does nothing.
            if (oldLeft != left || oldTop != top || oldRight != right || oldBottom != bottom) {
                TextView toBind = (TextView) v.getTag();
                if (toBind != null) {
                    toBind.setHeight(v.getHeight());
                    toBind.setGravity(Gravity.CENTER_VERTICAL);
                }
            }
        }
    };

    /**
     * Returns no view; subclasses call this first and then inflate and return their own layout,
     * ignoring the null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Nothing to do for now
        return null;
    }

    protected String formatDuration(long duration) {
        return DurationFormatter.format(duration);
    }

    /**
     * By default, {@link HomeShortcutToLayout.TimeFormat#SHORT_NUMBERS}. Subclasses may override this.
     */
    protected HomeShortcutToLayout.TimeFormat getTimeFormat() {
        return HomeShortcutToLayout.TimeFormat.SHORT_NUMBERS;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keep the fragment marked as visible when its state is saved
        setUserVisibleHint(true);
    }

    @Override
    public void onStart() {
        super.onStart();

        // A fresh updater per start, with this fragment as the listener that receives
        // onBatteryUpdate.
        statusUpdater = new BatteryUpdater();
        statusUpdater.start(getActivity(), this);
    }

    @Override
    public void onStop() {
        super.onStop();

        statusUpdater.stop(getActivity());
    }

    /**
     * Styles the text already in the view, so it has to run after the final text is set, because a
     * later setText replaces the spans.
     */
    protected void styleAsLink(TextView textView) {
        // Make the text look like a link rather than just a normal TextView
        SpannableString spanString = new SpannableString(textView.getText());
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.home_text_color_links)), 0,
                spanString.length(), 0);
        textView.setText(spanString);
        // Vertical padding around the link
        int padding = (int) Tools.dpToPixels(5);
        // Sets only top and bottom padding; any left or right padding the view had is reset to
        // zero.
        textView.setPadding(0, padding, 0, padding);
    }

    protected boolean isTabletDevice() {
        return Tools.isTablet();
    }

    protected boolean isLandscapeMode() {
        return Tools.isLandscape();
    }

    /**
     * Hidden views use GONE, so they give up their layout space instead of leaving an empty gap.
     */
    protected void setViewsVisible(boolean visible, View... v) {
        for (View view : v)
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Stores the value text as the label's tag, replacing any earlier tag; the shared layout
     * listener then copies the label's height to it and centres it vertically each time the
     * label's bounds change.
     */
    protected void bindHeightTo(TextView unitNameText, TextView unitValueText) {
        unitNameText.addOnLayoutChangeListener(layoutChangeListener);
        unitNameText.setTag(unitValueText);
    }
}
