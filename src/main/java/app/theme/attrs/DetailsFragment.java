/*
 * Shows a second grid of label/value pairs filled from each BatteryEvent. onCreateView inflates
 * the layout, binds the views and sets four labels with DeviceInfo.titleFor, leaving the rest with
 * their layout text. It then pairs every label with its value through attachTagView. onEvent,
 * active between onStart and onStop, writes nine CounterReader readings through formatValue and
 * hides the titleViewA row when isMobileDataAvailable() is false.
 */
package app.theme.attrs;

import app.home.BatteryActivity;

import battery.BatteryEvent;

import android.os.Bundle;

import org.greenrobot.eventbus.Subscribe;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.info2.DeviceInfo;

import app.counter.CounterReader;

public class DetailsFragment extends BaseBatteryFragment {

    private View rootView;
    /**
     * Nine labels, matched one to one with the nine value views below.
     */
    private TextView nameView, levelView, titleViewA, labelViewA, labelViewB, labelViewC, labelViewD, labelViewE, labelViewF;
    private TextView valueViewA, valueViewB, valueViewC, valueViewD, valueViewE, valueViewF, valueViewG, valueViewH, valueViewI;

    /**
     * Every id must name a TextView in the inflated layout, because each result is cast without a
     * check.
     */
    private void bindViews( View rootView ) {
        nameView = (TextView) rootView.findViewById(2131296751);
        levelView = (TextView) rootView.findViewById(2131296769);
        titleViewA = (TextView) rootView.findViewById(2131296767);
        labelViewA = (TextView) rootView.findViewById(2131296872);
        labelViewB = (TextView) rootView.findViewById(2131296874);
        labelViewC = (TextView) rootView.findViewById(2131296870);
        labelViewD = (TextView) rootView.findViewById(2131296822);
        labelViewE = (TextView) rootView.findViewById(2131296783);
        labelViewF = (TextView) rootView.findViewById(2131296785);
        valueViewA = (TextView) rootView.findViewById(2131296752);
        valueViewB = (TextView) rootView.findViewById(2131296770);
        valueViewC = (TextView) rootView.findViewById(2131296768);
        valueViewD = (TextView) rootView.findViewById(2131296873);
        valueViewE = (TextView) rootView.findViewById(2131296875);
        valueViewF = (TextView) rootView.findViewById(2131296871);
        valueViewG = (TextView) rootView.findViewById(2131296823);
        valueViewH = (TextView) rootView.findViewById(2131296784);
        valueViewI = (TextView) rootView.findViewById(2131296786);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers with BatteryActivity; onStop unregisters, keeping the two paired.
        BatteryActivity.register( this );
    }

    @Override
    public void onStop() {
        super.onStop();
        BatteryActivity.unregister( this );
    }

    @Subscribe
    public void onEvent( BatteryEvent event ) {
        // The same context serves all nine reads of this event.
        FragmentActivity context = getActivity();

        // Each number selects one reading. The numbers 21, 22, 25 and 26 also select label text in
        // onCreateView, so a change must be made in both places.
        valueViewA.setText(formatValue(CounterReader.read(context, 2, event)));
        valueViewB.setText(formatValue(CounterReader.read(context, 21, event)));
        valueViewC.setText(formatValue(CounterReader.read(context, 22, event)));
        valueViewD.setText(formatValue(CounterReader.read(context, 3, event)));
        valueViewE.setText(formatValue(CounterReader.read(context, 25, event)));
        valueViewF.setText(formatValue(CounterReader.read(context, 26, event)));
        valueViewG.setText(formatValue(CounterReader.read(context, 15, event)));
        valueViewH.setText(formatValue(CounterReader.read(context, 16, event)));
        valueViewI.setText(formatValue(CounterReader.read(context, 23, event)));

        // The label and its value are hidden together when isMobileDataAvailable() is false.
        setViewsVisible( isMobileDataAvailable(), titleViewA, valueViewC );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        super.onCreateView( inflater, container, savedInstanceState );
        // attachToRoot is false; the fragment manager adds the returned view to the container.
        rootView = inflater.inflate( 2131492966, container, false );
        bindViews( rootView );

        // These labels use DeviceInfo.titleFor with a null event, so they are fixed here and never
        // refreshed by onEvent.
        levelView.setText( DeviceInfo.titleFor(21, getActivity(), null) );

        titleViewA.setText( DeviceInfo.titleFor(22, getActivity(), null) );
        labelViewB.setText( DeviceInfo.titleFor(25, getActivity(), null) );
        labelViewC.setText( DeviceInfo.titleFor(26, getActivity(), null) );

        // Pairs each label with the value at the same position; the order must follow the rows in
        // the layout.
        attachTagView(nameView, valueViewA);
        attachTagView(levelView, valueViewB);
        attachTagView(titleViewA, valueViewC);
        attachTagView(labelViewA, valueViewD);
        attachTagView(labelViewB, valueViewE);
        attachTagView(labelViewC, valueViewF);
        attachTagView(labelViewD, valueViewG);
        attachTagView(labelViewE, valueViewH);
        attachTagView(labelViewF, valueViewI);
        return rootView;
    }

}
