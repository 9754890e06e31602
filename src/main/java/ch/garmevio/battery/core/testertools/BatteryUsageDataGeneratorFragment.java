/*
 * Tester screen that fills or clears the battery usage database over a chosen time span.
 * onCreateView builds two DateRangeFragment helpers from views in this layout to hold the start
 * and end calendars. The generate and delete buttons first check that both date fields have text,
 * then start an AsyncTask that reads those calendars and works on the database off the UI thread.
 * Generating replaces the span's records with simulated ones. It can use a duration in minutes
 * taken from an input that is shown only while the checkbox is ticked. A non-cancelable progress
 * dialog covers the screen while a task runs.
 */
package ch.garmevio.battery.core.testertools;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.battery.BatterySimulator;

import app.battery.UsageDatabase;

import ch.garmevio.common.tools.Tools;

import java.util.List;

import base.AppContext;

@SuppressLint({"ShowToast"})
public class BatteryUsageDataGeneratorFragment extends Fragment {
    private Button deleteButton;
    private TextView fullRangeText;
    private CheckBox durationCheckBox;
    private DateRangeFragment endRange;
    private EditText durationInput;
    private View durationLayout;
    private Button generateButton;
    // Keeps durationLayout and fullRangeText in opposite visibility. Ticking the box shows the
    // duration input and hides the full-range text; unticking does the reverse.
    private CompoundButton.OnCheckedChangeListener durationCheckListener = new CompoundButton.OnCheckedChangeListener() {

        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            int visibility = 0;

            durationLayout.setVisibility(isChecked ? 0 : 8);
            TextView rangeText = fullRangeText;
            if (isChecked) {
                visibility = 8;
            }
            rangeText.setVisibility(visibility);
        }
    };
    // Obtained in the constructor, before any view exists, using the application context rather
    // than the activity.
    private UsageDatabase usageDatabase;
    // Single Toast instance passed to every Tools.showToast call in this fragment.
    private Toast toast;

    // Deletes the records between the start and end calendars through deleteRangeAndNotify. The
    // progress dialog is shown in onPreExecute on the UI thread and dismissed in onPostExecute,
    // also on the UI thread.
    private class DeleteUsageTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;


        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(2131886307));
            progressDialog.show();
        }


        protected Void deleteRecords(Void... params) {
            // The bounds are read when the task runs in the background, not when the task is
            // created.
            usageDatabase.deleteRangeAndNotify(startRange.getCalendar().getTimeInMillis(), endRange.getCalendar().getTimeInMillis());
            return null;
        }


        /**
         * Any exception from dismiss is caught and dropped, so onPostExecute always completes.
         */
        public void dismissProgress(Void result) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.getMessage();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            return deleteRecords(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            dismissProgress(result);
        }
    }

    // Takes one Long: the duration in milliseconds from getDurationMillis, or -1 when the duration
    // box is unticked.
    private class GenerateUsageTask extends AsyncTask<Long, Void, Void> {
        private ProgressDialog progressDialog;


        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(2131886355));
            progressDialog.show();
        }


        /**
         * The simulation runs first; then the span is deleted and the simulated list inserted, so
         * the span's old records are replaced. Only durations[0] is read.
         */
        protected Void generateRecords(Long... durations) {
            long timeInMillis = startRange.getCalendar().getTimeInMillis();
            long endTimeInMillis = endRange.getCalendar().getTimeInMillis();
            List records = BatterySimulator.simulateRecords(timeInMillis, endTimeInMillis, durations[0]);
            usageDatabase.deleteRange(timeInMillis, endTimeInMillis);
            usageDatabase.insertAll(records);
            return null;
        }


        public void dismissProgress(Void result) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.getMessage();
            }
        }

        @Override
        protected Void doInBackground(Long... durations) {
            return generateRecords(durations);
        }

        @Override
        protected void onPostExecute(Void result) {
            dismissProgress(result);
        }
    }

    private DateRangeFragment startRange;


    private void bindClickListeners() {
        generateButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                generateUsageData();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                deleteUsageData();
            }
        });

        durationCheckBox.setOnCheckedChangeListener(durationCheckListener);

        // Setting a listener does not fire it, so it is called once by hand to make the initial
        // visibility match the checkbox's current state.
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = durationCheckListener;
        CheckBox checkBox = durationCheckBox;
        onCheckedChangeListener.onCheckedChanged(checkBox, checkBox.isChecked());
    }

    private void findViews(View view) {
        generateButton = (Button) view.findViewById(2131296679);
        deleteButton = (Button) view.findViewById(2131296637);
        durationCheckBox = (CheckBox) view.findViewById(2131296683);
        durationLayout = view.findViewById(2131296682);
        fullRangeText = (TextView) view.findViewById(2131296680);
        durationInput = (EditText) view.findViewById(2131296681);
    }

    // Converts the input from minutes to milliseconds, so "15" gives 15 * 60000 = 900000. The text
    // must parse as a long; hasDurationInput only checks that it is not empty.
    private long getDurationMillis() {
        return (Long.valueOf(durationInput.getText().toString()).longValue()) * 60000;
    }

    private boolean hasDurationInput() {
        return !durationInput.getText().toString().isEmpty();
    }


    // Views do not exist yet, so this constructor only gets the database and the toast; the view
    // fields are filled in onCreateView.
    public BatteryUsageDataGeneratorFragment() {
        usageDatabase = UsageDatabase.getInstance(AppContext.getContext());
        toast = Toast.makeText(AppContext.getContext(), "", 1);
    }

    public void deleteUsageData() {

        if (startRange
                .hasDateTime()
                && endRange.hasDateTime()) {
            new DeleteUsageTask().execute(new Void[0]);
        } else {
            Tools.showToast(toast, getString(2131886564), 17, 0, 0);
        }

    }

    // Once both dates are set there are three outcomes. A ticked box with a value sends the
    // minutes as milliseconds; a ticked box with an empty field shows a toast and starts nothing;
    // an unticked box sends -1.
    public void generateUsageData() {
        if (startRange.hasDateTime() && endRange.hasDateTime()) {
            if (durationCheckBox.isChecked()) {
                if (hasDurationInput()) {
                    new GenerateUsageTask().execute(Long.valueOf(getDurationMillis()));
                    return;
                } else {
                    Tools.showToast(toast, getString(2131886567), 17, 0, 0);
                    return;
                }
            }
            new GenerateUsageTask().execute(Long.valueOf(-1));
        }else {
            Tools.showToast(toast, getString(2131886564), 17, 0, 0);
        }
    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // findViews must run before bindClickListeners, which uses the fields it sets. Each
        // DateRangeFragment chain sets all four builder values because the shared builder is
        // cleared after every build.
        View root = layoutInflater.inflate(2131492913, viewGroup, false);
        findViews(root);
        startRange = DateRangeFragment.newBuilder().withActivity(getActivity()).
                withTimeButton((ImageButton) root.findViewById(2131296819)).withDateButton((ImageButton) root.findViewById(2131296817)).withDateTimeText((EditText) root.findViewById(2131296818)).build();
        endRange = DateRangeFragment.newBuilder().withActivity(getActivity()).withTimeButton((ImageButton) root.findViewById(2131296656)).withDateButton((ImageButton) root.findViewById(2131296654)).withDateTimeText((EditText) root.findViewById(2131296655)).build();
        bindClickListeners();
        return root;
    }
}
