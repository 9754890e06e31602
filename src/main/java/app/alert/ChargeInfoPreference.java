/*
 * Shows a fixed settings row about charge-complete alerts, with a title, explanatory text and two
 * icons, using the shared preference layout plus a widget inflated into its widget frame.
 */
package app.alert;

import android.content.Context;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ch.garmevio.battery.core.R;

public class ChargeInfoPreference extends Preference {
    private TextView detailView;
    private ImageView iconStartView;
    private ImageView iconEndView;
    private TextView titleView;

    public ChargeInfoPreference(Context context) {
        super(context);
    }

    private void bindViews(View view) {
        detailView = view.findViewById(R.id.summary);
        iconStartView = view.findViewById(R.id.icon_start);
        iconEndView = view.findViewById(R.id.icon_end);
        titleView = view.findViewById(R.id.title);
    }

    private void populateViews() {
        titleView.setText(R.string.pref_charge_complete);
        detailView.setText(R.string.manage_alerts_info);
        iconEndView.setImageResource(R.drawable.ic_pref_charge_complete_end);
        iconStartView.setImageResource(R.drawable.ic_pref_charge_complete_start);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The layout resource must be set before super.onCreateView, which inflates it.
        setLayoutResource(R.layout.preference_layout);
        View view = super.onCreateView(parent);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup widgetFrame = view.findViewById(android.R.id.widget_frame);
        // Inflating with attachToRoot true places the widget inside the frame, which is then made
        // visible so the widget shows.
        inflater.inflate(R.layout.audible4_preference_widget, widgetFrame, true);
        view.findViewById(android.R.id.widget_frame).setVisibility(View.VISIBLE);
        // Views are bound and filled on every view creation, so the fields always point at the
        // latest view.
        bindViews(view);
        populateViews();
        return view;
    }
}
