/*
 * Image view that draws its loaded image inside the shape of a background drawable, optionally in
 * grey while pressed, with a foreground drawable on top. setFrame records local bounds and sizes
 * both drawables to them. onDraw renders into an offscreen bitmap of that size and copies it to
 * the screen. The drawable callbacks send redraw requests and state changes of the two extra
 * drawables back to this view.
 */
package com.rentebex.view.widgets.ImageView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.core.view.ViewCompat;

import com.rentebex.R;

public class RoundedImageView extends NetworkImageView {

    private Paint maskPaint;
    private Paint backgroundPaint;
    /**
     * Offscreen bitmap reused across draws. It starts at 1x1 and is replaced whenever the view
     * size differs from cachedWidth/cachedHeight.
     */
    private Bitmap roundBuffer;
    private int cachedWidth, cachedHeight;
    private Drawable foregroundDrawable;
    private Drawable backgroundDrawable;
    private RectF mBoundsF;
    private Rect mBounds;
    private boolean grayscaleOnPress = false;
    private ColorMatrixColorFilter grayscaleFilter;
    private boolean boundsChanged = false;

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Indices into R.styleable.RoundedImageView: 2 is the background, 0 the foreground and 1
        // the grayscale flag.
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.RoundedImageView, defStyle, 0);

        backgroundDrawable = ta.getDrawable(2);
        // Registering this view as the callback routes the drawable's redraw requests to
        // invalidateDrawable.
        if (backgroundDrawable != null) backgroundDrawable.setCallback(this);
        foregroundDrawable = ta.getDrawable(0);
        if (foregroundDrawable != null) foregroundDrawable.setCallback(this);

        grayscaleOnPress = ta.getBoolean(1, grayscaleOnPress);

        ta.recycle();

        backgroundPaint = new Paint();
        // Opaque black, used as a full-area mask when there is no background drawable.
        backgroundPaint.setColor(0xFF000000);

        maskPaint = new Paint();
        // SRC_IN keeps the image only where the layer beneath already has alpha, so the background
        // drawable acts as the clipping shape.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        roundBuffer = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

        if (grayscaleOnPress) {
            ColorMatrix cm = new ColorMatrix();
            // Zero saturation removes all colour, leaving grey tones.
            cm.setSaturation(0);
            grayscaleFilter = new ColorMatrixColorFilter(cm);
        }
    }

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        // Bounds are local with origin 0,0, so onDraw draws the buffer at the view's own top-left
        // corner.
        mBounds = new Rect(0, 0, r - l, b - t);
        mBoundsF = new RectF(mBounds);
        if (foregroundDrawable != null) {
            foregroundDrawable.setBounds(mBounds);
        }
        if (backgroundDrawable != null) {
            backgroundDrawable.setBounds(mBounds);
        }

        if (changed) boundsChanged = false;

        return changed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            if (null == mBounds) {
                return; // not ready
            }

            int w = mBounds.width();
            int h = mBounds.height();

            if (w == 0 || h == 0) {
                return; // nothing to draw
            }

            // The buffer is erased and reused when the size is unchanged. When the size differs,
            // the old buffer is recycled first, which frees its pixels before the new one is
            // allocated.
            if (!boundsChanged || w != cachedWidth || h != cachedHeight) {
                if (w == cachedWidth && h == cachedHeight) {
                    roundBuffer.eraseColor(0);
                } else {
                    // Size changed: replace the buffer
                    roundBuffer.recycle();
                    roundBuffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    cachedWidth = w;
                    cachedHeight = h;
                }


                boolean isBackGroundDrawable = backgroundDrawable != null;
                boolean needGrayscale = grayscaleOnPress && isPressed();
                final Canvas rbCanvas = new Canvas(roundBuffer);
                int restoreCount;
                // With a background, the image is drawn in a layer composited through maskPaint.
                // It shows only inside the background's opaque pixels and turns grey while
                // pressed.
                if (isBackGroundDrawable) {
                    restoreCount = rbCanvas.save();
                    backgroundDrawable.draw(rbCanvas);

                    maskPaint.setColorFilter(needGrayscale ? grayscaleFilter : null);
                    rbCanvas.saveLayer(mBoundsF, maskPaint, Canvas.ALL_SAVE_FLAG);
                    super.onDraw(rbCanvas);

                    rbCanvas.restoreToCount(restoreCount);
                } else {
                    if (needGrayscale) {
                        restoreCount = rbCanvas.save();
                        // Without a background, a black rectangle over the whole buffer acts as
                        // the mask, so the full image shows in grey.
                        rbCanvas.drawRect(0, 0, cachedWidth, cachedHeight, backgroundPaint);

                        maskPaint.setColorFilter(grayscaleFilter);
                        rbCanvas.saveLayer(mBoundsF, maskPaint, Canvas.ALL_SAVE_FLAG);
                        super.onDraw(rbCanvas);

                        rbCanvas.restoreToCount(restoreCount);
                    } else {
                        super.onDraw(rbCanvas);
                    }
                }

                // The foreground is drawn last, over the masked image.
                if (foregroundDrawable != null) {
                    foregroundDrawable.draw(rbCanvas);
                }
            }

            canvas.drawBitmap(roundBuffer, mBounds.left, mBounds.top, null);
        } catch (OutOfMemoryError o) {
            o.printStackTrace();
        } catch (Exception e) {

        }
    }

    /**
     * Overriding this method allows us to "catch" changes in the state of the
     * view and we can update the foreground/background drawable accordingly.
     */
    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();

        // Stateful drawables receive the view's current state so that pressed or focused variants
        // show.
        if (foregroundDrawable != null && foregroundDrawable.isStateful()) {
            foregroundDrawable.setState(getDrawableState());
        }

        if (backgroundDrawable != null && backgroundDrawable.isStateful()) {
            backgroundDrawable.setState(getDrawableState());
        }

        // When state comes from the parent, a redraw is posted for the next animation frame so
        // onDraw picks up the new pressed state.
        if (isDuplicateParentStateEnabled()) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Invalidates the whole view when the foreground or background drawable
     * asks to be redrawn.
     */
    @Override
    public void invalidateDrawable(Drawable dr) {
        // The whole view is invalidated because these drawables are drawn into the buffer, not
        // directly onto the screen.
        if (dr == foregroundDrawable || dr == backgroundDrawable) {
            invalidate();
        } else {
            super.invalidateDrawable(dr);
        }
    }

    /**
     * Accepts the foreground and background drawables as drawables of this view.
     */
    @Override
    protected boolean verifyDrawable(Drawable who) {
        // View only honours drawables it recognises, so listing these two lets their invalidation
        // and scheduling calls take effect.
        return who == foregroundDrawable || who == backgroundDrawable || super.verifyDrawable(who);
    }
}
