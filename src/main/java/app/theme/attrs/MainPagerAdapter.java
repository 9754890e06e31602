/*
 * Supplies the fragments for the main pager. Each page is built on its first request and cached in
 * an array, so later calls return the same instance. setSingleMode limits getCount to the first
 * page.
 */
package app.theme.attrs;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Provides 5 instances for each 5 pages of the UI.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    /**
     * Cache indexed by page position; a slot stays null until getItem first builds it.
     */
    private Fragment[] fragments;

    private final int count = 5;

    private boolean singleMode;

    public MainPagerAdapter( FragmentManager fm ) {
        super( fm );
        fragments = new Fragment[ count ];
    }

    @Override
    public int getCount() {
        // In single mode only position 0 is reported, so only the first page is requested.
        return singleMode ? 1 : count;
    }

    @Override
    public Fragment getItem( int position ) {
        // A position outside 0..4 fails at the array access before reaching the switch.
        if( fragments[position] == null )
            switch( position ) {
                case 0:
                    fragments[position] = new BatteryHomeFragment();
                    break;
                case 1:
                    fragments[position] = new FlashlightPromoFragment();
                    break;
                case 2:
                    fragments[position] = new BatteryInfoFragment();
                    break;
                case 3:
                    fragments[position] = new DetailsFragment();
                    break;
                case 4:
                    fragments[position] = new BatteryMainFragment();
                    break;
                default:
                    throw new RuntimeException( "Now such Fragment with number = " + ( position + 1 ) );
            }
        return fragments[position];
    }

    /**
     * Changes the page count reported by getCount().
     */
    public void setSingleMode( boolean singleMode ) {
        // The pager sees the new count when it next calls getCount, such as after
        // notifyDataSetChanged.
        this.singleMode = singleMode;
    }

}
