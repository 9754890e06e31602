/*
 * Builds an ordered, parcelable list of calibration screens to launch, one Intent per requested
 * test id, and hands them out one at a time through nextStep. Test ids 2 to 5 select the music,
 * video, Wi-Fi and mobile internet screens, the same numbers the trackers return from getId.
 * Parceling writes the steps and then the cursor, so a queue recreated from a Parcel resumes at
 * the step it had reached.
 */
package calibration2;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import ch.garmevio.battery.core.calibrate_activities.CalibrateInternetMobileActivity;
import ch.garmevio.battery.core.calibrate_activities.CalibrateInternetWifiActivity;
import ch.garmevio.battery.core.calibrate_activities.CalibrateMusicActivity;
import ch.garmevio.battery.core.calibrate_activities.CalibrateVideoActivity;

import java.util.ArrayList;
import java.util.List;

public class CalibrationQueue implements Parcelable {

    public static final Creator<CalibrationQueue> CREATOR = new Creator<CalibrationQueue>() {
        @Override
        public CalibrationQueue createFromParcel(Parcel source) {
            return new CalibrationQueue(source);
        }

        @Override
        public CalibrationQueue[] newArray(int size) {
            return new CalibrationQueue[size];
        }
    };

    /**
     * One launchable screen: the Intent plus a step code; writeToParcel and the Parcel constructor
     * must keep the same field order, intent first, then code.
     */
    public static class CalibrationStep implements Parcelable {

        public Intent intent;
        public int stepCode;

        private CalibrationStep(Intent i, int stepCode) {
            this.intent = i;
            this.stepCode = stepCode;
        }

        private CalibrationStep(Parcel source) {
            this.intent = source.readParcelable(Intent.class.getClassLoader());
            this.stepCode = source.readInt();
        }

        public static final Creator<CalibrationStep> CREATOR =
                new Creator<CalibrationStep>() {
                    @Override
                    public CalibrationStep createFromParcel(Parcel source) {
                        return new CalibrationStep(source);
                    }

                    @Override
                    public CalibrationStep[] newArray(int size) {
                        return new CalibrationStep[size];
                    }
                };

        @Override
        public int describeContents() {
                    return 0;
                }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(intent, 0);
            dest.writeInt(stepCode);
        }
    }

    private List steps = new ArrayList();
    private int currentIndex = 0;

    /**
     * A single id gives one step carrying the extreme flag and its id as code; several ids give
     * numbered steps (1-based, with the total) carrying codes from getStepCode and no extreme
     * flag. An empty array leaves the queue empty, so nextStep returns null at once.
     */
    public CalibrationQueue(Context context, int[] testIds, boolean extreme) {
        if (testIds.length == 1) {
            Intent i = new Intent(context, getActivityClass(testIds[0]));
            i.putExtra("INTENT_BOOLEAN_AUTOSTART", true);
            i.putExtra("INTENT_BOOLEAN_EXTREME", extreme);
            int stepCode = getTestId(testIds[0]);
            steps.add(new CalibrationStep(i, stepCode));
        }
        if(testIds.length > 1) {
            for (int j = 0; j < testIds.length; j++) {
                Intent intent = new Intent(context, getActivityClass(testIds[j]));
                intent.putExtra("INTENT_BOOLEAN_AUTOSTART", true);
                intent.putExtra("INTENT_INT_STEP_NUMBER", j + 1);
                intent.putExtra("INTENT_INT_STEP_COUNT", testIds.length);
                int stepCode = getStepCode(testIds[j]);
                steps.add(new CalibrationStep(intent, stepCode));
            }
        }
    }

    /**
     * Must read in the order writeToParcel writes: the steps, then the cursor.
     */
    private CalibrationQueue(Parcel source) {
        source.readTypedList(steps, CalibrationStep.CREATOR);
        currentIndex = source.readInt();
    }

    /**
     * Unlisted ids, including 0 and 1, yield null.
     */
    private Class getActivityClass(int test) {
        switch (test) {
            case 0:
            default:
                return null;
            case 2:
                return CalibrateMusicActivity.class;
            case 3:
                return CalibrateVideoActivity.class;
            case 4:
                return CalibrateInternetWifiActivity.class;
            case 5:
                return CalibrateInternetMobileActivity.class;
        }
    }

    /**
     * Maps 2, 3 and 4 to 6, 7 and 8; every other id, 5 included, gives 0.
     */
    private int getStepCode(int test) {
        switch (test) {
            case 0:
            default:
                return 0;
            case 2:
                return 6;
            case 3:
                return 7;
            case 4:
                return 8;
        }
    }

    /**
     * Passes 2 to 5 through unchanged and turns any other id into 0.
     */
    private int getTestId(int test) {
        switch (test) {
            case 0:
            default:
                return 0;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
        }
    }

    /**
     * Returns the step at the cursor and advances it, so each step is handed out once; past the
     * end it returns null without moving.
     */
    public CalibrationStep nextStep() {
        return currentIndex < steps.size() ? (CalibrationStep) steps.get(currentIndex++) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(steps);
        dest.writeInt(currentIndex);
    }
}
