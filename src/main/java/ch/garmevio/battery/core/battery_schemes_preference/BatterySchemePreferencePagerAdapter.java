/*
 * Serves one scheme editor fragment per palette from AllSchemes, creating each fragment the first
 * time it is requested and caching it by position. The palette list is taken once in the
 * constructor, so the page order stays fixed for the adapter's life, and findTheme searches that
 * same order.
 */
package ch.garmevio.battery.core.battery_schemes_preference;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.geometry.Palette;
import app.scheme.editor.SchemeEditorFragment;

import ch.garmevio.battery.core.battery_schemes_custom.AllSchemes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BatterySchemePreferencePagerAdapter extends FragmentPagerAdapter {

    private List<Palette> mThemes;
    private List<Fragment> mFragments;

    public BatterySchemePreferencePagerAdapter(FragmentManager fm) {
        super(fm);
        mThemes = AllSchemes.getAllSchemes();
        // One null slot per palette; nCopies returns an immutable list, so it is copied into an
        // ArrayList to allow set().
        mFragments = new ArrayList<Fragment>(Collections.nCopies(mThemes.size(), (Fragment)null));
    }

    @Override
    public int getCount() {
        return mThemes.size();
    }

    @Override
    public Fragment getItem(int position) {
        if(mFragments.get(position)==null) {
            Bundle bundle = new Bundle();
            // The palette goes to the editor as a Parcelable under the key "scheme"; a
            // CustomScheme is written through its own writeToParcel.
            bundle.putParcelable("scheme", mThemes.get(position));
            SchemeEditorFragment fragment = new SchemeEditorFragment();
            fragment.setArguments(bundle);
            mFragments.set(position, fragment);
        }

        return mFragments.get(position);
    }

    public int findTheme(String theme_name) {
        for(int i=0; i<mThemes.size(); i++)
            if(mThemes.get(i).getName().equals(theme_name))
                return i;
        // Returns -1 when no palette has that name.
        return -1;
    }
}
