/*
 * Theme and background helpers for views, reading attributes and drawables from a Context.
 */
package com.rentebex.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.rentebex.R;

public class ViewUtils {

    public static int getActionBarHeight(Context context) {
        TypedArray attrs = context.getTheme().obtainStyledAttributes(new int[] {R.attr.actionBarSize});
        // Returns 0 when the theme does not define actionBarSize. The pixel dimension is
        // truncated, not rounded.
        int result = (int) attrs.getDimension(0, 0f);
        attrs.recycle();
        return result;
    }

    public static void setBackgroundCompat(Context context, View view, int drawableResourceId) {
        // View.setBackground arrived in API 16, so older devices use the deprecated
        // setBackgroundDrawable path.
        if(Build.VERSION.SDK_INT >= 16) {
            view.setBackground(ContextCompat.getDrawable(context, drawableResourceId));
        } else {
            view.setBackgroundDrawable(context.getResources().getDrawable(drawableResourceId));
        }
    }

}
