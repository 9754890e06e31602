/*
 * Holds constant aliases for layout resources. Most fields keep the resource name, while
 * problemEntry, problemReport and languageItem map to snake_case layout names.
 */
package res;

/**
 * Layouts (R.layout) under the names the code uses.
 */
public final class LayoutIds {
    /**
     * The private constructor keeps this holder class from being instantiated from outside.
     */
    private LayoutIds() {
    }

    public static final int alert_dialog = R.layout.alert_dialog;
    public static final int about_box = R.layout.about_box;
    public static final int problemEntry = R.layout.problem_entry;
    public static final int problemReport = R.layout.problem_report;
    public static final int languageItem = R.layout.language_item;
    public static final int item_list_dialog = R.layout.item_list_dialog;
    public static final int item_list_divider = R.layout.item_list_divider;
    public static final int item_list_group = R.layout.item_list_group;
    public static final int item_list_item = R.layout.item_list_item;
}
