package res;

/**
 * Styles (R.style) under the names the code uses.
 */
public final class StyleIds {
    private StyleIds() {
    }

    public static final int alert_dialog = R.style.alert_dialog;
    public static final int item_list_dialog = R.style.item_list_dialog;
}
