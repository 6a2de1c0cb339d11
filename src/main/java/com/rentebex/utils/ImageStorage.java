/*
 * Writes bitmaps as full-quality JPEG files and reports where they went. saveBitmap picks the
 * app-specific external Pictures directory, falling back to internal storage, and passes it to
 * writeJpeg, which BitmapUtils also calls directly with the public Pictures folder. Failures are
 * printed and sent to Crashlytics, and the caller gets null.
 */
package com.rentebex.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import com.rentebex.controller.AppController;
import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes images to the app's own Pictures folder on external storage, from where they are shared
 * through GenericFileProvider.
 */
public class ImageStorage {

    /**
     * Saves the bitmap as a JPEG file and returns its absolute path, or null when it can't be
     * written.
     */
    public static String saveBitmap(Bitmap bitmap) {
        File directory = AppController.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when shared storage is not available; the fallback
        // keeps the same Pictures folder name under internal files.
        if (directory == null) {
            directory = new File(AppController.getInstance().getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        return writeJpeg(bitmap, directory);
    }

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    static String writeJpeg(Bitmap bitmap, File directory) {
        try {
            if (!directory.exists()) {
                // The mkdirs result is not checked; if the folder cannot be made, opening the file
                // throws and the catch returns null.
                directory.mkdirs();
            }
            // The name is IMG_ plus the current time in milliseconds, so each save in a folder
            // gets its own file unless two saves fall in the same millisecond.
            File file = new File(directory, "IMG_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            // The failure is reported but not rethrown, so the null return is the caller's only
            // sign of it.
            Crashlytics.logException(e);
            return null;
        }
    }
}
