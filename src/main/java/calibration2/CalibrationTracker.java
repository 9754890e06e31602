/*
 * Records how far the battery falls during one calibration test and exposes the derived drop,
 * duration, rounds and rate that CalibrationEstimator works from. Battery events feed levels in
 * through onBatteryChanged, while startTest, onPause, markRunning and markStopped move an integer
 * state; subclasses override those transitions to drive their media and supply an id and index.
 * startTest must run before duration counts, and reset clears the measurements but not the state,
 * extreme flag or temperature.
 */
package calibration2;

import battery.BatteryEvent;
import java.util.concurrent.TimeUnit;

public abstract class CalibrationTracker {
    private static final long MIN_PAUSE_MILLIS = TimeUnit.MINUTES.toMillis(1L);
    private static final long MAX_IDLE_MILLIS = TimeUnit.HOURS.toMillis(3L);

    private boolean extreme;

    private long testStartTime = 0;
    private long pauseTime = 0;

    private float startLevel;
    private float currentLevel = -1;

    private int startRound = -1;
    private int minRound = -1;

    private long startTime;
    private long minRoundTime;

    private int temperature;

    // 1 = running, 2 = paused, 3 = stopped
    private int state = 3;

    protected CalibrationTracker(){

    }

    public abstract int getId();

    public abstract int getIndex();

    private long elapsedSincePause(){
        return System.currentTimeMillis() - pauseTime;
    }

    public boolean isStalled() {
        return getDuration() > MAX_IDLE_MILLIS && getLevelDrop() < 0.005f;
    }

    public boolean isExtreme() {
        return extreme;
    }

    public boolean isComplete() {
        if (testStartTime == 0 || currentLevel <= 0) return false;

        return CalibrationEstimator.isCalibrationComplete(getLevelDrop(), getDuration(), extreme);
    }

    public int getTemperature() {
        return temperature;
    }

    /**
     * Measures from the first level seen since reset, which currentLevel keeps, to the latest
     * event level held in startLevel: 0.80 then 0.72 gives 0.08.
     */
    public float getLevelDrop() {
        return currentLevel >= 0 ? currentLevel - startLevel : 0F;
    }

    public long getDuration() {
        return testStartTime == 0 ? 0 : System.currentTimeMillis() - testStartTime;
    }

    /**
     * Counts whole-percent rounds from the first drop to the lowest one, both ends included: 79
     * down to 77 gives 3; 0 before any drop.
     */
    public int getRoundCount() {
        return startRound > 0 && minRound > 0 ? startRound - minRound + 1 : 0;
    }

    public float getLevelSpan() {
        return startRound < 0 || minRound < 0 ? 0F : (startRound - minRound) / 100F;
    }

    /**
     * Fraction of battery lost per millisecond between the first drop and the latest new low.
     */
    public float getRate() {
        return getLevelSpan() / getElapsedTotal();
    }

    public long getElapsedTotal() {
        return minRoundTime - startTime;
    }

    public long getTimeSinceMinRound() {
        return minRoundTime == 0 ? 0 : System.currentTimeMillis() - minRoundTime;
    }

    public int getState() {
        return state;
    }

    /**
     * The state under the name the calibration screens read it by.
     */
    public int getMode() {
        return getState();
    }

    public void onBatteryChanged(BatteryEvent event) {
        startLevel = event.getLevel();
        temperature = (int) event.getTemperature();

        updateLevel(startLevel);
    }

    public void onPause() {
        state = 2;
        pauseTime = System.currentTimeMillis();
    }

    /**
     * After reset pauseTime is 0, so this is true until onPause runs.
     */
    public boolean isIdleTooLong() {
        return elapsedSincePause() > MIN_PAUSE_MILLIS;
    }

    public void reset() {
        testStartTime = 0;
        pauseTime = 0;
        currentLevel = -1;
        startRound = -1;
        startTime = 0;
        minRound = -1;
        minRoundTime = 0;
    }

    public abstract void onActivate();

    public void markRunning() {
        state = 1;
    }

    public void setExtreme(boolean extreme) {
        this.extreme = extreme;
    }

    public void startTest() {
        testStartTime = System.currentTimeMillis();
        markRunning();
    }

    public void markStopped() {
        state = 3;
    }

    /**
     * A drop is detected only against the first recorded level, rounded to whole percent. The
     * first lower round sets the start and lowest round and their times; after that only a new
     * lower round moves minRound and minRoundTime.
     */
    private void updateLevel(float newLevel) {
        if (currentLevel < 0) currentLevel = newLevel;

        int newRound = Math.round(newLevel * 100);
        if (newRound >= Math.round(currentLevel * 100)){
            // level is not decreasing
        } else {
            // level is decreasing
            if (startRound < 0) {
                startRound = newRound;
                startTime = System.currentTimeMillis();
                minRound = startRound;
                minRoundTime = startTime;
            } else {
                if (newRound < minRound) {
                    minRound = newRound;
                    minRoundTime = System.currentTimeMillis();
                } else {
                    // level has not lowered past mark
                }
            }
        }
    }
}
