/*
 * Shows either one generic share item or separate email, Facebook and Twitter items, depending on
 * _AppStore.useGenericShareItem. A tap maps the view id to a service code, and share builds an
 * ACTION_SEND intent with a type and subject for that code. The subclass supplies the text and the
 * app name. The review button opens this app's store link from ShortLinkManager.
 */
package ch.garmevio.common.aboutbox;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import ch.garmevio.common.R;
import ch.garmevio.common.managers.FlurryManager;
import ch.garmevio.common.managers.ShortLinkManager;
import ch.garmevio.common.tools._AppStore;

public abstract class AboutBoxShare extends AboutCoreActivity {
	
	/**
	 * Service codes that pass through share to the subclass's getShareText.
	 */
	protected static final int EMAIL = 0;
	protected static final int FACEBOOK = 1;
	protected static final int TWITTER = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.about_box_share);
	
		// The generic item and the three specific items are mutually exclusive. The Twitter line
		// uses a negation but gives the same result as the others.
		findViewById(R.id.mShareGeneric).setVisibility(_AppStore.useGenericShareItem() ? View.VISIBLE : View.GONE);
		findViewById(R.id.mShareEmail).setVisibility(_AppStore.useGenericShareItem() ? View.GONE : View.VISIBLE);
		findViewById(R.id.mShareFacebook).setVisibility(_AppStore.useGenericShareItem() ? View.GONE : View.VISIBLE);
		findViewById(R.id.mShareTwitter).setVisibility(!_AppStore.useGenericShareItem() ? View.VISIBLE : View.GONE);
	}
	
	protected abstract String getAppName();
	
	protected abstract String getShareText(int service);
	
	public void onReviewClick(View view) {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(ShortLinkManager.getThisAppLink(this)));
		startActivity(intent);
		FlurryManager.event("LikeReview");
	}	
	
	public void onShareClick(View view) {
		int id = view.getId();
		// The generic item reuses the email path, and only the analytics event differs. Ids not
		// listed here do nothing.
		if (id == R.id.mShareGeneric) {
			share(EMAIL);
			FlurryManager.event("LikeShareGeneric");
		} else if (id == R.id.mShareEmail) {
			share(EMAIL);
			FlurryManager.event("LikeShareMail");
		} else if (id == R.id.mShareFacebook) {
			share(FACEBOOK);
			FlurryManager.event("LikeShareFacebook");
		} else if (id == R.id.mShareTwitter) {
			share(TWITTER);
			FlurryManager.event("LikeShareTwitter");
		}
	}
	
	/**
	 * Email gets text/xml and the share subject resource, while Facebook and Twitter get
	 * text/plain with the app name as subject. Any other code sets neither, and only the text from
	 * getShareText is added.
	 */
	private void share(int service) {
		Intent i = new Intent(Intent.ACTION_SEND);
		if (service == EMAIL) {
			i.setType("text/xml");
			i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_mail_title));
		}
		if (service == FACEBOOK || service == TWITTER) {
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_SUBJECT, getAppName());			
		}
		i.putExtra(Intent.EXTRA_TEXT, getShareText(service));
		startActivity(Intent.createChooser(i, getString(R.string.about_box_please_select_app)));
	}
}
