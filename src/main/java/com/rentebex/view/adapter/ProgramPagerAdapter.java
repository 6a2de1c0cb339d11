/*
 * Supplies a pager with one fragment per page of a Program, choosing the fragment class from each
 * page's type string. getItem reads the page at the requested position, and the matching create
 * method packs that page and the whole program as JSON strings into the fragment's argument
 * bundle. The keys are the full class names of Page and Program. FragmentStatePagerAdapter calls
 * getItem only when it needs a new fragment instance, and the page count is the size of the
 * program's page list.
 */
package com.rentebex.view.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.rentebex.model.others.extradata.segmentation.Page;
import com.rentebex.model.others.extradata.segmentation.Program;
import com.rentebex.utils.DebugLogger;
import com.rentebex.view.fragments.ProgramBuyFragment;
import com.rentebex.view.fragments.ProgramFeedFragment;
import com.rentebex.view.fragments.ProgramProductListFragment;
import com.google.gson.Gson;

public class ProgramPagerAdapter extends FragmentStatePagerAdapter {

    private Program program;

    public ProgramPagerAdapter(FragmentManager fragmentManager, Program program) {
        super(fragmentManager);
        this.program = program;
    }

    @Override
    public Fragment getItem(int fragmentPosition) {

        // The switch on a String needs a non-null page type; a null type throws
        // NullPointerException before any case is checked.
        switch (program.getPages().get(fragmentPosition).getPageType()) {
            case "FEED":
                return createFeedFragment(fragmentPosition);
            case "PROLIST":
                return createProListFragment(fragmentPosition);
            case "PROBUY":
                return createProBuyFragment(fragmentPosition);
            // Any other type string is logged as a warning and shown as a feed page, so an unknown
            // type still yields a fragment.
            default:
            String pageType = program.getPages().get(fragmentPosition).getPageType();
                DebugLogger.logWarning(ProgramFeedFragment.class, "ProgramFeedFragment: pagetype is different" + pageType);
                return createFeedFragment(fragmentPosition);
        }
    }

    @Override
    public int getCount() {
        return program.getPages().size();
    }

    private Fragment createFeedFragment(int fragmentPosition) {
        Bundle bundle = new Bundle();
        // Gson turns the page and the program into JSON strings so both fit in the Bundle as plain
        // string values; a new Gson instance is built for each call.
        bundle.putString(Page.class.getName(), new Gson().toJson(program.getPages().get(fragmentPosition)));
        bundle.putString(Program.class.getName(), new Gson().toJson(program));
        ProgramFeedFragment programFeedFragment = new ProgramFeedFragment();
        programFeedFragment.setArguments(bundle);
        return programFeedFragment;
    }

    private Fragment createProListFragment(int fragmentPosition) {
        Bundle bundle = new Bundle();
        bundle.putString(Page.class.getName(), new Gson().toJson(program.getPages().get(fragmentPosition)));
        ProgramProductListFragment programProdListFragment = new ProgramProductListFragment();
        bundle.putString(Program.class.getName(), new Gson().toJson(program));
        programProdListFragment.setArguments(bundle);
        return programProdListFragment;
    }

    private Fragment createProBuyFragment(int fragmentPosition) {
        Bundle bundle = new Bundle();
        bundle.putString(Page.class.getName(), new Gson().toJson(program.getPages().get(fragmentPosition)));
        bundle.putString(Program.class.getName(), new Gson().toJson(program));
        ProgramBuyFragment programBuyFragment = new ProgramBuyFragment();
        programBuyFragment.setArguments(bundle);
        return programBuyFragment;
    }
}
