/*
 * Lists the known issues of the feedback app; the add action opens the FAQ list when there are FAQ
 * entries, and the report form directly otherwise.
 */
package ch.garmevio.common.feedback;

import android.content.Intent;

import res.StringIds;

import java.util.ArrayList;
import java.util.List;

public class ProblemKnownListActivity extends FeedbackListActivity
{
	@Override protected void onAddClicked()
	{
		Class<?> cls =
				( !getFeedbackApp().getFaqEntries().isEmpty() ? ProblemFaqListActivity.class : ProblemReportActivity.class );
		launchForResult( new Intent( this, cls ) );
	}

	@Override protected List loadItems()
	{
		return new ArrayList<>( getFeedbackApp().getKnownIssueEntries() );
	}

	@Override protected String getHeaderText()
	{
		return getString( StringIds.knownProblemsTitle );
	}
}
