/*
 * A one-method callback type, so it can be supplied as a lambda.
 */
package app.theme.attrs;

import android.view.InputEvent;

/**
 * Receives {@link InputEvent}s.
 */
public interface InputListener {

    void onInputEvent( InputEvent event );

}
