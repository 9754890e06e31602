/*
 * About screen that takes its name and promotion behaviour from boolean resources. The free flag
 * selects the free name and shows the upgrade offer, while the separate pro flag alone decides
 * whether the thank-you appears. Getting the upgrade opens a view intent on a link built by
 * ShortLinkManager.
 */
package ch.garmevio.battery.core.about;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import ch.garmevio.battery.core.R;
import ch.garmevio.common.aboutbox.AboutBox;
import ch.garmevio.common.managers.ShortLinkManager;

public class About extends AboutBox {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onStart() {
		super.onStart(); 
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected String getAppName() {
		return getResources().getBoolean(R.bool.is_free) ? getString(R.string.app_name_free) : getString(R.string.app_name_pro);
	}
	
	@Override
	protected boolean showProPromotion() {
		return getResources().getBoolean(R.bool.is_free);
	}
	
	@Override
	protected boolean showProThanks() {
		return getResources().getBoolean(R.bool.is_pro);
	}
	
	@Override
	protected void getPro() {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(ShortLinkManager.getAppLink(this, 3, 2)));
		startActivity(intent);
	}

	@Override
	protected String getCodeAndDesignPersons() {
		return "Alex Sample / Jordan Example";
	}

}
