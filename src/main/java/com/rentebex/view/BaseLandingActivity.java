/*
 * Base activity for screens that show the login flow as bottom sheets. getSheet turns a step code
 * and registration info into one of four sheet fields, reusing a sheet whose dialog still exists
 * and whose arguments hold the same JSON, and always attaches the given listener. This class never
 * pushes onto sheetStack or shows a sheet itself. numberToWord supplies the tag for a step.
 */
package com.rentebex.view;

import android.os.Bundle;

import com.rentebex.listeners.VerificationListener;
import com.rentebex.model.sso.RegistrationInfo;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.dialog.ConfirmSheetFragment;
import com.rentebex.view.dialog.LoginSheetFragment;
import com.rentebex.view.dialog.PrepareUserFragment;
import com.rentebex.view.dialog.ResultSheetFragment;
import com.rentebex.view.dialog.VerifyOtpFragment;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;

import java.util.Stack;

/**
 * Base for the screens that run the login flow as a stack of bottom sheets. It keeps the sheets
 * that are open, one field per sheet type, and builds the sheet for a step code.
 */
public class BaseLandingActivity extends BaseActivity {

    /**
     * The sheets in the order they were shown; the top one is the sheet on screen.
     */
    protected Stack<BottomSheetDialogFragment> sheetStack = new Stack<>();

    /**
     * One cached instance per sheet type, replaced by getSheet when its dialog is gone or its
     * registration info differs; pinSheet holds the PrepareUserFragment used for code 3, and
     * confirmSheet the sheet for code 4.
     */
    protected LoginSheetFragment loginSheet;
    protected VerifyOtpFragment otpSheet;
    protected PrepareUserFragment pinSheet;
    protected ConfirmSheetFragment confirmSheet;
    protected ResultSheetFragment resultSheet;

    private static final String[] NUMBER_WORDS = {"zero", "one", "two", "three", "four", "five",
            "six", "seven", "eight", "nine", "ten"};

    /**
     * Sheet tags are the step number written as a word, for example 2 gives "two".
     */
    public String numberToWord(int number) {
        // Covers 0 to 10; any other number falls back to its digits, so 12 gives "12" and -1 gives
        // "-1".
        if (number >= 0 && number < NUMBER_WORDS.length) {
            return NUMBER_WORDS[number];
        }
        return String.valueOf(number);
    }

    /**
     * Returns the sheet for a step code: 2 OTP, 3 prepare user, 4 confirm or PIN, 5 result. A sheet
     * of that type whose dialog is still alive (only hidden) and that was made for the same
     * registration info is returned as it is; otherwise a new one is made with the registration info
     * as its arguments. Any other code gives null.
     */
    public BottomSheetDialogFragment getSheet(int sheetCode, VerificationListener listener, RegistrationInfo registrationInfo) {
        Bundle bundle = new Bundle();
        // The registration info is turned into JSON once per call, and that string is both the
        // sheet argument and the key isAliveFor compares, so two infos with the same JSON count as
        // the same.
        bundle.putString("data_respose", new Gson().toJson(registrationInfo));
        switch (sheetCode) {
            case 2:
                // An earlier sheet is reused only while getDialog still returns a dialog;
                // otherwise a new fragment replaces it and anything kept in the old one is lost.
                if (!isAliveFor(otpSheet, bundle)) {
                    otpSheet = new VerifyOtpFragment();
                    otpSheet.setArguments(bundle);
                    // Not cancelable, so back or a tap outside does not close the sheet.
                    otpSheet.setCancelable(false);
                }
                // The listener is set on reused sheets too, so callbacks go to the newest caller.
                otpSheet.setOtpListener(listener);
                return otpSheet;

            case 3:
                if (!isAliveFor(pinSheet, bundle)) {
                    pinSheet = new PrepareUserFragment();
                    pinSheet.setArguments(bundle);
                    pinSheet.setCancelable(false);
                }
                pinSheet.setOnboardingListener(listener);
                return pinSheet;

            case 4:
                if (!isAliveFor(confirmSheet, bundle)) {
                    confirmSheet = new ConfirmSheetFragment();
                    confirmSheet.setArguments(bundle);
                    confirmSheet.setCancelable(false);
                }
                confirmSheet.setOnboardingListener(listener);
                return confirmSheet;

            case 5:
                if (!isAliveFor(resultSheet, bundle)) {
                    resultSheet = new ResultSheetFragment();
                    resultSheet.setArguments(bundle);
                    resultSheet.setCancelable(false);
                }
                resultSheet.setSheetListener(listener);
                return resultSheet;
        }
        // Codes other than 2 to 5 give null, and showing that result without a check would fail.
        return null;
    }

    private static boolean isAliveFor(BottomSheetDialogFragment sheet, Bundle bundle) {
        // The new bundle's string is the one equals is called on, and it is never null because
        // Gson's toJson just produced it.
        return sheet != null && sheet.getDialog() != null && sheet.getArguments() != null
                && bundle.getString("data_respose").equals(sheet.getArguments().getString("data_respose"));
    }
}
