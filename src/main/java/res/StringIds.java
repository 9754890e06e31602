/*
 * Gives each string resource ID a constant under the name the rest of the code uses, each read
 * from R.string; the class holds only these constants and cannot be instantiated.
 */
package res;

/**
 * Strings (R.string) under the names the code uses.
 */
public final class StringIds {
    private StringIds() {
    }

    public static final int cancel = R.string.cancel;
    public static final int ok = R.string.ok;
    public static final int tab_do_you_like = R.string.tab_do_you_like;
    public static final int tab_more_apps = R.string.tab_more_apps;
    public static final int tab_about = R.string.tab_about;
    public static final int faqListTitle = R.string.faqListTitle;
    public static final int knownProblemsTitle = R.string.knownProblemsTitle;
    public static final int RatingDontAskAgain = R.string.RatingDontAskAgain;
    /**
     * dialogOk and ok both point at R.string.ok, so editing that one string changes both.
     */
    public static final int dialogOk = R.string.ok;
    public static final int reportEmailSubject = R.string.reportEmailSubject;
    public static final int reportLanguagesTitle = R.string.reportLanguagesTitle;
    public static final int reportLanguagesNote = R.string.reportLanguagesNote;
    public static final int reportLanguagesHint = R.string.reportLanguagesHint;
}
