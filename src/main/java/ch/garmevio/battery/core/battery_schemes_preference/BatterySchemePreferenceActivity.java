/*
 * A screen that pages through every scheme with one editor per page, plus a numbered strip kept in
 * step with the pager in both directions. Swiping updates the strip's index, and clicking a number
 * scrolls the pager to that page. onCreate inflates the layout, finds both views, installs the
 * adapter and listeners, sets the page count, and then jumps to the page of the current scheme.
 */
package ch.garmevio.battery.core.battery_schemes_preference;

import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;

import ch.garmevio.battery.core.R;
import ch.garmevio.battery.core.settings.SettingsCustomSchemes;
import ch.garmevio.common.activities.SMTBaseActivity;
import ch.garmevio.common.components.ViewPagerNumbers;

public class BatterySchemePreferenceActivity extends SMTBaseActivity {

    private ViewPager mViewPager;
    private ViewPagerNumbers mViewPagerNumbers;

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(int position) {
            // Keeps the number strip's highlight on the page the pager lands on.
            mViewPagerNumbers.setPageIndex(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {}
    };

    private ViewPagerNumbers.OnPageClickedListener mPageClickListener = new ViewPagerNumbers.OnPageClickedListener() {
        @Override
        public void onPageClicked(int page) {
            // The true argument makes the pager scroll smoothly to the clicked page.
            mViewPager.setCurrentItem(page,true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_battery_theme_preference);

        findViews();

        // If the layout has no pager, all setup is skipped; when the pager is present, the number
        // strip must be present too.
        if (mViewPager != null) {
            BatterySchemePreferencePagerAdapter adapter = new BatterySchemePreferencePagerAdapter(getSupportFragmentManager());
            mViewPager.setAdapter(adapter);
            mViewPager.setOnPageChangeListener(mPageChangeListener);
            mViewPagerNumbers.setOnPageClickedListener(mPageClickListener);
            mViewPagerNumbers.setPageCount(adapter.getCount());

            mViewPager.getAdapter().notifyDataSetChanged();
            openCurrentTheme();
        }
    }

    private void openCurrentTheme() {
        if(mViewPager!=null) {
            BatterySchemePreferencePagerAdapter adapter = (BatterySchemePreferencePagerAdapter) mViewPager.getAdapter();
            // findTheme returns -1 when the current scheme's name is not in the list, and
            // ViewPager then clamps the index to page 0.
            int index = adapter.findTheme(SettingsCustomSchemes.Manager.getCurrent().getName());
            mViewPager.setCurrentItem(index,true);
        }
    }

    private void findViews() {
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        mViewPagerNumbers = (ViewPagerNumbers) findViewById(R.id.mViewPagerNumbers);
    }
}
