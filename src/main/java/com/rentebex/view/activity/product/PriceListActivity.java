/*
 * Shows price lists for three fixed prepaid categories in a ViewPager with tabs, one
 * PriceListFragment per category that has stored recharge data. onCreate walks TAB_CATEGORIES in
 * order, skips categories with no data, and adds a fragment for each of the rest to a
 * TabPagerAdapter2. While doing this it converts the requested tab index, which counts all three
 * categories, into the page index that tab actually received. The chosen page is applied once the
 * pager and tab layout are wired together.
 */
package com.rentebex.view.activity.product;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.rentebex.R;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.adapter.TabPagerAdapter2;
import com.rentebex.view.fragments.PriceListFragment;
import com.rentebex.view.widgets.appbar.ToolbarView;
import com.google.android.material.tabs.TabLayout;

/**
 * Price lists of the prepaid categories in tabs: 0 pulsa, 1 data packages, 2 electricity tokens.
 * "tab_to_be_selected" picks the tab shown first. Categories without stored billers get no tab.
 */
public class PriceListActivity extends BaseActivity {

    /**
     * The "tab_to_be_selected" extra indexes this array, not the pager. The two differ whenever an
     * earlier category is skipped.
     */
    private static final RechargeCategory[] TAB_CATEGORIES = {RechargeCategory.PULSA, RechargeCategory.PAKET_DATA, RechargeCategory.LISTRIK_PREPAID};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_price_list);
        ToolbarView toolbarView = findViewById(R.id.toolbar_screen_price_list);
        toolbarView.setToolbarTitle(getString(R.string.screens_price_list_title));

        // The default of 0 asks for the first category. This index is only matched against array
        // positions in the loop below.
        int tabToSelect = getIntent().getIntExtra("tab_to_be_selected", 0);
        TabPagerAdapter2 pagerAdapter = new TabPagerAdapter2(this, getSupportFragmentManager());
        int pageToSelect = 0;
        for (int i = 0; i < TAB_CATEGORIES.length; i++) {
            RechargeCategory category = TAB_CATEGORIES[i];
            // A category with null or empty recharge data gets no fragment and no tab.
            // buildPriceListFragment depends on this check, because it calls size() on that list.
            if (category.getCategoryData().getRechargeData() == null || category.getCategoryData().getRechargeData().isEmpty()) {
                continue;
            }
            if (i == tabToSelect) {
                // getCount() is read before addFragment, so it is the page number this tab is
                // about to get. Example: PULSA has no data and tabToSelect is 2. PAKET_DATA
                // becomes page 0, and LISTRIK_PREPAID (i = 2) becomes page 1, so pageToSelect is
                // 1. If the requested category was skipped, pageToSelect stays 0.
                pageToSelect = pagerAdapter.getCount();
            }
            pagerAdapter.addFragment(buildPriceListFragment(category), category.getDisplayTitle());
        }

        ViewPager viewPager = findViewById(R.id.vp_screen_price_list);
        // With at most three tabs, a limit of 2 keeps every page alive while the user swipes
        // between them.
        viewPager.setOffscreenPageLimit(TAB_CATEGORIES.length - 1);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = findViewById(R.id.tabs_screen_price_list);
        tabLayout.setupWithViewPager(viewPager);
        // The tab layout is already linked to the pager, so the matching tab is highlighted as
        // well.
        viewPager.setCurrentItem(pageToSelect);
    }

    /**
     * The biller filter is offered only when the category has more than one biller.
     */
    private Fragment buildPriceListFragment(RechargeCategory category) {
        Bundle bundle = new Bundle();
        // The value is true only when there are two or more billers. A single biller gives false.
        bundle.putBoolean("shouldShowFilter", category.getCategoryData().getRechargeData().size() > 1);
        bundle.putSerializable("rechargeCategory", category);
        PriceListFragment fragment = new PriceListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
