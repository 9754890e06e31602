/*
 * Supplies four home pages, building each fragment by reflection from HomeFragment's class name
 * plus a suffix that counts from 1, and caching the result per position.
 */
package ch.garmevio.battery.core;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

public class HomeFragmentPagerAdapter extends FragmentPagerAdapter {
	
	private final int NUM_ITEMS = 4;
	private Fragment [] mFragments = new Fragment[4];
	
	public HomeFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}
	
	@Override
	//Determine the total number of pages
	public int getCount() {
		return NUM_ITEMS;
	}
	
	@Override
	//Returns the fragment to display for that page
	public Fragment getItem(int position) {
		
		// Position 0 loads the class named HomeFragment's name plus "1", which needs a public
		// no-argument constructor. On any failure the slot stays null, null is returned, and the
		// next call tries again.
		if (mFragments[position]==null) {
			try {
				String baseClassName = HomeFragment.class.getName();
				Class<?> c = Class.forName(baseClassName+(position+1));
				mFragments[position] = (Fragment)c.getConstructor().newInstance();
			}
			catch (Exception e) {}
		}
		
		return mFragments[position];
	}
}
