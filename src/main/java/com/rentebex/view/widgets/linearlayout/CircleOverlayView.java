/*
 * Draws the children, then covers them with a translucent layer that has a transparent circle cut
 * out of its centre. The layer is cached in a bitmap. The bitmap is dropped on every layout and on
 * radius changes, then rebuilt lazily in dispatchDraw, so it always matches the current size.
 */
package com.rentebex.view.widgets.linearlayout;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.rentebex.R;
import com.rentebex.utils.DeviceUtils;

public class CircleOverlayView extends LinearLayout {

    private Bitmap overlayBitmap;

    public CircleOverlayView(Context context) {
        super(context);
    }

    public CircleOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public CircleOverlayView(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The overlay is drawn after the children, so it sits on top of them.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (overlayBitmap == null) {
            rebuildOverlay();
        }

        canvas.drawBitmap(overlayBitmap, 0, 0, null);
    }

    /**
     * Needs a non-zero width and height, since Bitmap.createBitmap rejects zero sizes. The circle
     * is drawn with SRC_OUT and a fully transparent colour, which clears the translucent pixels it
     * covers.
     */
    protected void rebuildOverlay() {
        overlayBitmap = Bitmap.createBitmap(getWidth(),
                getHeight(), Bitmap.Config.ARGB_8888);
        Canvas overlayCanvas = new Canvas(overlayBitmap);
        RectF outerRectangle = new RectF(0, 0, getWidth(), getHeight());
        Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(getResources().getColor(R.color.transparent_80000000));
        overlayCanvas.drawRect(outerRectangle, backgroundPaint);

        backgroundPaint.setColor(0x00000000);
        backgroundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        // Integer division puts the centre at whole pixels; for a 301 px width the x centre is
        // 150.
        overlayCanvas.drawCircle(getWidth() / 2, getHeight() / 2, getRadius(), backgroundPaint);

    }

    /**
     * Clearing the bitmap on every layout makes the next draw rebuild it at the new size.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        overlayBitmap = null;
    }

    /**
     * Zero or negative means the radius is derived from the height in getRadius.
     */
    private float radius;

    /**
     * The overlay is rebuilt at once only when the view already has a size; otherwise the next
     * draw builds it.
     */
    public void setRadious(float radious) {
        this.radius = radious;
        overlayBitmap = null;
        if (getWidth() > 0 && getHeight() > 0) {
            rebuildOverlay();
        }
    }

    private int getRadius() {
        if (radius > 0) {
            return (int) radius;
        }
        // Without a set radius, it is (height − 60 dp) / 2. At 2x density with height 400 px:
        // (400 − 120) / 2 = 140 px.
        int radius = getHeight() - (int) DeviceUtils.dpToPixels(60);
        return radius / 2;
    }

    /**
     * Overridden to always return true, so any code checking isInEditMode on this view takes its
     * edit-mode path.
     */
    @Override
    public boolean isInEditMode() {
        return true;
    }

}
