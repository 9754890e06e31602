/*
 * Lists stored test records, lets the user delete one, and quietly uploads records not yet marked
 * as uploaded. onCreate loads every record from StatsRecordStore into a ResultAdapter and then
 * starts ScanTestsTask. That task sends each pending record through StatsSyncManager on a
 * background thread and writes each success back to the store on the UI thread. Deletion runs as
 * long click, options dialog, confirmation dialog and then deleteListener, and selectedTest
 * carries the chosen record between these steps.
 */
package ch.garmevio.battery.core.calibrate_activities;

import calibration.ResultAdapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import base.BaseActivity;

import ch.garmevio.battery.core.R;
import ch.garmevio.common.tools.Tools;

import textinput.AlertDialog2;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import ch.garmevio.battery.core.tools.DialogMenuItem;
import app.battery.ui.IconSpinnerAdapter;

import stats.StatsRecord;
import stats.StatsRecordStore;

import app.batterystats.StatsSyncManager;

public class CompletedTestsActivity extends BaseActivity {
		
	private ListView listView;
	private LinearLayout emptyView;
	
	/**
	 * Set only by the long-click listener and read later by the options and delete listeners, so
	 * it holds the record from the latest long click and is null before the first one.
	 */
	private StatsRecord selectedTest;
	
	private void bindViews() {
		listView	= findViewById(R.id.CompletedTestsActivity_ListView);
		emptyView	= findViewById(R.id.CompletedTestsActivity_EmptyView);		
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	};
	
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			selectedTest = (StatsRecord)listView.getItemAtPosition(position);
			showOptionsDialog();
			// Returning true consumes the long click, so the (empty) short-click listener is not
			// also fired for it.
			return true;
		}
	};
	
	private DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener() {
		
		public void onClick(DialogInterface dialog, int which) {
			// Deletes whatever selectedTest holds when the button is tapped. The store and the
			// adapter are both updated, so the list matches storage without a reload.
			if( selectedTest != null ) {
				StatsRecordStore.getInstance(CompletedTestsActivity.this).delete(selectedTest.id);
				((ResultAdapter)listView.getAdapter()).remove(selectedTest);
			}			
		}
	};
	
	private void showOptionsDialog() {
		if( selectedTest != null ) {
			ArrayList<DialogMenuItem> items = new ArrayList<DialogMenuItem>();
			// Delete option
			items.add(new DialogMenuItem(2131231091, 2131231090, getString(R.string.completed_tests_session_options_delete), true));
			IconSpinnerAdapter adapter = new IconSpinnerAdapter(this, items);
			// Build dialog title
			GregorianCalendar time = new GregorianCalendar();
			time.setTimeInMillis(selectedTest.time);
			// The record's own title is followed by its date in parentheses, formatted with '.' as
			// the separator.
			String title = selectedTest.getTitle(this)+" ("+Tools.formatDateYYYY_MM_DD(time, ".")+")";
			new AlertDialog.Builder(this).setTitle(title).setAdapter(adapter,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch( which ) {
						// Index 0 is the delete entry, the only item added above; any other index
						// does nothing.
						case 0: confirmDelete(selectedTest); break;
						}						
					}
				}
			).create().show();
		}
	}	
	
	public void confirmDelete(StatsRecord test) {
		new AlertDialog2.Builder(this)
			.setTitleRes(R.string.completed_tests_session_delete_confirmation_title, false)
			.setMessageRes(R.string.completed_tests_session_delete_confirmation_message)
			.addButtonRes(R.string.cancel, null)
			.addButtonRes(R.string.completed_tests_session_options_delete, deleteListener)
		.create().show();
	}
	
	/**
	 * Installs the adapter and both listeners, then switches between list and empty view from the
	 * adapter's count, so an empty store shows only emptyView.
	 */
	private void loadTests() {
		List<StatsRecord> list = StatsRecordStore.getInstance(this).getRecords();
		ResultAdapter adapter = new ResultAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(itemLongClickListener);
		// Show empty view if no entries in list
		listView.setVisibility(listView.getCount()>0?View.VISIBLE:View.GONE);
		emptyView.setVisibility(listView.getCount()>0?View.GONE:View.VISIBLE);
	}
	
	/**
	 * Reads the records back from the list's adapter, so it must run after loadTests. The
	 * collected objects are the ones the adapter displays, which lets the final
	 * notifyDataSetChanged redraw their changed upload flags.
	 */
	private void startScan() {
		ScanTestsTask task = new ScanTestsTask();
		// Quiet mode skips the progress dialog, so the scan runs unseen behind the list.
		task.quiet = true;
		task.tests = new ArrayList<StatsRecord>();
		for( int i=0; i<listView.getCount(); i++ ) {
			StatsRecord test = (StatsRecord)listView.getItemAtPosition(i);
			if( !test.uploaded ) {
				task.tests.add(test);
			}
		}
		task.execute(new Void[0]);
	}
	
	private class ScanTestsTask extends AsyncTask<Void, StatsRecord, Void> {
		/**
		 * Created in onPreExecute only when quiet is false.
		 */
		private ProgressDialog progressDialog;
		
		public boolean quiet;
		public List<StatsRecord> tests;
		
		@Override
		protected void onPreExecute() {
			if( !quiet ) {
				progressDialog = new ProgressDialog(CompletedTestsActivity.this);
				progressDialog.setCancelable(false);
				progressDialog.setMessage(getString(R.string.scanning_old_tests_progress_message));
				progressDialog.show();
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			return checkTests(params);
		}
		
		/**
		 * Runs on the background thread. A record that fails to save keeps uploaded false and is
		 * not written back. Each success sets uploaded and is handed to the UI thread through
		 * publishProgress.
		 */
		public Void checkTests(Void... params) {
			for( StatsRecord test : tests ) {
				boolean ok = StatsSyncManager.saveRecord(getBaseContext(), test);
				if( ok ) {
					test.uploaded = true;
					publishProgress(test);
				}
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(StatsRecord... values) {
			saveTest(values);						
		}
		
		/**
		 * publishProgress is called with one record at a time, so only values[0] is stored; an
		 * empty array is ignored.
		 */
		protected void saveTest(StatsRecord... values) {
			if( values.length > 0 ) {
				StatsRecordStore.getInstance(CompletedTestsActivity.this).update(values[0]);
			}
		}
		
		@Override
		protected void onPostExecute(Void result) {
			dismissProgress(result);
		}
		
		/**
		 * With quiet set, progressDialog is null and is not touched. Any exception from dismissing
		 * is swallowed, so the list refresh below still runs.
		 */
		protected void dismissProgress(Void result) {
			try {
				if( !quiet ) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
			}
			((ResultAdapter)listView.getAdapter()).notifyDataSetChanged();
		}
	}
	
	public void onClose(View view) {
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters here: views are bound before the insets and list setup, and startScan
		// needs the adapter that loadTests installs.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.completed_tests_activity);
		bindViews();
		final View root = findViewById(R.id.CompletedTestsActivity_Root2);
		ViewCompat.setOnApplyWindowInsetsListener(root, new OnApplyWindowInsetsListener() {
			public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat originalInsets) {
				Insets insets = originalInsets.getSystemWindowInsets();
				v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
				return WindowInsetsCompat.CONSUMED;
			};
		});
		loadTests();
		startScan();
	}

}
