/*
 * Supplies the pages of the non-premium about screen, with titles from string resources: a
 * do-you-like page, a more-apps page and an about page, in that order. Fragments are created on
 * first request and kept in a three-slot array. Each position therefore returns the same instance
 * for the adapter's lifetime.
 */
package ch.garmevio.common.aboutbox;

import android.content.Context;
import android.content.res.Resources;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import res.StringIds;

import fragments.AboutFragment;
import fragments.DoYouLikeFragment;
import fragments.MoreAppsFragment;

import base.AppContext;

public class AboutPagerAdapter extends FragmentPagerAdapter {

    /**
     * Indexed by page position; each slot stays null until getItem first asks for it.
     */
    private Fragment[] fragments = new Fragment[3];

    AboutPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        // App type 11 limits the pager to position 0, so only the do-you-like page and its tab
        // appear.
        if (AppContext.getInstance().getAppType() == 11) {
            return 1;
        }
        else {
            return 3;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Resources resources = AppContext.getInstance().getResources();
        switch(position) {
            case 0: return resources.getString(StringIds.tab_do_you_like);
            case 1: return resources.getString(StringIds.tab_more_apps);
            case 2: return resources.getString(StringIds.tab_about);
        }
        // Positions outside 0 to 2 get an empty title.
        return "";
    }

    @Override
    public Fragment getItem(int position) {
        // Position must be 0 to 2 to fit the array.
        if (fragments[position] == null) {
            switch(position) {
                case 0: fragments[position] = new DoYouLikeFragment(); break;
                case 1: fragments[position] = new MoreAppsFragment(); break;
                case 2: fragments[position] = new AboutFragment(); break;
            }
        }
        return fragments[position];
    }
}
