/*
 * Stand-in for the maker's in-app billing screen ch.garmevio.common.iab.AbstractBillingActivity,
 * which talks to the app store's billing service, an outside service that is not part of this
 * build. Nothing can be bought here: every purchase answers "unpaid".
 */
package ch.garmevio.common.iab;

import android.app.Activity;

public abstract class AbstractBillingActivity extends Activity {
}
