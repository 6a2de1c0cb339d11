/*
 * Shows the profile settings screen by inflating a layout that holds a fragment container and
 * placing a new ProfileSettingsFragment in it.
 */
package com.rentebex.view.activity.user;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.rentebex.R;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.fragments.ProfileSettingsFragment;

public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
    }

    private void initView() {
        showSettingFragment();
    }

    private void showSettingFragment() {
        Fragment profileSettingsFragment = new ProfileSettingsFragment();
        profileSettingsFragment.setArguments(new Bundle());
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace swaps out whatever the container holds. onCreate also runs when the activity is
        // recreated, so the fragment the system restores is replaced by a fresh one.
        fragmentTransaction.replace(R.id.frm_fragment_container, profileSettingsFragment);
        fragmentTransaction.commit();
    }
}
