/*
 * Lists the prices of one recharge category and lets the user narrow the list to selected billers
 * through a collapsible checkbox panel. The arguments give the category and whether filtering is
 * offered. After the activity is created, the category data is sorted and given a leading null
 * entry. Then the adapter is built over the full list and one checkbox row is added for each
 * biller. Ticking or unticking a row adds or removes that biller in filteredBillers, and a new
 * adapter shows either that subset or the full list.
 */
package com.rentebex.view.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.analytics2.AnalyticsTracker;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.model.rechargedata.AyoCategory;
import com.rentebex.model.rechargedata.Biller;
import com.rentebex.utils.AnimationHelper;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.adapter.PriceListAdapter;
import com.rentebex.view.widgets.textview.CustomTextView;

import java.util.ArrayList;

public class PriceListFragment extends Fragment implements View.OnClickListener {

    protected BaseActivity baseActivity;

    private RechargeCategory rechargeCategory;
    private AyoCategory categoryData;
    private String categoryName;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private PriceListAdapter adapter;
    private RelativeLayout filterContainer;
    private LinearLayout checkboxContainer;

    /**
     * Read from the arguments and passed on to every adapter that is created.
     */
    private boolean shouldShowFilter = false;

    /**
     * The checked billers, kept in the same relative order as the full list, behind the same
     * leading null.
     */
    private ArrayList<Biller> filteredBillers = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_price_list, container, false);

        bindViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        setupList();
    }

    private void initData() {
        Bundle extras = getArguments();

        // Both keys must be present; a missing "rechargeCategory" makes the next line throw.
        shouldShowFilter = extras.getBoolean("shouldShowFilter");
        rechargeCategory = (RechargeCategory) extras.getSerializable("rechargeCategory");
        categoryName = rechargeCategory.getServerName();
        categoryData = rechargeCategory.getCategoryData();
        categoryData.sortProductsByPriority();

        // getCategoryData parses a fresh copy from preferences, so the leading null is added to
        // this screen's own list.
        categoryData.getRechargeData().add(0, null);// Null entry at index 0 shifts the biller indices by one
        // Seeding with the null means a size of 1 marks that no biller is checked.
        filteredBillers.clear();
        filteredBillers.add(0, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance().sendScreenView("Profile");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must be a BaseActivity, or this cast throws.
        baseActivity = (BaseActivity) activity;
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recycler_view_price_list);
        filterContainer = view.findViewById(R.id.ll_biller_filter_container_main);
        checkboxContainer = view.findViewById(R.id.ll_biller_checkbox_container);
        filterContainer.setOnClickListener(this);
        checkboxContainer.setOnClickListener(this);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void setupList() {
        setupAdapter();
        // Runs after the adapter is set; each call adds rows to checkboxContainer without removing
        // earlier ones.
        buildFilters();
    }

    private void setupAdapter() {
        adapter = new PriceListAdapter(getActivity(), categoryData.getRechargeData(), this, shouldShowFilter,categoryName);
        recyclerView.setAdapter(adapter);
        recyclerView.getLayoutManager().scrollToPosition(0);
    }

    private void buildFilters() {
        // The leading null entry is skipped, so there is one row per biller.
        for (int count = 0; count < categoryData.getRechargeData().size(); count++) {
            if (categoryData.getRechargeData().get(count) != null) {
                addFilterItem(categoryData.getRechargeData().get(count).getBillerName());
            }
        }
    }

    private void addFilterItem(String filter) {
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.layout_biller_filter, null);
        CustomTextView filterName = layout.findViewById(R.id.ctv_biller_name);
        CheckBox checkBox = layout.findViewById(R.id.ckb_biller_selection);
        checkBox.setChecked(false);
        filterName.setText(filter);
        // The row's tag holds the displayed biller name, which applyFilter matches without regard
        // to case.
        layout.setTag(filterName.getText().toString());
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String filterName = (String) view.getTag();
                // The click toggles the captured checkbox, and its new state decides between
                // adding and removing.
                checkBox.toggle();
                applyFilter(filterName, checkBox.isChecked());
            }
        });
        checkboxContainer.addView(layout);
    }

    private void applyFilter(String filter, boolean add) {
        for (Biller biller : categoryData.getRechargeData()) {
            // Only the first biller whose name matches is changed, because of the break below.
            if (biller != null && filter.equalsIgnoreCase(biller.getBillerName())) {
                if (!add) {
                    filteredBillers.remove(biller);
                } else {
                    // The biller goes in at its index in the full list when filteredBillers is
                    // long enough, otherwise at the end. Example with full list [null, A, B, C]:
                    // checking C appends to give [null, C], checking A inserts at 1 to give [null,
                    // A, C], and checking B inserts at 2 to give [null, A, B, C].
                    if (filteredBillers.size() >= categoryData.getRechargeData().indexOf(biller))
                        filteredBillers.add(categoryData.getRechargeData().indexOf(biller), biller);
                    else
                        filteredBillers.add(filteredBillers.size(), biller);
                }
                break;
            }
        }
        // With nothing checked the full category list is shown again; otherwise the filtered list
        // is shown. In both cases a new adapter replaces the old one.
        if (filteredBillers.size() == 1) {
            adapter = new PriceListAdapter(getActivity(), categoryData.getRechargeData(), this, shouldShowFilter,categoryName);
            recyclerView.setAdapter(adapter);
        } else {
            adapter = new PriceListAdapter(getActivity(), filteredBillers, this, shouldShowFilter,categoryName);
            recyclerView.setAdapter(adapter);
        }
    }

    public void showFilterDialog() {
        AnimationHelper.expand(checkboxContainer, null);
        filterContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Only taps on the outer filter container close the panel. Taps on the checkbox container
        // also come here but match no branch, so the panel stays open.
        if (view.getId() == R.id.ll_biller_filter_container_main) {
            AnimationHelper.collapseWithListener(checkboxContainer, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Both containers are hidden only after the collapse animation ends, so the
                    // panel stays on screen while it animates.
                    checkboxContainer.setVisibility(View.GONE);
                    filterContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }
}
