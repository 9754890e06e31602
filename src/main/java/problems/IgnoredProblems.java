package problems;

import android.content.SharedPreferences;

import base.AppContext;

import java.util.HashSet;
import java.util.Set;

/**
 * Ids of the known problems that the user chose to ignore, kept in the preferences.
 */
public final class IgnoredProblems {
    private IgnoredProblems() {
    }

    public static void ignore(String problemId) {
        SharedPreferences prefs = AppContext.getContext().getSharedPreferences("IgnoredProblems", 0);
        Set<String> ids = new HashSet<>(prefs.getStringSet("ids", new HashSet<>()));
        ids.add(problemId);
        prefs.edit().putStringSet("ids", ids).apply();
    }
}
