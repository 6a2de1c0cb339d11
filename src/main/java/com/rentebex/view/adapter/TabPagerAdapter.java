/*
 * Backs a ViewPager with a list of fragments and titles, added in pairs by addFragment.
 * replaceFragment swaps one fragment in place. Through refreshId and getItemPosition, the pager
 * then drops only the old fragment at that position, so getItem supplies the new one.
 */
package com.rentebex.view.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.rentebex.view.fragments.PostpaidFragment;
import com.rentebex.view.fragments.ProductBillDescFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Provide the fragment to the view pager
 * according to the selection
 */
public class TabPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * List for fragments
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * List for title of fragments
     */
    private List<String> titles = new ArrayList<>();
    /**
     * Position waiting for replacement, or -1 when none is pending.
     */
    private int refreshId = -1;

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Pupluate the fragment
     */
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * @return fragment counts
     */
    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Add fragment to the list
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        // Fragments and titles line up by index. replaceFragment changes only the fragment, so the
        // title at that position is kept.
        titles.add(title);
    }

    @Override
    public int getItemPosition(Object item) {
        if (refreshId != -1) {
            // Starts at -2, which no valid index equals, so fragments of other types never match.
            int position = -2;
            if (item instanceof PostpaidFragment) {
                position = ((PostpaidFragment) item).getViewPagerPosition();
            } else if (item instanceof ProductBillDescFragment) {
                position = ((ProductBillDescFragment) item).getViewPagerPosition();
            }
            // The first fragment whose own pager position equals refreshId gets POSITION_NONE, so
            // the pager destroys it and calls getItem again. refreshId is then cleared, and every
            // other fragment stays in place.
            if (position == refreshId) {
                refreshId = -1;
                return POSITION_NONE;
            }
        }
        return POSITION_UNCHANGED;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    public void replaceFragment(Fragment fragment, int position) {
        // refreshId is set before notifyDataSetChanged because the pager calls getItemPosition
        // during that notification.
        refreshId = position;
        fragments.remove(position);
        fragments.add(position, fragment);
        notifyDataSetChanged();
    }

    public Fragment getFragment(int position) {
        return fragments.get(position);
    }
}
