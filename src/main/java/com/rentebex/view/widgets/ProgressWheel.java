/*
 * Draws an indeterminate spinner: a 270-degree arc whose start angle advances with elapsed time.
 * startSpinning records a start time and invalidates. Each onDraw then adds the time since the
 * previous frame to the angle, draws the arc and invalidates again, so it keeps redrawing until
 * stopSpinning clears the flag. onSizeChanged computes the arc bounds that every draw reuses.
 */
package com.rentebex.view.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.rentebex.R;
import com.rentebex.utils.DeviceUtils;

/**
 * Indeterminate spinner: an arc that turns round while spinning. It does not spin until spin() or
 * startSpinning() is called.
 */
public class ProgressWheel extends View {

    private static final int BAR_LENGTH_DEGREES = 270;
    private static final float DEGREES_PER_SECOND = 230f;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBounds = new RectF();
    private boolean spinning = false;
    private float angle = 0f;
    /**
     * Uptime of the previous frame. onDraw measures elapsed time from it, so startSpinning must
     * set it before the first spinning draw.
     */
    private long lastFrameTime;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setStrokeWidth(DeviceUtils.dpToPixelsWithContext(context, 3));
        barPaint.setColor(ContextCompat.getColor(context, R.color.progress_wheel_bar));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float inset = barPaint.getStrokeWidth();
        // The circle takes the smaller padded side, is centred along the longer one, and is shrunk
        // by the stroke width so the stroke stays inside. Example with no padding, a 100 by 60
        // view and a 6 px stroke: size 60, left 20, top 0, bounds 26,6 to 74,54.
        float size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - size) / 2;
        circleBounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!spinning) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        // The step depends on time, not on frame rate, so a 16 ms frame adds 16 × 230 / 1000 =
        // 3.68 degrees; the modulo keeps the angle below 360.
        angle = (angle + (now - lastFrameTime) * DEGREES_PER_SECOND / 1000f) % 360f;
        lastFrameTime = now;
        // The -90 makes angle zero start the arc at the top of the circle.
        canvas.drawArc(circleBounds, angle - 90, BAR_LENGTH_DEGREES, false, barPaint);
        invalidate();
    }

    public void spin() {
        startSpinning();
    }

    public void startSpinning() {
        // The time is reset only on a real start. A repeated call while spinning then does not
        // restart the elapsed count, and a start after a stop does not make the arc jump forward.
        if (!spinning) {
            lastFrameTime = SystemClock.uptimeMillis();
        }
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        angle = 0f;
        invalidate();
    }

    public boolean isSpinning() {
        return spinning;
    }
}
