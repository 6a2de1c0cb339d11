/*
 * Draws a moving highlight over its children. A repeating ValueAnimator from 0 to 1 stores its
 * fraction in progress and invalidates, and dispatchDraw paints a gradient band at the position
 * that fraction gives, after the children. startShimmer creates the animator and stopShimmer drops
 * it. Detaching cancels a running animator without dropping it, and attaching starts it again, so
 * a shimmer survives being detached and reattached.
 */
package com.rentebex.view.widgets.shimmer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Loading placeholder: while shimmering, a light band sweeps from left to right across the
 * children, once every 1.2 seconds.
 */
public class ShimmerFrameLayout extends FrameLayout {

    private static final long SWEEP_DURATION_MS = 1200;

    private final Paint shimmerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float progress = 0f;

    public ShimmerFrameLayout(Context context) {
        this(context, null);
    }

    public ShimmerFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShimmerFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    public void startShimmer() {
        // A second call while running keeps the existing animator instead of stacking another one.
        if (animator != null && animator.isStarted()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(SWEEP_DURATION_MS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopShimmer() {
        if (animator != null) {
            animator.cancel();
            // Setting it to null is what hides the band: dispatchDraw draws nothing without an
            // animator, and the invalidate below redraws once without it.
            animator = null;
        }
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only an animator kept by onDetachedFromWindow is restarted; after stopShimmer it is null
        // and nothing starts.
        if (animator != null && !animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (animator == null || getWidth() == 0) {
            return;
        }
        // Example: width 300 gives a band 100 wide; progress 0 puts left at -100, just off the
        // left edge, and progress 1 puts it at 300, just off the right edge, so each sweep crosses
        // fully.
        float bandWidth = getWidth() / 3f;
        float left = -bandWidth + (getWidth() + bandWidth) * progress;
        // A new gradient each frame because its start and end move with left; it fades from
        // transparent at both edges to partly transparent white in the centre.
        shimmerPaint.setShader(new LinearGradient(left, 0, left + bandWidth, 0,
                new int[]{Color.TRANSPARENT, Color.argb(110, 255, 255, 255), Color.TRANSPARENT},
                null, Shader.TileMode.CLAMP));
        canvas.drawRect(left, 0, left + bandWidth, getHeight(), shimmerPaint);
    }
}
