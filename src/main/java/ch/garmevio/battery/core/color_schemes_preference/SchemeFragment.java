/*
 * Shows one color scheme as a battery preview with eleven rows for the levels 0 to 100 in steps of
 * 10. Users can drag a level, activate the scheme, edit its key colors with a ColorPicker, or
 * revert the scheme to its default. onCreateView binds the views and reads the "scheme" argument.
 * onResume registers the fragment in the static openFragments list, syncs the static shared level
 * and restores any unfinished edit that onPause saved under the id plus "versionEditing". Level
 * changes and activation propagate to the other registered fragments. The edit state set by
 * setEditState or startEditing drives which buttons updateButtons shows.
 */
package ch.garmevio.battery.core.color_schemes_preference;

import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.garmevio.battery.core.schemes.ColorScheme;
import ch.garmevio.battery.core.schemes.ColorSchemes;
import ch.garmevio.battery.core.settings.SettingsCustomSchemes;
import ch.garmevio.battery.pro.R;
import ch.garmevio.common.colors.BaseColorScheme;
import ch.garmevio.common.heavy.BatteryView;
import ch.garmevio.common.heavy.ColorPicker;
import ch.garmevio.common.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SchemeFragment extends Fragment {
    /**
     * Level shared by all instances, so every open preview shows the same value. It starts at full
     * (1.0).
     */
    private static float sharedLevel = 1.0f;
    /**
     * Fragments between onResume and onPause. Level changes and activation are pushed to them.
     */
    private static List<SchemeFragment> openFragments = new ArrayList<>(5);
    /**
     * Per scheme id, the time of the last pause. onResume reads it to decide whether a temporary
     * edit is kept.
     */
    private static HashMap<String, Long> lastEditTimes = new HashMap<>();

    private View root;
    private BatteryView batteryView;
    private ColorPicker colorPicker;
    private LinearLayout[] lines;
    private ImageView activeIcon;
    private TextView titleView;
    private TextView summaryView;
    private ImageButton activateButton;
    private ImageButton editButton;
    private ImageButton revertButton;
    private View editPanel;
    private Button edit100Button;
    private Button edit50Button;
    private Button edit0Button;

    private BaseColorScheme scheme;

    enum EditState {
        NO_EDIT,
        CAN_EDIT,
        EDITING
    }

    /**
     * NO_EDIT is used for schemes that are not ColorScheme, which therefore cannot be edited.
     */
    private EditState editState;
    /**
     * Set by markModified or startEditing and cleared whenever editing ends. While editing, it
     * enables the activate button and hides the active icon.
     */
    private boolean modified;

    private BatteryView.OnChangeListener batteryListener = new BatteryView.OnChangeListener() {

        @Override
        public void onValueChanged(float value) {
            // Stores the level and forwards it through setBatteryValue, which detaches the other
            // fragments' listeners so the change is not broadcast back.
            sharedLevel = value;
            for(SchemeFragment fragment: openFragments) {
                if (fragment != SchemeFragment.this)
                    fragment.setBatteryValue(value);
            }
            updateLineHighlights();
        }

    };

    /**
     * Maps a touch on any part of a row to that row's level. Sliding a finger across the rows
     * therefore steps the battery level by 10%.
     */
    private View.OnTouchListener lineTouchListener = new View.OnTouchListener() {
        // Reused for every event to avoid allocating during move events.
        Rect rect = new Rect();
        int[] location = new int[2];

        // getRawX/Y are screen coordinates, so the row's local drawing rect is shifted by its
        // on-screen position before testing.
        private boolean isInside(View v, int x, int y) {
            v.getDrawingRect(rect);
            v.getLocationOnScreen(location);
            rect.offset(location[0], location[1]);
            return rect.contains(x, y);
        }

        @Override
        public boolean onTouch(View view, MotionEvent ev) {
            // Down events and multi-touch gestures are ignored. The value follows moves and the
            // final lift only.
            if( (ev.getAction() == MotionEvent.ACTION_UP) || (ev.getAction() == MotionEvent.ACTION_MOVE) ) {
                if( !Tools.isMultiTouch(ev) ) {
                    int rx = (int) ev.getRawX();
                    int ry = (int) ev.getRawY();
                    for (int l = 0; l < lines.length; l++) {
                        if (isInside(lines[l], rx, ry)) {
                            // Row index l maps to level l*10%, for example row 3 gives 0.3.
                            float level = (l * 10) / 100.0f;
                            // Skipped when the level already matches, so repeated move events on
                            // the same row do not fire change callbacks.
                            if (Math.abs(level - batteryView.getValue()) > 0.001f)
                                batteryView.setValue(level);
                        }
                    }
                }
            }
            // All events are consumed, so the rows never pass touches to other handlers.
            return true;
        }
    };

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        public void onClick(View button) {
            switch(button.getId()) {
                case R.id.mButtonEdit:
                    setEditState(EditState.EDITING);
                    break;
                case R.id.mButtonActivate:
                    // When activated during editing, the edited colors are first stored under the
                    // scheme id and editing ends. In every case the scheme then becomes the
                    // current one.
                    if( editState == EditState.EDITING ) {
                        if( scheme instanceof ColorScheme ) {
                            ColorScheme cs = (ColorScheme)scheme;
                            SettingsCustomSchemes.saveScheme(cs.getId(), cs);
                        }
                        setEditState(EditState.CAN_EDIT);
                    }
                    saveAndNotify();
                    break;
                case R.id.mButtonRevert:
                    // Reverting replaces the edited scheme with the default for its id and leaves
                    // editing, which also clears modified.
                    scheme = ColorSchemes.getDefaultScheme(scheme.getId());
                    applyScheme(scheme);
                    setEditState(EditState.CAN_EDIT);
                    break;
            }
        }
    };

    private View.OnClickListener schemeButtonListener = new View.OnClickListener() {
        public void onClick(View button) {
            // The tag is the key level (100, 50 or 0) set in onCreateView.
            int n = (Integer)button.getTag();
            applySelection(n);
        }
    };

    private ColorPicker.OnColorChangedListener colorChangeListener = new ColorPicker.OnColorChangedListener() {
        @Override
        public void onColorChanged(int color) {
            if( scheme instanceof ColorScheme ) {
                // The picker tag holds the key level being edited, and n/50 turns 0, 50 and 100
                // into key indices 0, 1 and 2. The selected button gets a white (-1) edge and the
                // others a dark gray one.
                int n = (Integer) colorPicker.getTag();
                ((ColorScheme) scheme).setKeyColor(n / 50, colorPicker.getColor(), colorPicker.getSelectorPosition());
                setButtonColors(edit100Button, n == 100 ? -1 : 0xff444444, scheme.getColor(1.0f));
                setButtonColors(edit50Button, n == 50 ? -1 : 0xff444444, scheme.getColor(0.5f));
                setButtonColors(edit0Button, n == 0 ? -1 : 0xff444444, scheme.getColor(0.0f));
                applyScheme(scheme);
                markModified();
            }
        }

    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        root = inflater.inflate(R.layout.fragment_scheme, container, false);
        root = wrapWithSizedLayout(root);
        bindViews(root);
        setupListeners();
        // The fragment requires a "scheme" entry in its arguments. It is read after the views are
        // bound but before onResume uses it.
        scheme = (BaseColorScheme)getArguments().get("scheme");
        batteryView.setChangeByHandMode(true);
        edit100Button.setTag(100);
        edit50Button.setTag(50);
        edit0Button.setTag(0);
        return root;
    }

    private void bindViews(View root) {
        batteryView = (BatteryView)root.findViewById(R.id.mBatteryView);
        colorPicker = (ColorPicker)root.findViewById(R.id.mColorPicker);
        // Eleven rows, found by the resource names mLine0, mLine10 … mLine100.
        lines = new LinearLayout[11];
        for( int n = 0; n < lines.length; n++ ) {
            int rid = getResources().getIdentifier("mLine" + n * 10, "id", root.getContext().getPackageName());
            lines[n] = (LinearLayout)root.findViewById(rid);
        }
        activeIcon = (ImageView)root.findViewById(R.id.mIsActive);
        titleView = (TextView)root.findViewById(R.id.mSchemeTitle);
        summaryView = (TextView)root.findViewById(R.id.mSchemeSummary);
        activateButton = (ImageButton)root.findViewById(R.id.mButtonActivate);
        editButton = (ImageButton)root.findViewById(R.id.mButtonEdit);
        revertButton = (ImageButton)root.findViewById(R.id.mButtonRevert);
        editPanel = root.findViewById(R.id.mEditColorButtonsPanel);
        edit100Button = (Button)root.findViewById(R.id.mEdit100);
        edit50Button = (Button)root.findViewById(R.id.mEdit50);
        edit0Button = (Button)root.findViewById(R.id.mEdit0);
        activateButton = (ImageButton)root.findViewById(R.id.mButtonActivate);
    }

    private void setupListeners() {
        batteryView.setOnChangeListener(batteryListener);
        // The text, the color box and the row itself all share one touch listener, so a touch
        // anywhere on a row counts.
        for( int n = 0; n < lines.length; n++ ) {
            TextView tv = (TextView)lines[n].findViewById(R.id.mText);
            View squareV = lines[n].findViewById(R.id.mColorBox);
            tv.setOnTouchListener(lineTouchListener);
            squareV.setOnTouchListener(lineTouchListener);
            lines[n].setOnTouchListener(lineTouchListener);
        }
        activateButton.setOnClickListener(buttonClickListener);
        editButton.setOnClickListener(buttonClickListener);
        revertButton.setOnClickListener(buttonClickListener);
        edit100Button.setOnClickListener(schemeButtonListener);
        edit50Button.setOnClickListener(schemeButtonListener);
        edit0Button.setOnClickListener(schemeButtonListener);
        colorPicker.setOnColorChangedListener(colorChangeListener);
    }

    /**
     * Labels and the battery preview use the parameter, while the title is read from the scheme
     * field.
     */
    private void applyScheme(BaseColorScheme scheme) {
        updateLabels(scheme);
        batteryView.setColorScheme(scheme);
        titleView.setText(this.scheme.getTitle());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered here and removed in onPause, so only visible fragments receive level and
        // state updates.
        openFragments.add(this);

        // The listener is detached so that setting the shared level does not trigger a broadcast
        // to the other fragments.
        batteryView.setOnChangeListener(null);
        batteryView.setValue(sharedLevel);
        batteryView.setOnChangeListener(batteryListener);
        updateLineHighlights();

        if( scheme instanceof ColorScheme ) {
            ColorScheme cs = (ColorScheme)scheme;
            boolean editingTmpSaved = SettingsCustomSchemes.isEditingTempSaved(cs.getId());
            if( editingTmpSaved ) {
                // This is the unfinished edit that onPause stored under the scheme id plus
                // "versionEditing".
                ColorScheme savedEditing = SettingsCustomSchemes.loadScheme(cs.getId() + "versionEditing", null);
                Long lastEditTime = lastEditTimes.get(cs.getId());
                // A fragment paused less than 3 seconds ago keeps its temporary edited scheme
                boolean recentlyOpen = (lastEditTime != null) && (System.currentTimeMillis() - lastEditTime < 3000);
                // Otherwise the temporary scheme is kept only if it differs from the stored one
                if( !recentlyOpen && !isSchemeModified(cs, savedEditing) ) {
                    // so, reset the temporary editing state
                    SettingsCustomSchemes.setEditingTempSaved(cs.getId(), false);
                    setEditState(EditState.CAN_EDIT);
                } else {
                    // Keeps the id and title of the argument but takes the colors and points of
                    // the saved edit, then reopens the picker at its initial position.
                    scheme = new ColorScheme(cs.getId(), cs.getTitle(), savedEditing.getColors(), savedEditing.getPoints());
                    startEditing(getInitialPosition((ColorScheme) scheme));
                }
            } else {
                setEditState(EditState.CAN_EDIT);
            }
        } else {
            setEditState(EditState.NO_EDIT);
        }

        applyScheme(scheme);
    }

    /**
     * Compares a saved edit with the stored custom scheme, or with the default if none is stored.
     * Only indices present in both arrays are compared, so a difference in length alone does not
     * count as a change.
     */
    private boolean isSchemeModified(ColorScheme modified, ColorScheme savedModified) {
        int[] c = savedModified.getColors();
        PointF[] p = savedModified.getPoints();
        ColorScheme original = SettingsCustomSchemes.loadScheme(modified.getId(), null);
        if( original == null )
            original = (ColorScheme)ColorSchemes.getDefaultScheme(modified.getId());
        int[] c0 = original.getColors();
        PointF[] p0 = original.getPoints();
        for( int n = 0; n < Math.min(c.length, c0.length); n++ ) {
            if( c[n] != c0[n] )
                return true;
        }
        for( int n = 0; n < Math.min(p.length, p0.length); n++ ) {
            if( p[n].x != p0[n].x || p[n].y != p0[n].y )
                return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        openFragments.remove(this);
        if( scheme instanceof ColorScheme ) {
            ColorScheme cs = (ColorScheme)scheme;
            boolean editing = (editState == EditState.EDITING);
            // The flag is rewritten on every pause. It is true only while editing, and only then
            // are the scheme and the selected key level stored.
            SettingsCustomSchemes.setEditingTempSaved(cs.getId(), editing);
            if( editing ) {
                SettingsCustomSchemes.saveScheme(cs.getId() + "versionEditing", (ColorScheme) scheme);
                SettingsCustomSchemes.setEditingColorNumber(cs.getId(), (Integer) colorPicker.getTag());
            }
            // Recorded for every ColorScheme, whether or not it was being edited.
            lastEditTimes.put(cs.getId(), System.currentTimeMillis());
        }
    }

    private void updateLabels(BaseColorScheme scheme) {
        for( int n = 0; n < lines.length; n++ ) {
            int level = n * 10;
            TextView tv = (TextView)lines[n].findViewById(R.id.mText);
            View squareV = lines[n].findViewById(R.id.mColorBox);
            tv.setText("" + level);
            if( scheme.isInterpolated() && (level != 0) && (level != 50) && (level != 100) ) {
                // Dim the levels between the key levels 0, 50 and 100
                tv.setTextColor(tv.getCurrentTextColor() & 0x40ffffff);
            }
            // The color box shows the scheme color at level/100. The same level is stored as the
            // tag on the text, the box and the row.
            squareV.setBackgroundColor(scheme.getColor(level / 100.0f));
            tv.setTag(new Integer(level));
            squareV.setTag(new Integer(level));
            lines[n].setTag(new Integer(level));
        }
    }

    private void updateLineHighlights() {
        for( int n = 0; n < lines.length; n++ ) {
            // Highlight alpha is 64 at the current level and fades linearly to 0 at 10 or more
            // points away. Example: value 0.35 gives 35, so rows 30 and 40 get alpha 32 and row 20
            // gets 0.
            int a = (int)(64.0f - Math.min(Math.abs(n * 10 - Math.round(batteryView.getValue() * 100)), 10) / 10.0f * 64.0f);
            // Each row's text background is white with that alpha.
            lines[n].findViewById(R.id.mText).setBackgroundColor(Color.argb(a, Color.red(-1), Color.green(-1), Color.blue(-1)));
        }
    }

    /**
     * Applies a level coming from another fragment without calling onValueChanged, which would
     * rebroadcast it.
     */
    private void setBatteryValue(float value) {
        batteryView.setOnChangeListener(null);
        batteryView.setValue(value);
        batteryView.setOnChangeListener(batteryListener);
        updateLineHighlights();
    }

    /**
     * Called on the other open fragments after one is activated, so their active icon and summary
     * follow the new current scheme.
     */
    private void refreshState() {
        updateButtons();
    }

    private void saveAndNotify() {
        // The new current scheme is stored first, so that the updateButtons calls here and in the
        // other fragments see it.
        SettingsCustomSchemes.CurrentSchemeHolder.setCurrentScheme(scheme);
        applyScheme(scheme);
        updateButtons();
        for(SchemeFragment fragment: openFragments) {
            if( fragment != this )
                fragment.refreshState();
        }
    }

    private void setEditState(EditState state) {
        editState = state;
        // Entering EDITING casts scheme to ColorScheme, so it must only be requested for
        // ColorScheme instances. All other states hide the picker and drop the modified flag.
        if( editState == EditState.EDITING ) {
            applySelection(getInitialPosition((ColorScheme)scheme));
        } else {
            colorPicker.setVisibility(View.GONE);
            modified = false;
        }
        updateButtons();
    }

    /**
     * Unlike setEditState, this starts in the modified state. It is used when restoring a saved
     * unfinished edit, which leaves activate enabled.
     */
    private void startEditing(int level) {
        editState = EditState.EDITING;
        modified = true;
        applySelection(level);
        updateButtons();
    }

    private boolean isActiveScheme() {
        BaseColorScheme savedScheme = SettingsCustomSchemes.CurrentSchemeHolder.getCurrentScheme();
        // The active scheme is identified by id only, not by its colors.
        return savedScheme.getId().equals(scheme.getId());
    }

    private void updateButtons() {
        boolean isActive = isActiveScheme();
        switch(editState) {
            case CAN_EDIT:
                editPanel.setVisibility(View.GONE);
                activeIcon.setVisibility(View.VISIBLE);
                activeIcon.setEnabled(isActive);
                editButton.setVisibility(View.VISIBLE);
                revertButton.setVisibility(View.GONE);
                activateButton.setVisibility(isActive ? View.GONE : View.VISIBLE);
                activateButton.setEnabled(true);
                summaryView.setText(isActive ? getString(R.string.color_scheme_active) : "");
                break;
            case NO_EDIT:
                editPanel.setVisibility(View.GONE);
                activeIcon.setVisibility(View.VISIBLE);
                activeIcon.setEnabled(isActive);
                editButton.setVisibility(View.GONE);
                revertButton.setVisibility(View.GONE);
                activateButton.setVisibility(isActive ? View.GONE : View.VISIBLE);
                activateButton.setEnabled(true);
                summaryView.setText(isActive ? getString(R.string.color_scheme_active) : "");
                break;
            case EDITING:
                // The three key buttons are shown only for type 3. Other types edit through the
                // picker alone.
                int type = ((ColorScheme)scheme).getType();
                editPanel.setVisibility(View.VISIBLE);
                edit100Button.setVisibility(type == 3 ? View.VISIBLE : View.GONE);
                edit50Button.setVisibility(type == 3 ? View.VISIBLE : View.GONE);
                edit0Button.setVisibility(type == 3 ? View.VISIBLE : View.GONE);
                if( modified )
                    activeIcon.setVisibility(View.INVISIBLE);
                else {
                    activeIcon.setVisibility(View.VISIBLE);
                    activeIcon.setEnabled(isActive);
                }
                editButton.setVisibility(View.GONE);
                revertButton.setVisibility(View.VISIBLE);
                activateButton.setVisibility(View.VISIBLE);
                // Activating during editing is possible only after a color change or a restored
                // edit.
                activateButton.setEnabled(modified);
                if( modified )
                    summaryView.setText(R.string.color_scheme_modified);
                else
                    summaryView.setText(isActive ? getString(R.string.color_scheme_active) : "");
                break;
        }
    }

    private void markModified() {
        modified = true;
        updateButtons();
    }

    /**
     * The background must be a LayerDrawable whose layers 0 and 2 are GradientDrawables. Layer 0
     * gets the edge color and layer 2 the center color, and any other background is left
     * unchanged.
     */
    private void setButtonColors(Button button, int edgeColor, int centerColor) {
        Drawable d = button.getBackground();
        if( d instanceof LayerDrawable ) {
            LayerDrawable layerDrawable = (LayerDrawable)d;
            d = layerDrawable.getDrawable(0);
            Drawable d2 = layerDrawable.getDrawable(2);
            if( (d instanceof GradientDrawable) && (d2 instanceof GradientDrawable) ) {
                ((GradientDrawable)d).setColor(edgeColor);
                ((GradientDrawable)d2).setColor(centerColor);
            }
        }
    }

    private void applySelection(int n) {
        // n is -2, 0, 50 or 100. Only the key levels recolor the buttons to show the selection.
        if( n >= 0 ) {
            setButtonColors(edit100Button, n == 100 ? -1 : 0xff444444, scheme.getColor(1.0f));
            setButtonColors(edit50Button, n == 50 ? -1 : 0xff444444, scheme.getColor(0.5f));
            setButtonColors(edit0Button, n == 0 ? -1 : 0xff444444, scheme.getColor(0.0f));
        }
        // -2 previews the middle level 0.5; the others preview their own level, for example 50
        // gives 0.5.
        batteryView.setValue((n != -2) ? n / 100.0f : 0.5f);
        PointF[] tmpPointIsEditing = ((ColorScheme) scheme).getPoints();
        LinearLayout colorPickerParent = (LinearLayout) colorPicker.getParent();
        // The picker is aligned next to the previewed level. Its tag and selector come from the
        // matching point, with -2 using point 0 and tag 0. Any other n leaves the tag and selector
        // as they were.
        switch( n ) {
            case -2:
                colorPickerParent.setGravity(Gravity.CENTER_VERTICAL);
                colorPicker.setTag(new Integer(0));
                colorPicker.setSelectorPosition(tmpPointIsEditing[0]);
                break;
            case 0:
                colorPickerParent.setGravity(Gravity.BOTTOM);
                colorPicker.setTag(new Integer(0));
                colorPicker.setSelectorPosition(tmpPointIsEditing[0]);
                break;
            case 50:
                colorPickerParent.setGravity(Gravity.CENTER_VERTICAL);
                colorPicker.setTag(new Integer(50));
                colorPicker.setSelectorPosition(tmpPointIsEditing[1]);
                break;
            case 100:
                colorPickerParent.setGravity(Gravity.TOP);
                colorPicker.setTag(new Integer(100));
                colorPicker.setSelectorPosition(tmpPointIsEditing[2]);
                break;
        }
        colorPicker.setVisibility(View.VISIBLE);
    }

    private int getInitialPosition(ColorScheme cs) {
        // Type 1 always starts at -2. Other types resume at the key level stored by onPause, or at
        // 100 if none was stored.
        boolean movable = cs.getType() == 1;
        return movable ? -2 : SettingsCustomSchemes.getEditingColorNumber(cs.getId(), 100);
    }

    private View wrapWithSizedLayout(View fragmentRoot) {
        // On phones the layout is used unchanged. On tablets it is shown in a fixed-aspect box
        // inside a centered wrapper.
        if( !Tools.isSmallTablet() && !Tools.isLargeTablet() )
            return fragmentRoot;
        // A large tablet uses half of the limiting screen side and a small tablet uses three
        // quarters.
        float sizeCoeff = Tools.isLargeTablet() ? 0.5f : 0.75f;
        // Sizes that fit into a tablet without the full screen usage
        final float fw, fh;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        float maxW = displaymetrics.widthPixels;
        float maxH = displaymetrics.heightPixels;
        float ratio = maxW / maxH;
        boolean portrait = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        final float ratioPort = 0.7407407f;
        final float ratioLand = 1.94f;
        // The side that limits the fixed aspect ratio is scaled and the other is derived from it.
        // Example: portrait 1200x1920 on a small tablet has ratio 0.625, so fw=900 and
        // fh=900/0.7407407≈1215.
        if (portrait) {
            // portrait orientation
            if (ratio > ratioPort) { // If the window aspect ratio is larger than the tested aspect.
                fh = maxH * sizeCoeff;
                fw = ratioPort * fh;
            } else {
                fw = maxW * sizeCoeff;
                fh = fw / ratioPort;
            }
        } else {
            // landscape orientation
            if (ratio > ratioLand) { // If the window aspect ratio is larger than the tested aspect.
                fh = maxH * sizeCoeff;
                fw = ratioLand * fh;
            } else {
                fw = maxW * sizeCoeff;
                fh = fw / ratioLand;
            }
        }
        LinearLayout wrappingLayout = new LinearLayout(fragmentRoot.getContext());
        LinearLayout.LayoutParams wrappingLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        wrappingLayout.setLayoutParams(wrappingLayoutParams);
        wrappingLayout.setGravity(Gravity.CENTER);
        // The fragment root takes the computed fixed size and is centered by the wrapper's CENTER
        // gravity.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) fw, (int) fh);
        fragmentRoot.setLayoutParams(params);
        wrappingLayout.addView(fragmentRoot);
        return wrappingLayout;
    }
}
