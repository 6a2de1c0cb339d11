/*
 * Static helpers that animate views. Expand and collapse change the layout height frame by frame
 * and call requestLayout, so the views around them move with it. showView and hideView fade the
 * alpha and switch visibility. slideUpView translates the view into place, and animateScrollTo
 * animates scrollY. None of them cancel an animation already running on the view; starting a new
 * one replaces it.
 */
package com.rentebex.utils;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

/**
 * Static view animations: height expand/collapse of containers, fade in/out of bars and cards, a
 * slide up, and a smooth scroll.
 */
public class AnimationHelper {

    /**
     * Also used as the slide up duration.
     */
    private static final int FADE_DURATION_MS = 300;

    /**
     * Duration follows the height, one millisecond per density-independent pixel.
     */
    public static void expand(View view, Animation.AnimationListener listener) {
        // Measures against the parent's exact width with unbounded height, to get the full height
        // before the view is shown. The parent must already be laid out, or a width of 0 gives a
        // wrong height.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Example: a measured height of 600 px on a density 2 screen gives 300 ms. A height of 0
        // gives a zero length animation.
        int duration = (int) (view.getMeasuredHeight() / view.getContext().getResources().getDisplayMetrics().density);
        startExpand(view, duration, listener);
    }

    public static void expandWithDuration(View view, int durationMs) {
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        startExpand(view, durationMs, null);
    }

    public static void collapse(View view) {
        collapseWithListener(view, null);
    }

    public static void collapseWithListener(View view, Animation.AnimationListener listener) {
        // Relies on the height measured at the last layout pass. A view that was never laid out
        // gives 0, and the collapse then ends at once.
        int duration = (int) (view.getMeasuredHeight() / view.getContext().getResources().getDisplayMetrics().density);
        startCollapse(view, duration, listener);
    }

    public static void collapseWithDuration(View view, int durationMs) {
        startCollapse(view, durationMs, null);
    }

    /**
     * Grows the view from zero to its measured height, ending on WRAP_CONTENT.
     */
    private static void startExpand(final View view, int durationMs, Animation.AnimationListener listener) {
        // Read before the height changes below, because the later frames scale this value.
        final int targetHeight = view.getMeasuredHeight();
        // Starts from 1 pixel rather than WRAP_CONTENT, so the view becomes visible nearly
        // collapsed and then grows.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Example: a target of 600 at interpolatedTime 0.5 gives 300. The last frame
                // switches to WRAP_CONTENT, so later content changes can still resize the view.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(durationMs);
        if (listener != null) {
            animation.setAnimationListener(listener);
        }
        view.startAnimation(animation);
    }

    /**
     * Shrinks the view from its current height to zero and then hides it (GONE).
     */
    private static void startCollapse(final View view, int durationMs, Animation.AnimationListener listener) {
        // Read once at the start, so each frame scales from this fixed height.
        final int initialHeight = view.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame hides the view before restoring WRAP_CONTENT, so the next expand
                // measures its natural height again.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                    view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    // Example: an initial height of 400 at interpolatedTime 0.25 gives 400 - 100 =
                    // 300.
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                }
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(durationMs);
        if (listener != null) {
            animation.setAnimationListener(listener);
        }
        view.startAnimation(animation);
    }

    /**
     * Fades a hidden view in; a view already visible is left alone.
     */
    public static void showView(View view) {
        // Only VISIBLE counts as shown. INVISIBLE and GONE views both fade in.
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(FADE_DURATION_MS);
        view.startAnimation(animation);
    }

    /**
     * Fades a visible view out and sets it GONE when the fade ends; a hidden view is left alone.
     */
    public static void hideView(final View view) {
        // The view stays VISIBLE while it fades, so a second call during the fade starts the fade
        // over.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(FADE_DURATION_MS);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Set only when the fade ends, so the view keeps its place in the layout until
                // then.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    /**
     * Shows the view and slides it up from one view height below its place.
     */
    public static void slideUpView(View view) {
        // Shows the view whatever its state, without the visibility check used by showView.
        view.setVisibility(View.VISIBLE);
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(FADE_DURATION_MS);
        view.startAnimation(animation);
    }

    /**
     * Scrolls the scroll view to the given y offset over the given time.
     */
    public static void animateScrollTo(View scrollView, int durationMs, int y) {
        // With only an end value given, the animation starts from the current scrollY and reaches
        // y after durationMs.
        ObjectAnimator animator = ObjectAnimator.ofInt(scrollView, "scrollY", y);
        animator.setDuration(durationMs);
        animator.start();
    }
}
