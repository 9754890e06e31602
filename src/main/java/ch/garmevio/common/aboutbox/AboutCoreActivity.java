/*
 * Base activity that hides the title bar, and the status bar when Tools reports a small screen.
 * Subclasses must call this onCreate before setContentView, since window features cannot be
 * requested afterwards.
 */
package ch.garmevio.common.aboutbox;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import ch.garmevio.common.tools.Tools;

public class AboutCoreActivity extends Activity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Hide the title bar
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    // Hide status bar on small screens only
    if (Tools.isScreenSmall())
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }
}
