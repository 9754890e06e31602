/*
 * Lets the user browse battery color schemes as pages of a ViewPager, with a ViewPagerNumbers
 * strip kept in step in both directions. Selecting a page updates the strip, and tapping a number
 * scrolls the pager. onCreate builds the adapter from the fragment manager, wires both listeners
 * and then opens on the page that matches the scheme currently held by
 * BatteryColor.DefaultColorTheme.
 */
package ch.garmevio.battery.core.color_schemes_preference;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager.widget.ViewPager;

import base.BaseActivity;

import ch.garmevio.battery.core.R;
import ch.garmevio.common.components.ViewPagerNumbers;
import ch.garmevio.common.tools.Tools;

import app.geometry.Palette;

import ch.garmevio.battery.core.battery_schemes_preference.BatterySchemePreferencePagerAdapter;

import theme.BatteryColor;

public class BatterySchemePreferenceActivity extends BaseActivity {
	
	private ViewPager pager;
	private ViewPagerNumbers pageNumbers;
	
	private void bindViews() {
		pager = (ViewPager)findViewById(R.id.BatterySchemePreferenceActivity_Pager);
		pageNumbers = (ViewPagerNumbers)findViewById(R.id.BatterySchemePreferenceActivity_PagerNumbers);
	}
	
	/**
	 * Looks up the current scheme's name through the adapter's findTheme and scrolls to that page.
	 * It does nothing until the pager and its adapter exist, which is why onCreate calls it last.
	 */
	private void selectSavedPage() {
		if( pager != null ) {
			final BatterySchemePreferencePagerAdapter adapter = (BatterySchemePreferencePagerAdapter)pager.getAdapter();
			if( adapter != null ) {
				// Get saved page
				Palette scheme = BatteryColor.DefaultColorTheme.get();
				int savedPage = adapter.findTheme(scheme.getName());
				pager.setCurrentItem(savedPage, true);
			}
		}
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hide title for small screens to keep space
		if( this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE ) {
			if( Tools.isSmall() || Tools.isNormal() ) {
				// Window features must be requested before setContentView, so this check has to
				// come first.
				requestWindowFeature(Window.FEATURE_NO_TITLE);
			}
		}
		setContentView(R.layout.battery_scheme_preference_activity);
		bindViews();
		final View root = findViewById(R.id.BatterySchemePreferenceActivity_Root);
		ViewCompat.setOnApplyWindowInsetsListener(root, new OnApplyWindowInsetsListener() {
			public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat originalInsets) {
				Insets insets = originalInsets.getSystemWindowInsets();
				v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
				return WindowInsetsCompat.CONSUMED;
			};
		});
		// Setup is skipped entirely if the layout has no pager view, since findViewById then
		// returns null.
		if( pager != null ) {
			BatterySchemePreferencePagerAdapter adapter = new BatterySchemePreferencePagerAdapter(getSupportFragmentManager());
			pager.setAdapter(adapter);
			pager.setOnPageChangeListener(pageChangeListener);
			pageNumbers.setOnPageClickedListener(pageNumbersClickListener);
			// The strip is sized from the adapter's count, so each number maps to one page index.
			pageNumbers.setPageCount(adapter.getCount());
			// Do we have to notify manually?
			if( pager.getAdapter()!=null ) {
				pager.getAdapter().notifyDataSetChanged();
			}
			selectSavedPage();
		}
	}
	
	/**
	 * Only page selection matters here; the scroll callbacks are left empty.
	 */
	private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		@Override
		public void onPageScrollStateChanged(int arg0) {}
		
		@Override
		public void onPageSelected(int index) {
			// Keeps the highlighted number in step with swipes, and also with setCurrentItem calls
			// that change the index.
			pageNumbers.setPageIndex(index);
		}
	};
	
	private final ViewPagerNumbers.OnPageClickedListener pageNumbersClickListener = new ViewPagerNumbers.OnPageClickedListener() {
		@Override
		public void onPageClicked(int index) {
			// Smooth-scrolls to the tapped page; when the index changes, onPageSelected then
			// updates the strip.
			pager.setCurrentItem(index, true);
		}
	};

}
