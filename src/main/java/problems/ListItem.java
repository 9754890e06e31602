package problems;

import android.os.Bundle;

import ch.garmevio.common.feedback.FaqEntry;
import ch.garmevio.common.feedback.KnownEntry;

/**
 * One entry of the feedback lists: a question as title and its answer as description. It travels
 * to the entry screen as intent extras.
 */
public abstract class ListItem {
    public final String title;
    public final String description;

    protected ListItem(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public Bundle getExtras() {
        Bundle extras = new Bundle();
        extras.putString("title", title);
        extras.putString("description", description);
        return extras;
    }

    /**
     * A bundle with a problem id gives a known problem, one without gives a FAQ entry; a null
     * bundle or one without a title gives null.
     */
    public static ListItem fromBundle(Bundle extras) {
        if (extras == null || extras.getString("title") == null) {
            return null;
        }
        String problemId = extras.getString("problemId");
        if (problemId != null) {
            return new KnownEntry(extras.getString("title"), extras.getString("description"), problemId);
        }
        return new FaqEntry(extras.getString("title"), extras.getString("description"));
    }
}
