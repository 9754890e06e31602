/*
 * Cleanup log whose cause says over 500 points remained after deletion.
 */
package app.cleanup;

class RemainedOverLimitLog extends CleanupLog {
    public RemainedOverLimitLog(PointsDeletion pointsDeletion) {
        super(pointsDeletion);
        setCause("because more than 500 remained after deletion");
    }
}
