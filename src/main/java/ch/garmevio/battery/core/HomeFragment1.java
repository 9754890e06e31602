/*
 * Main home screen: a battery drawing, two remaining-time lines, the device name and four
 * configurable shortcut slots, all redrawn from each BatteryInfo update. Shortcuts live in a
 * four-entry list loaded from SettingsStore, with defaults for a missing list and for empty
 * entries. In customizing mode a tap on a slot opens a unit picker that replaces that list entry.
 * Each change is saved and then sent as a local broadcast, which makes every registered home
 * fragment, this one included, reload from the store and redraw with the last known battery
 * status.
 */
package ch.garmevio.battery.core;

import android.annotation.SuppressLint;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.garmevio.battery.core.estimate.EstimateFormat;
import ch.garmevio.battery.core.format.DurationFormatter;
import ch.garmevio.battery.core.infounits.InfoItem;
import ch.garmevio.battery.core.infounits.InfoText;
import ch.garmevio.battery.core.infounits.InfoUnit;
import ch.garmevio.battery.core.infounits.StructureGenerator;
import ch.garmevio.battery.core.settings.SettingsCustomSchemes;
import ch.garmevio.battery.core.settings.SettingsStore;
import ch.garmevio.battery.core.tools.FeatureFlags;
import ch.garmevio.battery.core.tools.MenuTools;
import ch.garmevio.battery.core.widget_configure.SelectUnitFragment;
import ch.garmevio.battery.pro.R;
import base.AppContext;
import ch.garmevio.common.dialogs.DialogBuilderHelper;
import ch.garmevio.common.dialogs.GarmevioMenu;
import ch.garmevio.common.heavy.BatteryView;
import ch.garmevio.battery.core.tools.BatteryInfo;
import ch.garmevio.common.tools.DeviceInfo;
import ch.garmevio.common.tools.RatingPrompt;
import ch.garmevio.common.tools.Tools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class HomeFragment1 extends HomeFragment {
    /**
     * Holds the fragment only weakly, so a pending delayed message does not keep it reachable;
     * once the fragment is gone the message does nothing.
     */
    private static class HighlightHandler extends Handler {
        private final WeakReference<HomeFragment1> fragment;

        HighlightHandler(HomeFragment1 fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final HomeFragment1 thefragment = this.fragment.get();
            if (thefragment != null) {
                // Highlights both time lines in red; this is only sent after a delay in test mode
                // or when the rating prompt is enabled.
                thefragment.timeCurrentUsage.setBackgroundColor(Color.RED);
                thefragment.standbyTime.setBackgroundColor(Color.RED);
            }
        }
    }

    private HighlightHandler handler = new HighlightHandler(this);

    private View rootView;
    private BatteryView batteryView;
    private View centerTexts;
    private View centerConfigureControls;
    private TextView phoneInfo;
    private TextView timeCurrentUsage;
    private TextView standbyTime;
    private ImageButton customizeMenuButton;
    private LinearLayout shortcutSlot1;
    private LinearLayout shortcutSlot2;
    private LinearLayout shortcutSlot3;
    private LinearLayout shortcutSlot4;
    private View bufferLine1;
    private View bufferLine2;

    /**
     * Holds four entries by index; index 0 and 1 go to slots 3 and 4, index 2 and 3 go to slots 1
     * and 2. Entries may be null after a stored load until mergeShortcuts fills them.
     */
    private List<InfoItem> shortcuts;
    private boolean customizing;
    /**
     * Last status received, kept so the shortcuts can be redrawn after a customizing or reload
     * change without waiting for a new battery event.
     */
    private BatteryInfo lastStatus;
    /**
     * List index chosen by the last slot tap, read later when the picker returns a unit.
     */
    private int editingSlot;

    private BroadcastReceiver colorSchemeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            applyColorScheme();
        }
    };

    private View.OnClickListener customizeMenuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GarmevioMenu menu = new GarmevioMenu();

            MenuTools.setupMenu(menu);
            // The list passed to setItems holds a single entry, the reset action.
            List<GarmevioMenu.MenuItem> menuItems = new ArrayList<GarmevioMenu.MenuItem>(5 + 15);
            menuItems.add(new GarmevioMenu.MenuItem(R.drawable.customize_menu_restore,
                    R.string.customize_menu_reset_bottom_items, resetListener));

            menu.setItems(menuItems);
            menu.show(getFragmentManager(), "tag");
        }
    };

    private View.OnClickListener resetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog message lists the default shortcuts in screen order, so the user sees
            // what the restore would set.
            new DialogBuilderHelper.AlertBuilder(getActivity()).setTitle(R.string.reset_dialog_title, true)
                    .setMessage(getShortcutsSummary()).addButton(R.string.cancel, null)
                    .addButton(R.string.restore, restoreListener).build().show();
        }
    };

    private DialogInterface.OnClickListener restoreListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Loads the defaults and saves them, then the broadcast makes every registered
            // instance, this one too, reload from the store and redraw.
            loadDefaultShortcuts();
            saveShortcuts();
            broadcastUpdateAll();
        }
    };

    private View.OnLongClickListener shortcutLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Outside customizing mode a long press asks the activity to enter it and consumes the
            // event; while customizing it is not consumed.
            if (!customizing) {
                MainActivity.startCustomizing(getActivity());
                return true;
            }
            return false;
        }
    };

    private View.OnClickListener shortcutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (customizing) {
                // The tag is the list index set in setupListeners (0 to 3), not the slot number.
                editingSlot = (Integer) v.getTag();
                FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
                SelectUnitFragment selectUnitDialog = SelectUnitFragment
                        .newInstance(StructureGenerator.UsagePurpose.HOME_SHORTCUT);
                selectUnitDialog.setUnitSelectionListener(unitSelectedListener);
                selectUnitDialog.show(ft, "edit_unit");
            } else {
                Tools.showToast(R.string.home_hint_hold_to_customize);
            }
        }
    };

    private SelectUnitFragment.UnitSelectionListener unitSelectedListener = new SelectUnitFragment.UnitSelectionListener() {
        @Override
        public void onUnitSelected(InfoUnit which) {
            // Only an InfoItem replaces the slot; any other InfoUnit leaves the list as it was,
            // but the list is still saved and broadcast.
            if (which instanceof InfoItem) {
                shortcuts.set(editingSlot, (InfoItem) which);
            }
            saveShortcuts();
            broadcastUpdateAll();
        }
    };

    private BroadcastReceiver updateAllReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadShortcuts();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The order matters: bindViews must fill the fields before setCustomizing, setupListeners
        // and applyColorScheme use them.
        rootView = inflater.inflate(R.layout.home_fragment_1, container, false);

        bindViews(rootView);

        batteryView.setBubbles(true);

        setCustomizing(((MainActivity) getActivity()).isCustomizing());
        setupListeners();

        // Color scheme
        applyColorScheme();
        // Registered here and unregistered in onDestroyView, so each created view has exactly one
        // registration.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(colorSchemeReceiver,
                new IntentFilter("color_scheme_changed"));

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateAllReceiver,
                new IntentFilter("BROADCAST_UPDATE_ALL_INSTANCES"));

        // Loads the stored shortcuts; they are drawn only once a battery status is known, because
        // refreshShortcuts does nothing while lastStatus is null.
        reloadShortcuts();

        // Info about phone
        String phoneInfoMan = DeviceInfo.getManufacturer();
        // For one manufacturer name, matched case-insensitively, the model text becomes the build
        // product name followed by the model in parentheses.
        String phoneInfoModel = "amazon".equalsIgnoreCase(phoneInfoMan) ? Build.PRODUCT + " ("
                + DeviceInfo.getModel() + ")" : DeviceInfo.getModel();

        if (phoneInfoMan == null)
            phoneInfoMan = "";
        if (phoneInfoModel == null)
            phoneInfoModel = "";
        // Strip the manufacturer prefix from the model name
        if (phoneInfoModel.length() >= (phoneInfoMan.length() + 2)
                && phoneInfoMan.equalsIgnoreCase(phoneInfoModel.substring(0, phoneInfoMan.length()))
                && (phoneInfoModel.charAt(phoneInfoMan.length()) == ' '
                        || phoneInfoModel.charAt(phoneInfoMan.length()) == '_')) {
            // Example: manufacturer "Foo" and model "foo_X1" give length 6 ≥ 3 + 2, a matching
            // prefix and '_' at index 3, so the model becomes "X1". The length check keeps at
            // least one character after the separator.
            phoneInfoModel = phoneInfoModel.substring(phoneInfoMan.length() + 1);
        }

        if (phoneInfoMan.length() > 0)
            phoneInfoMan = phoneInfoMan.substring(0, 1).toUpperCase(Locale.US) + phoneInfoMan.substring(1);
        if (phoneInfoModel.length() > 0)
            phoneInfoModel = phoneInfoModel.substring(0, 1).toUpperCase(Locale.US) + phoneInfoModel.substring(1);

        // Fix for Transformer K00C
        if (phoneInfoMan.equalsIgnoreCase("asus") && phoneInfoModel.equals("K00C"))
            phoneInfoModel = "Transformer Pad TF701T";

        phoneInfo.setText(phoneInfoMan + " " + phoneInfoModel);

        // Shows the red highlight 5500 ms later and starts the rating prompt.
        if (FeatureFlags.isTestMode() || RatingPrompt.isEnabled()) {
            handler.sendEmptyMessageDelayed(0, 5500);
            RatingPrompt.start(getActivity());
        }

        if (Tools.isLargeScreen() && Tools.isWideLayout() && AppContext.getInstance().isCompactLayout()) {
            // Not showing the standby time in this layout
            standbyTime.setVisibility(View.GONE);
            standbyTime.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(colorSchemeReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateAllReceiver);
    }

    private void bindViews(View rootView) {
        batteryView = (BatteryView) rootView.findViewById(R.id.mBatteryView);
        centerTexts = rootView.findViewById(R.id.mCenterTexts);
        centerConfigureControls = rootView.findViewById(R.id.mCenterConfigureControls);

        phoneInfo = (TextView) rootView.findViewById(R.id.mPhoneInfo);
        timeCurrentUsage = (TextView) rootView.findViewById(R.id.mTimeCurrentUsage);
        standbyTime = (TextView) rootView.findViewById(R.id.mStandbyTime);
        customizeMenuButton = (ImageButton) rootView.findViewById(R.id.mCustomizeMenuButton);

        LinearLayout line1 = (LinearLayout) rootView.findViewById(R.id.mShortcutsLine1);
        LinearLayout line2 = (LinearLayout) rootView.findViewById(R.id.mShortcutsLine2);

        // The two-line layout has both lines; the single-item layout has neither, and then the
        // buffer lines stay null.
        if (line1 != null && line2 != null) {
            // Layout with two shortcut lines
            shortcutSlot1 = (LinearLayout) line1.findViewById(R.id.mSlotLeft);
            shortcutSlot2 = (LinearLayout) line1.findViewById(R.id.mSlotRight);
            shortcutSlot3 = (LinearLayout) line2.findViewById(R.id.mSlotLeft);
            shortcutSlot4 = (LinearLayout) line2.findViewById(R.id.mSlotRight);
            bufferLine1 = line1.findViewById(R.id.mBuffer);
            bufferLine2 = line2.findViewById(R.id.mBuffer);
        } else {
            // Layout with separate shortcut items
            shortcutSlot1 = (LinearLayout) rootView.findViewById(R.id.mShortcutsItem1);
            shortcutSlot2 = (LinearLayout) rootView.findViewById(R.id.mShortcutsItem2);
            shortcutSlot3 = (LinearLayout) rootView.findViewById(R.id.mShortcutsItem3);
            shortcutSlot4 = (LinearLayout) rootView.findViewById(R.id.mShortcutsItem4);
        }
    }

    private void setupListeners() {
        customizeMenuButton.setOnClickListener(customizeMenuListener);

        // Tags are list indexes: the second line's slots hold entries 0 and 1, the first line's
        // slots hold entries 2 and 3.
        shortcutSlot3.setTag(0);
        shortcutSlot4.setTag(1);
        shortcutSlot1.setTag(2);
        shortcutSlot2.setTag(3);

        shortcutSlot3.setOnClickListener(shortcutClickListener);
        shortcutSlot4.setOnClickListener(shortcutClickListener);
        shortcutSlot1.setOnClickListener(shortcutClickListener);
        shortcutSlot2.setOnClickListener(shortcutClickListener);

        shortcutSlot3.setOnLongClickListener(shortcutLongClickListener);
        shortcutSlot4.setOnLongClickListener(shortcutLongClickListener);
        shortcutSlot1.setOnLongClickListener(shortcutLongClickListener);
        shortcutSlot2.setOnLongClickListener(shortcutLongClickListener);
    }

    private void setCustomizing(boolean isCustomizing) {
        this.customizing = isCustomizing;
        // While customizing, the battery drawing fades to alpha 0.05. The centre texts switch with
        // the configure controls and use INVISIBLE rather than GONE, so the layout keeps its size.
        batteryView.setAlpha(customizing ? 0.05f : 1f);
        centerTexts.setVisibility(customizing ? View.INVISIBLE : View.VISIBLE);
        centerConfigureControls.setVisibility(customizing ? View.VISIBLE : View.INVISIBLE);
        customizeMenuButton.setVisibility(customizing ? View.VISIBLE : View.INVISIBLE);
        // Redraws the shortcuts so their customizing look matches the new mode, if a status is
        // already known.
        refreshShortcuts();
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onBatteryUpdate(BatteryInfo bs) {
        // updateShortcuts comes last and stores the status in lastStatus for later redraws.
        updateBattery(bs);
        updateTimeLabels(bs);
        updateShortcuts(bs);
    }

    private void updateBattery(BatteryInfo status) {
        batteryView.setValue(status.getLevel());
        batteryView.setDevicePlugged(status.getPlugged());
        batteryView.setBatteryStatus(status.getStatus());
    }

    private void updateTimeLabels(BatteryInfo status) {
        // Passes the unit ids 24 and 1; only id 24 gets the fully charged or discharged wording in
        // setTimeText.
        setTimeText(timeCurrentUsage, 24, getActivity(), status);
        setTimeText(standbyTime, 1, getActivity(), status);
    }

    private void refreshShortcuts() {
        if (lastStatus != null) // Only update the status if the last status is already known
            updateShortcuts(lastStatus);
    }

    private void updateShortcuts(BatteryInfo status) {
        // Stored first so refreshShortcuts can reuse it after settings changes.
        lastStatus = status;
        HomeShortcutToLayout.TimeFormat timeFormat = getTimeFormat();
        // Right-hand slots (odd indexes) always use SHORT_NUMBERS; only the left-hand slots follow
        // getTimeFormat.
        HomeShortcutToLayout.TimeFormat offsetFormat = HomeShortcutToLayout.TimeFormat.SHORT_NUMBERS;
        // The size checks keep a list shorter than four from throwing; loadShortcuts normally
        // makes it exactly four.
        if (shortcuts.size() > 0)
            bindShortcut(0, status, timeFormat, shortcutSlot3);
        if (shortcuts.size() > 1)
            bindShortcut(1, status, offsetFormat, shortcutSlot4);
        if (shortcuts.size() > 2)
            bindShortcut(2, status, timeFormat, shortcutSlot1);
        if (shortcuts.size() > 3)
            bindShortcut(3, status, offsetFormat, shortcutSlot2);

        // Buffer lines are only shown while customizing
        if (bufferLine1 != null && bufferLine2 != null) {
            bufferLine2.setVisibility(customizing ? View.VISIBLE : View.GONE);
            bufferLine1.setVisibility(customizing ? View.VISIBLE : View.GONE);
        }
    }

    private void bindShortcut(int slot, BatteryInfo status, HomeShortcutToLayout.TimeFormat timeFormat,
            LinearLayout layout) {
        // A null entry is skipped, so its slot keeps whatever it showed before.
        if (shortcuts.get(slot) != null) {
            HomeShortcutToLayout.apply(shortcuts.get(slot), customizing, status, timeFormat, layout);
        }
    }

    private void setTimeText(TextView timeText, int field, Context context, BatteryInfo status) {
        String fieldName = InfoText.getUnitName(field, context, status);
        long remainingTime = EstimateFormat.estimateTime(context, field, status);

        int strokeColor;
        String dataText;

        // For unit 24 only, an estimate below 60000 shows a full or empty message instead of a
        // duration. A plugged status (getPlugged not 0) picks the charged text, otherwise the
        // discharged one. Its colour comes from the current scheme for the battery level,
        // softened.
        if (field == 24 && remainingTime < 60000) {
            int stringFull = R.string.fully_discharged;
            if (status.getPlugged() != 0)
                stringFull = R.string.fully_charged;
            dataText = context.getResources().getString(stringFull);
            strokeColor = SettingsCustomSchemes.CurrentSchemeHolder.getCurrentScheme()
                    .getColorForLevel(status.getLevel());
            strokeColor = softenColor(strokeColor);
        } else {
            dataText = DurationFormatter.format(remainingTime);
            strokeColor = getResources().getColor(R.color.home_text_color_time);
        }

        ForegroundColorSpan dataColorCS = new ForegroundColorSpan(strokeColor);
        StyleSpan dataBoldSS = new StyleSpan(android.graphics.Typeface.BOLD);
        AbsoluteSizeSpan dataTextSizeCS = new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(
                R.dimen.Home_BottomTime_TextSize));
        // The label reads as name, colon, space, data; the three spans cover only the data part,
        // found at its first position in the label.
        String timeTextString = Tools.concat(new String[] { fieldName, ":", " ", dataText });
        int dataStart = timeTextString.indexOf(dataText);

        SpannableString ss = new SpannableString(timeTextString);
        ss.setSpan(dataColorCS, dataStart, dataStart + dataText.length(), 0);
        ss.setSpan(dataBoldSS, dataStart, dataStart + dataText.length(), 0);
        ss.setSpan(dataTextSizeCS, dataStart, dataStart + dataText.length(), 0);

        timeText.setText(ss);
    }

    /**
     * Forces HSV value to 1 and halves saturation, so the colour becomes brighter and paler. Pure
     * red (S 1, V 1) becomes S 0.5, about RGB (255, 128, 128). HSVToColor returns it fully opaque.
     */
    private int softenColor(int origColor) {
        float[] colorHSV = new float[3];
        Color.colorToHSV(origColor, colorHSV);
        colorHSV[2] = 1f;
        colorHSV[1] = colorHSV[1] / 2f;
        return Color.HSVToColor(colorHSV);
    }

    public void pauseAnimation() {
        // batteryView is set only once onCreateView has run, so this may be called earlier without
        // failing.
        if (batteryView != null)
            batteryView.pause();
    }

    @Override
    public void onDestroy() {
        // Releases the battery drawing before the base class finishes destroying the fragment.
        if (batteryView != null)
            batteryView.release();
        super.onDestroy();
    }

    private void applyColorScheme() {
        batteryView.setColorScheme(SettingsCustomSchemes.CurrentSchemeHolder.getCurrentScheme());
    }

    private void broadcastUpdateAll() {
        // Uses the same action string as the updateAllReceiver filter, so the sender's own
        // receiver also gets it.
        Intent intent = new Intent("BROADCAST_UPDATE_ALL_INSTANCES");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    // SETTINGS

    private void reloadShortcuts() {
        loadShortcuts();
        refreshShortcuts();
    }

    private String getShortcutsSummary() {
        List<InfoItem> defaultSettings = SettingsStore.getDefaultHomeShortcuts(getActivity());
        // Order as shown on screen: upper line first, left slot before right slot
        Collections.reverse(defaultSettings);
        for (int i = 0; i < (defaultSettings.size() / 2); i++) {
            Collections.swap(defaultSettings, i * 2, i * 2 + 1);
        }

        StringBuilder summary = new StringBuilder();
        for (InfoItem item : defaultSettings)
            summary.append(" - " + item.getName() + "\n");
        return summary.toString();
    }

    private void loadShortcuts() {
        shortcuts = SettingsStore.loadHomeShortcuts(getActivity());

        // A missing list or one of any length other than four is replaced entirely by the
        // defaults; both branches end by saving.
        if (shortcuts == null || shortcuts.size() != 4) {
            // Nothing valid stored, use the defaults
            loadDefaultShortcuts();
        } else {
            mergeShortcuts();
        }
    }

    private void loadDefaultShortcuts() {
        shortcuts = SettingsStore.getDefaultHomeShortcuts(getActivity());
        saveShortcuts();
    }

    private void mergeShortcuts() {
        // Fill empty slots with the defaults
        List<InfoItem> defaults = SettingsStore.getDefaultHomeShortcuts(getActivity());
        // Only null entries are filled, each from the default at the same index; entries the user
        // set are kept.
        for (int i = 0; i < shortcuts.size() && i < defaults.size(); i++)
            if (shortcuts.get(i) == null)
                shortcuts.set(i, defaults.get(i));
        saveShortcuts();
    }

    private void saveShortcuts() {
        SettingsStore.saveHomeShortcuts(getActivity(), shortcuts);
    }
}
