/*
 * Couples a date button, a time button and a text field into one editable date-time backed by a
 * Calendar that starts at the moment of creation. Clicking a button opens a picker dialog seeded
 * from the calendar. The picked values are written into the calendar, and the text is refreshed in
 * dd/MM/yy HH:mm form. Instances come from the static shared builder, whose build wires up the
 * click listeners. Callers then read getCalendar and check hasDateTime.
 */
package ch.garmevio.battery.core.testertools;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TimePicker;

import ch.garmevio.common.tools.Tools;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateRangeFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener, DialogInterface.OnDismissListener {
    /**
     * Every newBuilder call returns this same builder. Its fields are cleared after each build,
     * so each chain should set the activity and all three views.
     */
    private static DateRangeFragmentBuilder builder = new DateRangeFragmentBuilder();
    private static final String TAG = DateRangeFragment.class.getSimpleName();
    private Activity activity;
    /**
     * Live, shared value: getCalendar hands out this same object. Each picker changes only the
     * fields it sets, so picking a date keeps the hour and minute chosen earlier.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Both dialogs are built on first use and reused afterwards.
     */
    private DatePickerDialog datePickerDialog;
    private ImageButton dateButton;
    private EditText dateTimeText;
    private TimePickerDialog timePickerDialog;
    private ImageButton timeButton;

    public static class DateRangeFragmentBuilder {
        private Activity activity;
        private ImageButton dateButton;
        private EditText dateTimeText;
        private ImageButton timeButton;

        /**
         * dateButton and timeButton must be set, because bindClickListeners registers listeners on
         * them. Clearing the fields afterwards keeps one chain's views out of the next build from
         * the shared builder.
         */
        public DateRangeFragment build() {
            DateRangeFragment dateRangeFragment = new DateRangeFragment();
            dateRangeFragment.setDateButton(this.dateButton);
            dateRangeFragment.setTimeButton(this.timeButton);
            dateRangeFragment.setActivity(this.activity);
            dateRangeFragment.setDateTimeText(this.dateTimeText);
            dateRangeFragment.bindClickListeners();
            this.activity = null;
            this.dateButton = null;
            this.dateTimeText = null;
            this.timeButton = null;
            return dateRangeFragment;
        }

        public DateRangeFragmentBuilder withActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public DateRangeFragmentBuilder withDateButton(ImageButton imageButton) {
            this.dateButton = imageButton;
            return this;
        }

        public DateRangeFragmentBuilder withDateTimeText(EditText editText) {
            this.dateTimeText = editText;
            return this;
        }

        public DateRangeFragmentBuilder withTimeButton(ImageButton imageButton) {
            this.timeButton = imageButton;
            return this;
        }
    }

    /**
     * Handles its own buttons. The negative button cancels, the positive button reports the
     * picker's values to the listener, and any other button does nothing.
     */
    class PositiveDatePickerDialog extends DatePickerDialog {
        private OnDateSetListener listener;

        /**
         * Keeps its own reference to the listener because notifyDateSet calls it directly rather
         * than going through the superclass.
         */
        public PositiveDatePickerDialog(Context context, OnDateSetListener onDateSetListener, int year, int month, int dayOfMonth) {
            super(context, onDateSetListener, year, month, dayOfMonth);
            this.listener = onDateSetListener;
        }

        public void onClick(DialogInterface dialogInterface, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    cancel();
                    return;
                case DialogInterface.BUTTON_POSITIVE:
                    notifyDateSet();
                    return;
                default:
                    return;
            }
        }

        private void notifyDateSet() {
            DatePicker datePicker = getDatePicker();
            if (this.listener != null) {
                datePicker.clearFocus();
                this.listener.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
            }
        }
    }

    /**
     * Uses the same button handling as the date dialog, but reads the hour and minute from the
     * superclass's TimePicker, which it reaches by reflection.
     */
    class PositiveTimePickerDialog extends TimePickerDialog {
        private TimePicker timePicker;
        private OnTimeSetListener listener;

        /**
         * findTimePicker must come after super, since it reads a field of the already constructed
         * superclass.
         */
        public PositiveTimePickerDialog(Context context, OnTimeSetListener onTimeSetListener, int hourOfDay, int minute, boolean is24HourView) {
            super(context, onTimeSetListener, hourOfDay, minute, is24HourView);
            this.listener = onTimeSetListener;
            findTimePicker();
        }

        private void findTimePicker() {
            try {
                // If the field is missing or inaccessible, timePicker stays null and the buttons
                // fall back to the platform's own handling.
                Field declaredField = TimePickerDialog.class.getDeclaredField("mTimePicker");
                declaredField.setAccessible(true);
                this.timePicker = (TimePicker) declaredField.get(this);
            } catch (NoSuchFieldException e) {
                e.getMessage();
            } catch (IllegalAccessException e2) {
                e2.getMessage();
            }
        }

        /**
         * If no picker was found, the platform's own onClick handles every button.
         */
        public void onClick(DialogInterface dialogInterface, int which) {
            if (this.timePicker == null) {
                super.onClick(dialogInterface, which);
                return;
            }
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    cancel();
                    return;
                case DialogInterface.BUTTON_POSITIVE:
                    notifyTimeSet();
                    return;
                default:
                    return;
            }
        }

        /**
         * getCurrentHour gives 0 to 23, which fits the HOUR_OF_DAY field that onTimeSet writes.
         */
        private void notifyTimeSet() {
            if (this.listener != null && this.timePicker != null) {
                this.timePicker.clearFocus();
                this.listener.onTimeSet(this.timePicker, this.timePicker.getCurrentHour(), this.timePicker.getCurrentMinute());
            }
        }
    }

    private void bindClickListeners() {
        this.dateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DateRangeFragment.this.showDatePicker();
            }
        });
        this.timeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DateRangeFragment.this.showTimePicker();
            }
        });
    }

    public static DateRangeFragmentBuilder newBuilder() {
        return builder;
    }

    /**
     * Always returns true, so the create methods build the Positive subclasses.
     */
    private boolean isCustomPickerEnabled() {
        return true;
    }

    private DatePickerDialog createDatePicker() {
        if (isCustomPickerEnabled()) {
            // Seeds the dialog with the calendar's year, zero-based month and day of month.
            return new PositiveDatePickerDialog(this.activity, this, this.calendar.get(1), this.calendar.get(2), this.calendar.get(5));
        }
        return new DatePickerDialog(this.activity, this, this.calendar.get(1), this.calendar.get(2), this.calendar.get(5));
    }

    private TimePickerDialog createTimePicker() {
        if (isCustomPickerEnabled()) {
            return new PositiveTimePickerDialog(this.activity, this, this.calendar.get(11), this.calendar.get(12), true);
        }
        return new TimePickerDialog(this.activity, this, this.calendar.get(11), this.calendar.get(12), true);
    }

    /**
     * A reused dialog is moved back to the calendar's current time, so changes left unconfirmed in
     * a previous showing do not reappear.
     */
    private void showTimePicker() {
        if (this.timePickerDialog == null) {
            this.timePickerDialog = createTimePicker();
        } else {
            this.timePickerDialog.updateTime(this.calendar.get(11), this.calendar.get(12));
        }
        this.timePickerDialog.show();
    }

    private void showDatePicker() {
        if (this.datePickerDialog == null) {
            this.datePickerDialog = createDatePicker();
        } else {
            this.datePickerDialog.updateDate(this.calendar.get(1), this.calendar.get(2), this.calendar.get(5));
        }
        this.datePickerDialog.show();
    }

    private void updateDateTimeText() {
        // Locale.US keeps the digits and layout the same on any device locale. For example, hour 9
        // and minute 5 appear as 09:05.
        this.dateTimeText.setText(new SimpleDateFormat("dd/MM/yy HH:mm", Locale.US).format(this.calendar.getTime()));
    }

    public Calendar getCalendar() {
        return this.calendar;
    }

    /**
     * Checks the text field, not the calendar. The text is filled by updateDateTimeText after a
     * date or time is picked.
     */
    public boolean hasDateTime() {
        return !Tools.isEmpty(this.dateTimeText);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setDateButton(ImageButton imageButton) {
        this.dateButton = imageButton;
    }

    /**
     * The month arrives zero-based from the DatePicker and is stored as is, matching Calendar's
     * own month numbering.
     */
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        this.calendar.set(1, year);
        this.calendar.set(2, month);
        this.calendar.set(5, dayOfMonth);
        updateDateTimeText();
    }

    /**
     * Sets only the hour of day and the minute; the date, seconds and milliseconds keep their
     * earlier values, which start as those of the creation time.
     */
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        this.calendar.set(11, hourOfDay);
        this.calendar.set(12, minute);
        updateDateTimeText();
    }

    public void setDateTimeText(EditText editText) {
        this.dateTimeText = editText;
    }

    public void setTimeButton(ImageButton imageButton) {
        this.timeButton = imageButton;
    }
}
