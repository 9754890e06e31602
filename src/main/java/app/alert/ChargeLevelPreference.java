/*
 * Shows a settings row with two three-state check boxes that summarise which charge and discharge
 * alert levels are enabled, and lets either box switch all of its levels on or off. Levels are the
 * 19 values 100 down to 10 for charging and 95 down to 5 for discharging, in steps of 5. The
 * selection sets mirror Settings: refresh reloads them, recomputes both boxes, and rebinds the
 * listeners that write back to Settings. onCreateView must run before refresh or the update
 * methods, since they use the bound check boxes.
 */
package app.alert;

import android.content.Context;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.settings.Settings;
import ch.garmevio.common.components.TriStateCheckBox;

import java.util.HashSet;
import java.util.Set;

public class ChargeLevelPreference extends Preference {
    private final int levelCount;
    private final int highestLevel;
    private final int lowestLevel;
    private final int highestChargeLevel;
    private final int defaultStep;
    private final int chargeStep;
    private TriStateCheckBox chargeCheckBox;
    private TriStateCheckBox dischargeCheckBox;
    private TextView titleView;
    private TextView summaryView;
    private Integer[] dischargeLevels;
    private Integer[] chargeLevels;
    private Set selectedChargeLevels;
    private Set selectedDischargeLevels;

    public ChargeLevelPreference(Context context) {
        super(context);
        // 19 matches createLevels: (100 - 10) / 5 + 1 = 19 charge levels and (95 - 5) / 5 + 1 =
        // 19 discharge levels.
        levelCount = 19;
        highestLevel = 100;
        lowestLevel = 10;
        highestChargeLevel = 95;
        defaultStep = 5;
        chargeStep = 5;
        dischargeLevels = createDischargeLevels();
        chargeLevels = createChargeLevels();
        // Raw sets of boxed Integer levels, sized for the 19 entries each can hold.
        selectedChargeLevels = new HashSet(19);
        selectedDischargeLevels = new HashSet(19);
    }

    private void updateDischargeCheckBox() {
        // Zero selected levels is unchecked, all 19 is checked, and anything between, such as 3,
        // is indeterminate.
        int selectedCount = selectedDischargeLevels.size();
        if (selectedCount == 0) {
            dischargeCheckBox.setState(TriStateCheckBox.CheckState.UNCHECKED);
        } else if (selectedCount != 19) {
            dischargeCheckBox.setState(TriStateCheckBox.CheckState.INDETERMINATE);
        } else {
            dischargeCheckBox.setState(TriStateCheckBox.CheckState.CHECKED);
        }
    }

    private void updateChargeCheckBox() {
        // Same three-way rule as the discharge box, applied to charge levels.
        int selectedCount = selectedChargeLevels.size();
        if (selectedCount == 0) {
            chargeCheckBox.setState(TriStateCheckBox.CheckState.UNCHECKED);
        } else if (selectedCount != 19) {
            chargeCheckBox.setState(TriStateCheckBox.CheckState.INDETERMINATE);
        } else {
            chargeCheckBox.setState(TriStateCheckBox.CheckState.CHECKED);
        }
    }

    private void bindListeners() {
        chargeCheckBox.setOnStateChangeListener(new TriStateCheckBox.OnStateChangeListener() {
            @Override
            public void onStateChanged(TriStateCheckBox box, TriStateCheckBox.CheckState state) {
                // Only CHECKED and UNCHECKED write to Settings, enabling or disabling all 19
                // charge levels at once; INDETERMINATE changes nothing.
                switch (state) {
                    case CHECKED:
                        Settings.setChargeAlerts(getContext(), true, chargeLevels);
                        break;

                    case UNCHECKED:
                        Settings.setChargeAlerts(getContext(), false, chargeLevels);
                        break;

                }
            }
        });
        dischargeCheckBox.setOnStateChangeListener(new TriStateCheckBox.OnStateChangeListener() {
            @Override
            public void onStateChanged(TriStateCheckBox box, TriStateCheckBox.CheckState state) {
                // Same rule for discharge: a definite state overwrites every discharge level.
                switch (state) {
                    case CHECKED:
                        Settings.setDischargeAlerts(getContext(), true, dischargeLevels);
                        break;

                    case UNCHECKED:
                        Settings.setDischargeAlerts(getContext(), false, dischargeLevels);
                        break;

                }
            }
        });
    }

    public void updateDischargeLevel(int battLevel) {
        // Updates the one level from Settings; refresh then reloads every level anyway and updates
        // both boxes.
        if (Settings.isDischargeAlertEnabled(getContext(), battLevel)) {
            selectedDischargeLevels.add(battLevel);
        } else {
            selectedDischargeLevels.remove(battLevel);
        }
        refresh();
    }

    private void refresh() {
        // Listeners are removed while the boxes are recomputed and attached again at the end, so a
        // notification raised by setState during the reload cannot write to Settings.
        clearListeners();
        loadDischargeSelection();
        loadChargeSelection();
        updateDischargeCheckBox();
        updateChargeCheckBox();
        bindListeners();
    }

    private void loadDischargeSelection() {
        for (Integer item : dischargeLevels) {
            // Each level is added or removed to match Settings, so the set never keeps a level
            // that was switched off elsewhere.
            if (Settings.isDischargeAlertEnabled(getContext(), item)) {
                selectedDischargeLevels.add(item);
            } else {
                selectedDischargeLevels.remove(item);
            }
        }
    }

    private Integer[] createDischargeLevels() {
        // Discharge levels run from 95 down to 5.
        return this.createLevels(95, 5);
    }

    public void updateChargeLevel(int battLevel) {
        if (Settings.isChargeAlertEnabled(getContext(), battLevel)) {
            selectedChargeLevels.add(battLevel);
        } else {
            selectedChargeLevels.remove(battLevel);
        }
        refresh();
    }

    private void loadChargeSelection() {
        for (Integer item : chargeLevels) {
            if (Settings.isChargeAlertEnabled(getContext(), item)) {
                selectedChargeLevels.add(item);
            } else {
                selectedChargeLevels.remove(item);
            }
        }
    }

    private Integer[] createChargeLevels() {
        // Charge levels run from 100 down to 10.
        return createLevels(100, 10);
    }

    private Integer[] createLevels(int max, int min) {
        // Sized for exactly 19 entries: a range with more steps of 5 would overflow the array, and
        // one with fewer would leave trailing nulls.
        Integer[] levels = new Integer[19];
        int i = 0;

        // Fills in descending order with a fixed step of 5; for 100 and 10 this gives 100, 95, and
        // so on down to 10.
        while (max >= min) {
            levels[i] = max;
            max -= 5;
            ++i;
        }
        return levels;
    }

    private void bindViews(View view) {
        this.chargeCheckBox = (TriStateCheckBox) view.findViewById(R.id.chargeCheckbox);
        this.dischargeCheckBox = (TriStateCheckBox) view.findViewById(R.id.dischargeCheckbox);
        this.titleView = (TextView) view.findViewById(R.id.title);
        this.summaryView = (TextView) view.findViewById(R.id.summary);
    }

    private void initSummary() {
        titleView.setText(R.string.pref_levels_audible);
        summaryView.setVisibility(View.GONE);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        this.setLayoutResource(R.layout.preference_layout);
        View view = super.onCreateView(parent);
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup widgetFrame = view.findViewById(android.R.id.widget_frame);
        // The check box widget is inflated into the base layout's widget frame before bindViews
        // looks up the check boxes.
        inflater.inflate(R.layout.audible3_preference_widget, widgetFrame, true);
        view.findViewById(android.R.id.widget_frame).setVisibility(View.VISIBLE);

        this.bindViews(view);
        this.initSummary();
        // Loads the current selection from Settings each time the view is created.
        this.refresh();

        return view;
    }

    private void clearListeners() {
        chargeCheckBox.setOnStateChangeListener(null);
        dischargeCheckBox.setOnStateChangeListener(null);
    }

}
