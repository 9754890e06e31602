package ch.garmevio.common.feedback;

/**
 * Feedback leaves the app as a report e-mail (ProblemReportActivity), so nothing is queued here
 * for a server.
 */
public final class FeedbackManager {
    private FeedbackManager() {
    }

    public static void pushToServer() {
    }
}
