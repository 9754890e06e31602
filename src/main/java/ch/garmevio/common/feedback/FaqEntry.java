package ch.garmevio.common.feedback;

import problems.ListItem;

/**
 * A question with its answer; the entry screen offers a report and close.
 */
public class FaqEntry extends ListItem {
    public FaqEntry(String question, String answer) {
        super(question, answer);
    }
}
