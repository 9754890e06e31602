/*
 * Shows one color scheme on a battery preview with eleven level rows (0 to 100 in steps of 10).
 * Dragging or tapping a row sets the preview level, and for a CustomScheme the user can recolor
 * the empty, half and full levels with a color picker. The static savedBrightness and
 * activeFragments keep every resumed instance at the same preview level, and confirming a scheme
 * makes it current and refreshes the others' controls. onPause stores an unfinished edit as a
 * draft with a timestamp, and onResume decides whether to reopen it. The mode moves through
 * setMode or startEditing, and updateControls then shows or hides the buttons; onCreateView must
 * run first because it binds the views and reads the "scheme" argument.
 */
package app.scheme.editor;

import ch.garmevio.battery.core.battery_schemes_custom.AllSchemes;
import ch.garmevio.battery.core.battery_schemes_custom.CustomScheme;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.geometry.Palette;
import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.components.BatteryView;
import ch.garmevio.common.heavy.ColorPicker;
import ch.garmevio.common.tools.Tools;

import ch.garmevio.battery.core.settings.SettingsCustomSchemes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SchemeEditorFragment extends Fragment {

	/**
	 * NO_EDIT is used for palettes that are not a CustomScheme, CAN_EDIT shows the edit button,
	 * and EDITING shows the editor panel and color picker.
	 */
	enum EditMode {
		NO_EDIT,
		CAN_EDIT,
		EDITING
	}

	/**
	 * Preview level in the range 0 to 1, shared by all instances because it is static;
	 * batteryListener writes it and each onResume applies it.
	 */
	private static float savedBrightness = 1;
	
	private BatteryView batteryView;
	private ImageView statusIcon;
	private TextView nameText;
	private TextView hintText;
	private View rootView;
	private ImageButton confirmButton;
	private ImageButton editButton;
	private ImageButton copyButton;
	private Button fullButton;
	private Button halfButton;
	private Button emptyButton;
	private View editorPanel;
	private ColorPicker colorPicker;

	private EditMode mode;
	private Palette scheme;
	private LinearLayout[] lineLayouts;
	/**
	 * Set once a color changes after editing starts, or when a draft is restored; while it is set,
	 * confirm is enabled and the status icon is hidden.
	 */
	private boolean pending;
	/**
	 * Instances between onResume and onPause. Battery changes and saves are mirrored to them.
	 */
	private static List activeFragments = new ArrayList(5);	
	/**
	 * Maps a scheme name to the System.currentTimeMillis() of the last onPause for that scheme,
	 * and being static it outlives a single fragment instance.
	 */
	private static HashMap lastEditTimes = new HashMap();
	
	@Override
	public void onPause() {
		super.onPause();
		// Removed first so mirrored level changes and refreshes no longer reach a paused instance.
		activeFragments.remove(this);
		
		if (scheme instanceof CustomScheme) {
			
			CustomScheme editScheme = (CustomScheme) scheme; 
			boolean editInProgress = mode == EditMode.EDITING;
			
			SettingsCustomSchemes.setEditingTempSaved(editScheme.getName(),editInProgress); // marker setzen, ob editieren nicht unterbrochen wurde
			
			if (editInProgress) {
				// Stores the draft under name + "versionEditing" and the picker's level, which onResume
				// reads back to resume. The tag cast needs selectLevel to have run, and it sets
				// the tag only for -2, 0, 50 and 100.
				SettingsCustomSchemes.saveScheme(editScheme.getName() + "versionEditing", editScheme);
				SettingsCustomSchemes.setEditingColorNumber(editScheme.getName(),(Integer) colorPicker.getTag());
			}
			
			// The timestamp here drives the 3000 ms resume window in onResume.
			lastEditTimes.put(editScheme.getName(), System.currentTimeMillis());		// speichere Zeit des Wegganges
			
		}
		
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		activeFragments.add(this);

		// The listener is detached while the shared level is applied, so this restore is not
		// handled as a user change and mirrored again; setBatteryValue uses the same pattern.
		batteryView.setOnChangeListener(null);
		batteryView.setValue(savedBrightness);
		batteryView.setOnChangeListener(batteryListener);
		
		updateLineAlphas();
		
		if (scheme instanceof CustomScheme) {
			CustomScheme editScheme = (CustomScheme) scheme;
			
			if (SettingsCustomSchemes.isEditingTempSaved(editScheme.getName())) {
				
				CustomScheme lastSavedScheme = SettingsCustomSchemes.loadScheme(editScheme.getName() + "versionEditing",null); 
				
				Long lastSaveTime = (Long) lastEditTimes.get(editScheme.getName());
				if (lastSaveTime != null && System.currentTimeMillis() - lastSaveTime < 3000) {
					
					// Rückkehr vom Editieren zu demselben Schema innerhalb von 3 Sekunden -> direkt weiter editieren
					
					editScheme = new CustomScheme(editScheme.getName(), editScheme.getDisplayName(), lastSavedScheme.getColors(), lastSavedScheme.getPositions());
					scheme = editScheme;
					
					// startEditing leaves pending set, so confirm is enabled at once for the
					// restored draft.
					startEditing(getLevelFor(editScheme));
					
				} else if (isSchemeChanged(editScheme, lastSavedScheme)) {
					
					editScheme = new CustomScheme(editScheme.getName(), editScheme.getDisplayName(), lastSavedScheme.getColors(), lastSavedScheme.getPositions());
					scheme = editScheme;
					
					startEditing(getLevelFor(editScheme));
					
				} else {
					
					// The draft matches what is stored, so the marker is cleared and later resumes
					// skip this comparison.
					SettingsCustomSchemes.setEditingTempSaved(editScheme.getName(), false);
					setMode(EditMode.CAN_EDIT);
					
				}
			} else {
				setMode(EditMode.CAN_EDIT);
			}
		} else {
			setMode(EditMode.NO_EDIT);
		}
		
		// Runs last because scheme may have just been replaced by the draft, and the rows, battery
		// and name must show that version.
		applyScheme(scheme);
	}	

	/**
	 * Highlights the row nearest the preview level: alpha = 64 - min(dist, 10) / 10 * 64, where
	 * dist is the distance in percent between row i*10 and the level. At level 0.53, row 50 has
	 * dist 3 and alpha 44, row 60 has dist 7 and alpha 19, and row 40 has dist 13 and alpha 0.
	 */
	private void updateLineAlphas() {
		for (int i=0; i<lineLayouts.length; i++) {
			int noneAlpha = 64;
			int dist = Math.abs(i*10-Math.round(batteryView.getValue()*100));
			int alpha = (int) (noneAlpha - Math.min(dist, 10) / 10f * noneAlpha);
			TextView mLine = (TextView) lineLayouts[i].findViewById(R.id.mLineText);
			mLine.setBackgroundColor(Color.argb(alpha, Color.red(Color.WHITE), Color.green(Color.WHITE), Color.blue(Color.WHITE)));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// rootView is replaced by the wrapper on large screens, and bindViews later reads its
		// context.
		rootView = inflater.inflate(R.layout.edit_scheme_view, container, false);
		rootView = wrapForScreen(rootView);
		
		bindViews(rootView);
		// Listeners are bound after bindViews because they dereference the view fields it fills.
		bindListeners();

		scheme = (Palette) getArguments().get("scheme");

		batteryView.setChangeByHandMode(true);

		// buttonListener and selectLevel read these tags as the level to edit.
		fullButton.setTag(Integer.valueOf(100));
		halfButton.setTag(Integer.valueOf(50));
		emptyButton.setTag(Integer.valueOf(0));

		return rootView;
	}

	/**
	 * On large and xlarge screens the layout is shrunk to 0.75 or 0.5 of the screen, keeps the
	 * design aspect ratio, and is centered in a full-size LinearLayout; on other screens the view
	 * is returned unchanged.
	 */
	private View wrapForScreen(View view) {
		int width = -1;
		int height = -1;
		
		if (Tools.isLarge() || Tools.isXLarge()) {
			float factor;
			float relation;

			if (Tools.isXLarge()) {
				factor = 0.5f;
			} else {
				factor = 0.75f;
			}

			DisplayMetrics metrics = new DisplayMetrics();
			Display display = getActivity().getWindowManager().getDefaultDisplay();
	
			display.getMetrics(metrics);
	
			relation = (float) metrics.widthPixels / metrics.heightPixels;

			float mWidth = 0;
			float mHeight = 0;

			final float DESIGN_RELATION_VERTICAL = 0.7407407f;
			final float DESIGN_RELATION_HORIZONTAL = 1.94f;
			
			// If the screen is relatively wider than the design ratio, height limits the size,
			// otherwise width does. For an xlarge portrait screen of 800x1280 the relation is
			// 0.625, below 0.7407, so width = 400 and height = 400 / 0.7407 = 540.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				
				if (relation > DESIGN_RELATION_HORIZONTAL) {
					mHeight = metrics.heightPixels * factor;					
					mWidth = mHeight * DESIGN_RELATION_HORIZONTAL;
				} else {
					mWidth = metrics.widthPixels * factor;
					mHeight = mWidth / DESIGN_RELATION_HORIZONTAL;
				} 

			} else {
				
				if (relation > DESIGN_RELATION_VERTICAL) {
					mHeight = metrics.heightPixels * factor;
					mWidth = mHeight * DESIGN_RELATION_VERTICAL;
				} else {
					mWidth = metrics.widthPixels * factor;
					mHeight = mWidth / DESIGN_RELATION_VERTICAL;
				}
				
			}
			
			width = (int) mWidth;
			height = (int) mHeight;
			
			LinearLayout ll = new LinearLayout(view.getContext());
			
			LayoutParams llpf = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
			ll.setLayoutParams(llpf);
			ll.setGravity(Gravity.CENTER);
			
			LayoutParams lp = new LayoutParams(width,height);
			view.setLayoutParams(lp);
			
			ll.addView(view);	
			return ll;
		}
		return view;
	}

	private void bindViews(View root) {
		this.batteryView = (BatteryView) root.findViewById(R.id.battery);
		this.colorPicker = (ColorPicker) root.findViewById(R.id.colorPicker);

		// Row i is found by the id name "mLine" + 10*i, so index 3 holds the row for 30.
		lineLayouts = new LinearLayout[11];
		for (int i=0; i<lineLayouts.length; i++) {
			int num = 10*i;
			int lineId = getResources().getIdentifier("mLine" + num, "id", rootView.getContext().getPackageName());
			lineLayouts[i] = (LinearLayout) root.findViewById(lineId);
		}
		
		this.statusIcon = (ImageView) root.findViewById(R.id.status_icon);
		this.nameText = (TextView) root.findViewById(R.id.name_text);
		this.hintText = (TextView) root.findViewById(R.id.hint_text);
		this.confirmButton = (ImageButton) root.findViewById(R.id.confirm_button);
		this.editButton = (ImageButton) root.findViewById(R.id.edit_button);
		this.copyButton = (ImageButton) root.findViewById(R.id.copy_button);
		this.editorPanel = root.findViewById(R.id.editor_panel);
		this.fullButton = (Button) root.findViewById(R.id.button_full);
		this.halfButton = (Button) root.findViewById(R.id.button_half);
		this.emptyButton = (Button) root.findViewById(R.id.button_empty);
		this.confirmButton = (ImageButton) root.findViewById(R.id.confirm_button);
	}

	private void bindListeners() {
		
		batteryView.setOnChangeListener(batteryListener);
		// The touch listener goes on the label, the color bar and the row itself, so a touch
		// anywhere on a row reaches it.
		for (int i=0; i<lineLayouts.length; i++) {
			View mLine = lineLayouts[i].findViewById(R.id.mLineText);
			View colorBar = lineLayouts[i].findViewById(R.id.mColor);
			mLine.setOnTouchListener(touchListener);
			colorBar.setOnTouchListener(touchListener);
			lineLayouts[i].setOnTouchListener(touchListener);
		}

		confirmButton.setOnClickListener(clickListener);
		editButton.setOnClickListener(clickListener);
		copyButton.setOnClickListener(clickListener);
		
		fullButton.setOnClickListener(buttonListener);
		halfButton.setOnClickListener(buttonListener);
		emptyButton.setOnClickListener(buttonListener);

		colorPicker.setOnColorChangedListener(colorListener);
	}

	/**
	 * Stores the level in the shared static and pushes it to the other active instances through
	 * setBatteryValue, which detaches their listener so the value is not broadcast again.
	 */
	private BatteryView.OnChangeListener batteryListener = new BatteryView.OnChangeListener() {

		@Override
		public void onChanged(float value) {
			savedBrightness = value;
			
			// damit alle Fragments synchronisiert laufen
			for (Object obj : activeFragments) {
				SchemeEditorFragment sef = (SchemeEditorFragment) obj;
				if (sef != SchemeEditorFragment.this) sef.setBatteryValue(value);  
			}

			updateLineAlphas();
		}

	};

	private OnTouchListener touchListener = new OnTouchListener() {
		// Scratch objects reused for every hit test to avoid allocating on each touch event.
		Rect area = new Rect();
		int[] coord = new int[2];

		private boolean isInsideView(View v, int x, int y) {
			v.getDrawingRect(area);
			v.getLocationOnScreen(coord);
			area.offset(coord[0], coord[1]);
			return area.contains(x, y);
		}

		// Rows are hit-tested by raw screen coordinates rather than by the touched view, so
		// dragging across rows moves the level to whichever row is under the finger. Horizontal
		// swipes are ignored, and returning true consumes every event, including ACTION_DOWN, so
		// that later MOVE and UP events still arrive.
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP && !Tools.isHorizontalSwipe(event)
					|| event.getAction() == MotionEvent.ACTION_MOVE && !Tools.isHorizontalSwipe(event)) {

				int rawX = (int) event.getRawX();
				int rawY = (int) event.getRawY();

				for (int i=0; i<lineLayouts.length; i++) {
					if (isInsideView(lineLayouts[i], rawX, rawY)) {
						// Row i maps to i*10/100, so row 7 gives 0.7.
						float newValue = (i*10)/(float)100;
						// The threshold stops repeated MOVE events over the same row from setting
						// the same value again.
						if (Math.abs(newValue-batteryView.getValue()) > 0.001f) {
							batteryView.setValue(newValue);
						}
					}
				}
			}
			return true;
		}
	};

	private View.OnClickListener buttonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			selectLevel((Integer) v.getTag());
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.edit_button:
				setMode(EditMode.EDITING);

				break;
			case R.id.copy_button:
				// Replaces the scheme with the default found by its name, and setMode clears
				// pending so unconfirmed picker changes are dropped.
				scheme = AllSchemes.getDefault(scheme.getName());
				applyScheme(scheme);
				
				setMode(EditMode.CAN_EDIT);
				
				break;
				
			case R.id.confirm_button:
				// Only an active edit is written to storage; in every mode the scheme then becomes
				// the current one. Leaving EDITING here means the next onPause clears the draft
				// marker.
				if (mode == EditMode.EDITING) {
					if (scheme instanceof CustomScheme) {
						CustomScheme editScheme = (CustomScheme) scheme;
						SettingsCustomSchemes.saveScheme(editScheme.getName(),editScheme);			// tatsÃ¤chlich speichern
					}
					setMode(EditMode.CAN_EDIT);
				}

				saveScheme();

				break;
			}
		}
	};

	private ColorPicker.OnColorChangedListener colorListener = new ColorPicker.OnColorChangedListener() {
		@Override
		public void onColorChanged(int color) {
			
			if (scheme instanceof CustomScheme) {
				
				// The tag is 0, 50 or 100, and tag/50 gives 0, 1 or 2, the same index selectLevel
				// uses for positions; the single-color type uses tag 0.
				int tag = (Integer) colorPicker.getTag();

				((CustomScheme)scheme).setLevelColor(tag/50, colorPicker.getColor(), colorPicker.getSelectorPosition());

				// The buttons are recolored from the updated scheme, with the selected level
				// keeping its white highlight.
				setButtonColors(fullButton, tag==100 ? Color.WHITE : Color.DKGRAY, scheme.getColor(1f));
				setButtonColors(halfButton, tag==50 ? Color.WHITE : Color.DKGRAY, scheme.getColor(0.5f));
				setButtonColors(emptyButton, tag==0 ? Color.WHITE : Color.DKGRAY, scheme.getColor(0));

				applyScheme(scheme);

				setPendingEdit();
				
			}
		}
	};

	/**
	 * Makes this scheme current, then refreshes the other active instances so their in-use status
	 * and confirm button follow.
	 */
	private void saveScheme() {
		SettingsCustomSchemes.CurrentSchemeHolder.setCurrentScheme(scheme);

		applyScheme(scheme);
		updateControls();
		
		for (Object obj : activeFragments) {
			SchemeEditorFragment sef = (SchemeEditorFragment)obj; 			
			if (sef != this) sef.refreshControls();
		}
	}

	private void updateLineLabels(Palette scheme) {
		for (int i=0; i<lineLayouts.length; i++) {
			
			int num = 10*i;
			TextView lineTextView = (TextView) lineLayouts[i].findViewById(R.id.mLineText);
			View colorBar = lineLayouts[i].findViewById(R.id.mColor);
			
			lineTextView.setText(""+num);
			
			// For animated schemes, labels other than 0, 50 and 100 are dimmed: the AND keeps only
			// the 0x40 bit of the alpha, so an opaque 0xFF alpha becomes 0x40.
			if (scheme.isAnimated() && num!=0 && num!=50 && num!=100) {
				int c = lineTextView.getCurrentTextColor();
				c = c & 0x40FFFFFF;
				lineTextView.setTextColor(c);
			}

			// Each color bar shows the scheme's color at its level, for example 0.3 for row 30.
			int color = scheme.getColor(num/100f);
			colorBar.setBackgroundColor(color);
			
			lineTextView.setTag(new Integer(num));
			colorBar.setTag(new Integer(num));
			lineLayouts[i].setTag(new Integer(num));
		}
	}

	private void updateControls() {

		// The in-use state decides whether the status icon is enabled, whether confirm is shown
		// outside EDITING, and which hint appears.
		boolean alreadyInUse = this.isCurrentScheme();

		switch (mode) {
		case EDITING:
			// The cast holds because the edit button is shown only in CAN_EDIT, which is set only
			// for a CustomScheme. Level buttons appear only for type 3.
			int type = ((CustomScheme) scheme).getType();

			editorPanel.setVisibility(View.VISIBLE);

			emptyButton.setVisibility(type == 3 ? View.VISIBLE : View.GONE);
			halfButton.setVisibility(type == 3 ? View.VISIBLE : View.GONE);
			fullButton.setVisibility(type == 3 ? View.VISIBLE : View.GONE);

			if (pending) {
				statusIcon.setVisibility(View.INVISIBLE);
			} else {
				statusIcon.setVisibility(View.VISIBLE);
				statusIcon.setEnabled(alreadyInUse);
			}

			editButton.setVisibility(View.GONE);

			copyButton.setVisibility(View.VISIBLE);
			confirmButton.setVisibility(View.VISIBLE);
			// In EDITING, confirm works only after a change or a restored draft.
			confirmButton.setEnabled(pending);

			if (this.pending) {
				hintText.setText(R.string.edit_modify_message);
			} else {
				hintText.setText(alreadyInUse ? getString(R.string.edit_in_use_message) : "");
			}

			break;

		case CAN_EDIT:
			editorPanel.setVisibility(View.GONE);

			statusIcon.setVisibility(View.VISIBLE);
			statusIcon.setEnabled(alreadyInUse);

			editButton.setVisibility(View.VISIBLE);
			copyButton.setVisibility(View.GONE);

			// The scheme cannot be applied again once it is current, so confirm is hidden.
			confirmButton.setVisibility(alreadyInUse ? View.GONE : View.VISIBLE);
			confirmButton.setEnabled(true);
			hintText.setText(alreadyInUse ? getString(R.string.edit_in_use_message) : "");
			break;

		case NO_EDIT:
			editorPanel.setVisibility(View.GONE);

			statusIcon.setVisibility(View.VISIBLE);
			statusIcon.setEnabled(alreadyInUse);

			editButton.setVisibility(View.GONE);
			copyButton.setVisibility(View.GONE);

			confirmButton.setVisibility(alreadyInUse ? View.GONE : View.VISIBLE);
			confirmButton.setEnabled(true);
			hintText.setText(alreadyInUse ? getString(R.string.edit_in_use_message) : "");

			break;
		}
	}

	/**
	 * Entering EDITING opens the picker at the stored level, or at -2 for type 1, but leaves
	 * pending as it was, so confirm stays disabled until a color changes. Other modes hide the
	 * picker and clear pending.
	 */
	private void setMode(EditMode mode) {
		this.mode = mode;

		if (mode == EditMode.EDITING) {
			int editLevel = getLevelFor((CustomScheme) scheme);

			selectLevel(editLevel);
		} else {
			colorPicker.setVisibility(View.GONE);
			pending = false;
		}

		updateControls();
	}
	
	/**
	 * Sets the mode directly instead of through setMode so that pending stays true for a restored
	 * draft.
	 */
	private void startEditing(int level) {
		mode = EditMode.EDITING;
		pending = true;

		selectLevel(level);
		
		updateControls();
	}

	private void refreshControls() {
		updateControls();
	}
	
	private void setPendingEdit() {
		pending = true;			
		
		updateControls();
	}

	/**
	 * Compares names only, so a current scheme with the same name counts as in use even if its
	 * colors differ.
	 */
	private boolean isCurrentScheme() {
		return SettingsCustomSchemes.CurrentSchemeHolder.getCurrentScheme().getName().equals(scheme.getName());
	}
	
	/**
	 * Acts only on a LayerDrawable background whose first and third layers are GradientDrawables:
	 * the first gets static1 and the third gets static2. Any other background is left as it is.
	 */
	private void setButtonColors(Button button, int static1,int static2) {
		Drawable d = button.getBackground();
		if (d instanceof LayerDrawable) {
			LayerDrawable ld = (LayerDrawable)d;
			Drawable c1 = ld.getDrawable(0);
			Drawable c2 = ld.getDrawable(2);
			if ((c1 instanceof GradientDrawable) && (c2 instanceof GradientDrawable)) {
				((GradientDrawable)c1).setColor(static1);
				((GradientDrawable)c2).setColor(static2);					
			} 
		}
	}
	
	/**
	 * Type 1 returns -2, which shows the battery at half and edits color index 0. Other types
	 * return the stored picker level, or 100 if none is stored.
	 */
	private int getLevelFor(CustomScheme scheme) {
		if (scheme.getType() == 1) return -2;
		int level = SettingsCustomSchemes.getEditingColorNumber(scheme.getName(),100);
		return level;
	}

	private void applyScheme(Palette scheme) {
		updateLineLabels(scheme);

		batteryView.setColorScheme(scheme);
		// The name comes from the field, not the parameter; every call here passes the field.
		nameText.setText(this.scheme.getDisplayName());
	}	

	/**
	 * Handles the levels -2, 0, 50 and 100. The button highlight is skipped for -2, and any other
	 * value moves the battery without changing the picker tag or its position. The scheme must be
	 * a CustomScheme for the positions cast.
	 */
	private void selectLevel(int level) {		
		if (level >= 0) {
			setButtonColors(fullButton, level==100 ? Color.WHITE : Color.DKGRAY, scheme.getColor(1f));
			setButtonColors(halfButton, level==50 ? Color.WHITE : Color.DKGRAY, scheme.getColor(0.5f));
			setButtonColors(emptyButton, level==0 ? Color.WHITE : Color.DKGRAY, scheme.getColor(0));
		}
		
		if (level == -2) {
			batteryView.setValue(.5f);
		} else {
			batteryView.setValue(level / 100f);
		}

		PointF[] positions = ((CustomScheme)scheme).getPositions();

		// Gravity places the picker at the bottom, center or top, next to the level being edited;
		// -2 and 0 both use position index 0.
		LinearLayout colorPickerParent = (LinearLayout) colorPicker.getParent();

		switch (level) {
		case -2:
			colorPickerParent.setGravity(Gravity.CENTER_VERTICAL);
			colorPicker.setTag(new Integer(0));
			colorPicker.setSelectorPosition(positions[0]);
			break;			
			
		case 0:
			colorPickerParent.setGravity(Gravity.BOTTOM);
			colorPicker.setTag(new Integer(0));
			colorPicker.setSelectorPosition(positions[0]);
			break;	
			
		case 50:
			colorPickerParent.setGravity(Gravity.CENTER_VERTICAL);
			colorPicker.setTag(new Integer(50));
			colorPicker.setSelectorPosition(positions[1]);
			break;
			
		case 100:
			colorPickerParent.setGravity(Gravity.TOP);
			colorPicker.setTag(new Integer(100));
			colorPicker.setSelectorPosition(positions[2]);
			break;
		}

		colorPicker.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Applies a level mirrored from another instance with the listener detached, so this instance
	 * does not broadcast it again.
	 */
	private void setBatteryValue(float value) {
		batteryView.setOnChangeListener(null);
		batteryView.setValue(value);
		batteryView.setOnChangeListener(batteryListener);
		updateLineAlphas();
	}	
	
	/**
	 * colorsA and positionsA hold the draft (schemeB), while colorsB and positionsB hold the
	 * scheme saved under schemeA's name, or its default if nothing is saved.
	 */
	private boolean isSchemeChanged(CustomScheme schemeA, CustomScheme schemeB) {
		int colorsA[] = schemeB.getColors();
		PointF positionsA[] = schemeB.getPositions();
		
		CustomScheme defaultScheme = SettingsCustomSchemes.loadScheme(schemeA.getName(),null);
		if (defaultScheme==null) defaultScheme = (CustomScheme) AllSchemes.getDefault(schemeA.getName());
		int colorsB[] = defaultScheme.getColors();
		PointF positionsB[] = defaultScheme.getPositions();
		
		// Only the shared prefix of each array is compared, so a difference in length alone does
		// not count as a change.
		for (int i=0; i<Math.min(colorsA.length,colorsB.length); i++) {
			if (colorsA[i] != colorsB[i]) return true;
		}
		
		for (int i=0; i<Math.min(positionsA.length,positionsB.length); i++) {
			if (positionsA[i].x != positionsB[i].x || positionsA[i].y != positionsB[i].y) return true;
		}
		
		return false;
	}
}
