/*
 * Shows a frameless dialog asking the user to let the app draw over other apps. Both grant buttons
 * open the system overlay-permission screen for this package. The decline button opens the app's
 * Settings activity instead. Each button path logs an analytics event and then dismisses the
 * dialog, and cancelling logs a separate cancel event. Views are bound in onCreateView, listeners
 * are attached only when an activity is present, and onStart then sizes and centres the window.
 */
package ch.garmevio.battery.core.permissions;

import analytics.AnalyticsTracker;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.AppContext;

import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.settings.Settings;

public class RequestAutoOpenPermissionDialogFragment extends DialogFragment {

    private TextView messageText;
    private View grantPrimaryButton;
    private View grantSecondaryButton;
    private View declineButton;

    /**
     * Passes a boolean extra named for jumping to the open-automatically option, and logs the
     * choice as the "_NO" event before closing.
     */
    private void openSettingsForAutoOpen(Context context) {
        Intent intent = new Intent(context, Settings.class);
        intent.putExtra("INTENT_EXTRA_BOOLEAN_GOTO_KEY_OPEN_AUTOMATICALLY", true);
        context.startActivity(intent);
        AnalyticsTracker.logEvent(context, "RequestPermissionForAutoOpen_NO", null);
        dismiss();
    }

    /**
     * The package: URI limits the system MANAGE_OVERLAY_PERMISSION screen to this app; the choice
     * is logged as the "_YES" event.
     */
    private void requestOverlayPermission(Context context) {
        Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
        AnalyticsTracker.logEvent(context, "RequestPermissionForAutoOpen_YES", null);
        dismiss();
    }

    /**
     * Must run before any listener or text is set in onCreateView, otherwise the fields are still
     * null.
     */
    private void bindViews(View rootView) {
        messageText = (TextView) rootView.findViewById(R.id.messageText);
        grantPrimaryButton = rootView.findViewById(R.id.grantPrimaryButton);
        grantSecondaryButton = rootView.findViewById(R.id.grantSecondaryButton);
        declineButton = rootView.findViewById(R.id.declineButton);
    }

    /**
     * The primary and secondary grant buttons lead to the same overlay request and the same "_YES"
     * event.
     */
    private void onGrantClicked(Context context, View view) {
        requestOverlayPermission(context);
    }

    private void onGrantSecondaryClicked(Context context, View view) {
        requestOverlayPermission(context);
    }

    private void onDeclineClicked(Context context, View view) {
        openSettingsForAutoOpen(context);
    }

    /**
     * Reached only through onCancel, which fires on back press or an outside touch; a button's
     * dismiss() does not trigger onCancel, so button choices never log this event.
     */
    private void onCancelled() {
        AnalyticsTracker.logEvent(getActivity(), "RequestPermissionForAutoOpen_DIALOG_CANCELLED", null);
    }

    /**
     * Stores an empty argument bundle; the dialog reads no arguments.
     */
    public static RequestAutoOpenPermissionDialogFragment newInstance() {
        final RequestAutoOpenPermissionDialogFragment fragment = new RequestAutoOpenPermissionDialogFragment();
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        onCancelled();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME drops the default dialog frame so that the layout and the theme supply
        // the whole look.
        setStyle(STYLE_NO_FRAME, R.style.CDRDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_request_autoopen_permission, container, false);
        bindViews(rootView);

        // The lambdas capture this context; when the fragment is not attached, the message and all
        // three listeners stay unset.
        Context context = getActivity();
        if (context != null) {
            messageText.setText(context.getString(R.string.system_alert_window_message, AppContext.getInstance().getAppName()));
            grantPrimaryButton.setOnClickListener(v -> onGrantClicked(context, v));
            grantSecondaryButton.setOnClickListener(v -> onGrantSecondaryClicked(context, v));
            declineButton.setOnClickListener(v -> onDeclineClicked(context, v));
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs once the dialog window exists, making it wrap its content, centred, with a
        // transparent background so the layout's own edges show.
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An outside touch cancels the dialog, which routes through onCancel and logs the cancel
        // event.
        getDialog().setCanceledOnTouchOutside(true);
    }

}
