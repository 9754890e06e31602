/*
 * Carries the point counts of one cleanup run into the log classes; the one-argument constructor
 * leaves remained at 0.
 */
package app.cleanup;

public class PointsDeletion {
    private long deleted;
    private long remained;

    public PointsDeletion(long deletedPoints) {
        this.deleted = deletedPoints;
    }

    public PointsDeletion(long deletedPoints, long remainedPoints) {
        this.deleted = deletedPoints;
        this.remained = remainedPoints;
    }

    public long getDeleted() {
        return this.deleted;
    }

    public long getRemained() {
        return this.remained;
    }
}
