/*
 * Shows a DialogPreference through AlertDialog2 with Cancel and OK buttons plus the subclass's
 * view from onCreateDialogView. It turns each way of closing into one onDialogClosed call: OK
 * reports true, while Cancel and cancellation by back press or outside touch report false.
 */
package textinput;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;

import res.StringIds;

public abstract class AlertDialogPreference extends DialogPreference implements DialogInterface.OnClickListener {

private DialogInterface.OnCancelListener cancelListener;

public AlertDialogPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    cancelListener = di -> onDialogCancelled(di);
}

public AlertDialogPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    cancelListener = di -> onDialogCancelled(di);
}



/**
 * Reassigned on each showDialog call; subclasses can reach the open dialog through it.
 */
protected Dialog dialog;

@Override
protected void showDialog(Bundle state) {

    Context context = getContext();

    // Cancel is added first and OK second, so they get indices 0 and 1, which onClick relies on.
    AlertDialog2.Builder builder = new AlertDialog2.Builder(context)
            .setTitle(getDialogTitle(), false)
            .addButtonRes(StringIds.cancel, this)
            .addButtonRes(StringIds.ok, this);


    View contentView = onCreateDialogView();
    if (contentView != null) {
        builder.setCustomView(contentView);
    }

    dialog = builder.create();
    if (state != null) {
        dialog.onRestoreInstanceState(state);
    }
    
        // Overrides the builder's setting, so a back press always cancels the dialog and reaches
        // cancelListener.
        dialog.setCancelable(true);
    
    dialog.setOnCancelListener(cancelListener);

    dialog.show();
}

private void onDialogCancelled(DialogInterface dialog /* unused */) {
    this.onDialogClosed(false);
};

@Override
public void onClick(DialogInterface dialog , int which) {
    // which is the index of the pressed button; the second one confirms
    if (which == 1) {
        this.onDialogClosed(true);
        return;
    }
    this.onDialogClosed(false);
}



}
