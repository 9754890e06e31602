package app.ui;

import app.tasks.Task;

/**
 * Interface of Theme source that contains description about the theme.
 */
public interface ThemeSource {

    /**
     * Returns a task for the selected or the unselected state, chosen by the flag.
     */
    Task createSelector(boolean selected);

    Task getId();
}
