/*
 * Turns views into bitmaps and bitmaps into files or bytes. getBitmapFromView renders a laid-out
 * view, saveBitmap hands a bitmap to ImageStorage to write as a JPEG, and toByteArray compresses
 * it in memory. captureView and saveToGallery only forward to these methods. All methods are
 * static and keep no state, and placeholderOptions resolves drawables against the application
 * instance from AppController.
 */
package com.rentebex.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.rentebex.controller.AppController;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Bitmap helpers: drawing a view into a bitmap, saving, scaling and encoding.
 */
public class BitmapUtils {

    /**
     * Draws the view at its laid-out size over a white background, so transparent parts come out
     * white.
     */
    public static Bitmap getBitmapFromView(View view) {
        // Uses the view's current laid-out size; before layout both are 0, and createBitmap throws
        // on a zero width or height, so call this only after the view has been laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    public static Bitmap captureView(View view) {
        return getBitmapFromView(view);
    }

    /**
     * A bitmap for sharing goes to the app's own folder (see ImageStorage); any other goes to the
     * public Pictures/Rentebex folder, where the gallery finds it. Returns the file path, or an
     * empty string when nothing was saved.
     */
    public static String saveBitmap(Bitmap bitmap, boolean forShare) {
        if (bitmap == null) {
            return "";
        }
        String path;
        if (forShare) {
            path = ImageStorage.saveBitmap(bitmap);
        } else {
            // The public Pictures directory plus an app-named subfolder, which writeJpeg creates
            // when it does not exist yet.
            File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Rentebex");
            path = ImageStorage.writeJpeg(bitmap, directory);
        }
        // ImageStorage returns null when the write fails; this turns both null and empty into the
        // empty string, so callers test with isEmpty rather than for null.
        return TextUtils.isEmpty(path) ? "" : path;
    }

    public static String saveToGallery(Bitmap bitmap, boolean forShare) {
        return saveBitmap(bitmap, forShare);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // Filtering is on for smoother results; the aspect ratio is not kept, so a width and
        // height in a different ratio stretch the image.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * JPEG bytes at full quality, the form the eKYC upload sends.
     */
    public static byte[] toByteArray(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting; JPEG has no alpha channel, so transparency does
        // not survive the encoding.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        return outputStream.toByteArray();
    }

    /**
     * The placeholder drawable for an image request.
     */
    public static Drawable placeholderOptions(@DrawableRes int drawableId) {
        // Resolved through the application context rather than an activity, so no activity is
        // needed to build the placeholder.
        return ContextCompat.getDrawable(AppController.getInstance(), drawableId);
    }
}
