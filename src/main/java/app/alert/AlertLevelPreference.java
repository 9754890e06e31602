/*
 * Renders one alert-level row in a preference screen: a percent label, an optional name label and
 * two checkboxes tied to stored alert settings for its level. onCreateView inflates the row, then
 * runs bindViews, updateLabels and refreshState in that order, because the last two need the bound
 * views. Each checkbox change flips a stored flag through Settings. It then asks the first
 * ChargeLevelPreference in the group keyed "KEY_SELECT_ALERTS_LEVELS" to update for the same
 * level.
 */
package app.alert;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.settings.Settings;

public class AlertLevelPreference extends Preference
{

  protected CheckBox soundCheck;
  protected CheckBox vibrateCheck;

  protected TextView percentView;
  /**
   * Battery percentage this row stands for. It decides the labels, which checkbox is hidden, and
   * which stored settings the checkboxes read and write.
   */
  protected int level;
  private TextView levelLabel;

  public AlertLevelPreference(Context context, int level)
  {
    super(context);

    this.level = level;
  }

  /**
   * Static entry point to the private direct-child search, so a sibling preference can be looked
   * up through an instance of this class.
   */
  static Preference findChildOfType(AlertLevelPreference alertLevelPreference, PreferenceGroup preferenceGroup, Class child)
  {
    return alertLevelPreference.searchGroupForType(preferenceGroup, child);
  }

  /**
   * Each listener ignores isChecked and inverts the currently stored value instead. The box and
   * the stored flag therefore agree only because refreshState first sets each box from storage.
   */
  private void bindListeners()
  {
    soundCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
    {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
      {
        PreferenceGroup preferenceGroup = (PreferenceGroup)
            findPreferenceInHierarchy("KEY_SELECT_ALERTS_LEVELS");
        ChargeLevelPreference chargeLevelPreference = (ChargeLevelPreference)
            findChildOfType(AlertLevelPreference.this,
                preferenceGroup, ChargeLevelPreference.class);

        // The sound box toggles the discharge alert for this level. After saving, the sibling row
        // is told through updateChargeLevel; that step is skipped when no ChargeLevelPreference is
        // found.
        boolean oldSettingValue = Settings.isDischargeAlertEnabled(getContext(), level);
        Settings.setDischargeAlerts(getContext(), !oldSettingValue, level);
        if (chargeLevelPreference != null)
          chargeLevelPreference.updateChargeLevel(level);

      }
    });

    vibrateCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
    {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
      {
        // toggle charge alert for the same level
        PreferenceGroup preferenceGroup = (PreferenceGroup)
            findPreferenceInHierarchy("KEY_SELECT_ALERTS_LEVELS");
        ChargeLevelPreference chargeLevelPreference = (ChargeLevelPreference)
            findChildOfType(AlertLevelPreference.this,
                preferenceGroup, ChargeLevelPreference.class);

        // The vibrate box toggles the charge alert for this level and then notifies the sibling
        // through updateDischargeLevel.
        boolean oldSettingValue = Settings.isChargeAlertEnabled(getContext(), level);
        Settings.setChargeAlerts(getContext(), !oldSettingValue, level);
        if (chargeLevelPreference != null)
          chargeLevelPreference.updateDischargeLevel(level);
      }
    });

  }

  private void refreshState()
  {
    // Listeners are detached before setChecked, so loading the stored values does not fire the
    // toggle listeners and flip the settings again.
    clearListeners();

    boolean enabledOnDischarge = Settings.isDischargeAlertEnabled(getContext(), level);
    boolean enabledOnCharge = Settings.isChargeAlertEnabled(getContext(), level);

    soundCheck.setChecked(enabledOnDischarge);
    vibrateCheck.setChecked(enabledOnCharge);

    soundCheck.setEnabled(true);
    vibrateCheck.setEnabled(true);

    bindListeners();
  }

  /**
   * Scans only the direct children of the group, in order, and returns the first that is an
   * instance of the given class. It returns null if none is, and nested groups are not entered.
   */
  private Preference searchGroupForType(PreferenceGroup groupToSearch, Class classType)
  {
    for (int i = 0; i < groupToSearch.getPreferenceCount(); ++i)
    {
      Preference pref = groupToSearch.getPreference(i);
      if (classType.isInstance(pref))
        return (Preference) classType.cast(pref);
    }
    return null;
  }

  private void bindViews(View rootView)
  {
    levelLabel = (TextView) rootView.findViewById(R.id.level_label);

    soundCheck = (CheckBox) rootView.findViewById(R.id.alerts_sound);
    vibrateCheck = (CheckBox) rootView.findViewById(R.id.alerts_vibrate);

    percentView = (TextView)rootView.findViewById(R.id.alert_level_percent);
  }

  private void updateLabels()
  {
    percentView.setText(level + "%");

    // Only levels 100 and 80 get a name label. Any other level removes the label from layout with
    // GONE, while a hidden checkbox below uses INVISIBLE and so still takes up its space.
    if (level == 100)
      levelLabel.setText(R.string.full);
    else if (level == 80)
      levelLabel.setText(R.string.high);
    else
      levelLabel.setVisibility(View.GONE);

    // At 100% the sound box is hidden and at 5% the vibrate box is hidden. Both boxes still exist,
    // and refreshState still sets their checked state.
    if (level == 100)
      soundCheck.setVisibility(View.INVISIBLE);

    if (level == 5)
      vibrateCheck.setVisibility(View.INVISIBLE);
  }

  private void clearListeners()
  {
    soundCheck.setOnCheckedChangeListener(null);
    vibrateCheck.setOnCheckedChangeListener(null);
  }


  @Override
  protected View onCreateView(ViewGroup parent)
  {
    // The layout must be set before super.onCreateView inflates it. The alerts layout is then
    // inflated into the standard widget_frame, which is made visible explicitly.
    setLayoutResource(R.layout.alertslider_preference);
    View root = super.onCreateView(parent);

    LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    li.inflate(R.layout.prefs_example_alerts_dialog, (ViewGroup) root.findViewById(android.R.id.widget_frame), true);
    root.findViewById(android.R.id.widget_frame).setVisibility(View.VISIBLE);

    bindViews(root);
    updateLabels();
    refreshState();

    return root;
  }


}
