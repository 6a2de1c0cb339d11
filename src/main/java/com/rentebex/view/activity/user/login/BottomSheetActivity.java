/*
 * Shows the bottom-sheet example layout in an activity whose window pans, rather than resizes,
 * when the soft keyboard opens.
 */
package com.rentebex.view.activity.user.login;

import android.os.Bundle;
import android.view.WindowManager;

import com.rentebex.R;
import com.rentebex.enums.LoginType;
import com.rentebex.view.activity.BaseActivity;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Stack;

public class BottomSheetActivity extends BaseActivity {
    private Stack<BottomSheetDialogFragment> fragmentStack = new Stack<>();
    private LoginType loginType = LoginType.DEFAULT;
    int state = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView; pan mode shifts the whole window so the focused field stays
        // above the keyboard and the layout keeps its size.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_bottom_sheet_example);
    }

}
