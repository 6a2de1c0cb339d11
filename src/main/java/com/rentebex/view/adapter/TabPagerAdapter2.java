/*
 * Supplies fragments and tab titles to a pager from two parallel lists filled by addFragment, so
 * each fragment and its title must be added together and in page order. instantiateItem also
 * records the tags of the fragments held at pages 0 and 1.
 */
package com.rentebex.view.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter2 extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> fragmentTags = new ArrayList<>();
    private final List<String> pageTitles = new ArrayList<>();
    private Context context;
    private final FragmentManager mFragmentManager;

    public TabPagerAdapter2(Context context, FragmentManager mFragmentManager) {
        super(mFragmentManager);
        this.context = context;
        this.mFragmentManager = mFragmentManager;
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        // The parent class returns the fragment already held for this position, or adds the one
        // from getItem.
        Fragment fragment = (Fragment) super.instantiateItem(viewGroup, position);
        switch (position) {
            case 0:
                // add inserts at index 0, so each call for page 0 puts another tag at the front.
                fragmentTags.add(position, fragment.getTag());
                break;
            case 1:
                // Index 1 is valid only once the list holds an entry; on an empty list this add
                // would throw IndexOutOfBoundsException.
                if (fragmentTags.size() > 0)
                    fragmentTags.add(position, fragment.getTag());
        }
        return fragment;
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        pageTitles.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pageTitles.get(position);
    }
}
