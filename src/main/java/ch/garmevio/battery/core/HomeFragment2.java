package ch.garmevio.battery.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.garmevio.battery.core.estimate.EstimateFormat;
import ch.garmevio.battery.core.infounits.InfoText;
import ch.garmevio.battery.pro.R;
import base.AppContext;
import ch.garmevio.common.store.StoreLauncher;
import ch.garmevio.battery.core.tools.BatteryInfo;

/**
 * Second home page: fixed rows that each show an estimated remaining time, one per unit id, next
 * to a label that keeps the row's height through bindHeightTo. Every battery update recomputes all
 * seven estimates through EstimateFormat and formats them with the base class's formatDuration. In
 * the non-pro product the flash-light label turns into a link. Tapping the link opens an installed
 * flash-light app by one of two package names, or the store page when neither app is installed.
 */
public class HomeFragment2 extends HomeFragment {
    private View rootView;
    private TextView wifiName;
    private TextView mobileName;
    private TextView wifiTime;
    private TextView mobileTime;
    private TextView readingTime;
    private TextView gpsTime;
    private TextView games2DTime;
    private TextView games3DTime;

    private TextView readingName;
    private TextView gpsName;
    private TextView games2DName;
    private TextView games3DName;
    private TextView flashLightLink;
    private TextView ledFlashLightTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.home_fragment_2, container, false);

        bindViews(rootView);

        // The labels are built with a null status, so they depend only on the unit ids 4 and 5.
        wifiName.setText(InfoText.getUnitName(4, getActivity(), null));
        mobileName.setText(InfoText.getUnitName(5, getActivity(), null));
        // The link setup runs only when the product is not pro; in pro the label stays plain text
        // without a touch listener.
        setupFlashLightLink(!AppContext.getInstance().getProductInfo().isPro());

        // Each label drives its time text's height, keeping the two columns aligned while labels
        // wrap to different line counts.
        bindHeightTo(wifiName, wifiTime);
        bindHeightTo(mobileName, mobileTime);
        bindHeightTo(readingName, readingTime);
        bindHeightTo(gpsName, gpsTime);
        bindHeightTo(games2DName, games2DTime);
        bindHeightTo(games3DName, games3DTime);
        bindHeightTo(flashLightLink, ledFlashLightTime);

        return rootView;
    }

    private void bindViews(View rootView) {
        wifiName = (TextView) rootView.findViewById(R.id.mInternetWifiName);
        mobileName = (TextView) rootView.findViewById(R.id.mInternetMobileName);
        readingName = (TextView) rootView.findViewById(R.id.mReadingName);
        gpsName = (TextView) rootView.findViewById(R.id.mGpsName);
        games2DName = (TextView) rootView.findViewById(R.id.mGames2DName);
        games3DName = (TextView) rootView.findViewById(R.id.mGames3DName);
        flashLightLink = (TextView) rootView.findViewById(R.id.mFlashLightLink);
        wifiTime = (TextView) rootView.findViewById(R.id.mInternetWifiTime);
        mobileTime = (TextView) rootView.findViewById(R.id.mInternetMobileTime);
        readingTime = (TextView) rootView.findViewById(R.id.mReadingTime);
        gpsTime = (TextView) rootView.findViewById(R.id.mGpsTime);
        games2DTime = (TextView) rootView.findViewById(R.id.mGames2DTime);
        games3DTime = (TextView) rootView.findViewById(R.id.mGames3DTime);
        ledFlashLightTime = (TextView) rootView.findViewById(R.id.mLedFlashLightTime);
    }

    @Override
    public void onBatteryUpdate(BatteryInfo bs) {
        Activity activity = getActivity();
        // Each row passes its own unit id to estimateTime; the ids are fixed per row and match no
        // other field here.
        wifiTime.setText(formatDuration(EstimateFormat.estimateTime(activity, 4, bs)));
        mobileTime.setText(formatDuration(EstimateFormat.estimateTime(activity, 5, bs)));
        readingTime.setText(formatDuration(EstimateFormat.estimateTime(activity, 12, bs)));
        gpsTime.setText(formatDuration(EstimateFormat.estimateTime(activity, 13, bs)));
        games2DTime.setText(formatDuration(EstimateFormat.estimateTime(activity, 10, bs)));
        games3DTime.setText(formatDuration(EstimateFormat.estimateTime(activity, 11, bs)));
        ledFlashLightTime.setText(formatDuration(EstimateFormat.estimateTime(activity, 17, bs)));

        // Runs on every update, so the mobile row shows only in landscape and is GONE otherwise,
        // following the current orientation.
        setViewsVisible(isLandscapeMode(), mobileName, mobileTime);
    }

    private void setupFlashLightLink(boolean isFreeVersion) {
        if (isFreeVersion) {
            flashLightLink.setOnTouchListener(flashLightTouchListener);
            styleAsLink(flashLightLink);
        }
    }

    private View.OnTouchListener flashLightTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Returning true on ACTION_DOWN is what makes the view receive the later move, up and
            // cancel events. The background turns semi-transparent white as press feedback.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                view.setBackgroundColor(0x80FFFFFF);
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                view.setBackgroundColor(Color.TRANSPARENT);
                // The app opens only if the finger is lifted inside the view's bounds; lifting
                // outside just clears the highlight.
                if (event.getX() >= 0 && event.getY() >= 0 && event.getX() < view.getWidth()
                        && event.getY() < view.getHeight())
                    openFlashLightApp(getActivity());
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Leaving the bounds clears the highlight. It is not restored on coming back, but
                // lifting inside still opens the app.
                if (event.getX() < 0 || event.getY() < 0 || event.getX() >= view.getWidth()
                        || event.getY() >= view.getHeight())
                    view.setBackgroundColor(Color.TRANSPARENT);
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                view.setBackgroundColor(Color.TRANSPARENT);
                return true;
            }
            // Any other action is not consumed.
            return false;
        }
    };

    private void openFlashLightApp(Context context) {
        PackageManager packageManager = context.getPackageManager();

        // Search pro version
        Intent flashLightIntent = packageManager
                .getLaunchIntentForPackage("ch.garmevio.ledflashlight.pro");
        // A launch intent is used only if some activity resolves it; otherwise the next option is
        // tried.
        if (flashLightIntent != null
                && flashLightIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(flashLightIntent);
            return;
        }

        // Search free version
        flashLightIntent = packageManager.getLaunchIntentForPackage("ch.garmevio.ledflashlight.free");
        if (flashLightIntent != null
                && flashLightIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(flashLightIntent);
            return;
        }

        // Neither version is installed: open the store page
        StoreLauncher.open(context, StoreLauncher.getProductUri(2, 1));
    }
}
