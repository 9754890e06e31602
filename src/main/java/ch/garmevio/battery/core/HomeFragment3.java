/*
 * Fills a home page of battery-life estimates. onCreateView inflates the page, caches its paired
 * name and time views, sets fixed labels and ties each row's two views together with bindHeightTo.
 * updateValues then rewrites every time text from a BatteryInfo snapshot. The same integer passed
 * to InfoText.getLabel and EstimateFormat.getEstimate selects a row, so a label and its estimate
 * match only while both calls use the same number. updateValues touches the cached fields, so it
 * must not run before onCreateView has called initViews.
 */
package ch.garmevio.battery.core;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.garmevio.battery.core.estimate.EstimateFormat;
import ch.garmevio.battery.core.infounits.InfoText;
import ch.garmevio.battery.core.tools.ToolsHelper;
import ch.garmevio.battery.pro.R;
import ch.garmevio.battery.core.tools.BatteryInfo;

public class HomeFragment3 extends HomeFragment
{
    /**
     * Name views hold row labels and the matching time fields below hold the formatted estimates,
     * one name and one time per row.
     */
    private TextView chargeAcName, chargeUsbName, currentUsageName;
    private TextView talkName, talkVoipWifiName, talkVoipMobileName, videoChatName, standbyName;
    private TextView chargeAcTime, chargeUsbTime, currentUsageTime;
    private TextView talkTime, talkVoipWifiTime, talkVoipMobileTime, videoChatTime, standbyTime;

    private View rootView = null;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // The superclass result is discarded; this class returns its own inflated view.
        super.onCreateView( inflater, container, savedInstanceState );

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate( R.layout.home_fragment_3, container, false );
        // Must run before the label calls below, since every view field is null until it is found
        // here.
        initViews( rootView );

        // Set name labels
        chargeAcName.setText( InfoText.getLabel( 9, getActivity(), null ) );
        chargeUsbName.setText( InfoText.getLabel( 20, getActivity(), null ) );
        // The talk label takes its index from ToolsHelper rather than a fixed number. Its estimate
        // in updateValues uses the overload that takes no index.
        talkName.setText( InfoText.getLabel( ToolsHelper.getTalkIndex(), getActivity(), null ) );
        talkVoipWifiName.setText( InfoText.getLabel( 18, getActivity(), null ) );
        talkVoipMobileName.setText( InfoText.getLabel( 19, getActivity(), null ) );

        // Each call takes a row's name view first and its time view second. currentUsageName gets
        // its text only in updateValues, and videoChatName and standbyName get none from code.
        bindHeightTo( chargeAcName, chargeAcTime );
        bindHeightTo( chargeUsbName, chargeUsbTime );
        bindHeightTo( currentUsageName, currentUsageTime );
        bindHeightTo( talkName, talkTime );
        bindHeightTo( talkVoipWifiName, talkVoipWifiTime );
        bindHeightTo( talkVoipMobileName, talkVoipMobileTime );
        bindHeightTo( videoChatName, videoChatTime );
        bindHeightTo( standbyName, standbyTime );

        return rootView;
    }

    /**
     * Looks up all sixteen row views in the inflated page. A missing id leaves its field null, and
     * the later setText on it would throw.
     */
    private void initViews( View view )
    {
        chargeAcName = view.findViewById( R.id.mChargeACName );
        chargeUsbName = view.findViewById( R.id.mChargeUSBName );
        currentUsageName = view.findViewById( R.id.mCurrentUsageName );
        talkName = view.findViewById( R.id.mTalkName );
        talkVoipWifiName = view.findViewById( R.id.mTalkVoipWifiName );
        talkVoipMobileName = view.findViewById( R.id.mTalkVoipMobileName );
        videoChatName = view.findViewById( R.id.mVideoChatName );
        standbyName = view.findViewById( R.id.mStandbyName );

        chargeAcTime = view.findViewById( R.id.mChargeACTime );
        chargeUsbTime = view.findViewById( R.id.mChargeUSBTime );
        currentUsageTime = view.findViewById( R.id.mCurrentUsageTime );
        talkTime = view.findViewById( R.id.mTalkTime );
        talkVoipWifiTime = view.findViewById( R.id.mTalkVoipWifiTime );
        talkVoipMobileTime = view.findViewById( R.id.mTalkVoipMobileTime );
        videoChatTime = view.findViewById( R.id.mVideoChatTime );
        standbyTime = view.findViewById( R.id.mStandbyTime );
    }

    @Override
    public void updateValues( BatteryInfo batteryInfo )
    {
        Activity activity = getActivity();

        // Update battery information
        chargeAcTime.setText( formatDuration( EstimateFormat.getEstimate( activity, 9, batteryInfo ) ) );
        chargeUsbTime.setText( formatDuration( EstimateFormat.getEstimate( activity, 20, batteryInfo ) ) );

        // The current-usage label depends on battery state, so unlike the other labels it is
        // rebuilt on each update from an InfoText with the same index as its estimate.
        InfoText idleLine = new InfoText( 24, activity, batteryInfo );
        currentUsageName.setText( idleLine.getText() );
        currentUsageTime.setText( formatDuration( EstimateFormat.getEstimate( activity, 24, batteryInfo ) ) );

        talkTime.setText( formatDuration( EstimateFormat.getEstimate( batteryInfo ) ) );
        talkVoipWifiTime.setText( formatDuration( EstimateFormat.getEstimate( activity, 18, batteryInfo ) ) );
        talkVoipMobileTime.setText( formatDuration( EstimateFormat.getEstimate( activity, 19, batteryInfo ) ) );
        videoChatTime.setText( formatDuration( EstimateFormat.getEstimate( activity, 14, batteryInfo ) ) );
        standbyTime.setText( formatDuration( EstimateFormat.getEstimate( activity, 1, batteryInfo ) ) );

        // The plain talk row's visibility follows isTabletDevice() and the mobile VoIP row's
        // follows isLandscapeMode(). Both are re-applied on every update rather than once at
        // creation.
        setViewsVisible( isTabletDevice(), talkName, talkTime );
        setViewsVisible( isLandscapeMode(), talkVoipMobileName, talkVoipMobileTime );
    }
}
