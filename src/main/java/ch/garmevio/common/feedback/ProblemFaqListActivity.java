/*
 * Lists the FAQ entries of the feedback app under the FAQ title; its add action opens the problem
 * report form for a result.
 */
package ch.garmevio.common.feedback;

import android.content.Intent;

import res.StringIds;

import java.util.ArrayList;
import java.util.List;

public class ProblemFaqListActivity extends FeedbackListActivity
{
	@Override protected void onAddClicked()
	{
		launchForResult( new Intent( this, ProblemReportActivity.class ) );
	}

	@Override protected List loadItems()
	{
		return new ArrayList<>( getFeedbackApp().getFaqEntries() );
	}

	@Override protected String getHeaderText()
	{
		return getString( StringIds.faqListTitle );
	}
}
