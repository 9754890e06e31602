/*
 * Shows the about screen in one of two layouts, chosen once in onCreate. Premium users get a
 * single AboutFragment in its own container, with the toolbar as action bar. Others get a tabbed
 * pager backed by AboutPagerAdapter. findViews must run after setContentView and before either
 * branch, because both branches use the cached views. Tab switches are reported to analytics
 * through TabChangeListener.
 */
package ch.garmevio.common.aboutbox;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import analytics.AnalyticsTracker;

import base.AppContext;

import fragments.AboutFragment;

import res.IdRes;
import res.LayoutIds;

import base.BaseActivity2;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class AboutBox extends BaseActivity2 {

    /**
     * Logs an analytics event naming the tab for each selected page; positions outside 0 to 2 log
     * nothing.
     */
    private class TabChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    AnalyticsTracker.logEvent(AboutBox.this, "AboutBoxTabSelected", "TabDoYouLike");
                    break;
                case 1:
                    AnalyticsTracker.logEvent(AboutBox.this, "AboutBoxTabSelected", "TabMoreApps");
                    break;
                case 2:
                    AnalyticsTracker.logEvent(AboutBox.this, "AboutBoxTabSelected", "TabAboutBox");
                    break;
            }
        }
    }

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private View pagerContainer;
    private View fragmentContainer;
    private Toolbar toolbar;

    /**
     * Hides the single-fragment container, then attaches the adapter, the listener and the tab
     * strip. It then jumps to the page given by the integer extra "Tab", which defaults to page 0
     * when the extra is absent.
     */
    private void showTabs() {
        fragmentContainer.setVisibility(View.GONE);
        pagerContainer.setVisibility(View.VISIBLE);

        viewPager.setAdapter(new AboutPagerAdapter(this, getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new TabChangeListener());
        tabLayout.setupWithViewPager(viewPager);

        // Show the tab requested by the intent
        viewPager.setCurrentItem(getIntent().getIntExtra("Tab", 0));
    }

    private void findViews() {
        pagerContainer = findViewById(IdRes.about_tabs_layout);
        fragmentContainer = findViewById(IdRes.about_fragment_layout);
        viewPager = (ViewPager) findViewById(IdRes.view_pager);
        tabLayout = (TabLayout) findViewById(IdRes.tab_layout);
        toolbar = (Toolbar) findViewById(IdRes.toolbar);
    }

    /**
     * Used for premium users, and the only path where the toolbar becomes the action bar. replace
     * removes any fragment already in the container, so a recreated activity does not stack a
     * second AboutFragment.
     */
    private void showFragment() {
        // Show just the About Fragment
        pagerContainer.setVisibility(View.GONE);
        fragmentContainer.setVisibility(View.VISIBLE);

        setSupportActionBar(toolbar);

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(IdRes.about_fragment, new AboutFragment())
                .commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.about_box);

        findViews();

        // Pads the root view by the system window insets and consumes them, so content sits inside
        // the status and navigation bars and child views do not apply the insets again.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(IdRes.about_root), (v, insets) -> {
            Insets bars =
                    insets.getSystemWindowInsets();
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return WindowInsetsCompat.CONSUMED;
        });

        if (((AppContext) getApplication()).getSettings().isPremium()) {
            // Premium => Show just the About Fragment
            showFragment();
        }
        else {
            // Not premium => Show the tabs
            showTabs();
        }
    }
}
