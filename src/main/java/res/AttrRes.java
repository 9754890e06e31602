package res;

/**
 * Attributes (R.attr) under the names the code uses.
 */
public final class AttrRes {
    private AttrRes() {
    }

    public static final int stateChecked = android.R.attr.state_checked;
    public static final int stateIndeterminate = R.attr.state_indeterminate;
    public static final int triStateCheckBoxStyle = R.attr.triStateCheckBoxStyle;
}
