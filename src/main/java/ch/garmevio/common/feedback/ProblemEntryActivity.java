/*
 * Shows one feedback entry from the intent extras, with its title and description, and picks the
 * buttons by entry type. An FAQ entry offers report and close. A known-issue entry offers ignore
 * and cancel, and keeps its problemId for the ignore button. Ignoring records the id in
 * IgnoredProblems and shows a confirmation dialog, and the activity finishes with a result once
 * that dialog is confirmed or dismissed; report opens ProblemReportActivity through
 * launchForResult.
 */
package ch.garmevio.common.feedback;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import problems.IgnoredProblems;
import problems.ListItem;
import res.IdRes;
import res.LayoutIds;
import res.StringIds;
import textinput.AlertDialog2;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ProblemEntryActivity extends FeedbackResultActivity
{
	private String problemId;

	private TextView titleText;
	private TextView bodyText;
	private Button dialogButton;
	private Button cancelButton;
	private Button reportButton;
	private Button closeButton;

	private void bindViews()
	{
		titleText = (TextView)findViewById( IdRes.problemTitle );
		bodyText = (TextView)findViewById( IdRes.problemText );
		dialogButton = (Button)findViewById( IdRes.problemIgnoreButton );
		cancelButton = (Button)findViewById( IdRes.problemCancelButton );
		reportButton = (Button)findViewById( IdRes.problemReportButton );
		closeButton = (Button)findViewById( IdRes.problemCloseButton );
	}

	private class ShowDialogClickListener implements View.OnClickListener
	{
		private void onConfirm( DialogInterface dialog, int which )
		{
			finishWithResult();
		}

		private void onDismiss( DialogInterface dialog )
		{
			finishWithResult();
		}

		@Override public void onClick( View v )
		{
			// The id is recorded before the dialog appears, so it stays ignored whether the user
			// confirms or simply dismisses.
			IgnoredProblems.ignore( problemId );

			ShowDialogClickListener listener = this;
			AlertDialog2.Builder builder = new AlertDialog2.Builder( ProblemEntryActivity.this ).setMessage( StringIds.RatingDontAskAgain );
			// Both confirm and dismiss end in finishWithResult, so any way out of the dialog
			// closes the activity with a result.
			builder.setPositiveButton( StringIds.dialogOk, ( dialog, which ) -> listener.onConfirm( dialog, which ) ).setOnDismissListener( ( dialog ) -> listener.onDismiss( dialog ) ).create().show();
		}
	}

	private class CloseClickListener implements View.OnClickListener
	{
		@Override public void onClick( View v )
		{
			finish();
		}
	}

	private class ReportClickListener implements View.OnClickListener
	{
		@Override public void onClick( View v )
		{
			Intent intent = new Intent( ProblemEntryActivity.this, ProblemReportActivity.class );
			launchForResult( intent );
		}
	}

	private void bindListeners()
	{
		CloseClickListener closeClickListener = new CloseClickListener();
		dialogButton.setOnClickListener( new ShowDialogClickListener() );
		// Cancel and close share one listener, which calls plain finish rather than
		// finishWithResult.
		cancelButton.setOnClickListener( closeClickListener );
		reportButton.setOnClickListener( new ReportClickListener() );
		closeButton.setOnClickListener( closeClickListener );
	}

	@Override protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setContentView( LayoutIds.problemEntry );
		bindViews();
		bindListeners();

		// Edge to Edge: add insets for padding
		View root = findViewById( IdRes.ProblemEntryRoot );
		// Applies the system window insets as padding on the root and consumes them, so child
		// views do not pad a second time.
		ViewCompat.setOnApplyWindowInsetsListener( root, ( view, windowInsets ) ->
		{
			Insets insets = windowInsets.getSystemWindowInsets();
			view.setPadding( insets.left, insets.top, insets.right, insets.bottom );
			return WindowInsetsCompat.CONSUMED;
		} );

		// When fromBundle gives null, the title and body keep their layout values.
		ListItem listItem = ListItem.fromBundle( getIntent().getExtras() );
		if ( listItem != null )
		{
			titleText.setText( listItem.title );
			bodyText.setText( listItem.description );
		}

		// An item that is neither type keeps the layout's default button visibility and a null
		// problemId.
		if ( listItem instanceof FaqEntry )
		{
			problemId = null;
			dialogButton.setVisibility( View.GONE );
			cancelButton.setVisibility( View.GONE );
			reportButton.setVisibility( View.VISIBLE );
			closeButton.setVisibility( View.VISIBLE );
		}

		if ( listItem instanceof KnownEntry )
		{
			problemId = ( ( KnownEntry )listItem ).problemId;
			dialogButton.setVisibility( View.VISIBLE );
			cancelButton.setVisibility( View.VISIBLE );
			reportButton.setVisibility( View.GONE );
			closeButton.setVisibility( View.GONE );
		}
	}
}
