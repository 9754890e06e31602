/*
 * Drives the main battery screen, which has a battery gauge, two time readouts, a device-name line
 * and four shortcut slots. These are refreshed from each BatteryEvent delivered to onEvent while
 * the fragment is registered with BatteryActivity. The slot list is loaded from and saved to
 * ShortcutStore. After each edit a local broadcast makes every live instance, this one included,
 * reload the list and redraw. Dimmed mode follows the activity's customization flag: it fades the
 * gauge and turns slot clicks into editing. The last event is cached, so slots can be redrawn
 * without waiting for a new one.
 */
package app.theme.attrs;

import battery.BatteryEvent;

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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.greenrobot.eventbus.Subscribe;
import android.os.Handler;
import android.os.Message;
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

import ch.garmevio.battery.core.BaseHome;
import ch.garmevio.battery.core.widget_configure.SelectUnitFragment;
import ch.garmevio.battery.core.components.BatteryView;
import ch.garmevio.common.tools.Tools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.battery.ui.ThemeColorApplier;
import app.info2.DeviceInfo;
import app.info2.HomeShortcutUnit;
import app.info2.Unit;
import app.info2.UnitSections;
import app.home.BatteryActivity;
import base.AppContext;
import textinput.AlertDialog2;
import textinput.ItemListDialogFragment;
import app.counter.CounterReader;
import theme.BatteryColor;
import app.prefs.ShortcutStore;
import app.battery.ui.UiFlags;
import battery.AppState;
import ch.garmevio.common.tools.AndroidOsBuild;
import app.format.NumberFormatter;

public class BatteryHomeFragment extends BaseBatteryFragment {
   /**
    * Reached through the "color_scheme_changed" local broadcast registered in onCreateView, and
    * re-applies the current default theme to the gauge.
    */
   private BroadcastReceiver colorSchemeReceiver = new BroadcastReceiver() {
      public void onReceive(Context context, Intent intent) {
         BatteryHomeFragment.this.updateColorScheme();
      }
   };
   /**
    * The dialog holds a single item whose click opens the info dialog; 20 is only the list's
    * initial capacity.
    */
   private View.OnClickListener onAddClickListener = new View.OnClickListener() {
      public void onClick(View v) {
         ItemListDialogFragment dlg = new ItemListDialogFragment();
         ThemeColorApplier.applyColors(dlg);
         List<ItemListDialogFragment.Item> items = new ArrayList(20);
         items.add(new ItemListDialogFragment.Item(2131231095, 2131886289, BatteryHomeFragment.this.infoDialogClickListener));
         dlg.addItems(items);
         dlg.show(BatteryHomeFragment.this.getFragmentManager(), "tag");
      }
   };
   /**
    * The message is the default shortcut list; the second button runs resetConfirmListener, while
    * the first carries a null listener.
    */
   private View.OnClickListener infoDialogClickListener = new View.OnClickListener() {
      public void onClick(View v) {
         String message = BatteryHomeFragment.this.buildShortcutSummary();
         (new AlertDialog2.Builder(BatteryHomeFragment.this.getActivity())).setTitleRes(2131886655, true).setMessage(message).addButtonRes(2131886232, (DialogInterface.OnClickListener)null).addButtonRes(2131886657, BatteryHomeFragment.this.resetConfirmListener).create().show();
      }
   };
   private DialogInterface.OnClickListener resetConfirmListener;
   private BroadcastReceiver updateAllReceiver;
   private View.OnLongClickListener slotLongClickListener;
   private View.OnClickListener slotClickListener;
   private SelectUnitFragment.OnUnitSelectedListener unitSelectedListener;
   private BatteryView batteryView;
   private View dischargingIndicator;
   private View chargingIndicator;
   private TextView deviceNameText;
   private View rootView;
   private TextView timeToFullText;
   private TextView timeRemainingText;
   private ImageButton settingsButton;
   private LinearLayout slot0Layout;
   private LinearLayout slot1Layout;
   private LinearLayout slot2Layout;
   private LinearLayout slot3Layout;
   private View divider1;
   private View divider2;
   /**
    * True in customization mode; it decides whether a slot click edits that slot and whether a
    * long click starts customization.
    */
   private boolean dimmed;
   /**
    * loadShortcuts keeps a stored list only if it has four entries, and otherwise replaces it with
    * the defaults. Entries may be null, and a null entry leaves its slot unbound.
    */
   private List shortcutUnits;
   /**
    * Null until the first event arrives, and refreshShortcuts does nothing while it is null.
    */
   private BatteryEvent lastBatteryInfo;
   /**
    * Slot index 0 to 3, copied from the clicked layout's Integer tag and used when the picker
    * returns a unit.
    */
   private int editingSlot;
   private UpdateHandler updateHandler = new UpdateHandler(this);

   public BatteryHomeFragment() {
      this.resetConfirmListener = new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int which) {
            BatteryHomeFragment.this.onResetConfirmed(dialog, which);
         }
      };
      // Outside dimmed mode a long click starts customization and consumes the event. In dimmed
      // mode it returns false, so the event is not consumed.
      this.slotLongClickListener = new View.OnLongClickListener() {
         public boolean onLongClick(View view) {
            if (!BatteryHomeFragment.this.dimmed) {
               BaseHome.startCustomization(BatteryHomeFragment.this.getActivity());
               return true;
            } else {
               return false;
            }
         }
      };
      // In dimmed mode the slot index tag set in setupListeners is stored before the picker opens;
      // outside dimmed mode only a toast appears.
      this.slotClickListener = new View.OnClickListener() {
         public void onClick(View v) {
            if (BatteryHomeFragment.this.dimmed) {
               BatteryHomeFragment.this.editingSlot = (Integer)v.getTag();
               FragmentTransaction ft = BatteryHomeFragment.this.getActivity().getFragmentManager().beginTransaction();
               SelectUnitFragment selectUnitFragment = SelectUnitFragment.newInstance(UnitSections.Placement.HOME_SHORTCUT);
               selectUnitFragment.setListener(BatteryHomeFragment.this.unitSelectedListener);
               selectUnitFragment.show(ft, "edit_unit");
            } else {
               Tools.showShortToastResource(2131886397);
            }

         }
      };
      // A selection that is not a HomeShortcutUnit leaves the list unchanged, yet the list is
      // still saved and broadcast. The broadcast reaches updateAllReceiver, so this instance and
      // every other live one reload from the store and redraw.
      this.unitSelectedListener = new SelectUnitFragment.OnUnitSelectedListener() {
         public void onUnitSelected(Unit selected) {
            if (selected instanceof HomeShortcutUnit) {
               BatteryHomeFragment.this.shortcutUnits.set(BatteryHomeFragment.this.editingSlot, (HomeShortcutUnit)selected);
            }

            BatteryHomeFragment.this.saveShortcuts();
            BatteryHomeFragment.this.broadcastUpdateAll();
         }
      };
      // Reloads from ShortcutStore instead of trusting the in-memory list, so every instance shows
      // what was last saved.
      this.updateAllReceiver = new BroadcastReceiver() {
         public void onReceive(Context context, Intent intent) {
            BatteryHomeFragment.this.reloadShortcuts();
         }
      };
   }

   // Full brightness, half saturation.
   private int lightenColor(int intColor) {
      // For example, hue 120, saturation 0.8, value 0.4 becomes hue 120, saturation 0.4, value
      // 1.0; the hue is kept.
      float[] hsv = new float[3];
      Color.colorToHSV(intColor, hsv);
      hsv[2] = 1.0F;
      hsv[1] /= 2.0F;
      return Color.HSVToColor(hsv);
   }

   private void setDimmed(boolean value) {
      // Must run after bindViews, because it touches the gauge, both indicators and the settings
      // button. When dimmed, the gauge drops to alpha 0.05, only the second indicator and the
      // settings button show, and the first indicator hides.
      this.dimmed = value;
      this.batteryView.setAlpha(value ? 0.05F : 1.0F);
      this.dischargingIndicator.setVisibility(value ? 4 : 0);
      this.chargingIndicator.setVisibility(value ? 0 : 4);
      this.settingsButton.setVisibility(value ? 0 : 4);
      // Slots are redrawn because bindRow receives the dimmed flag.
      this.refreshShortcuts();
   }

   private void setupListeners() {
      this.settingsButton.setOnClickListener(this.onAddClickListener);
      // These Integer tags are read back by slotClickListener as the list index to edit.
      this.slot0Layout.setTag(0);
      this.slot1Layout.setTag(1);
      this.slot2Layout.setTag(2);
      this.slot3Layout.setTag(3);
      this.slot0Layout.setOnClickListener(this.slotClickListener);
      this.slot1Layout.setOnClickListener(this.slotClickListener);
      this.slot2Layout.setOnClickListener(this.slotClickListener);
      this.slot3Layout.setOnClickListener(this.slotClickListener);
      this.slot0Layout.setOnLongClickListener(this.slotLongClickListener);
      this.slot1Layout.setOnLongClickListener(this.slotLongClickListener);
      this.slot2Layout.setOnLongClickListener(this.slotLongClickListener);
      this.slot3Layout.setOnLongClickListener(this.slotLongClickListener);
   }

   private void refreshShortcuts() {
      if (this.lastBatteryInfo != null) {
         this.updateShortcutViews(this.lastBatteryInfo);
      }

   }

   private void broadcastUpdateAll() {
      // Every instance registers this same action in onCreateView, so the sender receives its own
      // broadcast too.
      Intent intent = new Intent("BROADCAST_UPDATE_ALL_INSTANCES");
      LocalBroadcastManager.getInstance(this.getActivity()).sendBroadcast(intent);
   }

   private void updateColorScheme() {
      this.batteryView.setColorScheme(BatteryColor.DefaultColorTheme.get());
   }

   private void reloadShortcuts() {
      this.loadShortcuts();
      this.refreshShortcuts();
   }

   private void bindViews(View rootView) {
      this.batteryView = (BatteryView)rootView.findViewById(2131296586);
      this.dischargingIndicator = rootView.findViewById(2131296610);
      this.chargingIndicator = rootView.findViewById(2131296609);
      this.deviceNameText = (TextView)rootView.findViewById(2131296773);
      this.timeToFullText = (TextView)rootView.findViewById(2131296845);
      this.timeRemainingText = (TextView)rootView.findViewById(2131296815);
      this.settingsButton = (ImageButton)rootView.findViewById(2131296634);
      // When both side containers exist, each holds two slots under the same child ids: slots 2
      // and 3 sit on the left, slots 0 and 1 on the right, and each side has one divider.
      // Otherwise the four slots have distinct ids on the root and the dividers are not assigned,
      // which updateShortcutViews checks.
      View leftLayout = (LinearLayout)rootView.findViewById(2131296804);
      View rightLayout = (LinearLayout)rootView.findViewById(2131296805);
      if (leftLayout != null && rightLayout != null) {
         this.slot2Layout = (LinearLayout)leftLayout.findViewById(2131296810);
         this.slot3Layout = (LinearLayout)leftLayout.findViewById(2131296811);
         this.slot0Layout = (LinearLayout)rightLayout.findViewById(2131296810);
         this.slot1Layout = (LinearLayout)rightLayout.findViewById(2131296811);
         this.divider1 = leftLayout.findViewById(2131296587);
         this.divider2 = rightLayout.findViewById(2131296587);
      } else {
         this.slot2Layout = (LinearLayout)rootView.findViewById(2131296800);
         this.slot3Layout = (LinearLayout)rootView.findViewById(2131296801);
         this.slot0Layout = (LinearLayout)rootView.findViewById(2131296802);
         this.slot1Layout = (LinearLayout)rootView.findViewById(2131296803);
      }

   }

   private String buildShortcutSummary() {
      // The defaults list is reordered in place: it is reversed, then each adjacent pair is
      // swapped. A, B, C, D reverses to D, C, B, A and the swaps give C, D, A, B. With five items
      // the last one stays put: A to E gives D, E, B, C, A.
      List<HomeShortcutUnit> units = ShortcutStore.getDefaults(this.getActivity());
      Collections.reverse(units);

      for(int i = 0; i < units.size() / 2; ++i) {
         Collections.swap(units, i * 2, i * 2 + 1);
      }

      StringBuilder result = new StringBuilder();
      Iterator iterator = units.iterator();
      while (iterator.hasNext()) {
         HomeShortcutUnit unit = (HomeShortcutUnit)iterator.next();
         // Each unit adds a line " - subtitle" ending in a newline, so an empty defaults list
         // yields an empty message.
         result.append(" - " + unit.getSubtitle() + "\n");
      }

      return result.toString();
   }

   private void onResetConfirmed(DialogInterface dialog, int which) {
      // Resets and saves, then broadcasts, so every instance reloads the defaults.
      this.resetShortcuts();
      this.saveShortcuts();
      this.broadcastUpdateAll();
   }

   private void resetShortcuts() {
      this.shortcutUnits = ShortcutStore.getDefaults(this.getActivity());
      this.saveShortcuts();
   }

   private void fillMissingShortcuts() {
      // Each null entry takes the default at the same index, and indices past the end of either
      // list are skipped. The list is saved even when nothing changed.
      List<HomeShortcutUnit> defaultUnits = ShortcutStore.getDefaults(this.getActivity());

      for(int i = 0; i < this.shortcutUnits.size() && i < defaultUnits.size(); ++i) {
         if (this.shortcutUnits.get(i) == null) {
            this.shortcutUnits.set(i, (HomeShortcutUnit)defaultUnits.get(i));
         }
      }

      this.saveShortcuts();
   }

   private void loadShortcuts() {
      this.shortcutUnits = ShortcutStore.load(this.getActivity());
      // A missing list, or one whose size is not four, is replaced by the defaults. A four-entry
      // list keeps its choices and only its null entries are filled.
      if (this.shortcutUnits != null && this.shortcutUnits.size() == 4) {
         this.fillMissingShortcuts();
      } else {
         this.resetShortcuts();
      }

   }

   private void updateShortcutViews(BatteryEvent info) {
      this.lastBatteryInfo = info;
      RowBinder.DisplayMode primaryStyle = this.getNumberFormatStyle();
      RowBinder.DisplayMode shortNumbers = RowBinder.DisplayMode.SHORT_NUMBERS;
      // Each slot is bound only if the list reaches its index.
      if (this.shortcutUnits.size() > 0) {
         this.bindShortcut(0, info, primaryStyle, this.slot0Layout);
      }

      if (this.shortcutUnits.size() > 1) {
         this.bindShortcut(1, info, shortNumbers, this.slot1Layout);
      }

      if (this.shortcutUnits.size() > 2) {
         this.bindShortcut(2, info, primaryStyle, this.slot2Layout);
      }

      if (this.shortcutUnits.size() > 3) {
         this.bindShortcut(3, info, shortNumbers, this.slot3Layout);
      }

      // The dividers exist only in the two-container layout; both show in dimmed mode and hide
      // otherwise.
      if (this.divider1 != null && this.divider2 != null) {
         this.divider2.setVisibility(this.dimmed ? 0 : 8);
         this.divider1.setVisibility(!this.dimmed ? 8 : 0);
      }

   }

   private void bindShortcut(int i, BatteryEvent info, RowBinder.DisplayMode numberFormatStyle, LinearLayout slotLayout) {
      // A null entry skips binding, so that slot keeps whatever it showed last.
      if (this.shortcutUnits.get(i) != null) {
         RowBinder.bindRow((HomeShortcutUnit)this.shortcutUnits.get(i), this.dimmed, info, numberFormatStyle, slotLayout);
      }

   }

   private void saveShortcuts() {
      ShortcutStore.save(this.getActivity(), this.shortcutUnits);
   }

   private void updateBatteryView(BatteryEvent info) {
      this.batteryView.setValue(info.getLevel());
      this.batteryView.setDevicePlugged(info.getPlugged());
      this.batteryView.setBatteryStatus(info.getStatus());
   }

   private void setTimeText(TextView timeText, int property, Context context, BatteryEvent batteryEvent) {
      String propertyName = DeviceInfo.getPropertyName(property, context, batteryEvent);
      long value = CounterReader.read(context, property, batteryEvent);
      int color;
      String valueStr;
      // Property 24 with a value below 60000 shows one of two fixed strings, chosen by whether
      // plugged is 0. That string is tinted with the lightened theme color for the current level.
      // Every other case shows the formatted number in a fixed resource color.
      if (property == 24 && value < 60000L) {
         valueStr = context.getResources().getString(batteryEvent.getPlugged() == 0 ? 2131886348 : 2131886347);
         color = this.lightenColor(BatteryColor.DefaultColorTheme.get().getColor(batteryEvent.getLevel()));
      } else {
         valueStr = NumberFormatter.format(value);
         color = this.getResources().getColor(2131099793);
      }

      ForegroundColorSpan fcs = new ForegroundColorSpan(color);
      StyleSpan bss = new StyleSpan(1);
      AbsoluteSizeSpan ass = new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(2131165185));
      // Only the value part gets the color, style and size spans; its start is found by searching
      // the joined text for valueStr.
      String formattedDeviceInfo = Tools.concat(propertyName, ":", " ", valueStr);
      int numStart = formattedDeviceInfo.indexOf(valueStr);
      SpannableString sps = new SpannableString(formattedDeviceInfo);
      sps.setSpan(fcs, numStart, numStart + valueStr.length(), 0);
      sps.setSpan(bss, numStart, numStart + valueStr.length(), 0);
      sps.setSpan(ass, numStart, numStart + valueStr.length(), 0);
      timeText.setText(sps);
   }

   private void updateTimeTexts(BatteryEvent info) {
      // Property 24 feeds the time-to-full text and property 1 the remaining-time text.
      this.setTimeText(this.timeToFullText, 24, this.getActivity(), info);
      this.setTimeText(this.timeRemainingText, 1, this.getActivity(), info);
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Pairs with the two registerReceiver calls in onCreateView, so each created view holds one
      // registration of each receiver.
      LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(this.colorSchemeReceiver);
      LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(this.updateAllReceiver);
   }

   @Override
   public void onStart() {
      super.onStart();
      // Registered here and unregistered in onStop.
      BatteryActivity.register(this);
   }

   @Override
   public void onStop() {
      super.onStop();
      BatteryActivity.unregister(this);
   }

   public void refreshBatteryView() {
      if (this.batteryView != null) {
         // Does nothing before the view has been inflated.
         this.batteryView.refresh();
      }

   }

   @Subscribe
   @SuppressLint({"InlinedApi"})
   public void onEvent(BatteryEvent batteryReceiver) {
      // Updates the gauge, then the time texts, then the slots. updateShortcutViews also caches
      // the event, so a later dimming change or reload can redraw the slots.
      this.updateBatteryView(batteryReceiver);
      this.updateTimeTexts(batteryReceiver);
      this.updateShortcutViews(batteryReceiver);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      super.onCreateView(inflater, container, savedInstanceState);
      this.rootView = inflater.inflate(2131492963, container, false);
      // The fields must be bound before setDimmed and setupListeners use them. On the first
      // creation lastBatteryInfo is still null, so the slot redraw waits for the first event.
      this.bindViews(this.rootView);
      this.batteryView.setBubbles(true);
      boolean customizationMode = ((BaseHome)this.getActivity()).isCustomizationMode();
      this.setDimmed(customizationMode);
      this.setupListeners();
      this.updateColorScheme();
      LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(this.colorSchemeReceiver, new IntentFilter("color_scheme_changed"));
      LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(this.updateAllReceiver, new IntentFilter("BROADCAST_UPDATE_ALL_INSTANCES"));
      // Runs after both receivers are registered, and redraws at once only if an event is already
      // cached.
      this.reloadShortcuts();
      String manufacturer = AndroidOsBuild.getManufacturer();
      // For the one manufacturer checked here, Build.PRODUCT leads and the model follows in
      // parentheses.
      String model = "amazon".equalsIgnoreCase(manufacturer) ? Build.PRODUCT + " (" + AndroidOsBuild.getModel() + ")" : AndroidOsBuild.getModel();
      if (manufacturer == null) {
         manufacturer = "";
      }

      if (model == null) {
         model = "";
      }

      // Drop the manufacturer prefix from the model name.
      if (model.length() >= manufacturer.length() + 2 && manufacturer.equalsIgnoreCase(model.substring(0, manufacturer.length()))) {
         // For example, manufacturer "acme" and model "ACME_X1" pass the length check, since 7 >=
         // 6. The first four characters match ignoring case and character 4 is '_', so the model
         // becomes "X1". The +2 keeps at least one character after the separator.
         char between = model.charAt(manufacturer.length());
         if (between == ' ' || between == '_') {
            model = model.substring(manufacturer.length() + 1);
         }
      }

      if (manufacturer.length() > 0) {
         // Only the first character is upper-cased, using Locale.US; the rest keeps its case.
         manufacturer = manufacturer.substring(0, 1).toUpperCase(Locale.US) + manufacturer.substring(1);
      }

      if (model.length() > 0) {
         model = model.substring(0, 1).toUpperCase(Locale.US) + model.substring(1);
      }

      // One specific manufacturer and model-code pair gets a fixed display name in place of the
      // code.
      if (manufacturer.equalsIgnoreCase("asus") && model.equals("K00C")) {
         model = "Transformer Pad TF701T";
      }

      this.deviceNameText.setText(manufacturer + " " + model);
      if (UiFlags.isHighlightEnabled() || AppState.isHighlightRequested()) {
         // Message 0 reaches UpdateHandler after 5500 ms, but the shown state is recorded right
         // away, not when the message is handled.
         this.updateHandler.sendEmptyMessageDelayed(0, 5500L);
         AppState.markHighlightShown(this.getActivity());
      }

      // The remaining-time text is hidden only on a small screen in portrait, and only when the
      // app setting asks for it.
      if (Tools.isSmall() && Tools.isPortrait() && AppContext.getInstance().shouldHideRemainingTime()) {
         this.timeRemainingText.setVisibility(View.GONE);
      }

      return this.rootView;
   }

   @Override
   public void onDestroy() {
      // The view may never have been created, so the gauge is released only if it was bound.
      if (this.batteryView != null) {
         this.batteryView.release();
      }

      super.onDestroy();
   }

   /**
    * Holds the fragment weakly, so a pending delayed message does not keep it alive. If the
    * fragment has been collected, the message changes nothing.
    */
   private static class UpdateHandler extends Handler {
      private final WeakReference fragmentRef;

      UpdateHandler(BatteryHomeFragment fragment) {
         this.fragmentRef = new WeakReference(fragment);
      }

      @Override
      public void handleMessage(Message msg) {
         BatteryHomeFragment fragment = (BatteryHomeFragment)this.fragmentRef.get();
         if (fragment != null) {
            // Gives both time texts the same background color once the delay has passed.
            fragment.timeToFullText.setBackgroundColor(-65536);
            fragment.timeRemainingText.setBackgroundColor(-65536);
         }

      }
   }
}
