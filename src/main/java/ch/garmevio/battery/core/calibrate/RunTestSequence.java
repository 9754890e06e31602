package ch.garmevio.battery.core.calibrate;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import ch.garmevio.battery.core.CalibrateInternetMobileActivity;
import ch.garmevio.battery.core.CalibrateInternetWifiActivity;
import ch.garmevio.battery.core.CalibrateMusicActivity;
import ch.garmevio.battery.core.CalibrateVideoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains a calibration task sequence and can unmarshal it
 */
public class RunTestSequence implements Parcelable
{
    /**
     * Reading must mirror writeToParcel: task list first, then position.
     */
    public static final Parcelable.Creator<RunTestSequence> CREATOR = new Parcelable.Creator<RunTestSequence>()
    {
        @Override
        public RunTestSequence createFromParcel(Parcel in)
        {
            return new RunTestSequence(in);
        }

        @Override
        public RunTestSequence[] newArray(int size)
        {
            return new RunTestSequence[size];
        }
    };

    /**
     * mPosition is the index of the next task to hand out. It is parcelled, so a restored sequence
     * continues where it stopped.
     */
    private List<TestTask> mList = new ArrayList<TestTask>();
    private int mPosition = 0;

    /**
     * Creates a task sequence for Calibration
     * @param context Context to load classes for intent tasks
     * @param tests A one element array for a single test, or several elements for a sequence
     * @param extreme If the test is one-element (single test), if it is an extreme test
     */
    public RunTestSequence(Context context, int[] tests, boolean extreme)
    {
        //build list for single
        if (tests.length == 1)
        {
            // A single test carries the extreme flag but no step numbers. Sequence tasks carry
            // step number and count, but never the extreme flag.
            Intent intent = new Intent(context, getActivityClass(tests[0]));
            intent.putExtra("INTENT_BOOLEAN_AUTOSTART", true);
            intent.putExtra("INTENT_BOOLEAN_EXTREME",extreme);

            //calculate request code for single
            int requestCode = getRequestCodeSingle(tests[0]);

            // An empty tests array adds nothing, so getNext returns null at once.
            mList.add(new TestTask(intent, requestCode));
        }

        //build task list for sequence
        if (tests.length > 1)
        {
            for (int i = 0; i < tests.length; i++)
            {
                Intent intent = new Intent(context, getActivityClass(tests[i]));
                intent.putExtra("INTENT_BOOLEAN_AUTOSTART", true);
                //current step number
                intent.putExtra("INTENT_INT_STEP_NUMBER", i + 1);
                //test step count
                intent.putExtra("INTENT_INT_STEP_COUNT", tests.length);


                // Sequence request codes (6 to 8) do not overlap the single-test codes (2 to 5).
                int requestCode = getRequestCodeSequence(tests[i]);

                mList.add(new TestTask(intent, requestCode));
            }
        }
    }

    /**
     * Calculates the activity class for the given test mode
     */
    private Class<?> getActivityClass(int mode)
    {
        Class<?> activityClass;
        switch (mode)
        {
            // Only modes 2 to 5 have an activity; any other value gives null.
            case 2: activityClass = CalibrateMusicActivity.class; break;
            case 3: activityClass = CalibrateVideoActivity.class; break;
            case 4: activityClass = CalibrateInternetWifiActivity.class; break;
            case 5: activityClass = CalibrateInternetMobileActivity.class; break;
            default: activityClass = null;
        }
        return activityClass;
    }

    /**
     * Gets request code for single test
     */
    private int getRequestCodeSingle(int mode)
    {
        int value;
        switch (mode)
        {
            case 2: value = 2; break;
            case 3: value = 3; break;
            case 4: value = 4; break;
            case 5: value = 5; break;
            default: value = 0;
        }
        return value;
    }

    /**
     * Gets request code for sequence test
     */
    private int getRequestCodeSequence(int mode)
    {
        int value;
        switch (mode)
        {
            case 2: value = 6; break;
            case 3: value = 7; break;
            case 4: value = 8; break;
            // Mode 5 has no sequence code and gets 0, the same as unknown modes.
            default: value = 0;
        }
        return value;
    }

    /**
     * Gets next task from the task list, or null when none is left
     */
    public TestTask getNext()
    {
        // Each call advances the position, so every task is handed out once.
        return mPosition < mList.size() ? mList.get(mPosition++) : null;
    }

    private RunTestSequence(Parcel in)
    {
        in.readTypedList(mList, TestTask.CREATOR);
        // Fields are read in the same order writeToParcel writes them.
        mPosition = in.readInt();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeTypedList(mList);
        out.writeInt(mPosition);
    }

    /**
     * Defines the task for test run
     */
    public static class TestTask implements Parcelable
    {
        public static final Parcelable.Creator<TestTask> CREATOR = new Parcelable.Creator<TestTask>()
        {
            @Override
            public TestTask createFromParcel(Parcel in)
            {
                return new TestTask(in);
            }

            @Override
            public TestTask[] newArray(int size)
            {
                return new TestTask[size];
            }
        };


        public Intent mIntent;
        public int mRequestCode;

        private TestTask(Intent intent, int requestCode)
        {
            this.mIntent = intent;
            this.mRequestCode = requestCode;
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags)
        {
            // The Intent is written as a Parcelable and read back with Intent's class loader. The
            // order must match the Parcel constructor.
            out.writeParcelable(mIntent, 0);
            out.writeInt(mRequestCode);
        }

        private TestTask(Parcel in)
        {
            this.mIntent = in.readParcelable(Intent.class.getClassLoader());
            this.mRequestCode = in.readInt();
        }
    }

}
