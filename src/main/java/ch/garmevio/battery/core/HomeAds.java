/*
 * A home screen variant that places ad mediation in a layout container and rate-limits
 * interstitials: each interstitial shown stores its timestamp in default preferences, and the
 * check allows another only after a fixed period since that stored time.
 */
package ch.garmevio.battery.core;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import ch.garmevio.common.activities.SMTBaseAdsActivity;

public class HomeAds extends BaseHome {
	
	private static final long INTERSTITIAL_SHOW_PERIOD_AUTO_OPENED = 5*86400*1000L; //5 days
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setForAdMediationViewGroup((ViewGroup)findViewById(R.id.mForAdMediation));
		
		setShowingInterstitialsListener(new SMTBaseAdsActivity.ShowingInterstitialsListener() {
			@Override
			public void onShowingInterstitial() {
				PreferenceManager.getDefaultSharedPreferences(HomeAds.this)
						.edit()
						.putLong("interstitial_last_time", System.currentTimeMillis())
						.apply();
			}
		});
		
	}
	
	@Override
	protected boolean isGoodTimeToDisplayInterstitialForApp() {
		boolean good_time = false;
		
		if (isLaunchedWhenPlugged()) {
			// When isLaunchedWhenPlugged is true, the wait must exceed five days (432,000,000 ms);
			// otherwise one day (86,400,000 ms). With no stored time, the default 0 makes the
			// difference equal to the current time, so the first check passes.
			good_time = System.currentTimeMillis()-PreferenceManager.getDefaultSharedPreferences(this)
					.getLong("interstitial_last_time", 0)
					>INTERSTITIAL_SHOW_PERIOD_AUTO_OPENED;
		}
		else {
			good_time = System.currentTimeMillis()-PreferenceManager.getDefaultSharedPreferences(this)
					.getLong("interstitial_last_time", 0)
					>86400000L;
		}
		
		return good_time;
	}
	
}
