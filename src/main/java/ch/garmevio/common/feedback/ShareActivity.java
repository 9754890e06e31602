/*
 * Share screen that draws a cluster of logos: two images at the centre of a container and six
 * icons on a circle around them. It has two buttons, one to open the app's store page and one to
 * share a plain-text message through the system chooser. onCreate sets the layout and action bar
 * and binds the views before building the icons and listeners. Last, it labels the rate button
 * with the current store's name.
 */
package ch.garmevio.common.feedback;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import base.AppContext;
import base.BaseActivity2;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.tools.Tools;
import model.FeedbackType;
import res.R;
import app.store.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends BaseActivity2 {

    private ConstraintLayout iconContainer;

    private Button rateButton;
    private Button shareButton;

    private void bindViews() {
        rateButton = findViewById(R.id.bnt_rate);
        shareButton = findViewById(R.id.bnt_share);
        iconContainer = findViewById(R.id.container_logos);
    }

    /**
     * Only GENERAL yields text: a localized line, the free version's store URL and the version
     * name, each ending a line. Every other type returns an empty string.
     */
    private String buildShareText(FeedbackType type) {
        // The link here is always VERSION_FREE, whereas the rate button chooses free or pro
        // through AppContext.isFree().
        String url = AppUtils.getStoreUrl(((AppContext) getApplication()).getThisApp(), GarmevioApp.VERSION_FREE);
        String version = Tools.getVersionName();

        switch (type) {
            case GENERAL:
                return getString(R.string.gratISaidItThere) + "\n"
                        + url
                        + "\n"
                        + version
                        + " \n";
            default:
                return "";
        }
    }

    private void populateIcons() {
        // Clearing first means a repeated call rebuilds the icons instead of adding duplicates.
        iconContainer.removeAllViews();

        // centre icons; the first one anchors the circle below
        int dockerId = View.generateViewId();
        List<Integer> resourceId2 = new ArrayList<Integer>();
        resourceId2.add(R.drawable.small_logo_orange);
        resourceId2.add(R.drawable.small_logo_white);

        for (int i = 0; i < resourceId2.size(); i++) {
            ImageView view = new ImageView(this);
            if (i == 0) {
                view.setId(dockerId);
            }

            view.setImageResource(resourceId2.get(i));
            ConstraintLayout.LayoutParams params2 =
                    new ConstraintLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    );

            // Pinning all four sides to the container centres each image, so both centre images
            // share one spot and the later one is drawn over the earlier.
            params2.leftToLeft = iconContainer.getId();
            params2.rightToRight = iconContainer.getId();
            params2.topToTop = iconContainer.getId();
            params2.bottomToBottom = iconContainer.getId();

            view.setLayoutParams(params2);

            iconContainer.addView(view);
        }

        // icons spread evenly on a circle around the centre icon
        List<Integer> resourceId = new ArrayList<Integer>();
        resourceId.add(R.drawable.blog_icon);
        resourceId.add(R.drawable.google_plus);
        resourceId.add(R.drawable.facebook);
        resourceId.add(R.drawable.twitter);
        resourceId.add(R.drawable.instagram);
        resourceId.add(R.drawable.youtube);

        // Integer division: six icons give a 60-degree step, so the angles are 0, 60, 120, 180,
        // 240 and 300; a count that does not divide 360 would leave a wider gap before 0.
        int degree = 360/resourceId.size();

        for (int i = 0; i < resourceId.size(); i++) {
            ImageView view2 = new ImageView(this);
            view2.setImageResource(resourceId.get(i));

            ConstraintLayout.LayoutParams params =
                    new ConstraintLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    );

            params.circleConstraint = dockerId;
            // 110 dp is converted to pixels for this device's density, so the ring keeps the same
            // physical size across screens.
            params.circleRadius = Math.round(Tools.dpToPxWithContext(this, 110.0F));
            params.circleAngle = i*degree;

            // 0 is ConstraintLayout's parent id, so each icon is also pinned to the container on
            // every side alongside its circle constraint.
            params.topToTop = 0;
            params.bottomToBottom = 0;
            params.endToEnd = 0;
            params.startToStart = 0;

            view2.setLayoutParams(params);

            iconContainer.addView(view2);
        }
    }

    private void setListeners() {
        rateButton.setOnClickListener(new RateClickListener());
        shareButton.setOnClickListener(new ShareClickListener());
    }

    private void shareWith(FeedbackType type) {
        // Stays null for any type other than GENERAL, and then nothing is launched.
        Intent share = null;
        switch (type) {
            case GENERAL:
                share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.spreadTheWord));
                share.putExtra(Intent.EXTRA_TEXT, buildShareText(type));
                break;
            default:
                break;
        }
        if (share != null) {
            // Wrapping in a chooser shows the app picker each time instead of going straight to a
            // remembered default.
            startActivity(Intent.createChooser(share, getString(R.string.shareAppVia)));
        }
    }

    private void setupActionBar() {
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(R.string.share);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share);

        setupActionBar();

        bindViews();
        // Edge-to-edge: apply insets as padding to the root
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.share_root), (v, insets) -> {
            Insets sys = insets.getSystemWindowInsets();
            v.setPadding(sys.left, sys.top, sys.right, sys.bottom);
            return WindowInsetsCompat.CONSUMED;
        });
        // populateIcons uses iconContainer and setListeners uses the buttons, so both must run
        // after bindViews.
        populateIcons();
        setListeners();

        // Set the rate button text
        rateButton.setText(Tools.getFormattedString(R.string.rateAppOnApp, AppContext.getInstance().getStore().getName()));
    }

    private class RateClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The store entry depends on the edition: the free listing when AppContext.isFree() is
            // true, the pro listing otherwise.
            AppUtils.openStore(
                    ShareActivity.this,
                    AppUtils.getStoreUrl(AppContext.getInstance().getThisApp(),
                            AppContext.isFree() ? GarmevioApp.VERSION_FREE : GarmevioApp.VERSION_PRO)
            );
        }
    }

    private class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // This listener is attached only to the share button, so the check passes there, and
            // any other view is ignored.
            if (v.getId() == R.id.bnt_share) {
                shareWith(FeedbackType.GENERAL);
            }
        }
    }
}
