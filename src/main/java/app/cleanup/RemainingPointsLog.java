/*
 * Log for a skipped cleanup: the cause is a template whose placeholder is filled with the remained
 * count, so 812 gives "because 812 remained after deletion".
 */
package app.cleanup;

public class RemainingPointsLog extends CleanupLog {
    public RemainingPointsLog(PointsDeletion pointsDeletion) {
        super(pointsDeletion);
        setTitle("old/future data NOT cleaned");
        setCause("because {remained_points} remained after deletion");
        setRemainedPoints(pointsDeletion.getRemained());
    }

    private void setRemainedPoints(Long remainedPoints) {
        setCause(getCause().replace("{remained_points}", remainedPoints.toString()));
    }
}
