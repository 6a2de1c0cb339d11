/*
 * Shows one TapTarget as an overlay View added to the activity's decor view. The constructor turns
 * the target's resources and sizes into paints once. onLayout finds the target's centre relative
 * to the overlay, wraps the texts into StaticLayouts, places them above or below the target and
 * sizes the outer circle to cover them. onDraw paints the circle, clears the hole and draws the
 * texts from those values. A finger lifted decides between a target click and a dismissal, and
 * dismiss removes the view and notifies the listener at most once.
 */
package com.rentebex.view.widgets.taptargetview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

/**
 * Full-screen overlay that dims the screen with a large circle, cuts out a round hole over the
 * target view and writes a title and description next to it. Tapping the hole reports a target
 * click; tapping elsewhere dismisses the overlay when the target is cancelable.
 */
@SuppressLint("ViewConstructor")
public class TapTargetView extends View {

    private final TapTarget target;
    private final Listener listener;
    private final Paint outerCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint descriptionPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 24dp, used as the gap to the screen edges, the gap between hole and text, and the extra
     * outer radius.
     */
    private final int margin;
    private final int targetRadiusPx;

    private StaticLayout titleLayout;
    private StaticLayout descriptionLayout;
    private float targetX;
    private float targetY;
    private float textLeft;
    private float textTop;
    private float outerRadius;
    /**
     * Makes dismiss idempotent, so removal and onTargetDismissed happen once even if dismiss is
     * called again from the listener.
     */
    private boolean dismissed = false;

    private TapTargetView(Context context, TapTarget target, Listener listener) {
        super(context);
        this.target = target;
        this.listener = listener;
        margin = dp(24);
        targetRadiusPx = dp(target.targetRadius);

        int outerColor = ContextCompat.getColor(context, target.outerCircleColorRes);
        outerCirclePaint.setColor(outerColor);
        // setAlpha after setColor replaces the resource colour's own alpha with the target's.
        outerCirclePaint.setAlpha((int) (target.outerCircleAlpha * 255));
        shadowPaint.setColor(Color.argb(60, 0, 0, 0));
        // CLEAR erases the outer circle pixels under the hole, so the target shows through.
        holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        titlePaint.setColor(ContextCompat.getColor(context, target.titleTextColorRes));
        titlePaint.setTextSize(sp(target.titleTextSize));
        if (target.titleTypeface != null) {
            titlePaint.setTypeface(target.titleTypeface);
        }
        descriptionPaint.setColor(ContextCompat.getColor(context, target.descriptionTextColorRes));
        descriptionPaint.setAlpha((int) (target.descriptionTextAlpha * 255));
        descriptionPaint.setTextSize(sp(target.descriptionTextSize));
        if (target.descriptionTypeface != null) {
            descriptionPaint.setTypeface(target.descriptionTypeface);
        }
        // The hole needs its own layer to clear the outer circle.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Adds the overlay on top of the activity's window content.
     */
    public static TapTargetView showFor(Activity activity, TapTarget target, Listener listener) {
        TapTargetView view = new TapTargetView(activity, target, listener);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Match-parent in both directions so the overlay covers the whole window and receives
        // every touch; the cast requires the decor view to be a ViewGroup.
        decor.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * Removes the overlay and reports it once; later calls do nothing.
     */
    public void dismiss(boolean tappedTarget) {
        if (dismissed) {
            return;
        }
        dismissed = true;
        // Removed before the callback, so the listener already sees a detached view.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (listener != null) {
            listener.onTargetDismissed(this, tappedTarget);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int[] targetLocation = new int[2];
        int[] ownLocation = new int[2];
        target.view.getLocationOnScreen(targetLocation);
        getLocationOnScreen(ownLocation);
        // Centre of the target in overlay coordinates: a target at screen x 100 and 50 wide, with
        // the overlay at x 0, gives 125.
        targetX = targetLocation[0] - ownLocation[0] + target.view.getWidth() / 2f;
        targetY = targetLocation[1] - ownLocation[1] + target.view.getHeight() / 2f;

        // Text wraps at 360dp or the width less both margins, whichever is smaller, and never
        // below zero.
        int textWidth = Math.max(0, Math.min(getWidth() - 2 * margin, dp(360)));
        titleLayout = new StaticLayout(target.title == null ? "" : target.title, titlePaint, textWidth,
                Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        descriptionLayout = new StaticLayout(target.description == null ? "" : target.description, descriptionPaint, textWidth,
                Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        // The 8dp gap between title and description matches the translate in onDraw.
        int textHeight = titleLayout.getHeight() + dp(8) + descriptionLayout.getHeight();

        // The text goes below a target in the upper half of the screen, above it otherwise.
        textLeft = Math.max(margin, Math.min(targetX - textWidth / 2f, getWidth() - margin - textWidth));
        // textLeft centres the block on the target, then clamps it inside the margins: width 1080,
        // margin 72 and text 936 wide with the target at x 100 give 100 - 468 = -368, raised to
        // 72. Below the target the block starts radius plus margin under the centre; above, it
        // also subtracts its own height.
        if (targetY < getHeight() / 2f) {
            textTop = targetY + targetRadiusPx + margin;
        } else {
            textTop = targetY - targetRadiusPx - margin - textHeight;
        }

        // The outer circle reaches past the farthest corner of the text block.
        float farX = Math.max(Math.abs(textLeft - targetX), Math.abs(textLeft + textWidth - targetX));
        float farY = Math.max(Math.abs(textTop - targetY), Math.abs(textTop + textHeight - targetY));
        // Example: the farthest text corner 300 px across and 400 px down from the centre gives
        // 500 plus the margin.
        outerRadius = (float) Math.hypot(farX, farY) + margin;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn before the first layout has built the text layouts and positions.
        if (titleLayout == null) {
            return;
        }
        if (target.drawShadow) {
            // The shadow is the same circle shifted 4dp down and drawn first, so the outer circle
            // covers all but its lower edge.
            canvas.drawCircle(targetX, targetY + dp(4), outerRadius, shadowPaint);
        }
        canvas.drawCircle(targetX, targetY, outerRadius, outerCirclePaint);
        // Must come after the outer circle and shadow: CLEAR only erases what is already on the
        // layer.
        canvas.drawCircle(targetX, targetY, targetRadiusPx, holePaint);

        canvas.save();
        canvas.translate(textLeft, textTop);
        titleLayout.draw(canvas);
        // Moves down by the title height plus the same 8dp gap counted in textHeight.
        canvas.translate(0, titleLayout.getHeight() + dp(8));
        descriptionLayout.draw(canvas);
        canvas.restore();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The overlay takes every touch, so the screen below cannot be used while it shows.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Only the up is tested, so a press that starts in the hole and ends outside counts as
            // outside.
            double distance = Math.hypot(event.getX() - targetX, event.getY() - targetY);
            // A distance equal to the radius still counts as inside.
            if (distance <= targetRadiusPx) {
                if (listener != null) {
                    listener.onTargetClick(this);
                }
            } else if (target.cancelable) {
                // false reports the dismissal as not coming from a target tap.
                dismiss(false);
            }
        }
        return true;
    }

    private int dp(float value) {
        // Truncated toward zero: 4dp at density 2.625 is 10.5, giving 10 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        // Kept as a float and scaled by the user's font size setting, unlike dp.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    /**
     * Callbacks of a TapTargetView. By default a target click dismisses the view.
     */
    public static class Listener {

        /**
         * An override that does not call super leaves the overlay shown after a target tap.
         */
        public void onTargetClick(TapTargetView view) {
            view.dismiss(true);
        }

        /**
         * userInitiated is the flag passed to dismiss: true from the default target click, false
         * from a tap outside.
         */
        public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
        }
    }
}
