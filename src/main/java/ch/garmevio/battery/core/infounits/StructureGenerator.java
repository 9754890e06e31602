/*
 * Builds the tree of InfoUnit items, grouped into InfoSections, that a widget, notification or
 * home screen offers. For WIDGET the root holds a header, battery level and status items, then two
 * nested titled sections for time estimations and hardware. Every other purpose gets a flat list
 * of the same estimation and hardware items, with each group followed by a separator. Both layouts
 * are filled by the same add helpers, so a change there reaches both, and the purpose is passed on
 * to InfoUnitFactory for each item.
 */
package ch.garmevio.battery.core.infounits;

import android.content.Context;

import ch.garmevio.battery.pro.R;

import java.util.ArrayList;
import java.util.List;

public class StructureGenerator {
    public static InfoSection create(Context context, UsagePurpose usagePurpose) {
        // Called on the argument, so a null purpose throws NullPointerException.
        if(usagePurpose.equals(UsagePurpose.WIDGET)) {
            List<InfoUnit> units = new ArrayList<>(10);

            units.add(new InfoHeader(0, context.getString(R.string.label_select_widget_content)));
            units.add(new BatteryLevelItem(context));
            units.add(new BatteryStatusItem(context));
            units.add(createTimeEstimationSection(context, UsagePurpose.WIDGET));
            units.add(createHardwareSection(context, UsagePurpose.WIDGET));

            // The root section has a null title and 0 in place of a drawable id, unlike the nested
            // sections, which carry a title string and an icon.
            return new InfoSection(null, 0, units, false);
        } else {
            return createDefault(context, usagePurpose);
        }
    }

    private static InfoSection createDefault(Context context, UsagePurpose purpose) {
        List<InfoUnit> units = new ArrayList<>(10);
        // Both groups go straight into this one list, so the default layout has no nested
        // sections.
        addTimeEstimationItems(context, units, purpose);
        units.add(new SeparatorItem());
        addHardwareItems(context, units, purpose);
        units.add(new SeparatorItem());

        return new InfoSection(null, 0, units, false);
    }

    private static InfoSection createTimeEstimationSection(Context context, UsagePurpose purpose) {
        ArrayList<InfoUnit> units = new ArrayList(10);
        addTimeEstimationItems(context, units, purpose);
        return new InfoSection(context.getString(R.string.label_time_estimation), R.drawable.widget_type_estimation, units, false);
    }

    private static InfoSection createHardwareSection(Context context, UsagePurpose purpose) {
        ArrayList<InfoUnit> units = new ArrayList(10);
        addHardwareItems(context, units, purpose);
        return new InfoSection(context.getString(R.string.label_hardware_information), R.drawable.widget_type_hardware, units, false);
    }

    /**
     * Adds eleven units in fixed order: one header, then the first through tenth estimations.
     */
    private static void addTimeEstimationItems(Context context, List<InfoUnit> units, UsagePurpose purpose) {
        units.add(new InfoHeader(0, context.getString(R.string.label_time_estimation)));
        units.add(InfoUnitFactory.firstEstimation(context, purpose));
        units.add(InfoUnitFactory.secondEstimation(context, purpose));
        units.add(InfoUnitFactory.thirdEstimation(context, purpose));
        units.add(InfoUnitFactory.fourthEstimation(context, purpose));
        units.add(InfoUnitFactory.fifthEstimation(context, purpose));
        units.add(InfoUnitFactory.sixthEstimation(context, purpose));
        units.add(InfoUnitFactory.seventhEstimation(context, purpose));
        units.add(InfoUnitFactory.eighthEstimation(context, purpose));
        units.add(InfoUnitFactory.ninthEstimation(context, purpose));
        units.add(InfoUnitFactory.tenthEstimation(context, purpose));
    }

    /**
     * Adds the header, then whatever list hardwareUnits returns, with lastHardwareUnit always
     * appended after it.
     */
    private static void addHardwareItems(Context context, List<InfoUnit> units, UsagePurpose purpose) {
        units.add(new InfoHeader(0, context.getString(R.string.label_hardware_information)));
        units.addAll(InfoUnitFactory.hardwareUnits(context, purpose));
        units.add(InfoUnitFactory.lastHardwareUnit(context, purpose));
    }

    /**
     * Only WIDGET gets its own layout in create; the other values all take createDefault but still
     * reach the factory.
     */
    public enum UsagePurpose {
        WIDGET,
        NOTIFICATION,
        HOME_SHORTCUT,
        HOME_ADDITIONAL_BATTERY
    }
}
