/*
 * Share text depends on the target: email gets the localized body, a blank line and the app link,
 * while Facebook and Twitter get the bare link.
 */
package ch.garmevio.battery.core.about;

import ch.garmevio.battery.core.R;
import ch.garmevio.common.aboutbox.AboutBoxShare;
import ch.garmevio.common.managers.ShortLinkManager;

public class AboutShare extends AboutBoxShare {
	@Override
	protected String getShareText(int service) {
		final String link = ShortLinkManager.getAppLink(this, 3, 3);
				
		switch (service) {
		case EMAIL:
			return getString(R.string.share_mail_body) + "\n\n" + link;
		case FACEBOOK:
		case TWITTER:
			return link;
		default:
			// Any other service code yields an empty share text.
			return "";
		}
	}

	@Override
	protected String getAppName() {
		return getResources().getBoolean(R.bool.is_free) ? getString(R.string.app_name_free) : getString(R.string.app_name_pro);
	}
}
