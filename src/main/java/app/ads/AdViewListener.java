/*
 * Contract for receiving an attached view and start and stop notifications.
 */
package app.ads;

import android.view.View;

public interface AdViewListener {

    void attachView(View view);
    void onStart();
    void onStop();
}
