/*
 * Shows one battery color scheme: an 11-row palette for charge 0 to 100 in steps of 10, a battery
 * preview, and footer buttons to activate, edit or revert it. Every resumed instance registers in
 * a static list and shares one static charge level, so moving one battery moves the others and
 * activating one refreshes every footer. An EditState of NO_EDIT, CAN_EDIT or EDITING drives
 * showFooter, and editColor places a color picker for the 0, 50 or 100 color point. For custom
 * schemes, onPause stores an unfinished edit under a suffixed name and onResume restores it if it
 * differs from the saved copy.
 */
package ch.garmevio.battery.core.battery_schemes_preference;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.battery_schemes_custom.AllSchemes;
import ch.garmevio.battery.core.battery_schemes_custom.CustomScheme;
import ch.garmevio.battery.core.settings.SettingsCustomSchemes;
import ch.garmevio.common.heavy.BatteryView;
import ch.garmevio.common.heavy.ButtonComponent;
import ch.garmevio.common.heavy.ColorPicker;
import ch.garmevio.common.schemes.ColorScheme;
import ch.garmevio.common.tools.Tools;

import java.util.ArrayList;
import java.util.List;

public class SchemeFragment extends Fragment {
    /**
     * A value of 1 makes the battery start full the first time any fragment is shown.
     */
    private static final float INITIAL_BATTERY_FILL_LEVEL = 1;
    /**
     * Strongest highlight alpha, used for the palette row that matches the battery level exactly.
     */
    private static final int ALPHA = 64;

    public static final String ARGUMENT_SCHEME = "scheme";
    /**
     * Ring colors for the three color-point circles: grey normally, white for the one being
     * edited.
     */
    private static final int COLOR_CIRCLE_NORMAL = 0xFF444444;
    private static final int COLOR_CIRCLE_SELECTED = 0xFFFFFFFF;

    /**
     * Negative sentinels for editColor, so they cannot clash with the charge levels 0, 50 and 100
     * it also takes.
     */
    private static final int EDIT_COLOR_NONE = -1;
    private static final int EDIT_COLOR_SINGLE = -2;

    /**
     * Static so every fragment shows the same battery level and a recreated fragment picks up the
     * last value.
     */
    private static float mChargeLevel = INITIAL_BATTERY_FILL_LEVEL;
    /**
     * Holds only resumed fragments: added in onResume, removed in onPause. Battery changes and
     * activation are pushed to the others through this list.
     */
    private static List<SchemeFragment> mFragments = new ArrayList<SchemeFragment>(5);
    private static final int COLOR = 0xFFFFFFFF;
    /**
     * Appended to a scheme's name to store its unfinished edit apart from the saved scheme.
     */
    private static final String EDITING_NAME_POSTFIX = "versionEditing";

    /**
     * NO_EDIT is for built-in schemes, CAN_EDIT for custom schemes not being edited, EDITING while
     * the picker panel is open.
     */
    enum EditState {
        NO_EDIT, CAN_EDIT, EDITING
    }
    private EditState mEditState;
    /**
     * Set by notifyModified or by restoring a stored edit; cleared by setEditState whenever the
     * state leaves EDITING.
     */
    private boolean mEditingModified;

    private TextView mSchemeTitle;
    private ImageView mIsActive;
    private TextView mSchemeSummary;
    private BatteryView mBatteryView;
    private LinearLayout[] mPaletteLines;

    private ImageButton mButtonActivate;
    private ImageButton mButtonEdit;
    private ImageButton mButtonRevert;
    private View mView;
    private View mEditColorButtonsPanel;
    private Button mEdit100;
    private Button mEdit50;
    private Button mEdit0;
    private ColorPicker mColorPicker;
    private ColorScheme mColorScheme;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        mView = inflater.inflate(R.layout.fragment_scheme, container, false);

        // findViews uses mView, so it must run after the inflate above, and the listeners need the
        // views it finds.
        findViews(mView);
        setListeners();

        // The arguments must carry a ColorScheme under ARGUMENT_SCHEME. It has to be set before
        // setEditState, because editColor(EDIT_COLOR_NONE) reads its colors.
        mColorScheme = (ColorScheme) getArguments().get(ARGUMENT_SCHEME);
        setEditState(mColorScheme.isCustom() ? EditState.CAN_EDIT : EditState.NO_EDIT);
        loadColorScheme(mColorScheme);

        mBatteryView.setChangeByHandMode(true);

        // mEditColorClickListener reads these tags back as the charge level to edit.
        mEdit100.setTag(100);
        mEdit50.setTag(50);
        mEdit0.setTag(0);

        showFooter();

        return mView;
    }


    private void findViews(View view) {
        mBatteryView = (BatteryView) view.findViewById(R.id.mBatteryView);
        mColorPicker = (ColorPicker) view.findViewById(R.id.mColorPicker);

        // Row i has the id named "mLine" + i*10, so the ids run mLine0, mLine10 up to mLine100.
        mPaletteLines = new LinearLayout[11];
        for (int i = 0; i < mPaletteLines.length; i++) {
            int resID = getResources().getIdentifier("mLine" + i*10, "id", mView.getContext().getPackageName());
            mPaletteLines[i] = (LinearLayout) view.findViewById(resID);
        }

        mIsActive = (ImageView)view.findViewById(R.id.mIsActive);
        mSchemeTitle = (TextView)view.findViewById(R.id.mSchemeTitle);
        mSchemeSummary = (TextView)view.findViewById(R.id.mSchemeSummary);

        mButtonActivate = (ImageButton)view.findViewById(R.id.mButtonActivate);
        mButtonEdit = (ImageButton)view.findViewById(R.id.mButtonEdit);
        mButtonRevert = (ImageButton)view.findViewById(R.id.mButtonRevert);

        mEditColorButtonsPanel = view.findViewById(R.id.mEditColorButtonsPanel);
        mEdit100 = (Button) view.findViewById(R.id.mEdit100);
        mEdit50 = (Button) view.findViewById(R.id.mEdit50);
        mEdit0 = (Button) view.findViewById(R.id.mEdit0);

        mButtonActivate = (ImageButton) view.findViewById(R.id.mButtonActivate);
    }

    private void setListeners() {
        mBatteryView.setOnChangeListener(mOnBatteryViewChangeListener);

        // The label, the color box and the row share one touch listener, so a touch anywhere in a
        // row is handled the same way.
        for (int i = 0; i < mPaletteLines.length; i++) {
            TextView mText = (TextView) mPaletteLines[i].findViewById(R.id.mText);
            View mColorBox = mPaletteLines[i].findViewById(R.id.mColorBox);

            mText.setOnTouchListener(mPaletteItemTouchListener);
            mColorBox.setOnTouchListener(mPaletteItemTouchListener);
            mPaletteLines[i].setOnTouchListener(mPaletteItemTouchListener);
        }

        mButtonActivate.setOnClickListener(mFooterButtonClickListener);
        mButtonEdit.setOnClickListener(mFooterButtonClickListener);
        mButtonRevert.setOnClickListener(mFooterButtonClickListener);

        mEdit100.setOnClickListener(mEditColorClickListener);
        mEdit50.setOnClickListener(mEditColorClickListener);
        mEdit0.setOnClickListener(mEditColorClickListener);

        mColorPicker.setOnButtonStateChangeListener(mColorPickerChangedListener);
    }

    /**
     * Updates the palette and battery views with the given scheme's values.
     * It does NOT change mColorScheme.
     */
    private void loadColorScheme(ColorScheme scheme)
    {
        setPaletteViews(scheme);
        mBatteryView.setColorScheme(scheme);
        mSchemeTitle.setText(mColorScheme.getTitle());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registers for shared battery and footer updates; onPause removes it again.
        mFragments.add(this);

        // The listener is detached while the shared level is applied, so any change callback does
        // not broadcast it back to the other fragments.
        mBatteryView.setOnChangeListener(null);
        mBatteryView.setValue(mChargeLevel);
        mBatteryView.setOnChangeListener(mOnBatteryViewChangeListener);

        updatePaletteSelectionIndication();

        // The flag and the copy read here are written by onPause. The editing copy is restored
        // only if its colors or picker positions differ from the saved scheme, or from the
        // AllSchemes entry if none is saved. Otherwise the flag is cleared and the saved scheme
        // stays.
        if (mColorScheme instanceof CustomScheme) {
            CustomScheme custom = (CustomScheme)mColorScheme;
            boolean editing = SettingsCustomSchemes.isCustomScheme_EditingAndSaved(custom.getName());
            if (editing) {
                // Restore an unfinished edit that was stored on pause.
                CustomScheme version_editing = SettingsCustomSchemes.readScheme(custom.getName()+EDITING_NAME_POSTFIX, null);
                int[] colors_editing = version_editing.getColorsArray();
                PointF[] pickers_editing = version_editing.getPickerPositionsArray();

                CustomScheme version_saved = SettingsCustomSchemes.readScheme(custom.getName(), null);
                if (version_saved == null) version_saved = (CustomScheme)AllSchemes.findSchemeByName(custom.getName());
                int[] colors_saved = version_saved.getColorsArray();
                PointF[] pickers_saved = version_saved.getPickerPositionsArray();

                boolean has_diff = false;
                // Only the common length of each pair of arrays is compared, so arrays with equal
                // leading entries count as unchanged even if their lengths differ.
                for (int i = 0; i < Math.min(colors_editing.length, colors_saved.length); i++) {
                    if (colors_editing[i] != colors_saved[i]) {
                        has_diff = true;
                        break;
                    }
                }
                for (int i = 0; i < Math.min(pickers_editing.length, pickers_saved.length); i++) {
                    if (pickers_editing[i].x != pickers_saved[i].x || pickers_editing[i].y != pickers_saved[i].y) {
                        has_diff = true;
                        break;
                    }
                }

                if (has_diff) {
                    // The restored copy replaces mColorScheme, and the state goes straight to
                    // EDITING with the modified flag set.
                    mColorScheme = new CustomScheme(custom.getName(), custom.getTitle(), colors_editing, pickers_editing);
                    loadColorScheme(mColorScheme);
                    setEditState_ContinueTempSavedEdit();
                } else {
                    SettingsCustomSchemes.setCustomScheme_EditingAndSaved(custom.getName(), false);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaves the registry so hidden fragments get no more battery or footer pushes.
        mFragments.remove(this);

        if (mColorScheme instanceof CustomScheme) {
            CustomScheme custom = (CustomScheme)mColorScheme;
            boolean editing = mEditState == EditState.EDITING;
            // The flag is written on every pause for custom schemes, so a finished or reverted
            // edit clears an older one. When editing, the in-memory scheme is stored under the
            // suffixed name.
            SettingsCustomSchemes.setCustomScheme_EditingAndSaved(custom.getName(), editing);
            if (editing) {
                SettingsCustomSchemes.writeScheme(custom.getName()+EDITING_NAME_POSTFIX, custom);
            }
        }
    }

    private BatteryView.OnChangeListener mOnBatteryViewChangeListener = new BatteryView.OnChangeListener() {
    @Override
    public void onChanged(float newValue) {
        // Stores the level in the static field, pushes it to every other registered fragment
        // through friendlySetBatteryLevel, which mutes their listeners so nothing loops, then
        // updates its own highlight.
        mChargeLevel = newValue;
        for (SchemeFragment pager : mFragments) {
            if (pager != SchemeFragment.this) {
                pager.friendlySetBatteryLevel(newValue);
            }
        }
        updatePaletteSelectionIndication();
    }
    };

    private View.OnTouchListener mPaletteItemTouchListener = new View.OnTouchListener() {
        // Reused on each touch so no objects are created per event.
        Rect outRect = new Rect();
        int[] location = new int[2];

        // Converts the view's drawing rect to screen coordinates so it can be compared with the
        // raw event coordinates.
        private boolean inViewInBounds(View view, int x, int y){
            view.getDrawingRect(outRect);
            view.getLocationOnScreen(location);
            outRect.offset(location[0], location[1]);
            return outRect.contains(x, y);
        }

        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            // Handles only UP and MOVE events whose motion Tools.isLastMotionHorizontal does not
            // report as horizontal.
            if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE) {
                if (!Tools.isLastMotionHorizontal(ev)){
                    int x = (int)ev.getRawX();
                    int y = (int)ev.getRawY();

                    for (int i = 0; i < mPaletteLines.length; i++) {
                        if (inViewInBounds(mPaletteLines[i], x, y)) {
                            // Row index to charge fraction, e.g. row 3 gives 30 / 100f = 0.3.
                            float chargeValue = i * 10 / 100f;
                            // Only set the value if it differs noticeably from the current one.
                            if (Math.abs(chargeValue - mBatteryView.getValue()) > 0.001f){
                                mBatteryView.setValue(chargeValue);
                            }
                        }
                    }
                }
            }
            // Always consumes the event, even when no row was hit.
            return true;
        }
    };

    private View.OnClickListener mFooterButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mButtonEdit:
                    // Entering EDITING opens the picker on the first color point via
                    // editFirstColor.
                    setEditState(EditState.EDITING);
                    editFirstColor();
                    break;
                case R.id.mButtonRevert:
                    // Reverting discards the in-memory modifications by reloading the saved scheme
                    // by name, or the one from AllSchemes if none is saved. Leaving EDITING also
                    // clears the modified flag and hides the picker.
                    ColorScheme saved = SettingsCustomSchemes.readScheme(mColorScheme.getName(), null);
                    mColorScheme = saved != null ? saved : AllSchemes.findSchemeByName(mColorScheme.getName());
                    loadColorScheme(mColorScheme);
                    setEditState(EditState.CAN_EDIT);
                    break;
                case R.id.mButtonActivate:
                    // While editing, activation saves the custom scheme under its own name and
                    // goes back to CAN_EDIT, which clears the modified flag, before it is made
                    // current.
                    if (mEditState == EditState.EDITING) {
                        if (mColorScheme instanceof CustomScheme) {
                            CustomScheme custom = (CustomScheme)mColorScheme;
                            SettingsCustomSchemes.writeScheme(custom.getName(), custom);
                        }
                        setEditState(EditState.CAN_EDIT);
                    }
                    activateThis();
                    break;
            }
        }
    };

    private View.OnClickListener mEditColorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the Integer 100, 50 or 0 set in onCreateView.
            int chargeLevel = (Integer)v.getTag();
            editColor(chargeLevel);
        }
    };

    private ButtonComponent.OnButtonStateChangeListener mColorPickerChangedListener = new ButtonComponent.OnButtonStateChangeListener() {
        @Override
        public void onButtonStateChanged(boolean state) {
        if (mColorScheme instanceof CustomScheme)
        {
            // The picker's tag is the charge level set by editColor. Dividing by 50 maps 0, 50 and
            // 100 to color indices 0, 1 and 2, the same indices editColor used for the picker
            // position. The single-color case is tagged 0 and so edits index 0.
            int chargeLevel = (Integer)mColorPicker.getTag();

            CustomScheme custom = (CustomScheme)mColorScheme;
            int index = chargeLevel / 50;
            custom.modify(index, mColorPicker.getColor(), mColorPicker.getSelectorPosition());

            // The circles are repainted with the scheme's new colors, keeping the white ring on
            // the one being edited, before the palette and battery are reloaded and the edit is
            // flagged as modified.
            setEditColorButtonColors(mEdit100, chargeLevel == 100 ? COLOR_CIRCLE_SELECTED : COLOR_CIRCLE_NORMAL, mColorScheme.getColor(1.0f));
            setEditColorButtonColors(mEdit50, chargeLevel == 50 ? COLOR_CIRCLE_SELECTED : COLOR_CIRCLE_NORMAL, mColorScheme.getColor(0.5f));
            setEditColorButtonColors(mEdit0, chargeLevel == 0 ? COLOR_CIRCLE_SELECTED : COLOR_CIRCLE_NORMAL, mColorScheme.getColor(0.0f));
            loadColorScheme(mColorScheme);
            notifyModified();
        }
        }
    };

    private void setPaletteViews(ColorScheme cs) {
        for (int i = 0; i < mPaletteLines.length; i++) {
            int value = i*10;
            TextView mText = (TextView) mPaletteLines[i].findViewById(R.id.mText);
            View mColorBox = mPaletteLines[i].findViewById(R.id.mColorBox);
            mText.setText("" + value);

            // Custom schemes: dim the labels that are not editable color points.
            if (cs.isCustom() && value != 0 && value != 50 && value != 100) {
                // Masking with 0x40FFFFFF keeps the RGB and caps the alpha bits at 0x40, so rows
                // other than the 0, 50 and 100 color points look faded.
                mText.setTextColor(mText.getCurrentTextColor() & 0x40FFFFFF);
            }
            // Each box shows the scheme's color at its row's fraction, e.g. row 70 shows
            // getColor(0.7f).
            mColorBox.setBackgroundColor(cs.getColor(value / 100f));

            mText.setTag(new Integer(value));
            mColorBox.setTag(new Integer(value));
            mPaletteLines[i].setTag(new Integer(value));
        }
    }

    private void updatePaletteSelectionIndication() {
        for (int i = 0; i < mPaletteLines.length; i++) {
            float value = mBatteryView.getValue();

            int battery_int = Math.round(100 * value);
            int this_box_int = i*10;

            // Change alpha depending on how close the battery value is
            // to this specific color box.
            int alpha = (int)(ALPHA - (Math.min(Math.abs(this_box_int-battery_int), 10)/10.0f*ALPHA));

            //noinspection ResourceType
            mPaletteLines[i].findViewById(R.id.mText).setBackgroundColor(Color.argb(alpha, Color.red(COLOR), Color.green(COLOR), Color.blue(COLOR)));
        }
    }

    /**
     * Called by another fragment. Muting the listener keeps this update from being broadcast
     * again.
     */
    private void friendlySetBatteryLevel(float chargeLevel) {
        mBatteryView.setOnChangeListener(null);
        mBatteryView.setValue(chargeLevel);
        mBatteryView.setOnChangeListener(mOnBatteryViewChangeListener);

        updatePaletteSelectionIndication();
    }

    /**
     * Lets another fragment refresh this one's footer after the active scheme changes.
     */
    private void friendlyShowFooter() {
        showFooter();
    }

    private void activateThis() {
        // Makes this scheme current, then refreshes its own footer and every other registered
        // footer, so only this one shows as active.
        SettingsCustomSchemes.Manager.setCurrent(mColorScheme);
        loadColorScheme(mColorScheme);
        showFooter();

        for (SchemeFragment pager : mFragments) {
            if (pager != SchemeFragment.this) {
                pager.friendlyShowFooter();
            }
        }
    }

    private void setEditState(EditState newState) {
        mEditState = newState;
        // Any state other than EDITING hides the picker, resets the circle rings and clears the
        // modified flag. This reads mColorScheme, so it must be set first.
        if (mEditState != EditState.EDITING) {
            editColor(EDIT_COLOR_NONE);
            mEditingModified = false;
        }
        showFooter();
    }

    /**
     * Used when restoring a stored edit: it counts as modified at once, but the picker stays
     * hidden until a circle is chosen.
     */
    private void setEditState_ContinueTempSavedEdit() {
        mEditState = EditState.EDITING;
        mEditingModified = true;
        editColor(EDIT_COLOR_NONE);
        showFooter();
    }

    private boolean isActive() {
        ColorScheme current = SettingsCustomSchemes.Manager.getCurrent();
        ColorScheme in_fragment = mColorScheme;
        // Schemes are matched by name, not by identity.
        return current.getName().equals(in_fragment.getName());
    }

    private void showFooter() {
        boolean is_active = isActive();
        // NO_EDIT and CAN_EDIT differ only in whether the edit button is shown. The activate
        // button appears only when the scheme is not already current.
        switch (mEditState) {
            case NO_EDIT:
                mEditColorButtonsPanel.setVisibility(View.GONE);

                mIsActive.setVisibility(View.VISIBLE);
                mIsActive.setEnabled(is_active);
                mButtonEdit.setVisibility(View.GONE);
                mButtonRevert.setVisibility(View.GONE);
                mButtonActivate.setVisibility(!is_active ? View.VISIBLE : View.GONE);
                mButtonActivate.setEnabled(true);
                mSchemeSummary.setText(is_active ? getString(R.string.color_scheme_active) : "");
                break;
            case CAN_EDIT:
                mEditColorButtonsPanel.setVisibility(View.GONE);

                mIsActive.setVisibility(View.VISIBLE);
                mIsActive.setEnabled(is_active);
                mButtonEdit.setVisibility(View.VISIBLE);
                mButtonRevert.setVisibility(View.GONE);
                mButtonActivate.setVisibility(!is_active ? View.VISIBLE : View.GONE);
                mButtonActivate.setEnabled(true);
                mSchemeSummary.setText(is_active ? getString(R.string.color_scheme_active) : "");
                break;
            case EDITING:
                // EDITING is only entered for custom schemes, so the cast holds. The three circles
                // are shown only for a three-color scheme; otherwise the panel shows without them.
                int color_count = ((CustomScheme)mColorScheme).getColorCount();

                mEditColorButtonsPanel.setVisibility(View.VISIBLE);
                mEdit0.setVisibility(color_count==3 ? View.VISIBLE : View.GONE);
                mEdit50.setVisibility(color_count==3 ? View.VISIBLE : View.GONE);
                mEdit100.setVisibility(color_count==3 ? View.VISIBLE : View.GONE);

                // Once modified, the activate button is enabled to save and activate, the active
                // indicator is hidden and the summary says modified.
                if (mEditingModified) {
                    mIsActive.setVisibility(View.INVISIBLE);
                } else {
                    mIsActive.setVisibility(View.VISIBLE);
                    mIsActive.setEnabled(is_active);
                }
                mButtonEdit.setVisibility(View.GONE);
                mButtonRevert.setVisibility(View.VISIBLE);
                mButtonActivate.setVisibility(View.VISIBLE);
                mButtonActivate.setEnabled(mEditingModified ? true : false);
                if (mEditingModified) {
                    mSchemeSummary.setText(R.string.color_scheme_modified);
                } else {
                    mSchemeSummary.setText(is_active ? getString(R.string.color_scheme_active) : "");
                }
                break;
        }
    }

    private void notifyModified() {
        mEditingModified = true;
        showFooter();
    }

    private void setEditColorButtonColors(Button button, int backgroundColor, int foregroundColor) {
        Drawable background = button.getBackground();
        // Works only when the button background is a LayerDrawable whose first two layers are
        // GradientDrawables: layer 0 gets the ring color, layer 1 the scheme color. Any other
        // background is left unchanged.
        if (background instanceof LayerDrawable) {
            Drawable shape_bg = ((LayerDrawable)background).getDrawable(0);
            Drawable shape_fg = ((LayerDrawable)background).getDrawable(1);
            if (shape_bg instanceof GradientDrawable && shape_fg instanceof GradientDrawable) {
                ((GradientDrawable)shape_bg).setColor(backgroundColor);
                ((GradientDrawable)shape_fg).setColor(foregroundColor);
            }
        }
    }

    public void editFirstColor() {
        // A scheme with more than one color starts at its 100% point; a single-color scheme uses
        // the EDIT_COLOR_SINGLE mode.
        if (((CustomScheme)mColorScheme).getColorCount() > 1) {
            editColor(100);
        } else {
            editColor(EDIT_COLOR_SINGLE);
        }
    }

    private void editColor(int chargeLevel) {
        // All three circles are repainted; only the one matching chargeLevel gets the white ring,
        // so both sentinels leave all three grey.
        setEditColorButtonColors(mEdit100, chargeLevel == 100 ? COLOR_CIRCLE_SELECTED : COLOR_CIRCLE_NORMAL, mColorScheme.getColor(1.0f));
        setEditColorButtonColors(mEdit50, chargeLevel == 50 ? COLOR_CIRCLE_SELECTED : COLOR_CIRCLE_NORMAL, mColorScheme.getColor(0.5f));
        setEditColorButtonColors(mEdit0, chargeLevel == 0 ? COLOR_CIRCLE_SELECTED : COLOR_CIRCLE_NORMAL, mColorScheme.getColor(0.0f));

        if (chargeLevel == EDIT_COLOR_NONE) {
            mColorPicker.setVisibility(View.GONE);
        } else {
            // The battery moves to the level being edited so the preview shows that color; the
            // single-color mode uses the middle, 0.5.
            if (chargeLevel == EDIT_COLOR_SINGLE) {
                mBatteryView.setValue(0.5f);
            } else {
                mBatteryView.setValue(chargeLevel/100f);
            }

            // The picker is a square 60% of the fragment's width with 5% side margins, e.g. width
            // 1000 gives a 600 by 600 picker and 50-pixel margins. Before layout the width is 0,
            // and so is the picker.
            int size = 60 * getView().getWidth() / 100;
            int margin = 5 * getView().getWidth() / 100;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);

            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.setMargins(margin, 0, margin, 0);

            CustomScheme custom = (CustomScheme) mColorScheme;
            PointF[] positions = custom.getPickerPositionsArray();
            // The vertical alignment follows the edited point: top for 100, center for 50 or a
            // single color, bottom for 0. The tag and start position match the index used by
            // mColorPickerChangedListener.
            switch (chargeLevel) {
                case EDIT_COLOR_SINGLE:
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                    mColorPicker.setTag(new Integer(0));
                    mColorPicker.setSelectorPosition(positions[0]);
                    break;
                case 0:
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    mColorPicker.setTag(new Integer(0));
                    mColorPicker.setSelectorPosition(positions[0]);
                    break;
                case 50:
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                    mColorPicker.setTag(new Integer(50));
                    mColorPicker.setSelectorPosition(positions[1]);
                    break;
                case 100:
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    mColorPicker.setTag(new Integer(100));
                    mColorPicker.setSelectorPosition(positions[2]);
                    break;
            }
            mColorPicker.setLayoutParams(params);

            mColorPicker.setVisibility(View.VISIBLE);
        }
    }
}
