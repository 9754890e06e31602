package ch.garmevio.common.feedback;

import android.os.Bundle;

import problems.ListItem;

/**
 * A known problem with its answer and id; the entry screen offers ignore and cancel.
 */
public class KnownEntry extends ListItem {
    public final String problemId;

    public KnownEntry(String question, String answer, String problemId) {
        super(question, answer);
        this.problemId = problemId;
    }

    @Override
    public Bundle getExtras() {
        Bundle extras = super.getExtras();
        extras.putString("problemId", problemId);
        return extras;
    }
}
