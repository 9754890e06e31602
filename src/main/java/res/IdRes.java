/*
 * Holds constant aliases for view ids, so code can use these field names. Each value is the R.id
 * entry of the same name.
 */
package res;

/**
 * View ids (R.id) under the names the code uses.
 */
public final class IdRes {
    /**
     * The private constructor leaves only the static fields to use; the class cannot be
     * instantiated from outside.
     */
    private IdRes() {
    }

    /**
     * findViewById with any of these ids returns null unless the inflated layout defines that id.
     */
    public static final int dialog_title = R.id.dialog_title;
    public static final int dialog_message = R.id.dialog_message;
    public static final int custom_view_container = R.id.custom_view_container;
    public static final int button_container = R.id.button_container;
    /**
     * Ids for the problem entry screen: its root, the title and text views, and four action
     * buttons.
     */
    public static final int ProblemEntryRoot = R.id.ProblemEntryRoot;
    public static final int problemTitle = R.id.problemTitle;
    public static final int problemText = R.id.problemText;
    public static final int problemIgnoreButton = R.id.problemIgnoreButton;
    public static final int problemCancelButton = R.id.problemCancelButton;
    public static final int problemReportButton = R.id.problemReportButton;
    public static final int problemCloseButton = R.id.problemCloseButton;
    /**
     * Ids for the report flow: a root, three pages (language, text, terms) and the controls on
     * them.
     */
    public static final int ProblemReportRoot = R.id.ProblemReportRoot;
    public static final int pageReportLanguage = R.id.pageReportLanguage;
    public static final int pageReportText = R.id.pageReportText;
    public static final int pageReportTerms = R.id.pageReportTerms;
    public static final int reportTitle = R.id.reportTitle;
    public static final int reportLanguageList = R.id.reportLanguageList;
    public static final int reportLanguageNote = R.id.reportLanguageNote;
    public static final int reportMessage = R.id.reportMessage;
    public static final int reportAgreeCheck = R.id.reportAgreeCheck;
    public static final int reportSendButton = R.id.reportSendButton;
    public static final int reportLanguageNextButton = R.id.reportLanguageNextButton;
    public static final int reportCloseButton = R.id.reportCloseButton;
    public static final int reportTextNextButton = R.id.reportTextNextButton;
    public static final int languageName = R.id.languageName;
    /**
     * The about screen ids keep the snake_case resource names, while the problem and report ids
     * above use camelCase.
     */
    public static final int about_root = R.id.about_root;
    public static final int about_tabs_layout = R.id.about_tabs_layout;
    public static final int about_fragment_layout = R.id.about_fragment_layout;
    public static final int about_fragment = R.id.about_fragment;
    public static final int view_pager = R.id.view_pager;
    public static final int tab_layout = R.id.tab_layout;
    public static final int toolbar = R.id.toolbar;
    /**
     * Ids for a list row: a container, an icon and a text.
     */
    public static final int item_container = R.id.item_container;
    public static final int item_icon = R.id.item_icon;
    public static final int item_text = R.id.item_text;
}
