/*
 * Holds the settings of one tap target as a fluent builder: forView fixes the view and texts, and
 * each setter replaces one default and returns the same instance for chaining. TapTargetView reads
 * the package-private fields directly: colours, sizes and the radius once in its constructor, the
 * view and texts on each layout, and drawShadow and cancelable on each draw or touch. Changes to
 * the constructor-read settings therefore do not reach an overlay that is already shown.
 */
package com.rentebex.view.widgets.taptargetview;

import android.graphics.Typeface;
import android.view.View;

/**
 * What a {@link TapTargetView} highlights and how: the target view, the texts and their look.
 * Colours are colour resource ids, text sizes are in sp and the target radius in dp.
 */
public class TapTarget {

    /**
     * Must not be null: TapTargetView reads its screen position and size on every layout to place
     * the hole.
     */
    final View view;
    /**
     * Null title or description is shown as empty text.
     */
    final CharSequence title;
    final CharSequence description;

    int outerCircleColorRes = android.R.color.black;
    /**
     * Multiplied by 255 into the paint alpha, so 0.96 gives 244.
     */
    float outerCircleAlpha = 0.96f;
    int titleTextColorRes = android.R.color.white;
    int titleTextSize = 20;
    Typeface titleTypeface;
    int descriptionTextColorRes = android.R.color.white;
    int descriptionTextSize = 18;
    /**
     * Becomes the description paint alpha, replacing the colour's own: 0.54 gives 137.
     */
    float descriptionTextAlpha = 0.54f;
    Typeface descriptionTypeface;
    boolean drawShadow = false;
    /**
     * Converted to pixels once; it is also the distance within which a finger lifted counts as a
     * target click.
     */
    int targetRadius = 44;
    int id = -1;
    /**
     * When false, taps outside the hole are ignored and the overlay stays until dismiss is called.
     */
    boolean cancelable = true;

    private TapTarget(View view, CharSequence title, CharSequence description) {
        this.view = view;
        this.title = title;
        this.description = description;
    }

    public static TapTarget forView(View view, CharSequence title, CharSequence description) {
        return new TapTarget(view, title, description);
    }

    public TapTarget outerCircleColor(int colorRes) {
        outerCircleColorRes = colorRes;
        return this;
    }

    public TapTarget outerCircleAlpha(float alpha) {
        outerCircleAlpha = alpha;
        return this;
    }

    public TapTarget titleTextColor(int colorRes) {
        titleTextColorRes = colorRes;
        return this;
    }

    public TapTarget titleTextSize(int sp) {
        titleTextSize = sp;
        return this;
    }

    public TapTarget titleTypeface(Typeface typeface) {
        titleTypeface = typeface;
        return this;
    }

    public TapTarget descriptionTextColor(int colorRes) {
        descriptionTextColorRes = colorRes;
        return this;
    }

    public TapTarget descriptionTextSize(int sp) {
        descriptionTextSize = sp;
        return this;
    }

    public TapTarget descriptionTextAlpha(float alpha) {
        descriptionTextAlpha = alpha;
        return this;
    }

    public TapTarget descriptionTypeface(Typeface typeface) {
        descriptionTypeface = typeface;
        return this;
    }

    public TapTarget drawShadow(boolean draw) {
        drawShadow = draw;
        return this;
    }

    public TapTarget targetRadius(int dp) {
        targetRadius = dp;
        return this;
    }

    public TapTarget id(int id) {
        this.id = id;
        return this;
    }

    public TapTarget cancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }
}
