package ch.garmevio.battery.core;

import android.view.InputEvent;

/**
 * Interface for InputEvent processors.
 * <p>
 * It is used in <i>TesterToolsLauncher</i> for implementation of <i>Observer</i> pattern.
 */
public interface InputEventObserver {

    /**
     * It is called when particular <i>InputEvent</i> is triggered.
     *
     * @param inputEvent {@link InputEvent}
     */
    void update(InputEvent inputEvent);
}
