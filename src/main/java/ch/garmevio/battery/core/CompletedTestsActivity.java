/*
 * Lists stored test results, lets the user upload or remove a single one through a tap menu, and
 * on creation uploads every not-yet-uploaded result in the background without a progress dialog.
 * mSelectedTest, set by the list click listener, is the shared state that both the menu and the
 * removal-confirmation listener read later. Uploads run in UploadTestTask, where each success
 * marks the result and stores it through TestManager on the main thread, and the list is redrawn
 * when the task ends. uploadAll_Silent relies on updateListView having set the adapter first,
 * since it reads its items from the list view.
 */
package ch.garmevio.battery.core;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import ch.garmevio.battery.core.server.ServerManager;
import ch.garmevio.battery.core.tests.TestListAdapter;
import ch.garmevio.battery.core.tests.TestManager;
import ch.garmevio.battery.core.tests.TestResult;
import ch.garmevio.battery.core.tools.DialogMenuAdapter;
import ch.garmevio.battery.core.tools.DialogMenuItem;
import ch.garmevio.common.activities.SMTBaseActivity;
import ch.garmevio.common.dialogs.GarmevioAlertDialog;
import ch.garmevio.common.tools.Tools;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class CompletedTestsActivity extends SMTBaseActivity {

	private ListView mListView;
	private LinearLayout mNoEntries;

	@Override
	public void onCreate(Bundle savedInstanceState) {			
		super.onCreate(savedInstanceState);
		setContentView(R.layout.completed_tests_activity);
		findViews();
		updateListView();
		uploadAll_Silent();
	}

	private void findViews() {
		mListView = (ListView) findViewById(R.id.mListView);
		mNoEntries = (LinearLayout) findViewById(R.id.mNoEntries);
	}

	private void updateListView() {
		List<TestResult> list = TestManager.getInstance(this).getAllTests();
		TestListAdapter adapter = new TestListAdapter(this, list);
		mListView.setAdapter(adapter);

		mListView.setOnItemClickListener(mOnItemClickListener);

		// The count is read after the adapter is set. With no results the list is hidden and the
		// empty placeholder is shown instead, and the reverse when there is at least one.
		mListView.setVisibility(mListView.getCount() > 0 ? View.VISIBLE
				: View.GONE);
		mNoEntries.setVisibility(mListView.getCount() > 0 ? View.GONE
				: View.VISIBLE);

	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// The tapped result is kept in a field because the menu and confirmation listeners run
			// later and read this field, not the position.
			mSelectedTest = (TestResult) mListView
					.getItemAtPosition(position);
			showDialogMenu();
		}
	};

	private TestResult mSelectedTest;

	private void showDialogMenu() {
		if (mSelectedTest != null) {

			ArrayList<DialogMenuItem> menu = new ArrayList<DialogMenuItem>();
			// The upload entry is enabled only for results not yet uploaded, while the remove
			// entry is always enabled.
			menu.add(new DialogMenuItem(
					R.drawable.completed_test_upload_enabled,
					R.drawable.completed_test_upload_disabled,
					getString(R.string.upload), !mSelectedTest.uploaded));
			menu.add(new DialogMenuItem(
					R.drawable.completed_test_delete_enabled,
					R.drawable.completed_test_delete_disabled,
					getString(R.string.remove), true));

			DialogMenuAdapter adapter = new DialogMenuAdapter(this, menu);

			GregorianCalendar date = new GregorianCalendar();
			date.setTimeInMillis(mSelectedTest.time);
            // The title is the test's full name followed by its stored time as a year-month-day
            // date, separated with dots and set in parentheses.
            String dialog_title = mSelectedTest.getFullName(this) + " (" + Tools.formatDateYYYY_MM_DD(date, ".") + ")";

            AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(dialog_title);

			builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is the index in the menu list, so 0 and 1 follow the order the items
					// were added above; reordering the menu means changing these cases too.
					switch (which) {
					case 0:// Upload
						upload(mSelectedTest);
						break;
					case 1:// Remove
						remove(mSelectedTest);
						break;
					}
				}
			});

			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	public void onClose(View view) {
		finish();
	}

	public void remove(TestResult test) {

		// The cancel button has no listener and only closes the dialog; only the remove button
		// runs mRemoveClickListener.
		new GarmevioAlertDialog.Builder(this)
				.setTitle(R.string.remove_test_dialog_title, false)
				.setMessage(R.string.remove_test_dialog_message)
				.addButton(R.string.cancel, null)
				.addButton(R.string.remove, mRemoveClickListener).create().show();
	}

	private DialogInterface.OnClickListener mRemoveClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The listener acts on mSelectedTest as it is at confirm time. It deletes the result
			// from storage by id, then removes it from the adapter shown in the list.
			if (mSelectedTest != null) {
				TestManager.getInstance(CompletedTestsActivity.this).removeTest(
						mSelectedTest.id);
				TestListAdapter adapter = (TestListAdapter) mListView
						.getAdapter();
				adapter.remove(mSelectedTest);
			}
		}
	};

	public void upload(TestResult test) {
		// A new task is created for each upload because an AsyncTask instance can be executed only
		// once.
		UploadTestTask task = new UploadTestTask();
		task.mUploadList = new ArrayList<TestResult>();
		task.mUploadList.add(test);
		task.execute();
	}

	private void uploadAll_Silent() {
		UploadTestTask task = new UploadTestTask();
		task.mSilent = true;
		task.mUploadList = new ArrayList<TestResult>();

		// Only results not yet uploaded are collected. If there are none, the task still runs: its
		// loop does nothing and onPostExecute only refreshes the list.
		for (int i = 0; i < mListView.getCount(); i++) {
			TestResult test = (TestResult) mListView.getItemAtPosition(i);
			if (!test.uploaded) {
				task.mUploadList.add(test);
			}
		}

		task.execute();
	}

	private class UploadTestTask extends AsyncTask<Void, TestResult, Void> {
		public List<TestResult> mUploadList;
		private ProgressDialog mDialogLoading;
		public boolean mSilent;

		@Override
		protected void onPreExecute() {
			if (!mSilent) {
				mDialogLoading = new ProgressDialog(CompletedTestsActivity.this);
				// The dialog is not cancelable, so it stays up until onPostExecute dismisses it.
				mDialogLoading.setCancelable(false);
				mDialogLoading.setMessage(getString(R.string.uploading));
				mDialogLoading.show();
			}
		}

		@Override
		public Void doInBackground(Void... urls) {
			for (TestResult test : mUploadList) {
				// Results are uploaded one after another on the background thread. Failures are
				// left unmarked, so the next silent pass in onCreate collects them again.
				boolean uploaded = ServerManager.uploadTest_lockThread(getBaseContext(), test);
				if (uploaded) {
					test.uploaded = true;
					// publishProgress hands the result to onProgressUpdate on the main thread,
					// where TestManager stores the updated flag.
					publishProgress(test);
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(TestResult... progress) {
			if (progress.length > 0) {
				TestManager.getInstance(CompletedTestsActivity.this).updateTest(progress[0]);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				// The dialog exists only for non-silent runs. Any exception from dismiss is
				// ignored, so the list refresh below still runs.
				if (!mSilent) {
					mDialogLoading.dismiss();
				}
			} catch (Exception e) {
			}
			// Redraws the rows so that they reflect the uploaded flags set during the background
			// loop.
			TestListAdapter adapter = (TestListAdapter) mListView.getAdapter();
			adapter.notifyDataSetChanged();
		}
	}
}
