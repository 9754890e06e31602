package ch.garmevio.battery.core.battery_schemes_preference;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;

import ch.garmevio.battery.core.battery_schemes_custom.AllSchemes;
import ch.garmevio.common.schemes.ColorScheme;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BatterySchemePreferencePagerAdapter extends FragmentPagerAdapter {

    private List<ColorScheme> mThemes;
    private List<Fragment> mFragments;

    public BatterySchemePreferencePagerAdapter(FragmentManager fm) {
        super(fm);
        mThemes = AllSchemes.getAllSchemes();
        // One cache slot per scheme, filled on demand by getItem.
        mFragments = new ArrayList<Fragment>(Collections.nCopies(mThemes.size(), (Fragment)null));
    }

    @Override
    public int getCount() {
        return mThemes.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Each fragment is built once and then reused. It gets its scheme as a parcelable under
        // "scheme".
        if(mFragments.get(position)==null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("scheme", mThemes.get(position));
            SchemeFragment fragment = new SchemeFragment();
            fragment.setArguments(bundle);
            mFragments.set(position, fragment);
        }

        return mFragments.get(position);
    }

    /**
     * Returns -1 when no scheme has that name.
     */
    public int findTheme(String theme_name) {
        for(int i=0; i<mThemes.size(); i++)
            if(mThemes.get(i).getName().equals(theme_name))
                return i;
        return -1;
    }
}
