/*
 * Wraps either one unit or a fixed preset pair of units as a home-screen shortcut entry, and turns
 * it into JSON and back. The single-unit form takes its title and icon from the wrapped unit,
 * while the preset form built by ofPreset carries its own title, summary, icons and per-unit
 * labels. toJson stores a single unit by type, code and uuid, and a pair only by its preset number
 * under type 6, so fromJson rebuilds pairs through ofPreset. getLabels reads a value for each
 * wrapped unit from a BatteryEvent and puts the matching label in front when there is one.
 */
package app.info2;

import app.theme.attrs.RowBinder;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import ch.garmevio.battery.core.R;
import ch.garmevio.common.tools.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import battery.BatteryEvent;
import app.counter.CounterReader;
import app.format.NumberFormatter;
import app.format.ValueFormatter;
import base.AppContext;

public class HomeShortcutUnit implements Unit
{
    /**
     * Preset number, set only by the preset constructor; it stays 0 for single-unit shortcuts,
     * whose JSON does not use it.
     */
    private int code;
    /**
     * For presets this holds the bold description built by buildDescription or buildHelp, not the
     * section name, which goes into summary.
     */
    private CharSequence title;
    private String summary;
    private int icon;
    private int fallbackIcon;

    /**
     * Holds one entry after the single-unit constructor and two after the preset constructor; both
     * constructors are private, so every instance has one or two units, which the size checks in
     * toJson and the getters rely on.
     */
    private List<BaseUnit> units = new ArrayList<>(2);
    /**
     * Stays empty for single-unit shortcuts; presets add two entries, which are null for preset 8.
     */
    private List<String> labels = new ArrayList<>(2);

    private HomeShortcutUnit(Context context, int type, int code, String uuid)
    {
        units.add(AlertUnitFactory.create(context, null, type, code, uuid));
    }

    private HomeShortcutUnit(Context context, int preset, int type1, int code1, int type2,
                             int code2, int icon, int fallbackIcon, CharSequence title,
                             String summary, String label1, String label2)
    {
        this.code = preset;
        this.icon = icon;
        this.fallbackIcon = fallbackIcon;
        this.title = title;
        this.summary = summary;

        units.add(AlertUnitFactory.create(context, null, type1, code1, null));
        units.add(AlertUnitFactory.create(context, null, type2, code2, null));

        labels.add(label1);
        labels.add(label2);
    }

    /**
     * Same as create with a null uuid.
     */
    public static HomeShortcutUnit ofCode(Context context, int type, int code)
    {
        return new HomeShortcutUnit(context, type, code, null);
    }

    public static HomeShortcutUnit create(Context context, int type, int code, String uuid)
    {
        return new HomeShortcutUnit(context, type, code, uuid);
    }

    /**
     * Each case pairs two unit codes with shared icons, a title, a summary and per-unit labels;
     * presets 1 to 7 use type 2 units and buildDescription, while preset 8 uses type 3 codes 3 and
     * 4 with buildHelp and no labels. fromJson passes a stored code straight into this switch, so
     * renumbering a case changes what previously saved JSON restores to; unknown numbers return
     * null.
     */
    public static HomeShortcutUnit ofPreset(Context context, int preset)
    {
        switch (preset)
        {
            case 1:
                return new HomeShortcutUnit(context, preset,
                    // Unit 1
                    2, 4,
                    // Unit 2
                    2, 5,
                    // Common
                    R.drawable.ic_unit_wifi_transfer, R.drawable.ic_unit_wifi_transfer,
                    buildDescription(context, context.getString(R.string.section_network_traffic),
                        "Wi-Fi", context.getString(R.string.unit_description_cumulative)),
                    context.getString(R.string.section_network_traffic),
                    "Wi-Fi", context.getString(R.string.unit_description_cumulative));
            case 2:
                return new HomeShortcutUnit(context, preset,
                    // Unit 1
                    2, 10,
                    // Unit 2
                    2, 11,
                    // Common
                    R.drawable.ic_display_prefs2, R.drawable.ic_display_prefs2,
                    buildDescription(context, context.getString(R.string.section_messages),
                        "2D", "3D"),
                    context.getString(R.string.section_messages),
                    "2D", "3D");
            case 3:
                return new HomeShortcutUnit(context, preset,
                    // Unit 1
                    2, 9,
                    // Unit 2
                    2, 20,
                    // Common
                    R.drawable.ic_unit_phone, R.drawable.ic_power_prefs2,
                    buildDescription(context, context.getString(R.string.section_voice_calls),
                        "AC", "USB"),
                    context.getString(R.string.section_voice_calls),
                    "AC", "USB");
            // Preset 4 builds its title once and uses it both inside the description and as the
            // summary.
            case 4:
                String unit1Title = Tools.concat(context.getString(R.string.section_bluetooth), " ", "(VoIP)");
                return new HomeShortcutUnit(context, preset,
                    // Unit 1
                    2, 18,
                    // Unit 2
                    2, 19,
                    // Common
                    R.drawable.ic_unit_internet, R.drawable.ic_unit_internet,
                    buildDescription(context, unit1Title, "Wi-Fi", context.getString(R.string.unit_description_cumulative)),
                    unit1Title,
                    "Wi-Fi", context.getString(R.string.unit_description_cumulative));
            // Presets 5 to 7 pass a null unit to buildDescription, so their numbered lines carry
            // only the sent and received texts.
            case 5:
                return new HomeShortcutUnit(context, preset,
                    // Unit 1
                    2, 2,
                    // Unit 2
                    2, 3,
                    // Common
                    R.drawable.ic_unit_phone, R.drawable.ic_group_voice_calls,
                    buildDescription(context, null, context.getString(R.string.unit_specification_sent),
                        context.getString(R.string.unit_specification_received)),
                    context.getString(R.string.unit_tx_rx),
                    context.getString(R.string.unit_specification_sent),
                    context.getString(R.string.unit_specification_received));
            case 6:
                return new HomeShortcutUnit(context, preset,
                    // Unit 1
                    2, 21,
                    // Unit 2
                    2, 25,
                    // Common
                    R.drawable.ic_unit_phone, R.drawable.ic_unit_messages,
                    buildDescription(context, null, Tools.concat(context.getString(R.string.unit_specification_sent), " ", "Wi-Fi"),
                        Tools.concat(context.getString(R.string.unit_specification_received), " ", "Wi-Fi")),
                    Tools.concat(context.getString(R.string.unit_tx_rx), " ", "Wi-Fi"),
                    context.getString(R.string.unit_specification_sent),
                    context.getString(R.string.unit_specification_received));
            case 7:
                return new HomeShortcutUnit(context, preset,
                    // Unit 1
                    2, 22,
                    // Unit 2
                    2, 26,
                    // Common
                    R.drawable.ic_unit_phone, 2131232088,
                    buildDescription(context, null, Tools.concat(context.getString(R.string.unit_specification_sent), " ", context.getString(R.string.unit_description_cumulative)),
                        Tools.concat(context.getString(R.string.unit_specification_received), " ", context.getString(R.string.unit_description_cumulative))),
                    Tools.concat(context.getString(R.string.unit_tx_rx), " ", context.getString(R.string.unit_description_cumulative)),
                    context.getString(R.string.unit_specification_sent),
                    context.getString(R.string.unit_specification_received));
            case 8:
                return new HomeShortcutUnit(context, preset,
                    3, 3, 3,
                    4, R.drawable.ic_unit_temperature,
                    R.drawable.ic_unit_temperature, buildHelp(context), context.getString(R.string.notification_summary_info), null, null);
            default:
                return null;
        }
    }

    /**
     * Example: preset 3 gives ClassName HomeShortcutUnit, CountOfUnits 2, Type 6 and Code 3; a
     * JSONException makes the result null.
     */
    public String toJson()
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("ClassName", "HomeShortcutUnit");
            json.put("CountOfUnits", units.size());
            switch (units.size())
            {
                case 1:
                    json.put("Type", units.get(0).getType());
                    json.put("Code", units.get(0).getCode());
                    // Android's JSONObject.put removes the key when the value is null, which is
                    // why fromJson checks has("Uuid") before reading it.
                    json.put("Uuid", units.get(0).getUuid());
                    break;
                case 2:
                    // Two-unit shortcuts are stored as type 6 with their preset code
                    json.put("Type", 6);
                    json.put("Code", code);
                    break;
            }
        }
        catch (JSONException e)
        {
            json = null;
        }

        return json != null ? json.toString() : null;
    }

    /**
     * Returns null when the JSON is malformed or lacks a required key, when ClassName differs,
     * when CountOfUnits is neither 1 nor 2, when a pair's type is not 6, or when ofPreset does not
     * know the stored code.
     */
    public static HomeShortcutUnit fromJson(Context context, String jsonString)
    {
        HomeShortcutUnit result = null;
        try
        {
            JSONObject json = new JSONObject(jsonString);
            if ("HomeShortcutUnit".equals(json.getString("ClassName")))
            {
                int countOfUnits = json.getInt("CountOfUnits");
                if (countOfUnits == 1)
                {
                    result = create(context,
                            json.getInt("Type"),
                            json.getInt("Code"),
                            json.has("Uuid") ? json.getString("Uuid") : null);
                }
                else if (countOfUnits == 2)
                {
                    int type = json.getInt("Type");
                    int code = json.getInt("Code");

                    if (type == 6)
                    {
                        result = ofPreset(context, code);
                    }
                }
            }
        }
        catch (JSONException e)
        {
        }

        return result;
    }

    /**
     * Only SHORT_NUMBERS and LONG_TEXT produce text; any other display mode gives an empty string.
     */
    private String formatValue(long value, RowBinder.DisplayMode displayMode)
    {
        switch (displayMode)
        {
            case SHORT_NUMBERS:
                return NumberFormatter.formatShort(value);
            case LONG_TEXT:
                return NumberFormatter.formatLong(value);
            default:
                return "";
        }
    }

    /**
     * Bold summary_description header, then two numbered lines. For example, unit "X" and message
     * "Y" pass the pieces "1", ".", " X ", "Y" to Tools.concat.
     */
    private static CharSequence buildDescription(Context context, String unit,
                                                 String unit1Message, String unit2Message)
    {
        String descriptionMessage = context.getString(R.string.summary_description);
        String formattedHeader = "<b>" + descriptionMessage + "</b>";

        Spanned formattedHeaderSpanned = Html.fromHtml(formattedHeader);

        if (unit == null)
            unit = " ";
        else
            unit = " " + unit + " ";

        unit1Message = Tools.concat("1", ".", unit, unit1Message);
        unit2Message = Tools.concat("2", ".", unit, unit2Message);

        // TextUtils.concat keeps the bold span of the HTML header because one piece is Spanned, so
        // the result is styled text rather than a plain String.
        return TextUtils.concat(formattedHeaderSpanned, "\n", unit1Message, "\n", unit2Message);
    }

    /**
     * Same layout as buildDescription, used only by preset 8, with a temperature header and two
     * fixed messages instead of unit-specific ones.
     */
    private static CharSequence buildHelp(Context context)
    {
        String descriptionMessage = context.getString(R.string.summary_description_temperature);
        String formattedHeader = "<b>" + descriptionMessage + "</b>";

        Spanned formattedHeaderSpanned = Html.fromHtml(formattedHeader);

        String unit1Message = context.getString(R.string.notification_summary_placeholder);
        String unit2Message = context.getString(R.string.notification_option_reboot);

        unit1Message = Tools.concat("1", ".", " ", unit1Message);
        unit2Message = Tools.concat("2", ".", " ", unit2Message);

        return TextUtils.concat(formattedHeaderSpanned, "\n", unit1Message, "\n", unit2Message);
    }

    /**
     * One-unit shortcuts take the wrapped unit's icon; presets return their own.
     */
    @Override
    public int getIcon()
    {
        if (units.size() == 1)
            return units.get(0).getIcon();
        else
            return icon;
    }

    /**
     * For a single unit the fallback is the same as the main icon.
     */
    public int getFallbackIcon()
    {
        if (units.size() == 1)
            return units.get(0).getIcon();
        else
            return fallbackIcon;
    }

    @Override
    public CharSequence getTitle()
    {
        if (units.size() == 1)
            return units.get(0).getTitle();
        else
            return title;
    }

    /**
     * For a single unit the subtitle repeats the wrapped unit's title; for presets it is the
     * section name passed as summary.
     */
    public CharSequence getSubtitle()
    {
        if (units.size() == 1)
            return units.get(0).getTitle();
        else
            return summary;
    }

    /**
     * Returns one string per wrapped unit, in unit order. Type 2 units read a number through
     * CounterReader.read and format it by display mode, type 3 units go through
     * ValueFormatter.format, and other types give an empty string.
     */
    public List<String> getLabels(BatteryEvent batteryEvent, RowBinder.DisplayMode displayMode)
    {
        AppContext ctx = AppContext.get();
        List<String> strings = new ArrayList<>(2);
        for (int i = 0; i < units.size(); i++)
        {
            String summary;
            BaseUnit unit = (BaseUnit) units.get(i);

            BatteryEvent event = batteryEvent;

            if (unit.getType() == 2)
                summary = formatValue(CounterReader.read(ctx, unit.getCode(), event), displayMode);
            else if (unit.getType() == 3)
                summary = ValueFormatter.format(ctx, unit.getCode(), event);
            else
                summary = "";

            // Single-unit shortcuts have no labels and preset 8 has null labels, so both get the
            // bare value; preset 1 builds its first line from "Wi-Fi", ":", " " and the value.
            if (i < labels.size() && labels.get(i) != null)
                strings.add(Tools.concat(labels.get(i),":", " ", summary));
            else
              strings.add(summary);
        }

        return strings;
    }
}
