/*
 * Builds a themed dialog from a fixed layout whose button container already holds its buttons. The
 * constructor fills in the optional title and custom view, initViews wraps each layout button in a
 * ButtonHolder, and addButton then reveals those buttons one at a time in call order. Callers
 * normally go through Builder, which records the message, listeners and buttons and applies them
 * all in create(). Every button sends its clicks through one shared listener, which reports the
 * button's index as the 'which' argument and then dismisses the dialog.
 */
package textinput;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedList;

import res.IdRes;
import res.LayoutIds;
import res.StyleIds;

public class AlertDialog2 extends Dialog implements android.content.DialogInterface {
    /**
     * Holds the dialog_message view, not the dialog_title view; updateTitle writes the builder's
     * message text here.
     */
    private TextView titleView;
    private LinearLayout customContainer;
    private LinearLayout buttonContainer;
    /**
     * Number of children in the layout's button container, set once by initViews; it is the upper
     * bound on addButton calls.
     */
    private int buttonCount;
    /**
     * How many buttons addButton has revealed so far, which is also the index of the next free
     * slot.
     */
    private int buttonsUsed;
    /**
     * One holder per layout button, indexed the same way as the container's children and the tags
     * set in initViews.
     */
    private ButtonHolder[] buttons;

    private View.OnClickListener buttonClickListener  = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the slot index set in initViews, so buttons[buttonId] is the clicked
            // button's holder, and that same index reaches the listener as 'which'; for example,
            // the second button added reports 1.
            int buttonId = (Integer) view.getTag();
            if (ButtonHolder.getListener(buttons[buttonId]) != null) {
                ButtonHolder.getListener(buttons[buttonId]).onClick(AlertDialog2.this, buttonId);
            }
            // The dialog is dismissed after every click, whether or not a listener was registered,
            // so listeners need not close it themselves.
            AlertDialog2.this.dismiss();
        }
    };

    private AlertDialog2(Context context, CharSequence title, boolean hasCancelAction, View customView, boolean cancelable, boolean canceledOnTouchOutside) {
        // setContentView must run before any findViewById call here or in initViews, or the
        // lookups find nothing.
        super(context, StyleIds.alert_dialog);
        setContentView(LayoutIds.alert_dialog);
        // A null or empty title leaves the title view as the layout defines it; only a non-empty
        // title makes it visible.
        if (title != null && title.length() != 0) {
            TextView titleText = findViewById(IdRes.dialog_title);
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title);
            if (hasCancelAction) {
                // Gravity value 1 is Gravity.CENTER_HORIZONTAL; Builder passes its cancelable flag
                // into hasCancelAction, so setTitle(..., true) centers the title.
                titleText.setGravity(1);
            }
        }
        // initViews must run before the custom view is added, because that is where
        // customContainer is looked up.
        initViews();
        if (customView != null) {
            customContainer.addView(customView);
            customContainer.setVisibility(View.VISIBLE);
        }
        // Builder.create passes two flags that both start as true here, so dialogs it builds are
        // cancelable and close on an outside touch unless this is changed after create.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    private void addButton(CharSequence text, DialogInterface.OnClickListener listener, boolean enabled) {
        // Slots are filled strictly in order, and a call beyond the number of layout buttons
        // throws; for example, the sixth call throws when the container holds five buttons.
        if (buttonsUsed >= buttonCount) {
            throw new RuntimeException("ExampleAlertDialog: only 5 buttons allowed");
        } else {
            // Incrementing first makes buttonsUsed - 1 the slot being filled: the first call fills
            // slot 0.
            buttonsUsed++;
            ButtonHolder.getButton(this.buttons[buttonsUsed - 1]).setVisibility(View.VISIBLE);
            ButtonHolder.getButton(this.buttons[buttonsUsed - 1]).setText(text);
            // A disabled button still gets its listener stored, but a disabled view receives no
            // clicks, so that listener is not reached through the button.
            if (enabled == false) {
                ButtonHolder.getButton(this.buttons[buttonsUsed - 1]).setEnabled(false);
                ButtonHolder.getButton(this.buttons[buttonsUsed - 1]).setTextColor(0x40FFFFFF); 
            }
            ButtonHolder.setListener(this.buttons[buttonsUsed - 1], listener);
        }
    }

    private void initViews() {
        this.titleView = findViewById(IdRes.dialog_message);
        this.customContainer = findViewById(IdRes.custom_view_container);
        this.buttonContainer = findViewById(IdRes.button_container);
        // The layout decides how many buttons exist; every child of the container is cast to
        // Button, so the container must hold only Buttons.
        this.buttonCount = buttonContainer.getChildCount();
        this.buttons = new ButtonHolder[buttonCount];
        for (int i = 0; i < buttonCount; ++i) {
            buttons[i] = new ButtonHolder();
            ButtonHolder.setButton(buttons[i], (Button) buttonContainer.getChildAt(i));
            ButtonHolder.getButton(this.buttons[i]).setOnClickListener(buttonClickListener);
            // The tag carries the slot index that buttonClickListener reads back.
            ButtonHolder.getButton(this.buttons[i]).setTag(i);
        }
    }

    private void updateTitle(CharSequence title) {
        titleView.setText(title);
        // An empty but non-null message still shows the view; only null hides it.
        titleView.setVisibility((title != null) ? View.VISIBLE : View.GONE);
    }

    /**
     * Pairs a layout Button with the listener to call when it is clicked; the listener stays null
     * until addButton sets it.
     */
    private static class ButtonHolder {
        private Button button;
        private DialogInterface.OnClickListener listener;

        static Button getButton(ButtonHolder buttonHolder) {
            return buttonHolder.button;
        }

        static DialogInterface.OnClickListener getListener(ButtonHolder buttonHolder) {
            return buttonHolder.listener;
        }

        static void setButton(ButtonHolder buttonHolder, Button button) {
            buttonHolder.button = button;
        }

        static void setListener(ButtonHolder buttonHolder, DialogInterface.OnClickListener listener) {
            buttonHolder.listener = listener;
        }
    }

    /**
     * Collects settings and buttons without touching any views, then applies them in a single pass
     * in create().
     */
    public static class Builder {
        private CharSequence title;
        private CharSequence message;
        private View customView;
        private boolean canceledOnTouchOutside = true;
        /**
         * Set only through setTitle; it reaches the dialog as the flag that centers the title.
         */
        private boolean cancelable;
        private boolean cancelableFlagUnused = true;
        private Context context;
        /**
         * The three lists are parallel: entry i of each holds the text, listener and enabled flag
         * of the i-th button added.
         */
        private LinkedList buttonTexts;
        private LinkedList buttonListeners;
        private LinkedList buttonEnabled;
        private DialogInterface.OnCancelListener cancelListener;
        private DialogInterface.OnDismissListener dismissListener;

        public Builder(Context context) {
            this.buttonTexts = new LinkedList();
            this.buttonListeners = new LinkedList();
            this.buttonEnabled = new LinkedList();
            this.context = context;
        }

        public Builder addButtonRes(int textResId, DialogInterface.OnClickListener listener) {
            // The string is resolved at call time, using the builder's context.
            return addButton(this.context.getString(textResId), listener);
        }

        public Builder addButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return addButtonEnabled(text, listener, true);
        }

        public Builder addButtonEnabled(CharSequence text, DialogInterface.OnClickListener listener, boolean enabled) {
            buttonTexts.add(text);
            buttonListeners.add(listener);
            buttonEnabled.add(enabled);
            return this;
        }

        public AlertDialog2 create() {
            AlertDialog2 dialog = new AlertDialog2(context, title, cancelable, customView, canceledOnTouchOutside, cancelableFlagUnused);
            // The builder's message goes into the dialog_message view; a null message hides that
            // view.
            AlertDialog2.setTitleTo(dialog, message);
            dialog.setOnCancelListener(cancelListener);
            dialog.setOnDismissListener(dismissListener);
            // Buttons are added in the order the add methods were called; if there are more than
            // the layout holds, create throws and no dialog is returned.
            for (int i = 0; i < buttonTexts.size(); ++i) {
                AlertDialog2.addButtonTo(dialog, (CharSequence) buttonTexts.get(i), (DialogInterface.OnClickListener) buttonListeners.get(i), (Boolean) buttonEnabled.get(i));
            }
            return dialog;
        }

        public Builder setMessage(int resId) {
            // Goes through setMessageRes to the CharSequence overload.
            return setMessageRes(resId);
        }

        public Builder setPositiveButton(int textResId, DialogInterface.OnClickListener listener) {
            // Appends like any other button; its position, and so its 'which' index, depends only
            // on call order.
            return addButtonRes(textResId, listener);
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public Builder setMessageRes(int resId) {
            return setMessage(context.getString(resId));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public Builder setTitleRes(int titleRes, boolean cancelable) {
            // Also sets the title-centering flag; see the dialog constructor.
            return setTitle(context.getString(titleRes), cancelable);
        }

        public Builder setTitle(CharSequence title, boolean cancelable) {
            this.title = title;
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCustomView(View view) {
            this.customView = view;
            return this;
        }
    }



    /**
     * These static helpers give Builder access to the dialog's private updateTitle and addButton
     * methods.
     */
    static void setTitleTo(AlertDialog2 dialog, CharSequence title) {
        dialog.updateTitle(title);
    }



    static void addButtonTo(AlertDialog2 dialog, CharSequence text, DialogInterface.OnClickListener listener, boolean enabled) {
        dialog.addButton(text, listener, enabled);
    }

    static ButtonHolder[] getButtons(AlertDialog2 dialog) {
        // Returns the dialog's own array, not a copy.
        return dialog.buttons;
    }
}
