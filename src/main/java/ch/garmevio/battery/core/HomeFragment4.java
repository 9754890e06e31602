/*
 * Fills a home page of media and camera battery estimates. onCreateView inflates the layout,
 * caches nine name views and nine time views, labels four network-specific rows and pairs each
 * row's views with bindHeightTo. updateValues then rewrites all nine time texts from the given
 * BatteryInfo. Each estimate is chosen by an integer index passed to EstimateFormat.getEstimate.
 * The four labelled rows use the same index for InfoText.getLabel, so label and value describe the
 * same row. initViews must have run before updateValues, because every view field starts null.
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
import ch.garmevio.battery.pro.R;
import ch.garmevio.battery.core.tools.BatteryInfo;

public class HomeFragment4 extends HomeFragment
{
    /**
     * One name view per row; the time fields below hold each row's estimate text in the same
     * order.
     */
    private TextView musicName, onlineRadioWifiName, onlineRadioMobileName;
    private TextView videoName, videoWifiName, videoMobileName;
    private TextView takePhotosName, recordVideoName, recordVoiceName;

    private TextView musicTime, onlineRadioWifiTime, onlineRadioMobileTime;
    private TextView videoTime, videoWifiTime, videoMobileTime;
    private TextView takePhotosTime, recordVideoTime, recordVoiceTime;

    private View rootView = null;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        super.onCreateView( inflater, container, savedInstanceState );

        // attachToRoot is false because the returned view is added to the container by the
        // fragment framework, not here.
        rootView = inflater.inflate( R.layout.home_fragment_4, container, false );
        initViews( rootView );

        // Set name labels
        onlineRadioWifiName.setText( InfoText.getLabel( 21, getActivity(), null ) );
        onlineRadioMobileName.setText( InfoText.getLabel( 22, getActivity(), null ) );
        videoWifiName.setText( InfoText.getLabel( 25, getActivity(), null ) );
        videoMobileName.setText( InfoText.getLabel( 26, getActivity(), null ) );

        // Each call takes a row's name view first and its time view second. Mixing rows here would
        // pair a label with another row's value.
        bindHeightTo( musicName, musicTime );
        bindHeightTo( onlineRadioWifiName, onlineRadioWifiTime );
        bindHeightTo( onlineRadioMobileName, onlineRadioMobileTime );
        bindHeightTo( videoName, videoTime );
        bindHeightTo( videoWifiName, videoWifiTime );
        bindHeightTo( videoMobileName, videoMobileTime );
        bindHeightTo( takePhotosName, takePhotosTime );
        bindHeightTo( recordVideoName, recordVideoTime );
        bindHeightTo( recordVoiceName, recordVoiceTime );

        return rootView;
    }

    /**
     * Resolves all eighteen row views. A missing id leaves a null field that the setText calls
     * would hit.
     */
    private void initViews( View view )
    {
        musicName = view.findViewById( R.id.mMusicName );
        onlineRadioWifiName = view.findViewById( R.id.mOnlineRadioWifiName );
        onlineRadioMobileName = view.findViewById( R.id.mOnlineRadioMobileName );
        videoName = view.findViewById( R.id.mVideoName );
        videoWifiName = view.findViewById( R.id.mVideoWifiName );
        videoMobileName = view.findViewById( R.id.mVideoMobileName );
        takePhotosName = view.findViewById( R.id.mTakePhotosName );
        recordVideoName = view.findViewById( R.id.mRecordVideoName );
        recordVoiceName = view.findViewById( R.id.mRecordVoiceName );

        musicTime = view.findViewById( R.id.mMusicTime );
        onlineRadioWifiTime = view.findViewById( R.id.mOnlineRadioWifiTime );
        onlineRadioMobileTime = view.findViewById( R.id.mOnlineRadioMobileTime );
        videoTime = view.findViewById( R.id.mVideoTime );
        videoWifiTime = view.findViewById( R.id.mVideoWifiTime );
        videoMobileTime = view.findViewById( R.id.mVideoMobileTime );
        takePhotosTime = view.findViewById( R.id.mTakePhotosTime );
        recordVideoTime = view.findViewById( R.id.mRecordVideoTime );
        recordVoiceTime = view.findViewById( R.id.mRecordVoiceTime );
    }

    @Override
    public void updateValues( BatteryInfo batteryInfo )
    {
        Activity activity = getActivity();

        // Update battery information
        musicTime.setText( formatDuration( EstimateFormat.getEstimate( activity, 2, batteryInfo ) ) );
        onlineRadioWifiTime.setText( formatDuration( EstimateFormat.getEstimate( activity, 21, batteryInfo ) ) );
        onlineRadioMobileTime.setText( formatDuration( EstimateFormat.getEstimate( activity, 22, batteryInfo ) ) );
        videoTime.setText( formatDuration( EstimateFormat.getEstimate( activity, 3, batteryInfo ) ) );
        videoWifiTime.setText( formatDuration( EstimateFormat.getEstimate( activity, 25, batteryInfo ) ) );
        videoMobileTime.setText( formatDuration( EstimateFormat.getEstimate( activity, 26, batteryInfo ) ) );
        takePhotosTime.setText( formatDuration( EstimateFormat.getEstimate( activity, 15, batteryInfo ) ) );
        recordVideoTime.setText( formatDuration( EstimateFormat.getEstimate( activity, 16, batteryInfo ) ) );
        recordVoiceTime.setText( formatDuration( EstimateFormat.getEstimate( activity, 23, batteryInfo ) ) );

        // Only the mobile online-radio row has conditional visibility, tied to isLandscapeMode()
        // and re-applied on each update.
        setViewsVisible( isLandscapeMode(), onlineRadioMobileName, onlineRadioMobileTime );
    }
}
