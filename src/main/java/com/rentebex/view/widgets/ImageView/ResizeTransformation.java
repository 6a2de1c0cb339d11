/*
 * Glide transformation that stretches a bitmap to exactly the requested width and height, scaling
 * each axis on its own so the aspect ratio is not kept. transform returns the input untouched when
 * it already has the target size. Otherwise it draws the input through a scale matrix into a
 * bitmap taken from the pool or newly created.
 */
package com.rentebex.view.widgets.ImageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.rentebex.utils.DebugLogger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

public class ResizeTransformation extends BitmapTransformation {

    Context mContext;

    public ResizeTransformation(Context context) {
        super(Glide.get(context).getBitmapPool());
        mContext = context;
    }

    private static Bitmap.Config safeConfig(Bitmap bitmap) {
        return bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

        // Returning the input as is avoids allocating and drawing when no scaling is needed.
        if (toTransform.getWidth() == outWidth && toTransform.getHeight() == outHeight) {
            DebugLogger.logDebug(getClass(), "requested target size matches input, returning input");
            return toTransform;
        }

        // The factors are separate per axis: a 200x100 bitmap going to 100x100 gets scaleX 0.5 and
        // scaleY 1.0, so it is squeezed horizontally.
        final float scaleX = (float) outWidth / toTransform.getWidth();
        final float scaleY = (float) outHeight / toTransform.getHeight();

        Bitmap.Config config = safeConfig(toTransform);
        // When bitmapPool.get returns null, a new bitmap is allocated instead.
        Bitmap result = pool.get(outWidth, outHeight, config);
        if (result == null) {
            result = Bitmap.createBitmap(outWidth, outHeight, config);
        }

        // Copies the input's alpha setting to the output so transparency is treated the same way.
        TransformationUtils.setAlpha(toTransform, result);

        Canvas canvas = new Canvas(result);
        Matrix m = new Matrix();
        m.setScale(scaleX, scaleY);
        // The filter and dither flags smooth the pixels after scaling.
        canvas.drawBitmap(toTransform, m, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));

        return result;
    }

    @Override
    public String getId() {
        // Every instance returns the same id, as the class holds no size or option that changes
        // its output.
        return getClass().getSimpleName() + getClass().getPackage().getName();
    }
}
