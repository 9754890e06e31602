/*
 * Builds the unit groups and single units for each section, choosing the kind of unit by
 * placement. WIDGET and NOTIFICATION share the same DeviceInfo or ActionUnit entries, while
 * HOME_SHORTCUT gets HomeShortcutUnit entries in which each run of single codes is followed by the
 * ofPreset pair made from the same two codes. Placements with no case, such as
 * HOME_ADDITIONAL_BATTERY, get empty lists from the group builders and null from the single-unit
 * builders. Two device checks, isExtendedLayout and hasOptionalFeature, add or drop entries.
 */
package app.info2;

import android.content.Context;

import ch.garmevio.battery.core.R;
import ch.garmevio.common.tools.Tools;

import java.util.ArrayList;
import java.util.List;

import app.battery.ui.NetworkGenerationHelper;

public abstract class SectionFactory {

    /**
     * Home shortcuts list codes 9 and 20 singly and then preset 3, whose pair is the same two
     * codes.
     */
    public static UnitGroup createPowerSection(Context ctx, UnitSections.Placement placement) {
        List<Unit> units = new ArrayList<>(10);
        switch (placement) {
            // WIDGET falls through to NOTIFICATION, so both build the same DeviceInfo entries,
            // with null as the third constructor argument.
            case WIDGET:
            case NOTIFICATION:
                units.add(new DeviceInfo(9, ctx, null));
                units.add(new DeviceInfo(20, ctx, null));
                break;
            case HOME_SHORTCUT:
                units.add(HomeShortcutUnit.ofCode(ctx, 2, 9));
                units.add(HomeShortcutUnit.ofCode(ctx, 2, 20));
                units.add(HomeShortcutUnit.ofPreset(ctx, 3));
                break;
        }

        // Every section group here passes true as the last argument, unlike the groups in
        // UnitSections.
        return new UnitGroup(ctx.getString(R.string.section_voice_calls), R.drawable.ic_power_prefs2, units, true);
    }

    /**
     * Same shape as the power section, with codes 10 and 11 and preset 2.
     */
    public static UnitGroup createDisplaySection(Context ctx, UnitSections.Placement placement) {
        List<Unit> units = new ArrayList<>(10);
        switch (placement) {
            case WIDGET:
            case NOTIFICATION:
                units.add(new DeviceInfo(10, ctx, null));
                units.add(new DeviceInfo(11, ctx, null));
                break;
            case HOME_SHORTCUT:
                units.add(HomeShortcutUnit.ofCode(ctx, 2, 10));
                units.add(HomeShortcutUnit.ofCode(ctx, 2, 11));
                units.add(HomeShortcutUnit.ofPreset(ctx, 2));
                break;
        }

        return new UnitGroup(ctx.getString(R.string.section_messages), R.drawable.ic_display_prefs2, units, true);
    }

    /**
     * Code 5 and preset 1, which pairs codes 4 and 5, are added only when isExtendedLayout is
     * true; code 12 is added in either case, after the others.
     */
    public static UnitGroup createNetworkSection(Context ctx, UnitSections.Placement placement) {
        List<Unit> units = new ArrayList<>(10);
        switch (placement) {
            case WIDGET:
            case NOTIFICATION:
                units.add(new DeviceInfo(4, ctx, null));
                if (isExtendedLayout())
                    units.add(new DeviceInfo(5, ctx, null));
                units.add(new DeviceInfo(12, ctx, null));
                break;
            case HOME_SHORTCUT:
                if (isExtendedLayout())
                {
                    units.add(HomeShortcutUnit.ofCode(ctx, 2, 4));
                    units.add(HomeShortcutUnit.ofCode(ctx, 2, 5));
                    units.add(HomeShortcutUnit.ofPreset(ctx, 1));
                }
                else
                    units.add(HomeShortcutUnit.ofCode(ctx, 2, 4));
                units.add(HomeShortcutUnit.ofCode(ctx, 2, 12));
                break;
        }

        // The group title joins two section strings with " / ".
        return new UnitGroup(ctx.getString(R.string.section_network_traffic) + " / " + ctx.getString(R.string.section_wifi), R.drawable.ic_section_network, units, true);
    }

    /**
     * Three code pairs, 2 and 3, 21 and 25, and 22 and 26, separated by EmptyUnit entries; the
     * third pair needs the extended layout. For home shortcuts each pair is followed by its
     * preset, 5, 6 or 7, which joins the same two codes.
     */
    public static UnitGroup createSoundSection(Context ctx, UnitSections.Placement placement) {
        List<Unit> units = new ArrayList<>(10);
        switch (placement) {
            case WIDGET:
            case NOTIFICATION:
                units.add(new DeviceInfo(2, ctx, null));
                units.add(new DeviceInfo(3, ctx, null));
                units.add(new EmptyUnit());
                units.add(new DeviceInfo(21, ctx, null));
                units.add(new DeviceInfo(25, ctx, null));
                if (isExtendedLayout()) {
                    units.add(new EmptyUnit());
                    units.add(new DeviceInfo(22, ctx, null));
                    units.add(new DeviceInfo(26, ctx, null));
                }
                break;
            case HOME_SHORTCUT:
                units.add(HomeShortcutUnit.ofCode(ctx, 2, 2));
                units.add(HomeShortcutUnit.ofCode(ctx, 2, 3));
                units.add(HomeShortcutUnit.ofPreset(ctx, 5));
                units.add(new EmptyUnit());
                units.add(HomeShortcutUnit.ofCode(ctx, 2, 21));
                units.add(HomeShortcutUnit.ofCode(ctx, 2, 25));
                units.add(HomeShortcutUnit.ofPreset(ctx, 6));
                if (isExtendedLayout()) {
                    units.add(new EmptyUnit());
                    units.add(HomeShortcutUnit.ofCode(ctx, 2, 22));
                    units.add(HomeShortcutUnit.ofCode(ctx, 2, 26));
                    units.add(HomeShortcutUnit.ofPreset(ctx, 7));
                }
                break;
        }

        return new UnitGroup(ctx.getString(R.string.unit_tx_rx), R.drawable.ic_group_voice_calls, units, true);
    }

    /**
     * No preset exists for these codes, so home shortcuts list only the three single codes.
     */
    public static UnitGroup createMiscSection(Context ctx, UnitSections.Placement placement) {
        List<Unit> units = new ArrayList<>(10);
        switch (placement) {
            case WIDGET:
            case NOTIFICATION:
                units.add(new DeviceInfo(15, ctx, null));
                units.add(new DeviceInfo(16, ctx, null));
                units.add(new DeviceInfo(23, ctx, null));
                break;
            case HOME_SHORTCUT:
                units.add(HomeShortcutUnit.ofCode(ctx, 2, 15));
                units.add(HomeShortcutUnit.ofCode(ctx, 2, 16));
                units.add(HomeShortcutUnit.ofCode(ctx, 2, 23));
                break;
        }

        return new UnitGroup(ctx.getString(R.string.section_misc), R.drawable.ic_misc_prefs2, units, true);
    }

    /**
     * When hasOptionalFeature is true, the first entry uses the code returned by
     * NetworkGenerationHelper.getGeneration() instead of a fixed one. Code 19 and preset 4, which
     * pairs 18 and 19, need the extended layout.
     */
    public static UnitGroup createConnectionSection(Context ctx, UnitSections.Placement placement) {
        List<Unit> units = new ArrayList<>(10);
        switch (placement) {
            case WIDGET:
            case NOTIFICATION:
                if (hasOptionalFeature())
                    units.add(new DeviceInfo(NetworkGenerationHelper.getGeneration(), ctx, null));
                units.add(new DeviceInfo(18, ctx, null));
                if (isExtendedLayout())
                    units.add(new DeviceInfo(19, ctx, null));
                units.add(new DeviceInfo(14, ctx, null));
                break;
            case HOME_SHORTCUT:
                if (hasOptionalFeature())
                    units.add(HomeShortcutUnit.ofCode(ctx, 2, NetworkGenerationHelper.getGeneration()));
                if (isExtendedLayout()) {
                    units.add(HomeShortcutUnit.ofCode(ctx, 2, 18));
                    units.add(HomeShortcutUnit.ofCode(ctx, 2, 19));
                    units.add(HomeShortcutUnit.ofPreset(ctx, 4));
                }
                else
                    units.add(HomeShortcutUnit.ofCode(ctx, 2, 18));
                units.add(HomeShortcutUnit.ofCode(ctx, 2, 14));
                break;
        }

        return new UnitGroup(ctx.getString(R.string.section_bluetooth), R.drawable.ic_section_bluetooth, units, true);
    }

    /**
     * This and the next three methods map one code to a DeviceInfo for widget and notification and
     * to a type 2 HomeShortcutUnit for home shortcuts; any other placement returns null.
     */
    public static Unit createBrightnessUnit(Context ctx, UnitSections.Placement placement) {
        switch (placement) {
            case WIDGET:
            case NOTIFICATION:
                return new DeviceInfo(24, ctx, null);
            case HOME_SHORTCUT:
                return HomeShortcutUnit.ofCode(ctx, 2, 24);
        }

        return null;
    }

    public static Unit createScreenUnit(Context ctx, UnitSections.Placement placement) {
        switch (placement) {
            case WIDGET:
            case NOTIFICATION:
                return new DeviceInfo(17, ctx, null);
            case HOME_SHORTCUT:
                return HomeShortcutUnit.ofCode(ctx, 2, 17);
        }

        return null;
    }

    public static Unit createFlashlightUnit(Context ctx, UnitSections.Placement placement) {
        switch (placement) {
            case WIDGET:
            case NOTIFICATION:
                return new DeviceInfo(13, ctx, null);
            case HOME_SHORTCUT:
                return HomeShortcutUnit.ofCode(ctx, 2, 13);
        }

        return null;
    }

    public static Unit createAirplaneUnit(Context ctx, UnitSections.Placement placement) {
        switch (placement) {
            case WIDGET:
            case NOTIFICATION:
                return new DeviceInfo(1, ctx, null);
            case HOME_SHORTCUT:
                return HomeShortcutUnit.ofCode(ctx, 2, 1);
            default:
                return null;
        }
    }

    /**
     * Uses an ActionUnit with code 7, and type 3 for the home shortcut, the same type the quick
     * units use.
     */
    public static Unit createToggleUnit(Context ctx, UnitSections.Placement placement) {
        switch (placement) {
            case WIDGET:
            case NOTIFICATION:
                return new ActionUnit(7, ctx);
            case HOME_SHORTCUT:
                return HomeShortcutUnit.ofCode(ctx, 3, 7);
          default:
                return null;
        }
    }

    /**
     * Widget and notification get five ActionUnits in the order 3, 5, 4, 6, 8; home shortcuts get
     * type 3 codes 3 and 4 and then preset 8, which pairs those two. The raw List holds only Unit
     * instances, and addNotificationItems adds it with addAll.
     */
    public static List createQuickUnits(Context ctx, UnitSections.Placement placement) {
        List<Unit> units = new ArrayList<>(10);
        switch (placement) {
            case WIDGET:
            case NOTIFICATION:
                units.add(new ActionUnit(3, ctx));
                units.add(new ActionUnit(5, ctx));
                units.add(new ActionUnit(4, ctx));
                units.add(new ActionUnit(6, ctx));
                units.add(new ActionUnit(8, ctx));
                break;
            case HOME_SHORTCUT:
                units.add(HomeShortcutUnit.ofCode(ctx, 3, 3));
                units.add(HomeShortcutUnit.ofCode(ctx, 3, 4));
                units.add(HomeShortcutUnit.ofPreset(ctx, 8));
                break;
        }

        return units;
    }

    /**
     * Calls Tools.isMobileDataAvailable on every call rather than keeping the result.
     */
    private static boolean isExtendedLayout() {
        return Tools.isMobileDataAvailable();
    }

    /**
     * Calls Tools.hasTelephony on every call; it decides only the generation entry in
     * createConnectionSection.
     */
    private static boolean hasOptionalFeature() {
        return Tools.hasTelephony();
    }
}
