/*
 * Runs a settings dialog for the battery notification: a grid of icon designs, a switch for extra
 * units, and an editable list of units. Every change is sent as a preview to
 * BatteryLevelNotificationService. The unit adapter is filled from Settings in the constructor,
 * but the view fields stay null until onCreateDialogView binds them, which is why the code run by
 * the adapter observer checks unitList first. Edits stay in the fields and the adapter until
 * onDialogClosed, which saves them to Settings on a positive result and reloads the stored units
 * otherwise. The permission and system-settings buttons queue delayed refreshes on the shared
 * handler, and closing the dialog clears them.
 */
package ch.garmevio.battery.core.notifications;

import textinput.AlertDialogPreference;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import app.info2.Unit;
import app.info2.UnitSections;
import app.info2.BaseUnit;

import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.settings.Settings;
import ch.garmevio.battery.core.widget_configure.SelectUnitFragment;
import ch.garmevio.common.tools.Tools;

import app.widget.ItemListAdapter;
import app.widget.WidgetState;

import java.util.ArrayList;
import java.util.List;

import app.battery.ui.ColoredTextBuilder;

public class NotificationsDialogPreference extends AlertDialogPreference {
    private CheckBox enabledCheckBox;
    private CheckBox secondaryCheckBox;
    private LinearLayout colorGrid;
    /**
     * Chosen icon design (1 to 4) and variant (1 to 2). They are read from Settings when the
     * dialog opens and saved only on a positive close.
     */
    private int selectedRow;
    private int selectedColumn;
    private TextView emptyText;
    private LinearLayout unitList;
    private ImageButton addButton;
    private ItemListAdapter unitAdapter;
    /**
     * Position chosen before the unit picker opens. insertEditedUnit reads it when a unit comes
     * back, so a value equal to the unit count means append.
     */
    private int editIndex;

    private TextView permissionText;
    private TextView statusText;
    private Button requestPermissionButton;
    private Button notificationSettingsButton;
    private Button appSettingsButton;

    /**
     * Target of every delayed refresh posted by scheduleRefreshes. onDialogClosed clears
     * everything queued on it.
     */
    private final Handler handler;

    private final View.OnTouchListener colorTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Only a touch-down on a square counts, and only while the icon is enabled. Other
            // events return false and are not consumed.
            if (enabledCheckBox.isChecked() && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                Object tag = view.getTag();
                if (tag instanceof Integer) {
                    // Tag encodes design * 10 + variant
                    int code = (int) tag;
                    // For example, tag 32 gives design 3 and variant 2, matching the tags set in
                    // fillColorGrid.
                    selectedRow = code / 10;
                    selectedColumn = code % 10;
                    updateColorSelection();
                    sendPreviewSettings();
                }
                return true;
            }
            return false;
        }
    };

    private final CompoundButton.OnCheckedChangeListener enabledChangeListener = this::onEnabledChanged;
    private final CompoundButton.OnCheckedChangeListener secondaryChangeListener = this::onSecondaryChanged;

    private final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refreshUnitViews();
            sendPreviewSettings();
        }
    };

    private final View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Row buttons carry their list index as a tag, set in refreshUnitViews. A view without
            // a tag maps to the unit count, so opening the picker from it appends a new unit
            // instead of replacing one.
            int position = view.getTag() != null ? (int) view.getTag() : unitAdapter.getCount();
            switch (view.getId()) {
                case R.id.buttonIconUnitAdd:
                    showEditUnitDialog(position);
                    break;
                case R.id.buttonEdit:
                    showEditUnitDialog(position);
                    break;
                case R.id.buttonUp:
                    moveUnitUp(position);
                    break;
                case R.id.buttonDelete:
                    removeUnitAt(position);
                    break;
            }
        }
    };

    private final SelectUnitFragment.OnUnitSelectedListener unitSelectedListener = new SelectUnitFragment.OnUnitSelectedListener() {
        @Override
        public void onUnitSelected(Unit unit) {
            // Only BaseUnit results are accepted, because the adapter code casts every item to
            // BaseUnit.
            if (unit instanceof BaseUnit) {
                insertEditedUnit((BaseUnit) unit);
            }
        }
    };

    public NotificationsDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Constructing the adapter also loads the stored units. The observer fires then, before
        // any dialog view exists.
        handler = new Handler();
        initUnitAdapter();
    }

    public NotificationsDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        handler = new Handler();
        initUnitAdapter();
    }

    private void fillColorGrid() {
        // Builds 4 vertical columns, one per design, each holding its 2 variants, for 8 squares in
        // total with tags 11, 12, 21 … 42. updateColorSelection later finds the squares by these
        // tags, so the two must use the same encoding.
        for (int design = 1; design <= 4; design++) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.VERTICAL);
            row.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            for (int variant = 1; variant <= 2; variant++) {
                ImageView square = new ImageView(getContext());
                square.setImageResource(WidgetState.getDrawableId(getContext(), 50, design, variant));

                int padding = (int) Tools.dpToPx(15.0f);
                square.setPadding(padding, padding, padding, padding);
                square.setTag(design * 10 + variant);
                square.setOnTouchListener(colorTouchListener);

                row.addView(square);
            }
            colorGrid.addView(row);
        }
    }

    private BaseUnit removeUnitAt(int position) {
        // Fetches the item before removing it, so moveUnitUp can reinsert the same object
        // elsewhere.
        BaseUnit unit = (BaseUnit) unitAdapter.getItem(position);
        unitAdapter.remove(unit);
        return unit;
    }

    private void showEditUnitDialog(int position) {
        // Saved before the picker is shown, because the result arrives later through
        // unitSelectedListener.
        editIndex = position;
        FragmentTransaction transaction = ((Activity) getContext()).getFragmentManager().beginTransaction();
        SelectUnitFragment selectUnitFragment = SelectUnitFragment.newInstance(UnitSections.Placement.NOTIFICATION);
        selectUnitFragment.setListener(unitSelectedListener);
        selectUnitFragment.show(transaction, "edit_unit");
    }

    private void startPreviewService() {
        Intent intent = new Intent(getContext(), BatteryLevelNotificationService.class);
        // Unlike sendPreviewSettings, this sends the preview flag as false and attaches no
        // settings object.
        intent.putExtra("extra_boolean_start_preview", false);
        getContext().startService(intent);
    }

    private void bindViews(View root) {
        permissionText = root.findViewById(R.id.textViewNotificationPermission);
        statusText = root.findViewById(R.id.textViewNotificationStatus);
        requestPermissionButton = root.findViewById(R.id.buttonRequestPostNotifications);
        notificationSettingsButton = root.findViewById(R.id.buttonNotificationSettings);
        appSettingsButton = root.findViewById(R.id.buttonOpenSettings);
        enabledCheckBox = root.findViewById(R.id.checkBoxNotificationOn);
        secondaryCheckBox = root.findViewById(R.id.checkBoxNotificationMore);
        colorGrid = root.findViewById(R.id.layoutNotificationColors);
        emptyText = root.findViewById(R.id.textNotificationUnitsEmpty);
        unitList = root.findViewById(R.id.listNotificationUnits);
        addButton = root.findViewById(R.id.buttonIconUnitAdd);
    }

    private void initUnitAdapter() {
        unitAdapter = new ItemListAdapter(getContext());
        // With notify-on-change on and the observer registered, the clear and addAll in loadUnits
        // reach refreshUnitViews and sendPreviewSettings. Both do nothing until unitList is bound.
        unitAdapter.setNotifyOnChange(true);
        unitAdapter.registerDataSetObserver(adapterObserver);
        loadUnits();
    }

    private void onEnabledChanged(CompoundButton button, boolean checked) {
        sendPreviewSettings();
        updateColorSelection();
    }

    private void onSecondaryChanged(CompoundButton button, boolean checked) {
        // The secondary box only dims and enables the unit list and the add button. It never
        // removes units.
        updateEnabledState(checked);
        sendPreviewSettings();
    }

    private void onRequestPermissionClick(View v) {
        requestPermissionIfNeeded();
    }

    private void onNotificationSettingsClick(View v) {
        // The notification-settings and app-settings buttons both open the same system screen.
        openAppNotificationSettings();
    }

    private void onAppSettingsClick(View v) {
        openAppNotificationSettings();
    }

    private void refreshState() {
        // Called from the handler after the user may have changed permission or settings outside
        // the dialog. It re-evaluates the buttons and pushes a new preview.
        updateButtonVisibility();
        sendPreviewSettings();
    }

    private void loadUnits() {
        List<Unit> units = Settings.getNotificationUnits(getContext());
        unitAdapter.clear();
        unitAdapter.addAll(units);
    }

    private void openAppNotificationSettings() {
        if (getContext() != null) {
            String packageName = getContext().getPackageName();
            Intent intent = new Intent();
            int sdkVersion = Build.VERSION.SDK_INT;

            // API 26 gets the app notification settings screen without the new-task flag, and API
            // 27 and later add it. Below 26 the method returns without launching anything or
            // scheduling refreshes.
            if (sdkVersion == Build.VERSION_CODES.O) {
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", packageName);
            } else if (sdkVersion >= Build.VERSION_CODES.O_MR1) {
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", packageName);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                return;
            }

            getContext().startActivity(intent);
            scheduleRefreshes();
        }
    }

    /**
     * This posts refreshes at 500, 1000 … 9500 ms, 19 in all. Permission or settings changes made
     * outside the dialog then show up in the buttons and the preview. Closing the dialog cancels
     * the posts, and each call adds another 19.
     */
    private void scheduleRefreshes() {
        for (int delay = 500; delay < 10000; delay += 500) {
            handler.postDelayed(() -> refreshState(), delay);
        }
    }

    private void moveUnitUp(int position) {
        unitAdapter.setNotifyOnChange(false);
        // Position 0 has nothing above it, so the list is unchanged but still notified. Position 2
        // is removed and reinserted at 1, which swaps it with the unit above.
        if (position > 0) {
            BaseUnit unit = removeUnitAt(position);
            unitAdapter.insert(unit, position - 1);
        }
        // Notification is turned back on and fired once, so the observer rebuilds the rows and
        // resends the preview after both steps.
        unitAdapter.setNotifyOnChange(true);
        unitAdapter.notifyDataSetChanged();
    }

    private void requestPermissionIfNeeded() {
        // The runtime request happens only on API 33 and later, and only when the hosting context
        // is the Settings activity. Refreshes are queued in every case, so a later grant or denial
        // shows up in the buttons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                Context context = getContext();
                if (context instanceof Settings) {
                    ActivityCompat.requestPermissions((Settings) context, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                            2023);
                }
            }
        }
        scheduleRefreshes();
    }

    private void insertEditedUnit(BaseUnit unit) {
        unitAdapter.setNotifyOnChange(false);
        // Replaces the unit at editIndex when it exists. Otherwise it appends: with 2 units, index
        // 1 removes and reinserts at 1, while index 2 inserts at the end.
        if (editIndex < unitAdapter.getCount()) {
            removeUnitAt(editIndex);
        }
        // A clone is stored, so later changes to the picker's object don't reach the list.
        unitAdapter.insert(unit.clone(), editIndex);
        unitAdapter.setNotifyOnChange(true);
        unitAdapter.notifyDataSetChanged();
    }

    private void updateEnabledState(boolean enabled) {
        // Alpha 0.4 dims the empty text, the rows and the add button while extra units are off.
        // Only the add button is also disabled here.
        emptyText.setAlpha(enabled ? 1.0f : 0.4f);
        unitAdapter.setEnabled(enabled);
        unitList.setAlpha(enabled ? 1.0f : 0.4f);
        addButton.setEnabled(enabled);
        addButton.setAlpha(enabled ? 1.0f : 0.4f);
    }

    @Override
    public CharSequence getSummary() {
        final boolean notificationOn = Settings.isNotificationIconOn(getContext());
        // Units are listed only when extra units are on and at least one exists. With the switch
        // on but no units, the crossed-out line is shown instead.
        final boolean notificationMore = Settings.isNotificationMoreOn(getContext())
                && unitAdapter.getCount() > 0;

        ColoredTextBuilder builder = new ColoredTextBuilder();
        builder.append(getContext().getString(R.string.settings_notification_summary_icon),
                notificationOn ? ColoredTextBuilder.SpanType.GREEN_CHECK
                        : ColoredTextBuilder.SpanType.RED_CROSS_DISABLED_TEXT);

        if (notificationMore) {
            for (int i = 0; i < unitAdapter.getCount(); i++) {
                builder.appendNewLine();
                BaseUnit unit = (BaseUnit) unitAdapter.getItem(i);
                builder.append(unit.getTitle(), ColoredTextBuilder.SpanType.WHITE_BULLET_OFFSET);
            }
        } else {
            builder.appendNewLine();
            builder.append(getContext().getString(R.string.settings_notification_summary_more),
                    ColoredTextBuilder.SpanType.RED_CROSS_DISABLED_TEXT);
        }
        return builder.build();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ((TextView) view.findViewById(android.R.id.summary)).setMaxLines(5);
    }

    @Override
    protected View onCreateDialogView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.preference_notification_dialog, null);
        bindViews(root);

        // The checked states are set before the listeners are attached, so restoring the stored
        // values sends no preview.
        enabledCheckBox.setChecked(Settings.isNotificationIconOn(getContext()));
        enabledCheckBox.setOnCheckedChangeListener(enabledChangeListener);

        selectedRow = Settings.getNotificationIconDesign(getContext());
        selectedColumn = Settings.getNotificationIconVariant(getContext());
        // The squares must exist before updateColorSelection looks them up by tag.
        fillColorGrid();
        updateColorSelection();

        secondaryCheckBox.setChecked(Settings.isNotificationMoreOn(getContext()));
        secondaryCheckBox.setOnCheckedChangeListener(secondaryChangeListener);

        addButton.setOnClickListener(rowClickListener);
        // Called by hand because the listener was attached after setChecked, so the dim state for
        // the restored value is never applied otherwise.
        secondaryChangeListener.onCheckedChanged(secondaryCheckBox, secondaryCheckBox.isChecked());

        refreshUnitViews();

        // The icon box is forced on and hidden after its listener is attached. If the stored value
        // was off, this fires onEnabledChanged, which sends a preview and restores the grid's full
        // alpha. A positive close then always saves the icon as on.
        enabledCheckBox.setChecked(true);
        enabledCheckBox.setEnabled(false);
        enabledCheckBox.setVisibility(View.GONE);

        updateButtonVisibility();
        requestPermissionButton.setOnClickListener(v -> onRequestPermissionClick(v));
        notificationSettingsButton.setOnClickListener(v -> onNotificationSettingsClick(v));
        appSettingsButton.setOnClickListener(v -> onAppSettingsClick(v));

        return root;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Pending refreshes are dropped first, so none touch the dialog's views after it closes.
        handler.removeCallbacksAndMessages(null);
        if (positiveResult) {
            Settings.setNotificationIconOn(getContext(), enabledCheckBox.isChecked());
            Settings.setNotificationMoreOn(getContext(), secondaryCheckBox.isChecked());
            Settings.setNotificationIconDesign(getContext(), selectedRow);
            Settings.setNotificationIconVariant(getContext(), selectedColumn);

            List<Unit> units = new ArrayList<>(4);
            for (int i = 0; i < unitAdapter.getCount(); i++) {
                BaseUnit unit = (BaseUnit) unitAdapter.getItem(i);
                // Clones go to Settings, so the saved list doesn't share objects with the adapter.
                units.add(unit.clone());
            }
            Settings.setNotificationUnits(getContext(), units);
        } else {
            // On cancel, reloading from Settings discards unsaved list edits. Because unitList is
            // still set, the observer also rebuilds the rows and sends a preview.
            loadUnits();
        }

        startPreviewService();
        BatteryLevelNotificationService.startIfNotRunning(getContext());
        // Makes the preference re-read getSummary, which lists the newly saved units.
        notifyChanged();
    }

    private void updateColorSelection() {
        // The selected square gets the normal background color and every other square is
        // transparent. A stored design or variant outside the grid's range leaves no square
        // highlighted.
        int selectedColor = getContext().getColor(R.color.bg_normal);

        for (int design = 1; design <= 4; design++) {
            for (int variant = 1; variant <= 2; variant++) {
                ImageView square = colorGrid.findViewWithTag(design * 10 + variant);
                square.setBackgroundColor(design == selectedRow && variant == selectedColumn
                        ? selectedColor : Color.TRANSPARENT);
            }
        }
        colorGrid.setAlpha(enabledCheckBox.isChecked() ? 1.0f : 0.4f);
    }

    private void updateButtonVisibility() {
        boolean permissionMissing = false;
        // Below API 33 there is no runtime permission to check, so only the app-level
        // notifications switch decides what is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionMissing = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED;
        }

        boolean notificationsEnabled = NotificationManagerCompat.from(getContext()).areNotificationsEnabled();
        // If notifications are blocked, the status text and both fixing buttons are shown.
        // Otherwise only the permission text and the app-settings button remain visible.
        if (permissionMissing || !notificationsEnabled) {
            permissionText.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            requestPermissionButton.setVisibility(View.VISIBLE);
            notificationSettingsButton.setVisibility(View.VISIBLE);
            appSettingsButton.setVisibility(View.GONE);
        } else {
            permissionText.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.GONE);
            requestPermissionButton.setVisibility(View.GONE);
            notificationSettingsButton.setVisibility(View.GONE);
            appSettingsButton.setVisibility(View.VISIBLE);
        }
    }

    private void sendPreviewSettings() {
        // unitList is set only once the dialog view is bound, so this also keeps the unbound
        // checkboxes from being read when the adapter changes during construction.
        if (unitList != null) {
            // The preview carries the unsaved dialog state, including the live adapter, so the
            // service can show the choices before they are saved.
            WidgetState state = new WidgetState(
                    enabledCheckBox.isChecked(),
                    secondaryCheckBox.isChecked(),
                    selectedRow,
                    selectedColumn,
                    unitAdapter
            );

            Intent intent = new Intent(getContext(), BatteryLevelNotificationService.class);
            intent.putExtra("extra_boolean_start_preview", true);
            intent.putExtra("extra_parcelable_notification_settings", state);
            getContext().startService(intent);
        }
    }

    private void refreshUnitViews() {
        if (unitList != null) {
            emptyText.setVisibility(unitAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);

            for (int i = 0; i < unitAdapter.getCount(); i++) {
                // Existing child rows are reused by position and only missing rows are added. For
                // example, going from 3 units to 2 rebinds rows 0 and 1, and the loop below
                // removes row 2.
                View existingView = i < unitList.getChildCount() ? unitList.getChildAt(i) : null;
                View rowView = unitAdapter.getView(i, existingView, unitList);

                rowView.findViewById(R.id.buttonEdit).setOnClickListener(rowClickListener);
                rowView.findViewById(R.id.buttonUp).setOnClickListener(rowClickListener);
                rowView.findViewById(R.id.buttonDelete).setOnClickListener(rowClickListener);

                // Tags are reassigned on every pass, so after a move or delete each button points
                // at its row's current index.
                rowView.findViewById(R.id.buttonEdit).setTag(i);
                rowView.findViewById(R.id.buttonUp).setTag(i);
                rowView.findViewById(R.id.buttonDelete).setTag(i);

                if (existingView == null) {
                    unitList.addView(rowView);
                }
            }

            while (unitList.getChildCount() > unitAdapter.getCount()) {
                unitList.removeViewAt(unitList.getChildCount() - 1);
            }

            // The add button is hidden once four rows exist, so the list cannot grow past four
            // through this button.
            addButton.setVisibility(unitList.getChildCount() < 4 ? View.VISIBLE : View.GONE);
        }
    }
}
