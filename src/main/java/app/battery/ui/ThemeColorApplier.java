/*
 * Sets a dialog fragment's background, item text, header text and divider colors from four color
 * resources resolved through the application context.
 */
package app.battery.ui;

import base.AppContext;
import textinput.ItemListDialogFragment;

public abstract class ThemeColorApplier {

    public static void applyColors(ItemListDialogFragment fragment) {
        fragment.setBackgroundColor(AppContext.getContext().getResources().getColor(2131100395));
        fragment.setItemTextColor(AppContext.getContext().getResources().getColor(2131100398));
        fragment.setHeaderTextColor(AppContext.getContext().getResources().getColor(2131100396));
        fragment.setDividerColor(AppContext.getContext().getResources().getColor(2131100397));
    }
}
