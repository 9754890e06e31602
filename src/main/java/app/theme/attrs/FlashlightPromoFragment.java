/*
 * Shows a page of label/value pairs from each BatteryEvent, plus an action view that opens a
 * companion flashlight app or offers it from the store. onCreateView binds the views and sets two
 * labels. It enables the action view only when the app config does not disable promotion, then
 * pairs labels with values. onEvent, active between onStart and onStop, writes seven CounterReader
 * readings through formatValue. A tap released inside the action view calls launchFlashlightApp,
 * which starts the first installed variant it finds and otherwise shows a dialog with a store
 * link.
 */
package app.theme.attrs;

import app.store.AppUtils;

import battery.BatteryEvent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import org.greenrobot.eventbus.Subscribe;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.home.BatteryActivity;

import app.info2.DeviceInfo;

import app.counter.CounterReader;

import base.AppContext;

public class FlashlightPromoFragment extends BaseBatteryFragment {

    private View rootView;
    private TextView titleView, subtitleView;
    private TextView infoLabelA, infoLabelB, infoLabelC, infoLabelD, actionButton;
    private TextView valueViewA, valueViewB, valueViewC, valueViewD, valueViewE, valueViewF, valueViewG;

    /**
     * Gives the action view button-like press feedback. It highlights on ACTION_DOWN and clears on
     * leaving the bounds or on ACTION_CANCEL. On ACTION_UP it clears and launches only if the lift
     * point is inside. Returning true for DOWN keeps the gesture's later events on this listener.
     */
    private View.OnTouchListener onToggleClicked = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                view.setBackgroundColor(0x80FFFFFF);
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                view.setBackgroundColor(0x00000000);
                // Example: with a 300 x 60 view, a lift at (100, 30) launches, while a lift at
                // (100, 60) is outside because the check is strict at width and height.
                if (event.getX() >= 0 && event.getY() >= 0 && event.getX() < view.getWidth() && event.getY() < view.getHeight()) {
                    // The activity is read at tap time, not captured when the listener was built.
                    final Activity activity = getActivity();
                    launchFlashlightApp(activity);
                }
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (event.getX() < 0 || event.getY() < 0 || event.getX() >= view.getWidth() || event.getY() >= view.getHeight())
                    view.setBackgroundColor(0x00000000);
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                view.setBackgroundColor(0x00000000);
                return true;
            }
            return false;
        }
    };


    private void bindViews( View rootView ) {
        titleView = (TextView) rootView.findViewById(2131296704);
        subtitleView = (TextView) rootView.findViewById(2131296702);
        infoLabelA = (TextView) rootView.findViewById(2131296781);
        infoLabelB = (TextView) rootView.findViewById(2131296685);
        infoLabelC = (TextView) rootView.findViewById(2131296675);
        infoLabelD = (TextView) rootView.findViewById(2131296677);
        actionButton = (TextView) rootView.findViewById(2131296658);
        valueViewA = (TextView) rootView.findViewById(2131296705);
        valueViewB = (TextView) rootView.findViewById(2131296703);
        valueViewC = (TextView) rootView.findViewById(2131296782);
        valueViewD = (TextView) rootView.findViewById(2131296686);
        valueViewE = (TextView) rootView.findViewById(2131296676);
        valueViewF = (TextView) rootView.findViewById(2131296678);
        valueViewG = (TextView) rootView.findViewById(2131296718);
    }

    /**
     * Tries the pro package first, then the free package, and shows a dialog only if neither
     * resolves. Each candidate needs both a launch intent and an activity that resolves it. The
     * early returns keep a second app from starting once one has launched.
     */
    private void launchFlashlightApp(final Activity activity) {
        Intent pro = activity.getPackageManager().getLaunchIntentForPackage("ch.garmevio.ledflashlight.pro");
        if( pro != null && pro.resolveActivity(activity.getPackageManager()) != null ) {
            activity.startActivity(pro);
            return;
        }
        Intent free = activity.getPackageManager().getLaunchIntentForPackage("ch.garmevio.ledflashlight.free");
        if( free != null && free.resolveActivity(activity.getPackageManager()) != null ) {
            activity.startActivity(free);
            return;
        }
        // The positive button opens the store page given by AppUtils.getStoreUrl(2, 1). The
        // negative button has no listener, so it only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(2131886309);
        builder.setPositiveButton(2131886838, (dialog, which) -> {
            AppUtils.openStore(activity, AppUtils.getStoreUrl(2, 1));
        });
        builder.setNegativeButton(2131886563, null);
        builder.create().show();
    }

    /**
     * When isShow is false, the action view gets neither the listener nor link styling, so tapping
     * it does nothing.
     */
    private void setupActionButton(boolean isShow) {
        if( isShow ) {
            actionButton.setOnTouchListener(onToggleClicked);
            styleAsLink(actionButton);

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers with BatteryActivity here; onStop undoes this with unregister, so the two must
        // stay paired.
        BatteryActivity.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        BatteryActivity.unregister(this);
    }

    @Subscribe
    public void onEvent( BatteryEvent event ) {
        FragmentActivity context = getActivity();

        // Each number picks one reading; 4 and 5 also pick the label text set in onCreateView.
        valueViewA.setText(formatValue(CounterReader.read(context, 4, event)));
        valueViewB.setText(formatValue(CounterReader.read(context, 5, event)));
        valueViewC.setText(formatValue(CounterReader.read(context, 12, event)));
        valueViewD.setText(formatValue(CounterReader.read(context, 13, event)));
        valueViewE.setText(formatValue(CounterReader.read(context, 10, event)));
        valueViewF.setText(formatValue(CounterReader.read(context, 11, event)));
        valueViewG.setText(formatValue(CounterReader.read(context, 17, event)));

        // The subtitle and its value are shown or hidden together, depending on isMobileDataAvailable().
        setViewsVisible(isMobileDataAvailable(), subtitleView, valueViewB);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false so that the fragment manager adds the view itself.
        rootView = inflater.inflate( 2131492964, container, false);
        bindViews(rootView);

        titleView.setText( DeviceInfo.titleFor(4, getActivity(), null));
        subtitleView.setText( DeviceInfo.titleFor(5, getActivity(), null));
        // The config is checked once per view creation, so a change takes effect only when the
        // view is rebuilt.
        setupActionButton( ! AppContext.getInstance().getConfig().isPromoDisabled() );
        attachTagView(titleView, valueViewA);
        attachTagView(subtitleView, valueViewB);
        attachTagView(infoLabelA, valueViewC);
        attachTagView(infoLabelB, valueViewD);
        attachTagView(infoLabelC, valueViewE);
        attachTagView(infoLabelD, valueViewF);
        // The action view also acts as the label for valueViewG.
        attachTagView(actionButton, valueViewG);
        return rootView;
    }

}
