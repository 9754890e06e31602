package base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the about, feedback and share screens: an AppCompat activity with the support action
 * bar and fragment manager.
 */
public class BaseActivity2 extends AppCompatActivity {
}
