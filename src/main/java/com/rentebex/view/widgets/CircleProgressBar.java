/*
 * Draws a circular progress ring: a full background circle in one paint, with an arc in the
 * progress paint laid over it whose sweep is progress as a share of max. Stroke width, progress,
 * colours and bounds come from XML attributes in initialize; after that, the setters update both
 * the fields and the paints. onMeasure makes the view square and computes the oval bounds that
 * onDraw reuses, so drawing depends on a measure pass having run.
 */
package com.rentebex.view.widgets;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.rentebex.R;

public class CircleProgressBar extends View {

    private Paint backgroundPaint;
    private Paint progressPaint;

    private RectF rectF;

    /**
     * Default in pixels; the dimension attribute overrides it.
     */
    private float strokeWidth = 4;
    private float progress = 0;

    private int min = 0;
    private int max = 100;
    /**
     * -90 degrees starts the arc at the top of the circle; positive sweeps go clockwise.
     */
    private int startAngle = -90;
    private int color = Color.DKGRAY;
    private int backgroundColor = Color.WHITE;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;

        backgroundPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeWidth(strokeWidth);

        // Calls requestLayout as well as invalidate because onMeasure insets the oval by half the
        // stroke width.
        invalidate();
        requestLayout();
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        progressPaint.setColor(color);
        invalidate();
        requestLayout();
    }

    private void initialize(Context context, AttributeSet attrs) {
        rectF = new RectF();

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleProgressBar, 0, 0);

        // Attributes are read by index into the styleable array; the finally block recycles the
        // TypedArray even if a read throws.
        try {
            strokeWidth = a.getDimension(4, strokeWidth);
            progress = a.getFloat(3, progress);
            color = a.getInt(5, color);
            backgroundColor = a.getInt(0, backgroundColor);
            min = a.getInt(2, min);
            max = a.getInt(1, max);
        } finally {
            a.recycle();
        }

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(color);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawOval(rectF, backgroundPaint);

        // Example: progress 25 with max 100 gives 360 * 25 / 100 = 90 degrees, a quarter ring
        // starting at the top.
        float angle = 360 * progress / max;
        canvas.drawArc(rectF, startAngle, angle, false, progressPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int actualHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int actualWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);

        // choose the min dimension
        int min = Math.min(actualWidth, actualHeight);

        // Uses the smaller of the available width and height for both sides, so 300 by 200 gives a
        // 200 by 200 square.
        setMeasuredDimension(min, min);

        // Insetting by half the stroke keeps the whole stroke inside the view: with side 200 and
        // stroke 4, the oval spans 2 to 198.
        rectF.set(0 + strokeWidth / 2, 0 + strokeWidth / 2, min - strokeWidth / 2, min - strokeWidth / 2);
    }

    public void setProgressWithAnimation(float progress) {
        // ObjectAnimator finds setProgress through the property name "progress" and animates from
        // the current getProgress value over 1.5 s, slowing toward the end. Each frame's
        // invalidate redraws the arc.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "progress", progress);
        animator.setDuration(1500);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }
}
