/*
 * Drives the about box and the feedback screens one screen at a time. Each test clicks a view,
 * takes the intent that the click started, checks its target class, and builds the next screen
 * from that intent. The first test covers both layouts of the about box. The second follows "do
 * you like it?" answered with no, through the FAQ list, one entry and the report wizard, to the
 * outgoing mail. The third checks the share and rate buttons.
 */
package ch.garmevio.common.aboutbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;

import base.AppContext;
import ch.garmevio.battery.core.BaseHome;
import ch.garmevio.battery.core.R;
import ch.garmevio.common.feedback.ProblemEntryActivity;
import ch.garmevio.common.feedback.ProblemFaqListActivity;
import ch.garmevio.common.feedback.ProblemReportActivity;
import ch.garmevio.common.feedback.ShareActivity;
import fragments.AboutFragment;
import fragments.DoYouLikeFragment;

/**
 * The about box from the home screen, the problem flow down to the report e-mail, and rate/share.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutBoxTest {

    /**
     * setup() runs the activity through create, start, resume and visible. Idling the main looper
     * then runs whatever those steps posted, so the views are in their final state before any
     * assertion.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * getNextStartedActivity removes the recorded intent, so each call sees the following one. If
     * no activity was started it returns null, and the test fails on getComponent.
     */
    private static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void aboutButtonOpensTheBoxWithItsTabs() throws Exception {
        BaseHome home = Robolectric.buildActivity(BaseHome.class).setup().get();
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.header_button_about).performClick();
        // The about button's intent gets a "Tab" extra of 2 before the box is built, so the tabbed
        // branch checked below has a tab to select.
        AboutBox box = open(AboutBox.class, next(home, AboutBox.class).putExtra("Tab", 2));

        // The pro edition counts as premium: the about page alone, without tabs.
        assertEquals(View.GONE, box.findViewById(R.id.about_tabs_layout).getVisibility());
        assertEquals(View.VISIBLE, box.findViewById(R.id.about_fragment_layout).getVisibility());
        assertEquals(AppContext.getInstance().getAppName(),
                ((TextView) box.findViewById(R.id.about_app_name)).getText().toString());

        // The free edition's branch: three tabs, the one asked for selected.
        Method showTabs = AboutBox.class.getDeclaredMethod("showTabs");
        // showTabs is private, so it is called through reflection on the same box to reach the
        // tabbed branch.
        showTabs.setAccessible(true);
        showTabs.invoke(box);
        // Idling lets the pager and tab setup posted by showTabs finish before the tabs are
        // counted.
        ShadowLooper.idleMainLooper();
        TabLayout tabs = box.findViewById(R.id.tab_layout);
        ViewPager pager = box.findViewById(R.id.view_pager);
        assertEquals(3, tabs.getTabCount());
        assertEquals(box.getString(R.string.tab_do_you_like), tabs.getTabAt(0).getText().toString());
        assertEquals(box.getString(R.string.tab_more_apps), tabs.getTabAt(1).getText().toString());
        assertEquals(box.getString(R.string.tab_about), tabs.getTabAt(2).getText().toString());
        // Item 2 comes from the "Tab" extra set when the box was opened. That is the third tab,
        // the about page.
        assertEquals(2, pager.getCurrentItem());
        // getItem builds the fragment for a position. Only positions 0 and 2 are checked.
        AboutPagerAdapter adapter = (AboutPagerAdapter) pager.getAdapter();
        assertTrue(adapter.getItem(0) instanceof DoYouLikeFragment);
        assertTrue(adapter.getItem(2) instanceof AboutFragment);
    }

    @Test
    public void problemFlowEndsInTheReportMailWithPhoneInfo() {
        // A mail app to receive the report
        ResolveInfo mailApp = new ResolveInfo();
        // Registering one activity for a mailto SENDTO intent lets the package manager resolve the
        // mail intent that the report screen sends at the end.
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);

        // "Do you like it?" - no: the FAQ list (no known problems on internal storage)
        AboutBox box = open(AboutBox.class, new Intent());
        DoYouLikeFragment like = new DoYouLikeFragment();
        // commitNow runs the transaction at once, so the fragment's view exists before the "no"
        // button is clicked.
        box.getSupportFragmentManager().beginTransaction().add(like, null).commitNow();
        like.getView().findViewById(R.id.button_like_no).performClick();
        ProblemFaqListActivity faq = open(ProblemFaqListActivity.class, next(box, ProblemFaqListActivity.class));

        ListView list = faq.findViewById(R.id.list_feedbackitems);
        // The list shows one row for each FAQ entry of the app context.
        assertEquals(AppContext.getInstance().getFaqEntries().size(), list.getAdapter().getCount());
        // The click passes a null view, position 0 and id 0, so it selects the first FAQ entry.
        list.performItemClick(null, 0, 0);
        ProblemEntryActivity entry = open(ProblemEntryActivity.class, next(faq, ProblemEntryActivity.class));
        assertEquals(AppContext.getInstance().getFaqEntries().get(0).title,
                ((TextView) entry.findViewById(R.id.problemTitle)).getText().toString());
        // The ignore button stays hidden for this entry.
        assertEquals(View.GONE, entry.findViewById(R.id.problemIgnoreButton).getVisibility());

        entry.findViewById(R.id.problemReportButton).performClick();
        ProblemReportActivity report = open(ProblemReportActivity.class, next(entry, ProblemReportActivity.class));
        // The report wizard goes through a language step and then a message step. Each step is
        // left through its own next button.
        report.findViewById(R.id.reportLanguageNextButton).performClick();
        ((EditText) report.findViewById(R.id.reportMessage)).setText("The widget shows 0 %");
        report.findViewById(R.id.reportTextNextButton).performClick();

        // Without the consent the report can't be sent.
        View send = report.findViewById(R.id.reportSendButton);
        // The send button stays disabled until the consent box is checked, which is what these two
        // asserts show.
        assertFalse(send.isEnabled());
        report.findViewById(R.id.reportAgreeCheck).performClick();
        assertTrue(send.isEnabled());
        send.performClick();

        // Sending starts a SENDTO intent whose subject starts with a bracketed tag for platform,
        // language and app.
        Intent mail = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@helpdesk.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("[Android,EN,battery] " + report.getString(R.string.reportEmailSubject),
                mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body is the typed message, a blank line, and then device lines such as the app id
        // and the Android version.
        assertTrue(body, body.startsWith("The widget shows 0 %\n\n"));
        assertTrue(body, body.contains("AppID: ch.garmevio.battery.pro\n"));
        assertTrue(body, body.contains("Android: "));
        // The report screen finishes itself once the mail has been handed off.
        assertTrue(report.isFinishing());
    }

    @Test
    public void shareSendsTheAppTextAndRateOpensTheStore() {
        ShareActivity share = open(ShareActivity.class, new Intent());

        share.findViewById(R.id.bnt_share).performClick();
        // Share wraps a plain-text SEND intent in a chooser. The text starts with the share
        // string, followed by a store link on its own line.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith(share.getString(R.string.gratISaidItThere) + "\n"
                + "market://details?id=ch.garmevio.battery.free\n"));

        share.findViewById(R.id.bnt_rate).performClick();
        Intent rate = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate link carries a different app id from the one in the share text.
        assertEquals("market://details?id=ch.garmevio.battery.pro", rate.getDataString());
    }
}
