/*
 * Single enum instance that turns a LogTemplate and point counts into the matching CleanupLog
 * subclass.
 */
package app.cleanup;

public enum LogFactory {
    INSTANCE;

    public CleanupLog createFromDeleted(LogTemplate logTemplate, long deletedPoints) {
        // Remained stays 0 here, so the no-data template built this way reports 0 remained points.
        return create(logTemplate, new PointsDeletion(deletedPoints));
    }

    public CleanupLog createWithRemained(LogTemplate logTemplate, long deletedPoints, long remainedPoints) {
        return create(logTemplate, new PointsDeletion(deletedPoints, remainedPoints));
    }

    public CleanupLog create(LogTemplate logTemplate, PointsDeletion pointsDeletion) {
        switch (logTemplate) {
            case LessThanSCCLogFileTemplate:
                return new SmallDeletionLog(pointsDeletion);
            case NoDataDeletedLogFileTemplate:
                return new RemainingPointsLog(pointsDeletion);
            case MoreThanSRACLogFileTemplate:
                return new RemainedOverLimitLog(pointsDeletion);
            default:
                // Returns null for any template not listed above.
                return null;
        }
    }
}
