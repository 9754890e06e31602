/*
 * Cleanup log whose cause says fewer than 500 points were to be deleted.
 */
package app.cleanup;

public class SmallDeletionLog extends CleanupLog {
    public SmallDeletionLog(PointsDeletion pointsDeletion) {
        super(pointsDeletion);
        setCause("because amount of points to delete is less than 500");
    }
}
