/*
 * Lets feedback screens start one another and close back in a chain. launchForResult starts a
 * child with request code 10, and finishWithResult ends a screen with result 10. onActivityResult
 * finishes the caller in turn whenever both codes are 10, so one finishWithResult call closes
 * every screen started this way.
 */
package ch.garmevio.common.feedback;

import android.content.Intent;
import android.os.Bundle;

import base.BaseActivity2;

public abstract class FeedbackResultActivity extends BaseActivity2 {

    private void configureActionBar() {
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other pair of codes is ignored, so a child closed with Back leaves this screen open.
        if (requestCode == 10 && resultCode == 10) {
            setResult(10);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.configureActionBar();
    }

    protected void finishWithResult() {
        setResult(10);
        finish();
    }

    protected void launchForResult(Intent intent) {
        startActivityForResult(intent, 10);
    }
}
