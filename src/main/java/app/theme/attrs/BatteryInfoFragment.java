/*
 * Shows a grid of label/value text pairs that is refreshed from each BatteryEvent delivered while
 * the fragment is started. onCreateView inflates the layout and binds the views. It then fills the
 * fixed labels through DeviceInfo.titleFor and links every label to its value with attachTagView.
 * onEvent writes values read by CounterReader and formatted with formatValue, then shows or hides
 * two rows by device capability. Registration in onStart and removal in onStop bound the window in
 * which events arrive, so onEvent relies on the views bound earlier in onCreateView.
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

import app.info2.InfoItem;

import app.battery.ui.NetworkGenerationHelper;

import app.counter.CounterReader;

public class BatteryInfoFragment extends BaseBatteryFragment {

    private View rootView;
    /**
     * Label views. titleViewA is set on every event rather than once, and labelViewE and
     * labelViewF keep their layout text.
     */
    private TextView nameView, levelView, titleViewA, titleViewB, labelViewC, labelViewD, labelViewE, labelViewF;
    /**
     * Value views, each paired with one label in onCreateView.
     */
    private TextView valueViewA, valueViewB, valueViewC, valueViewD, valueViewE, valueViewF, valueViewG, valueViewH;

    /**
     * Must run before any setter touches these fields. Each lookup is cast straight to TextView,
     * so the layout must hold a TextView under every id.
     */
    private void bindViews( View rootView ) {
        nameView = (TextView) rootView.findViewById(2131296612);
        levelView = (TextView) rootView.findViewById(2131296616);
        titleViewA = (TextView) rootView.findViewById(2131296628);
        titleViewB = (TextView) rootView.findViewById(2131296824);
        labelViewC = (TextView) rootView.findViewById(2131296828);
        labelViewD = (TextView) rootView.findViewById(2131296826);
        labelViewE = (TextView) rootView.findViewById(2131296868);
        labelViewF = (TextView) rootView.findViewById(2131296814);
        valueViewA = (TextView) rootView.findViewById(2131296613);
        valueViewB = (TextView) rootView.findViewById(2131296617);
        valueViewC = (TextView) rootView.findViewById(2131296629);
        valueViewD = (TextView) rootView.findViewById(2131296825);
        valueViewE = (TextView) rootView.findViewById(2131296829);
        valueViewF = (TextView) rootView.findViewById(2131296827);
        valueViewG = (TextView) rootView.findViewById(2131296869);
        valueViewH = (TextView) rootView.findViewById(2131296815);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers with BatteryActivity; onStop unregisters, so the two stay paired.
        BatteryActivity.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        BatteryActivity.unregister(this);
    }

    /**
     * Runs for every delivered event. The number passed to CounterReader.read picks the reading
     * for each value view, and several of the same numbers pick the matching label text in
     * onCreateView, so a change must be made in both places.
     */
    @Subscribe
    public void onEvent( BatteryEvent event ) {
        // getActivity() returns null when the fragment is not attached; the result is handed to
        // the readers as it is.
        FragmentActivity context = getActivity();

        valueViewA.setText(formatValue(CounterReader.read(context, 9, event)));
        valueViewB.setText(formatValue(CounterReader.read(context, 20, event)));

        // The title for reading 24 is built from the event, so it is rebuilt here each time
        // instead of once in onCreateView.
        InfoItem power = new DeviceInfo( 24, context, event );
        titleViewA.setText( power.getTitle() );

        valueViewC.setText(formatValue(CounterReader.read(context, 24, event)));
        // This value is read from the event alone, without a context.
        valueViewD.setText(formatValue(CounterReader.readCurrent(event)));
        valueViewE.setText(formatValue(CounterReader.read(context, 18, event)));
        valueViewF.setText(formatValue(CounterReader.read(context, 19, event)));
        valueViewG.setText(formatValue(CounterReader.read(context, 14, event)));
        valueViewH.setText(formatValue(CounterReader.read(context, 1, event)));

        // The network-generation row appears only with telephony, and the labelViewD row only with
        // mobile data; each label is hidden together with its value.
        setViewsVisible(hasTelephony(), titleViewB, valueViewD);
        setViewsVisible(isMobileDataAvailable(), labelViewD, valueViewF);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        rootView = inflater.inflate( 2131492965, container, false);
        bindViews( rootView );

        // Fixed labels are built with a null event once per view creation, unlike titleViewA in
        // onEvent.
        nameView.setText( DeviceInfo.titleFor(9, getActivity(), null));
        levelView.setText( DeviceInfo.titleFor(20, getActivity(), null) );

        // The label id comes from NetworkGenerationHelper when the view is created, so a later
        // change in that value is not shown until the view is rebuilt.
        titleViewB.setText( DeviceInfo.titleFor(NetworkGenerationHelper.getGeneration(), getActivity(), null) );

        labelViewC.setText( DeviceInfo.titleFor(18, getActivity(), null) );
        labelViewD.setText( DeviceInfo.titleFor(19, getActivity(), null) );

        // One call per label/value pair; each pair must match a row of the layout.
        attachTagView(nameView, valueViewA);
        attachTagView(levelView, valueViewB);
        attachTagView(titleViewA, valueViewC);
        attachTagView(titleViewB, valueViewD);
        attachTagView(labelViewC, valueViewE);
        attachTagView(labelViewD, valueViewF);
        attachTagView(labelViewE, valueViewG);
        attachTagView(labelViewF, valueViewH);
        return rootView;
    }

}
