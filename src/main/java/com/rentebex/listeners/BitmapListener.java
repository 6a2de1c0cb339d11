/*
 * Single callback handing over a loaded Bitmap together with its URL string.
 */
package com.rentebex.listeners;

import android.graphics.Bitmap;

public interface BitmapListener {
    void onImageLoaded(Bitmap bitmap, String imageUrl);
}
