/*
 * Assembles the top-level unit tree for a placement from the SectionFactory builders. WIDGET gets
 * a flat group holding a title entry, SystemUnit, ExtraUnit and two nested groups, one of widget
 * items and one of notification items, both built for WIDGET. Every other placement gets a single
 * untitled group with widget items and notification items, each followed by an EmptyUnit.
 */
package app.info2;

import android.content.Context;

import ch.garmevio.battery.core.R;

import java.util.ArrayList;
import java.util.List;

public abstract class UnitSections {

    /**
     * HOME_ADDITIONAL_BATTERY has no case in SectionFactory, so through buildDefaultSection it
     * gets empty section groups, empty quick units and null from the single-unit builders.
     */
    public enum Placement {
        WIDGET,
        NOTIFICATION,
        HOME_SHORTCUT,
        HOME_ADDITIONAL_BATTERY
    }

    private static UnitGroup buildDefaultSection(Context ctx, Placement placement) {
        List<Unit> units = new ArrayList<>(10);
        addWidgetItems(ctx, units, placement);
        units.add(new EmptyUnit());
        addNotificationItems(ctx, units, placement);
        units.add(new EmptyUnit());
        // Null title and icon 0, with false as the last argument like the other groups built here.
        return new UnitGroup(null, 0, units, false);
    }

    private static UnitGroup buildWidgetSection(Context ctx, Placement placement) {
        List<Unit> units = new ArrayList<>(10);
        addWidgetItems(ctx, units, placement);
        return new UnitGroup(ctx.getString(R.string.pref_hack_group_sub_queryinfo), R.drawable.ic_widget_prefs2, units, false);
    }

    private static UnitGroup buildNotificationSection(Context ctx, Placement placement) {
        List<Unit> units = new ArrayList<>(10);
        addNotificationItems(ctx, units, placement);
        return new UnitGroup(ctx.getString(R.string.notification_title_prefs), R.drawable.ic_notification_prefs2, units, false);
    }

    public static UnitGroup buildSections(Context ctx, Placement placement) {
        if (placement.equals(Placement.WIDGET)) {
            List<Unit> units = new ArrayList<>(10);
            units.add(new SimpleUnit(0, ctx.getString(R.string.autodetect_text)));
            units.add(new SystemUnit(ctx));
            units.add(new ExtraUnit(ctx));
            units.add(buildWidgetSection(ctx, Placement.WIDGET));
            units.add(buildNotificationSection(ctx, Placement.WIDGET));
            return new UnitGroup(null, 0, units, false);
        }
        else {
            return buildDefaultSection(ctx, placement);
        }
    }

    /**
     * The add order here fixes the order of entries: a title entry, then sections mixed with
     * single units. The single-unit builders can return null for placements they do not handle,
     * and that value is added as returned.
     */
    private static void addWidgetItems(Context ctx, List<Unit> units, Placement placement) {
        units.add(new SimpleUnit(0, ctx.getString(R.string.pref_hack_group_sub_queryinfo)));
        units.add(SectionFactory.createNetworkSection(ctx, placement));
        units.add(SectionFactory.createFlashlightUnit(ctx, placement));
        units.add(SectionFactory.createDisplaySection(ctx, placement));
        units.add(SectionFactory.createScreenUnit(ctx, placement));
        units.add(SectionFactory.createPowerSection(ctx, placement));
        units.add(SectionFactory.createBrightnessUnit(ctx, placement));
        units.add(SectionFactory.createConnectionSection(ctx, placement));
        units.add(SectionFactory.createAirplaneUnit(ctx, placement));
        units.add(SectionFactory.createSoundSection(ctx, placement));
        units.add(SectionFactory.createMiscSection(ctx, placement));
    }

    /**
     * Title entry, then the quick units added one by one with addAll, then the toggle unit.
     */
    private static void addNotificationItems(Context ctx, List<Unit> units, Placement placement) {
        units.add(new SimpleUnit(0, ctx.getString(R.string.notification_title_prefs)));
        units.addAll(SectionFactory.createQuickUnits(ctx, placement));
        units.add(SectionFactory.createToggleUnit(ctx, placement));
    }

}
