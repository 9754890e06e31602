/*
 * Base activity that forwards each creation and each resume to SMTActivitiesHelper. The AppCompat
 * step always runs first, so subclasses that call super get both hooks.
 */
package ch.garmevio.common.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The maker's base for all screens.
 */
public abstract class SMTBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SMTActivitiesHelper.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SMTActivitiesHelper.onResume(this);
    }
}
