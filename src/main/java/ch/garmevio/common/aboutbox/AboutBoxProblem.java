/*
 * Fills two WebViews with generated HTML and, on a button tap, opens a chooser for a prefilled
 * support email. The first view holds the team introduction. The second lists languages and adds
 * Russian in bold when the device language is Russian, which also switches the recipient. The mail
 * body joins localized text with app, store, locale and device details, plus whatever lines the
 * subclass adds through addAppSpecificTechInfo.
 */
package ch.garmevio.common.aboutbox;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import ch.garmevio.common.R;
import ch.garmevio.common.managers.FlurryManager;
import ch.garmevio.common.managers.ShortLinkManager;
import ch.garmevio.common.tools.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public abstract class AboutBoxProblem extends AboutCoreActivity {

	private WebView mWebView1;
	private WebView mWebView2;
	
	/**
	 * The layout must be set before findViews, and the views found before loadContent, because
	 * findViewById returns null until the layout exists.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.about_box_problem);
	
		findViews();
		loadContent();
	}
	
	private void findViews() {
		mWebView1 = (WebView)findViewById(R.id.mWebView1);
		mWebView2 = (WebView)findViewById(R.id.mWebView2);
	}
	
	/**
	 * Any exception during the locale lookup counts as not Russian.
	 */
	private boolean isLanguageRussian() {
		boolean result = false;
		try {
			result = Locale.getDefault().getLanguage().equals("ru");
		} catch (Exception e) {}
		return result;
	}
	
	/**
	 * When the Tools check reports true, a head with a black body background replaces the
	 * transparent one. Both pages share the chosen head and the same foot.
	 */
	private void loadContent() {
		 final String htmlHead_Transp = "<html><head>" +
		 		"\t<meta http-equiv='Content-Type' content='text/html; charset=utf-8'/>" +
		 		"<style type='text/css'> " +
		 		"h1 {padding-top:1em;font-size:1.8em;} " +
		 		"body {background-color:transparent;padding:1em;margin:0;" +
		 		" font-family:Helvetica;font-size:1.1em; color:white; } " +
		 		"a {color:#FFEE66;}</style>" +
		 		"</head><body>";
		 final String htmlHead_NoTransp = "<html><head>" +
		 		" <meta http-equiv='Content-Type' content='text/html; charset=utf-8'/>" +
		 		"<style type='text/css'> " +
		 		"h1 {padding-top:1em;font-size:1.8em;} " +
		 		"body {background-color:black;padding:1em;margin:0;" +
		 		" font-family:Helvetica;font-size:1.1em; color:white; } " +
		 		"a {color:#FFEE66;}</style>" +
		 		"</head><body>";
		
		 final String htmlFoot = "</body></html>";
		 final String htmlHead = Tools.hasBug_WebViewTransparency_On_HardwareAcceleration() ? htmlHead_NoTransp : htmlHead_Transp;
		 final StringBuilder sb1 = new StringBuilder();
		 final StringBuilder sb2 = new StringBuilder();
		 
		 sb1.append(htmlHead);
			sb1.append("<p>");
			sb1.append(getString(R.string.problem_intro_a_team));
			sb1.append("</p>");
			
		sb1.append(htmlFoot);
		
			sb2.append(htmlHead);
			sb2.append("<p>");
			sb2.append("<ul>");
			sb2.append("<li>Français</li>");
			sb2.append("<li>English</li>");
			sb2.append("<li>Español</li>");
			sb2.append("<li>Português</li>");
			sb2.append("<li>Italiano</li>");
			sb2.append("<li>(ein bisschen) Deutsch</li>");
			if (isLanguageRussian()) {
				sb2.append("<li><b>Русский</b></li>");
			}
			sb2.append("</ul>");
			sb2.append("<p>");
			sb2.append(getString(R.string.problem_intro_b));
			sb2.append("</p>");
			
			sb2.append("<p>");
			sb2.append(getString(R.string.thanks_understanding));
			sb2.append("</p>");
		sb2.append(htmlFoot);
		
		// A zero colour clears the WebView background, so a transparent body shows the layout
		// behind it.
		mWebView1.setBackgroundColor(0);
		mWebView2.setBackgroundColor(0);
		// A null base URL with utf-8 lets the accented and Cyrillic names render from an in-memory
		// string.
		mWebView1.loadDataWithBaseURL(null, sb1.toString(), "text/html", "utf-8", "");
		mWebView2.loadDataWithBaseURL(null, sb2.toString(), "text/html", "utf-8", "");
	}
	
	/**
	 * The body starts with the localized text and blank lines for the user's own words. Then come
	 * key: value lines with app and device details, followed by the subclass lines, each on its
	 * own line.
	 */
	public void onUnderstandClick(View view) {
		final String support_email = !isLanguageRussian() ? "support@helpdesk.example" : "support.ru@helpdesk.example";
		final StringBuilder t = new StringBuilder();
        t.append(getString(R.string.problem_mail_body) + ":\n\n\n\n");
        t.append("AppID: " + getPackageName() + "\n");
        t.append("AppLink: " + ShortLinkManager.getThisAppLink(this) + "\n");
        t.append("AppVersion: " + Tools.getAppVersion(this) + "\n");
        t.append("Store: " + ShortLinkManager.getStoreName() + "\n");
        t.append("Locale: " + Locale.getDefault().toString() + "\n");
        t.append("Device: " + Build.MANUFACTURER + " - " + Build.MODEL + "\n");
        t.append("Build.Board: " + Build.BOARD + "\n");
        t.append("Build.Time: " + getPhoneBuildTimeStr() + "\n");
        t.append("API Level: " + Build.VERSION.SDK_INT + "\n");
        t.append("Android: " + Build.VERSION.RELEASE + "\n");
        final List<String> app_specific = new ArrayList<String>();
        addAppSpecificTechInfo(app_specific);
        for (int i = 0; i < app_specific.size(); i++) {
        	t.append(app_specific.get(i) + "\n");
        }
        
        // The uppercased language, e.g. "en" to "EN", becomes the second field of the subject
        // prefix.
        final String lang = Locale.getDefault().getLanguage().toUpperCase();
        // Strips the package prefix and the edition suffix. For example,
        // "ch.garmevio.battery.free" with English becomes the subject prefix
        // "[Android,EN,battery]". replace removes every occurrence, not just a trailing one.
        final String app = getPackageName().replace("ch.garmevio.", "").replace(".free", "").replace(".pro", "");
		final String titlePrefix = "[Android," + lang + "," + app + "]";
		final Intent i = new Intent(Intent.ACTION_SEND);
		// The subject is the prefix, a space, then the localized title. The chooser is given a
		// null title.
		i.setType("text/xml");
	    i.putExtra(Intent.EXTRA_EMAIL, new String[] { support_email });
		i.putExtra(Intent.EXTRA_SUBJECT, (titlePrefix + " " + getString(R.string.problem_mail_title)));
        i.putExtra(Intent.EXTRA_TEXT, t.toString());
        startActivity(Intent.createChooser(i, null));
        FlurryManager.event("ProblemUnderstand");
	}
	
	/**
	 * Formats the firmware build time, read in the default time zone, as year-month-day. Calendar
	 * months start at 0, hence the +1, and single digits get a leading zero, so month index 2
	 * becomes "03" and day 7 becomes "07".
	 */
	private String getPhoneBuildTimeStr() {
		final GregorianCalendar date = new GregorianCalendar();
        date.setTimeInMillis(Build.TIME);
        String yyyy = "" + date.get(Calendar.YEAR);
        String mm = "" + (date.get(Calendar.MONTH) + 1);
        String dd = "" + date.get(Calendar.DAY_OF_MONTH);
        if (mm.length() < 2) mm = "0" + mm;
        if (dd.length() < 2) dd = "0" + dd;
		return yyyy + "-" + mm + "-" + dd;
	}
	
	/**
	 * Each string added here becomes one line of the mail body, after the Android version line.
	 */
	protected abstract void addAppSpecificTechInfo(List<String> text);
}
