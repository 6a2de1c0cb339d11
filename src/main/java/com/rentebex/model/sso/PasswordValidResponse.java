/*
 * Records which of four password rules hold: at least one digit, one uppercase letter, eight
 * characters and a special character. The constructor and setters set these flags. isPasswordValid
 * turns them into pass or fail, and getPasswordStrength turns them into a level from 0 to 4.
 * getPasswordStrengthText maps that level to a bold, colored strength word and places it after a
 * label.
 */
package com.rentebex.model.sso;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.rentebex.R;

public class PasswordValidResponse {
    /**
     * Strength levels returned by getPasswordStrength. They are consecutive integers, so a level
     * can be raised by adding 1.
     */
    public static final int PASSWORD_STRENGTH_VERY_WEAK = 0;
    public static final int PASSWORD_STRENGTH_WEAK = 1;
    public static final int PASSWORD_STRENGTH_GOOD = 2;
    public static final int PASSWORD_STRENGTH_STRONG = 3;
    public static final int PASSWORD_STRENGTH_VERY_STRONG = 4;
    private boolean isMinimumOneNumber;
    private boolean isMinimumOneUpperCase;
    private boolean isEightCharacter;
    private boolean isSpecialCharacter;

    public PasswordValidResponse(boolean isMinimumOneNumber, boolean isMinimumOneUpperCase, boolean isEightCharacter, boolean isSpecialCharacter) {
        this.isMinimumOneNumber = isMinimumOneNumber;
        this.isMinimumOneUpperCase = isMinimumOneUpperCase;
        this.isEightCharacter = isEightCharacter;
        this.isSpecialCharacter = isSpecialCharacter;
    }

    public boolean isMinimumOneNumber() {
        return isMinimumOneNumber;
    }

    public void setMinimumOneNumber(boolean minimumOneNumber) {
        isMinimumOneNumber = minimumOneNumber;
    }

    public boolean isMinimumOneUpperCase() {
        return isMinimumOneUpperCase;
    }

    public void setMinimumOneUpperCase(boolean minimumOneUpperCase) {
        isMinimumOneUpperCase = minimumOneUpperCase;
    }

    public boolean isEightCharacter() {
        return isEightCharacter;
    }

    public void setEightCharacter(boolean eightCharacter) {
        isEightCharacter = eightCharacter;
    }

    /**
     * This holds exactly when getPasswordStrength returns PASSWORD_STRENGTH_VERY_STRONG, because
     * only that level needs all four flags.
     */
    public boolean isPasswordValid() {
        return isMinimumOneNumber && isMinimumOneUpperCase && isEightCharacter && isSpecialCharacter;
    }

    public boolean isSpecialCharacter() {
        return isSpecialCharacter;
    }

    public CharSequence getPasswordStrengthText(Context context) {
        SpannableString password = new SpannableString(context.getString(R.string.label_text_password_strength));
        // getPasswordStrength only returns values from 0 to 4, so one of the switch cases always
        // replaces this initial label copy.
        SpannableString strength = new SpannableString(context.getString(R.string.label_text_password_strength));
        // Each case loads its level's word and color string from resources, then bolds and colors
        // the whole word. Color.parseColor throws IllegalArgumentException if a color string
        // cannot be parsed.
        switch (getPasswordStrength()) {
            case PASSWORD_STRENGTH_VERY_WEAK:
                strength = new SpannableString(context.getString(R.string.password_strength_very_weak));
                strength.setSpan(new StyleSpan(Typeface.BOLD), 0, strength.length(), 0);
                strength.setSpan(new ForegroundColorSpan(Color.parseColor(context.getString(R.string.label_text_color_password_very_weak))), 0, strength.length(), 0);
                break;

            case PASSWORD_STRENGTH_WEAK:
                strength = new SpannableString(context.getString(R.string.password_strength_weak));
                strength.setSpan(new StyleSpan(Typeface.BOLD), 0, strength.length(), 0);
                strength.setSpan(new ForegroundColorSpan(Color.parseColor(context.getString(R.string.label_text_color_password_weak))), 0, strength.length(), 0);
                break;

            case PASSWORD_STRENGTH_GOOD:
                strength = new SpannableString(context.getString(R.string.password_strength_good));
                strength.setSpan(new StyleSpan(Typeface.BOLD), 0, strength.length(), 0);
                strength.setSpan(new ForegroundColorSpan(Color.parseColor(context.getString(R.string.label_text_color_password_good))), 0, strength.length(), 0);
                break;

            case PASSWORD_STRENGTH_STRONG:
                strength = new SpannableString(context.getString(R.string.password_strength_strong));
                strength.setSpan(new StyleSpan(Typeface.BOLD), 0, strength.length(), 0);
                strength.setSpan(new ForegroundColorSpan(Color.parseColor(context.getString(R.string.label_text_color_password_strong))), 0, strength.length(), 0);
                break;

            case PASSWORD_STRENGTH_VERY_STRONG:
                strength = new SpannableString(context.getString(R.string.password_strength_very_strong));
                strength.setSpan(new StyleSpan(Typeface.BOLD), 0, strength.length(), 0);
                strength.setSpan(new ForegroundColorSpan(Color.parseColor(context.getString(R.string.label_text_color_password_very_strong))), 0, strength.length(), 0);
                break;
        }

        // The label keeps normal weight and always takes the very-weak color, whatever the level.
        password.setSpan(new StyleSpan(Typeface.NORMAL), 0, password.length(), 0);
        password.setSpan(new ForegroundColorSpan(Color.parseColor(context.getString(R.string.label_text_color_password_very_weak))), 0, password.length(), 0);

        // The result is the label, a space, then the styled word. TextUtils.concat keeps the spans
        // of each part.
        return TextUtils.concat(password, " ",strength);
    }

    private String getColoredSpanned(String text, String color) {
        return "<font color=" + color + "><b>" + text + "</b></font>";
    }

    /**
     * Length decides first: under eight characters the level stays 0, whatever the other flags
     * are. With eight characters, a digit gives 2 and no digit gives 1. An uppercase letter and a
     * special character then add 1 each. For example, eight characters with no digit, an uppercase
     * letter and a special character give 1+1+1 = 3 (strong). The same password with a digit gives
     * 2+1+1 = 4.
     */
    public int getPasswordStrength() {

        int passwordStrength = PASSWORD_STRENGTH_VERY_WEAK;

        if (isEightCharacter()) {
            if (isMinimumOneNumber()) {
                passwordStrength = PASSWORD_STRENGTH_GOOD;
            } else {
                passwordStrength = PASSWORD_STRENGTH_WEAK;
            }
            if (isMinimumOneUpperCase()) {
                passwordStrength += 1;
            }
            if (isSpecialCharacter()) {
                passwordStrength += 1;
            }
        }
        return passwordStrength;
    }
}
