/*
 * Runs a three-page problem report: a language page, a message page, and a terms page whose agree
 * checkbox enables sending. The next buttons and the back key move between pages through showPage,
 * which also restores the message from the static savedText. Send builds an email body from the
 * message, the phone info and the app settings, and opens an email app with a subject tagged by
 * platform, language and package. It then finishes with a result and logs an analytics event.
 */
package ch.garmevio.common.feedback;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import analytics.AnalyticsTracker;
import base.AppContext;
import res.IdRes;
import res.LayoutIds;
import res.StringIds;
import app.info.InfoItem;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.garmevio.common.tools.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ProblemReportActivity extends FeedbackResultActivity
{
	/**
	 * Static, so the draft outlives this activity instance within the process; it is written when
	 * leaving page 1 forward and put back whenever page 1 is shown.
	 */
	private static String savedText;

	private int currentPage;
	private View page0, page1, page2;

	private TextView titleText;

	private LinearLayout languageList;
	private TextView languageNote;
	private EditText messageInput;

	private CheckBox agreeCheck;
	private Button sendButton;

	private Button openPage1Button;
	private Button closeButton;
	private Button openPage2Button;

	private void updateSendButton()
	{
		// Sending is allowed only while the agree box is checked; this runs on arriving at page 2
		// and on every check change.
		sendButton.setEnabled( agreeCheck.isChecked() );
	}

	private void bindViews()
	{
		page0 = findViewById( IdRes.pageReportLanguage );
		titleText = (TextView)findViewById( IdRes.reportTitle );
		languageList = (LinearLayout)findViewById( IdRes.reportLanguageList );
		languageNote = (TextView)findViewById( IdRes.reportLanguageNote );

		page1 = findViewById( IdRes.pageReportText );
		messageInput = (EditText)findViewById( IdRes.reportMessage );

		page2 = findViewById( IdRes.pageReportTerms );
		agreeCheck = (CheckBox)findViewById( IdRes.reportAgreeCheck );
		sendButton = (Button)findViewById( IdRes.reportSendButton );

		openPage1Button = (Button)findViewById( IdRes.reportLanguageNextButton );
		closeButton = (Button)findViewById( IdRes.reportCloseButton );
		openPage2Button = (Button)findViewById( IdRes.reportTextNextButton );
	}

	private class OpenPage1Listener implements View.OnClickListener
	{
		@Override public void onClick( View v )
		{
			showPage( 1 );
		}
	}

	private class CloseListener implements View.OnClickListener
	{
		@Override public void onClick( View v )
		{
			finishWithResult();
		}
	}

	private class OpenPage2Listener implements View.OnClickListener
	{
		@Override public void onClick( View v )
		{
			// Send reads the input directly, so this copy only serves to refill page 1 when the
			// user comes back to it.
			savedText = messageInput.getText().toString();
			showPage( 2 );
		}
	}

	private class SendListener implements View.OnClickListener
	{
		@Override public void onClick( View v )
		{
			StringBuilder msg = new StringBuilder();
			String comment = messageInput.getText() + "\n\n";
			msg.append( comment );

			AppContext ctx = (AppContext)getApplication();
			// Each phone info key and value is cast to String, so both must be strings; each entry
			// becomes one "key: value" line.
			for ( Map.Entry entry : ( Set<Map.Entry> )( ( Map )ctx.getPhoneInfo() ).entrySet() )
			{
				msg.append( (String)entry.getKey() + ": " + (String)entry.getValue() + "\n" );
			}

			for ( InfoItem item : ( List<InfoItem> )AppContext.getInstance().getAppSettings() )
			{
				// The AppSetting. prefix keeps settings lines apart from the phone info lines.
				msg.append( "AppSetting." + item.name + ": " + item.value + "\n" );
			}

			// Strips the common prefix and edition suffixes. For example, "ch.garmevio.app.free"
			// gives the subject prefix "[Android,EN,app]" under an English locale.
			String packageName = getPackageName().replace( "ch.garmevio.", "" ).replace( ".free", "" ).replace( ".pro", "" );
			String platOs = "[Android," + Locale.getDefault().getLanguage().toUpperCase( Locale.getDefault() ) + "," + packageName + "]";
			String subject = platOs + " " + getString( StringIds.reportEmailSubject );
			// The message goes to the single support address from AppContext.
			sendEmail( new String[]{ AppContext.getInstance().getSupportEmail() }, subject, msg.toString() );

			finishWithResult();

			AnalyticsTracker.trackEvent( ProblemReportActivity.this, "ProblemReport", "ProblemUnderstand" );
		}
	}

	private void bindListeners()
	{
		openPage1Button.setOnClickListener( new OpenPage1Listener() );
		closeButton.setOnClickListener( new CloseListener() );
		openPage2Button.setOnClickListener( new OpenPage2Listener() );
		sendButton.setOnClickListener( new SendListener() );
	}

	private void populateLanguages()
	{
		List<String> languages = new ArrayList<>( 10 );
		languages.add( "Français" );
		languages.add( "English" );
		languages.add( "Español" );
		languages.add( "Português" );
		languages.add( "Italiano" );
		languages.add( "(ein bisschen) Deutsch" );
		// Russian is listed only when AppContext reports it as supported.
		if ( AppContext.getInstance().isRussianSupported() )
		{
			languages.add( "Русский" );
		}

		titleText.setText( StringIds.reportLanguagesTitle );
		// Clearing first keeps a repeated call from adding the languages twice.
		languageList.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from( this );
		for ( String str : languages )
		{
			// Inflating with the list as parent but attachToRoot false gives the item its layout
			// params before addView adds it.
			View view = inflater.inflate( LayoutIds.languageItem, languageList, false );
			TextView textView = (TextView)view.findViewById( IdRes.languageName );
			textView.setText( str );
			languageList.addView( view );
		}

		languageNote.setText( getString( StringIds.reportLanguagesNote ) + "\n\n" + getString( StringIds.reportLanguagesHint ) );
	}

	private void showPage( int pageIndex )
	{
		currentPage = pageIndex;

		// Exactly one page is visible; an index other than 0, 1 or 2 would hide all three.
		page0.setVisibility( ( currentPage == 0 ? View.VISIBLE : View.GONE ) );
		page1.setVisibility( ( currentPage == 1 ? View.VISIBLE : View.GONE ) );
		page2.setVisibility( ( currentPage == 2 ? View.VISIBLE : View.GONE ) );

		if ( currentPage == 1 )
		{
			// Refills the draft and raises the soft keyboard on the focused input, so the user can
			// type at once.
			messageInput.setText( savedText );
			messageInput.requestFocus();
			InputMethodManager imm = (InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE );
			imm.showSoftInput( messageInput, InputMethodManager.SHOW_IMPLICIT );
		}

		if ( pageIndex == 2 )
		{
			updateSendButton();
		}
	}

	@Override protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setContentView( LayoutIds.problemReport );

		bindViews();
		bindListeners();

		// Edge to Edge: add insets for padding
		View root = findViewById( IdRes.ProblemReportRoot );
		ViewCompat.setOnApplyWindowInsetsListener( root, ( view, windowInsets ) ->
		{
			Insets insets = windowInsets.getSystemWindowInsets();
			view.setPadding( insets.left, insets.top, insets.right, insets.bottom );
			return WindowInsetsCompat.CONSUMED;
		} );

		populateLanguages();
		// Views must be bound before populateLanguages and showPage, because both use them.
		showPage( 0 );

		messageInput.setOnEditorActionListener( ( textView, actionId, keyEvent ) -> onEditorAction( textView, actionId, keyEvent ) );
		messageInput.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES );
		messageInput.setSingleLine( true );
		messageInput.setLines( 20 );
		messageInput.setHorizontallyScrolling( false );
		messageInput.setImeOptions( EditorInfo.IME_ACTION_DONE );

		agreeCheck.setOnCheckedChangeListener( ( buttonView, isChecked ) -> onCheckChanged( buttonView, isChecked ) );
	}

	public void sendEmail( String[] recipients, String subject, String message )
	{
		// ACTION_SENDTO with a bare mailto URI narrows the choice to email apps; the recipients,
		// subject and body travel as extras.
		Intent intent = new Intent( Intent.ACTION_SENDTO );
		intent.setData( Uri.parse( "mailto:" ) );
		intent.putExtra( Intent.EXTRA_EMAIL, recipients );
		intent.putExtra( Intent.EXTRA_SUBJECT, subject );
		intent.putExtra( Intent.EXTRA_TEXT, message );

		// open Activity with other email apps only if the user has them installed:
		ComponentName emailApp = intent.resolveActivity( getPackageManager() );
		// resolveActivity gives null when no installed app handles the intent, and starting the
		// intent would then throw, so a toast is shown instead.
		if ( emailApp != null )
		{
			startActivity( intent );
		}
		else
		{
			Tools.showToast( "No email apps found" );
		}
	}

	private boolean onEditorAction( TextView v, int actionId, KeyEvent event )
	{
		// Done hides the keyboard and consumes the action; other actions return false so that
		// default handling continues.
		if ( actionId == EditorInfo.IME_ACTION_DONE )
		{
			InputMethodManager imm = (InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE );
			imm.hideSoftInputFromWindow( messageInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
			return true;
		}
		return false;
	}

	private void onCheckChanged( CompoundButton buttonView, boolean isChecked )
	{
		updateSendButton();
	}

	@Override public void onBackPressed()
	{
		// Back steps from page 2 to page 1 to page 0, and only leaves the activity from page 0.
		if ( currentPage > 0 )
		{
			showPage( currentPage - 1 );
		}
		else
		{
			super.onBackPressed();
		}
	}

}
