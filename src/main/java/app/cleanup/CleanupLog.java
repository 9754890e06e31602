/*
 * Holds one cleanup log record as strings and renders it as a single line; subclasses set the
 * title and cause, and the constructor taking a PointsDeletion fills in the deleted count.
 */
package app.cleanup;

import java.util.Calendar;

public abstract class CleanupLog {
    private String cause;
    private String date;
    private String deletedPoints;
    private String title = "old/future data cleaned";

    CleanupLog() {
        // Captured once at construction, in Date.toString form using the default time zone.
        this.date = Calendar.getInstance().getTime().toString();
    }

    CleanupLog(PointsDeletion pointsDeletion) {
        this();
        setDeletedPoints(String.valueOf(pointsDeletion.getDeleted()));
    }

    public String getCause() {
        return this.cause;
    }

    public String getDate() {
        return this.date;
    }

    public String getDeletedPoints() {
        return this.deletedPoints;
    }

    public String getTitle() {
        return this.title;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public void setDeletedPoints(String deletedPoints) {
        this.deletedPoints = deletedPoints;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // String.replace throws NullPointerException on a null replacement, so cause and deleted
        // points must be set before this is called.
        return "{date}:{title} - {deleted_points} points ({cause})".replace("{date}", getDate()).replace("{title}", getTitle()).replace("{deleted_points}", getDeletedPoints()).replace("{cause}", getCause());
    }
}
