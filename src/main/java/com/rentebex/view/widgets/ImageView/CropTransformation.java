/*
 * Crops a bitmap to the size Glide requests. It scales the bitmap up or down until it covers the
 * whole target, centres it horizontally and places it vertically by the chosen CropType.
 * transform() stores the requested size in mWidth/mHeight, takes an output bitmap from the pool or
 * allocates one, draws the scaled source into it and wraps the result for the pool. computeOffset
 * and getId read those stored dimensions afterwards.
 */
package com.rentebex.view.widgets.ImageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.Transformation;

public class CropTransformation implements Transformation<Bitmap> {

    private BitmapPool bitmapPool;

    private int mWidth, mHeight;

    /**
     * Please use {@link CropType} for supported crop types.
     * By default {@link CropType#CENTER} is used.
     */
    private CropType cropType = CropType.CENTER;

    /**
     * Cropping type determines what part should be cropped
     * <p>
     * TOP: top aligned
     * CENTER: centered
     * BOTTOM: bottom aligned
     */
    public enum CropType {
        TOP, CENTER, BOTTOM
    }

    public CropTransformation(BitmapPool bitmapPool, int width, int height, CropType cropType) {
        this.bitmapPool = bitmapPool;
        this.mWidth = width;
        this.mHeight = height;
        this.cropType = cropType;
    }

    /**
     * Width and height start at 0 here; transform() replaces them with the requested size before drawing.
     */
    public CropTransformation(Context context, CropType cropType) {
        // The pool comes from the Glide singleton for this context, and the 0x0 size is only a
        // starting value.
        this(Glide.get(context).getBitmapPool(), 0, 0, cropType);
    }

    /**
     * Returns the top edge of the scaled image within the target height, and negative values push
     * the overflow above the target. For a 100 px target and a 200 px scaled height, TOP gives 0,
     * CENTER gives -50 and BOTTOM gives -100.
     */
    private float computeOffset(float newHeight) {
        float y = 0;
        switch (cropType) {
            case TOP:
                y = 0;
                break;
            case CENTER:
                y = (mHeight - newHeight) / 2;
                break;
            case BOTTOM:
                y = mHeight - newHeight;
                break;
        }
        return y;
    }

    @Override
    public com.bumptech.glide.load.engine.Resource<Bitmap> transform(com.bumptech.glide.load.engine.Resource<Bitmap> resource, int width, int height) {
        Bitmap source = resource.get();

        mWidth = width;
        mHeight = height;

        // getConfig() can return null, and in that case the output bitmap falls back to ARGB_8888.
        Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;

        Bitmap bitmap = bitmapPool.get(mWidth, mHeight, config);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(mWidth, mHeight, config);
        }

        // Taking the larger ratio makes the scaled image cover both target sides, so one side
        // overflows and is cut off. A 100x200 source going into 100x100 gets max(1.0, 0.5) = 1.0,
        // which gives a 100x200 draw rectangle.
        float scale = Math.max(mWidth / (float) source.getWidth(), mHeight / (float) source.getHeight());
        float scaledWidth = scale * source.getWidth();
        float scaledHeight = scale * source.getHeight();
        float left = (mWidth - scaledWidth) / 2;
        float top = computeOffset(scaledHeight);

        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(source, null, targetRect, null);

        return com.bumptech.glide.load.resource.bitmap.BitmapResource.obtain(bitmap, bitmapPool);
    }


    @Override
    public String getId() {
        // Built from the current fields, so after a transform it reflects the last size passed in.
        return "CropTransformation(width=" + mWidth + ", height=" + mHeight + ", cropType=" + cropType + ")";
    }
}
