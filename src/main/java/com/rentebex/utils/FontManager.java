/*
 * Loads five Roboto typefaces from app assets into static fields on first construction and reuses
 * them for every later instance. createBoldText reads robotoBold, so a FontManager must be
 * constructed before bold spans carry a real typeface.
 */
package com.rentebex.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;

import com.rentebex.view.widgets.fonts.CustomTypefaceSpan;
import com.crashlytics.android.Crashlytics;

public class FontManager {
    public static Typeface robotoRegular;
    public static Typeface robotoBold;
    public static Typeface robotoMedium;
    public static Typeface robotoItalic;
    public static Typeface robotoLight;

    public FontManager(Context context) {
        loadFonts(context);
    }

    /**
     * Each field is loaded only while it is null, so repeated construction does not reload assets.
     * A missing asset file makes createFromAsset throw out of the constructor.
     */
    private void loadFonts(Context context) {
        if (robotoRegular == null)
            robotoRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        if (robotoBold == null)
            robotoBold = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
        if (robotoMedium == null)
            robotoMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        if (robotoItalic == null)
            robotoItalic = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Italic.ttf");
        if (robotoLight == null)
            robotoLight = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
    }

    /**
     * The span covers the whole string. A null text throws in the SpannableString constructor, is
     * logged, and null is returned.
     */
    public static SpannableString createBoldText(final String text) {
        SpannableString formattedText = null;
        try {
            Typeface typeface = FontManager.robotoBold;
            formattedText = new SpannableString(text);
            CustomTypefaceSpan span = new CustomTypefaceSpan("", typeface);
            formattedText.setSpan(span, 0, formattedText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return formattedText;
    }
}
