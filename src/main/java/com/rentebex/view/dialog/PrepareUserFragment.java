/*
 * Collects a new user's age range and segment choice in a bottom sheet, finds an email address,
 * and hands the filled RegistrationInfo to the PIN-creation step. RegistrationInfo is parsed from
 * the fragment arguments in onCreate, and setupDialog fills the views from it. The age picker and
 * the Google account picker report back through onActivityResult. The continue button starts
 * disabled and is enabled only after an age other than the hint is picked. createUser copies the
 * chosen age, segment index and email into RegistrationInfo and calls navigateToStep.
 */
package com.rentebex.view.dialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;

import com.rentebex.R;
import com.rentebex.analytics.CleverTapManager;
import com.rentebex.enums.LoginType;
import com.rentebex.enums.PinVerificationType;
import com.rentebex.enums.SelectionType;
import com.rentebex.enums.UserAccountStatus;
import com.rentebex.listeners.VerificationListener;
import com.rentebex.model.sso.RegistrationInfo;
import com.rentebex.utils.AyoUtils;
import com.rentebex.utils.DeviceUtils;
import com.rentebex.view.activity.product.SelectSingleItemActivity;
import com.rentebex.view.widgets.appbar.ToolbarView;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.google.android.gms.common.AccountPicker;
import com.google.gson.Gson;

public class PrepareUserFragment extends BaseBottomSheetFragment implements View.OnClickListener {

    private ToolbarView toolbarView;
    private Button continueButton;
    private RegistrationInfo registrationInfo;
    private CustomTextView selectedAgeText;

    private RadioGroup segmentGroup;
    /**
     * Segment index of the checked radio button, read from its tag; it stays 0 when there are no
     * segments.
     */
    private int selectedIndex;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Makes the sheet's window resize when the soft keyboard appears; the dialog already
        // exists here because a DialogFragment builds it before creating the view.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View parentView = View.inflate(getContext(), R.layout.fragment_bottom_sheet_prepaire_user, null);
        dialog.setContentView(parentView);

        // Views are bound first because every later step writes to the fields bindViews sets, and
        // populateViews relies on registrationInfo from onCreate.
        bindViews(parentView);
        setupToolbar(toolbarView);
        initListener(parentView);
        notifyOnboarding();
        populateViews();
        trackOnboarding();

        ((View) parentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
        resetProgress(parentView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Age picker result: the chosen item comes back as a JSON string under "selected_item", so
        // Gson turns "\"26-35\"" into 26-35.
        if (resultCode == Activity.RESULT_OK && requestCode == 1004) {
            String data_result = data.getStringExtra("selected_item");
            String age = new Gson().fromJson(data_result, String.class);

            // An empty or null choice leaves the current age and the button state unchanged.
            if (!TextUtils.isEmpty(age)) {
                selectedAgeText.setText(age);
                updateContinueState(age);
            }
        } else if (requestCode == 111) {
            String email = "";
            if (resultCode == Activity.RESULT_OK) {
                email = data.getStringExtra("authAccount");
            }
            createUser(email);
        }
    }

    private void initData() {
        // Requires arguments that hold the registration JSON under "data_respose"; Gson maps it
        // onto RegistrationInfo.
        String data = getArguments().getString("data_respose");
        registrationInfo = new Gson().fromJson(data, RegistrationInfo.class);
    }

    private void notifyOnboarding() {
        // Sends code 1 to the listener inherited from the base sheet when the onboarding sheet is
        // built.
        if (listener != null) {
            listener.onErrorCode(1);
        }
    }

    private void populateViews() {
        setAgeText();
        populateSegments();
    }

    private void bindViews(View view) {
        bindToolbar(view);
        bindAgeViews(view);
        bindContinueButton(view);
    }

    private void bindAgeViews(View view) {
        selectedAgeText = (CustomTextView) view.findViewById(R.id.ctv_selected_user_age);
        view.findViewById(R.id.rl_select_age_container_prepare_user_fragment).setOnClickListener(this);
    }

    private void bindToolbar(View view) {
        toolbarView = (ToolbarView) view.findViewById(R.id.toolbar_view_prepare_data);
        toolbarView.hideBackIcon();
    }

    private void bindContinueButton(View view) {
        segmentGroup = (RadioGroup) view.findViewById(R.id.ll_rentebex_question_container);
        continueButton = (Button) view.findViewById(R.id.btn_continue_prepare_user_fragment);
        continueButton.setOnClickListener(this);
        continueButton.setEnabled(false);
    }

    private void setAgeText() {
        addAgeHint();
        // Runs after addAgeHint, so a non-empty list shows the hint; an empty or null list leaves
        // the field blank.
        if (registrationInfo.getAgeRange() != null && registrationInfo.getAgeRange().size() > 0) {
            selectedAgeText.setText(registrationInfo.getAgeRange().get(0));
        } else {
            selectedAgeText.setText("");
        }
    }

    // Puts the "select age" hint in front of the age choices
    private void addAgeHint() {
        if (registrationInfo.getAgeRange() != null && registrationInfo.getAgeRange().size() > 0) {
            // Inserts into the list itself, so the hint becomes entry 0 both in the age picker and
            // in updateContinueState's comparison; for example, [18-25, 26-35] becomes [hint,
            // 18-25, 26-35].
            registrationInfo.getAgeRange().add(0, getString(R.string.prepare_user_data_select_age));
        }
    }

    private void populateSegments() {
        AppCompatRadioButton firstbtn = null;
        // Adds one radio button per segment with a 20 px top margin; the tag carries the segment's
        // own index, not the loop position.
        for (int i = 0; i < registrationInfo.getSegments().size(); i++) {
            AppCompatRadioButton radioButton = new AppCompatRadioButton(getActivity());
            radioButton.setText(registrationInfo.getSegments().get(i).getTitle());
            tintRadioButton(radioButton, ContextCompat.getColor(getActivity(), R.color.ghostText),
                    ContextCompat.getColor(getActivity(), R.color.blue_FF4A90E2));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 20, 0, 0);
            segmentGroup.addView(radioButton, layoutParams);
            if (i == 0) {
                firstbtn = radioButton;
            }
            radioButton.setTag(registrationInfo.getSegments().get(i).getIndex());
            setupSegmentListener(radioButton);
        }

        if (firstbtn != null) {
            // The first button is checked only after every listener is attached, so its listener
            // fires and selectedIndex starts at the first segment's index.
            firstbtn.setChecked(true);
        }
    }

    private void setupSegmentListener(final RadioButton radioButton) {
        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Only the newly checked button updates the index; the RadioGroup unchecks the
                    // previous one, and that callback is ignored.
                    selectedIndex = (int) radioButton.getTag();
                }
            }
        });
    }

    private void openAgeSelection() {
        Intent intent = new Intent(getActivity(), SelectSingleItemActivity.class);
        intent.putExtra("title", getString(R.string.select_age_toolbar_title));
        intent.putExtra("type", SelectionType.STRING);
        // The list goes out as JSON, including the hint at position 0; the result comes back to
        // onActivityResult with code 1004.
        intent.putExtra("item_list", new Gson().toJson(registrationInfo.getAgeRange()));
        startActivityForResult(intent, 1004);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_continue_prepare_user_fragment:
                onContinueClicked();
                break;

            case R.id.rl_select_age_container_prepare_user_fragment:
                openAgeSelection();
                break;
        }
    }

    public void setOnboardingListener(VerificationListener listener) {
        this.listener = listener;
    }

    private void tintRadioButton(AppCompatRadioButton radioButton, int unchecked, int checked) {
        radioButton.setSupportButtonTintList(
                new ColorStateList(new int[][]{{-android.R.attr.state_checked}, {android.R.attr.state_checked}},
                        new int[]{unchecked, checked}));
    }

    private void onContinueClicked() {
        // The email comes from one of three sources, in order: the device account when
        // GET_ACCOUNTS is granted; the registration email for a Google login, matched
        // case-insensitively; otherwise the account picker, which calls createUser later.
        if (hasAccountPermission()) {
            createUser(AyoUtils.getAccountEmail(getContext()));
        } else {
            if (registrationInfo != null && !TextUtils.isEmpty(registrationInfo.getLoginType())
                    && registrationInfo.getLoginType().equalsIgnoreCase(LoginType.GOOGLE.getLoginTypeName())) {
                createUser(registrationInfo.getEmailId());
            } else {
                chooseGoogleAccount();
            }
        }
    }

    private void createUser(String email) {
        // Stores whatever the age field shows; Continue is enabled only after a pick that differs
        // from the hint, so this is an age range.
        registrationInfo.setSelectedUSerAge(selectedAgeText.getText().toString());
        registrationInfo.setIndex(selectedIndex);
        registrationInfo.setEmailId(email);
        registrationInfo.setPinVerificationType(PinVerificationType.REGISTER_USER.getVerificationType());
        // Marks the flow as registration and moves to the create-PIN step with the updated info.
        navigateToStep(UserAccountStatus.CREATE_USER_PIN.getUserAccountStatus(), registrationInfo, true);
    }

    private void chooseGoogleAccount() {
        // Offers only Google accounts and does not force the prompt; the result returns under
        // request code 111.
        Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"},
                false, null, null, null, null);
        startActivityForResult(intent, 111);
    }

    private void updateContinueState(String age) {

        // When the hint sits at position 0, Continue is enabled only if the pick differs from it;
        // picking "26-35" enables it and picking the hint disables it. Without the hint, any pick
        // enables it.
        if (registrationInfo.getAgeRange().get(0).equalsIgnoreCase(getString(R.string.prepare_user_data_select_age))) {
            if (!age.equalsIgnoreCase(registrationInfo.getAgeRange().get(0))) {
                continueButton.setEnabled(true);
            } else {
                continueButton.setEnabled(false);
            }
        } else {
            continueButton.setEnabled(true);
        }
    }

    private boolean hasAccountPermission() {
        return DeviceUtils.hasPermission(Manifest.permission.GET_ACCOUNTS);
    }

    private void trackOnboarding() {
        // Sends the onboarding-started event keyed by the registration number.
        CleverTapManager.getInstance().onBoardingInitiated(registrationInfo.getNumber());
    }
}
