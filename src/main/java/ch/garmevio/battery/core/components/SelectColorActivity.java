/*
 * Dialog-like activity for picking a custom color. It reads its starting state from the launching
 * intent, lets the user toggle custom mode and move the color selector, and returns the checkbox
 * state, color and selector position as its result. The checkbox listener enables or disables the
 * picker and then refreshes the preview through the color listener. The color listener shows the
 * picked color only in custom mode and gray otherwise. OK and a touch outside the panel both
 * return RESULT_OK with the same four extras; Cancel sets no result, so the caller gets
 * RESULT_CANCELED.
 */
package ch.garmevio.battery.core.components;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import ch.garmevio.battery.core.R;
import ch.garmevio.common.heavy.ColorPicker;

public class SelectColorActivity extends Activity {

    private ColorPicker mColorPicker;
    private CheckBox mCustomCheckBox;
    private View mPreviewView;
    private View mPanel;

    /**
     * mColorChangedListener is read when this fires, not at construction, so the later-declared
     * field is already set; calling it keeps the preview in step with the checkbox.
     */
    private CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mColorPicker.setEnabled(isChecked);
            mColorChangedListener.onColorChanged(mColorPicker.getColor());
        }
    };

    private ColorPicker.OnColorChangedListener mColorChangedListener = new ColorPicker.OnColorChangedListener() {
        @Override
        public void onColorChanged(int color) {
            if (mCustomCheckBox.isChecked()) {
                mPreviewView.setBackgroundColor(color);
            } else {
                mPreviewView.setBackgroundColor(Color.GRAY);
            }
        }
    };

    private void findViews() {
        mCustomCheckBox = (CheckBox) findViewById(R.id.checkbox_custom);
        mPreviewView = findViewById(R.id.preview_view);
        mColorPicker = (ColorPicker) findViewById(R.id.color_picker);
        mPanel = findViewById(R.id.ll_panel);
    }

    /**
     * Close activity if touched outside of the panel.
     *
     * @param ev motion event
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Calculate the panel location
        int panelLoc[] = new int[2];
        // The activity gets touch coordinates relative to its window, so the panel box is measured
        // in window coordinates too.
        mPanel.getLocationInWindow(panelLoc);

        final int panelL, panelT, panelR, panelB;
        panelL = panelLoc[0];
        panelT = panelLoc[1];
        panelB = panelT + mPanel.getHeight();
        panelR = panelL + mPanel.getWidth();

        int x = (int) ev.getX();
        int y = (int) ev.getY();

        // Edges count as inside. For example, a panel at (40, 200) sized 400x600 spans x 40..440
        // and y 200..800, so a down at (20, 300) is a miss and returns RESULT_OK.
        boolean noHit = !(x >= panelL && x <= panelR && y >= panelT && y <= panelB);

        if (ev.getAction() == MotionEvent.ACTION_DOWN && noHit) {
            Intent ret = new Intent();
            ret.putExtra("EXTRA_BOOLEAN_CUSTOM", mCustomCheckBox.isChecked());
            ret.putExtra("EXTRA_INT_CUSTOM_COLOR", mColorPicker.getColor());
            ret.putExtra("EXTRA_FLOAT_PICKER_POS_X", mColorPicker.getSelectorPosition().x);
            ret.putExtra("EXTRA_FLOAT_PICKER_POS_Y", mColorPicker.getSelectorPosition().y);
            setResult(RESULT_OK, ret);
            finish();
        }

        // The event is still passed on after finish; only a down event can close the activity this
        // way.
        return super.dispatchTouchEvent(ev);
    }

    @SuppressWarnings("unused")
    public void onClickCancel(View v) {
        // With no setResult call, the caller receives RESULT_CANCELED and no extras.
        finish();
    }

    @SuppressWarnings("unused")
    public void onClickOk(View v) {
        Intent ret = new Intent();
        ret.putExtra("EXTRA_BOOLEAN_CUSTOM", mCustomCheckBox.isChecked());
        ret.putExtra("EXTRA_INT_CUSTOM_COLOR", mColorPicker.getColor());
        ret.putExtra("EXTRA_FLOAT_PICKER_POS_X", mColorPicker.getSelectorPosition().x);
        ret.putExtra("EXTRA_FLOAT_PICKER_POS_Y", mColorPicker.getSelectorPosition().y);
        setResult(RESULT_OK, ret);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to come before setContentView, because requesting a window feature after the
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_select_color);
        findViews();
        // Pads the panel by the system window insets and consumes them, so its children receive no
        // further insets.
        ViewCompat.setOnApplyWindowInsetsListener(
                findViewById(R.id.ll_panel),
                (v, insets) -> {
                    Insets paddingInsets =
                            insets.getSystemWindowInsets();
                    v.setPadding(
                            paddingInsets.left,
                            paddingInsets.top,
                            paddingInsets.right,
                            paddingInsets.bottom);
                    return WindowInsetsCompat.CONSUMED;
                });

        // Checkbox
        mCustomCheckBox.setChecked(getIntent().getBooleanExtra("EXTRA_BOOLEAN_CUSTOM", true));
        // The listener is attached after setChecked, so restoring the initial state fires no
        // callback; the direct call at the end of onCreate does that work.
        mCustomCheckBox.setOnCheckedChangeListener(mCheckedChangeListener);

        // Color picker
        mColorPicker.setOnColorChangedListener(mColorChangedListener);
        mColorPicker.setForceLighterColor(false);
        // When the caller passes nothing, the defaults are custom mode on, white, and the selector
        // at (0, 0).
        mColorPicker.setColor(getIntent().getIntExtra("EXTRA_INT_CUSTOM_COLOR", Color.WHITE));
        mColorPicker.setSelectorPosition(new PointF(
          getIntent().getFloatExtra("EXTRA_FLOAT_PICKER_POS_X", 0f),
          getIntent().getFloatExtra("EXTRA_FLOAT_PICKER_POS_Y", 0f)));

        // Update state
        mCheckedChangeListener.onCheckedChanged(mCustomCheckBox, mCustomCheckBox.isChecked());
    }
}
