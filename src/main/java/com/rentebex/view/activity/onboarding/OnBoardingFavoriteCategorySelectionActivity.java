/*
 * Builds a four-column grid of onboarding choices for the user's current program. If those can't
 * be found the grid stays empty. Tap callbacks from the adapter update the count text and record
 * the first biller picked as the favourite. Continue saves that favourite, if any, and asks
 * PersonaliseDataManager for personalised data. This screen listens for the answer only while the
 * fetch is pending. On any answer it opens Home in a fresh task.
 */
package com.rentebex.view.activity.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.controller.firebase.UserDefaultManager;
import com.rentebex.controller.personalisation.PersonaliseDataManager;
import com.rentebex.listeners.HomeBoardingCategoryListener;
import com.rentebex.listeners.UserPersonaliseListener;
import com.rentebex.model.User;
import com.rentebex.model.onboarding.OnBoardingCategoryBiller;
import com.rentebex.model.others.extradata.segmentation.BaseSegmentationData;
import com.rentebex.model.others.extradata.segmentation.Program;
import com.rentebex.utils.AppPreferences;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.activity.HomeActivity;
import com.rentebex.view.adapter.OnBoardingCategoryAdapter;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

/**
 * First screen after a new user's login: the choices of the user's current program are shown as a
 * grid to tap. The first one tapped is kept as the user's favourite category, then personalised
 * data is fetched and Home opens.
 */
public class OnBoardingFavoriteCategorySelectionActivity extends BaseActivity implements HomeBoardingCategoryListener,
        UserPersonaliseListener, View.OnClickListener {

    private OnBoardingCategoryAdapter adapter;
    private CustomTextView selectedCountText;
    /**
     * Set once, from the first tap that makes the count 1; null means nothing was picked before
     * continuing.
     */
    private String favoriteCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_onboarding_category);
        selectedCountText = findViewById(R.id.tv_selected_count_screen_onboarding);
        findViewById(R.id.btn_continue_screen_onboarding).setOnClickListener(this);

        RecyclerView recyclerView = findViewById(R.id.rv_categories_screen_onboarding);
        // Four choices per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new OnBoardingCategoryAdapter(this, findOnBoardingChoices());
        adapter.setCategoryListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The choices of the program the user is in, looked up by its code among the stored programs.
     */
    private ArrayList<OnBoardingCategoryBiller> findOnBoardingChoices() {
        // Any missing link in the chain throws and is logged rather than crashing the screen. This
        // covers no stored user, no segmentation, no current program or no stored segmentation
        // data.
        try {
            User user = AppPreferences.getUserData();
            String programCode = user.getSegmentation().getPrograms().getCurrentProgram().getProgramCode();
            BaseSegmentationData segmentationData = AppPreferences.getSegmentationData();
            for (Program program : segmentationData.getSegmentationData().getPrograms()) {
                // Only the program whose code matches the user's current program is used, and only
                // if it has onboarding choices.
                if (programCode.equals(program.getProgramCode()) && program.getProgramOnBoarding() != null
                        && program.getProgramOnBoarding().getOnBoardingChoices() != null) {
                    return program.getProgramOnBoarding().getOnBoardingChoices();
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        // An empty grid still lets the user continue, just without a favourite.
        return new ArrayList<>();
    }

    @Override
    public void onHomeBoardingCategorySelected(int categorySelected) {
        // With a single selection the map holds just the first biller tapped.
        if (categorySelected == 1 && favoriteCode == null) {
            // Once set, favoriteCode is never replaced by later taps, even if the count falls back
            // to 1 with a different biller.
            favoriteCode = adapter.getSelectedBillers().keySet().iterator().next();
        }
        // The count is inserted into the format string, for example 2 gives that string with 2 in
        // place.
        selectedCountText.setText(String.format(getString(R.string.screens_onboarding_selected_count), categorySelected));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_continue_screen_onboarding) {
            // With no pick, no favourite is saved, but personalisation and Home still follow.
            if (favoriteCode != null) {
                UserDefaultManager.getInstance().setFavCategoryAndUserType(favoriteCode, null);
            }
            showProgress(null);
            // The listener is registered before the fetch starts, so a fast reply is not missed.
            PersonaliseDataManager.getInstance().addListener(this);
            PersonaliseDataManager.getInstance().fetchPersonaliseData();
        }
    }

    @Override
    public void onUserPersonaliseDataUpdated(boolean status) {
        // Deregistering first stops a later update from opening Home again. The status is not
        // checked, so Home opens even if the fetch failed.
        PersonaliseDataManager.getInstance().removeListener(this);
        hideProgress();
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.enter, R.anim.exit);
        // finishAffinity closes this screen and those below it in the same affinity.
        finishAffinity();
    }
}
