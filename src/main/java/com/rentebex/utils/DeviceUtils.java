package com.rentebex.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.enums.DeviceSize;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.util.ArrayList;
import java.util.List;

public class DeviceUtils {

    /**
     * Get the current screen width of device.
     *
     * @return The screen width of device.
     */
    public static int getScreenWidth() {
        // Uses the application context's default display; the size excludes system decorations
        // that Display.getSize leaves out.
        Display display = ((WindowManager) AppController.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            Point size = new Point();
            display.getSize(size);
            return size.x;
        }
        return -1;
    }

    /**
     * Get the current screen height of device.
     *
     * @return The screen height of device.
     */
    public static int getScreenHeight() {
        Display display = ((WindowManager) AppController.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            Point size = new Point();
            display.getSize(size);
            return size.y;
        }
        return -1;
    }

    /**
     * Convert dp to pixels. Note: This is not designed for SP-to-pixel
     * conversion.
     *
     * @param dp DP
     * @return dp in pixels
     */
    @Deprecated
    public static int dpToPixelsLegacy(float dp) {
        // Both casts use integer arithmetic. (int) dp truncates first, and densityDpi/160 is an
        // integer division. At 240 dpi the factor is 1, so 10dp gives 10, not 15.
        return (int) dp * (AppController.getInstance().getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    public static int dpToPixels(float dp) {
        // Float division keeps fractional density: at 240 dpi, 10dp gives 15.
        return (int) (dp * ((float) AppController.getInstance().getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }

    public static int dpToPixelsWithContext(Context context, float dp) {
        // Float division keeps fractional density: at 420 dpi the factor is 2.625, not 2.
        return (int) (dp * ((float) context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Convert pixels to dp.
     *
     * @param px pixels
     * @return pixels in dp
     */
    public static float pxToDp(float px) {
        // The divisor is a float quotient, so fractional and low densities are kept.
        return px / ((float) AppController.getInstance().getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Convert sp to pixels.
     *
     * @param sp sp
     * @return sp in pixels
     */
    public static int spToPx(float sp) {
        return (int) (sp * AppController.getInstance().getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Get status bar height.
     *
     * @param activity Activity context
     * @return Height of the status bar.
     */
    public static int getStatusBarHeight(Activity activity) {
        // The top of the visible display frame is 0 until the window is laid out, or when the
        // status bar is hidden.
        Rect rectangle = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        return rectangle.top;
    }

    /**
     * Get the device Id of the user.
     *
     * @return String containing the deviceId.
     */
    @SuppressLint({"MissingPermission"})
    public static String getDeviceId() {
        // Without READ_PHONE_STATE this falls back to ANDROID_ID.
        if (hasPermission(Manifest.permission.READ_PHONE_STATE)) {
            TelephonyManager telephonyManager = (TelephonyManager) AppController.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            try {
                return telephonyManager.getDeviceId();
            } catch (SecurityException e) {
                return getAndroidId();
            }
        } else {
            return getAndroidId();
        }
    }

    /**
     * Request to grant a specific permission.
     *
     * @param activity
     * @param permissions
     * @param requestCode
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Get the Android ID from the device settings.
     *
     * @return String containing the Android ID.
     */
    public static String getAndroidId() {
        return Settings.Secure.getString(AppController.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    /**
     * Checks whether the given permission is already granted by the user.
     *
     * @param permission
     */
    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(AppController.getInstance().getApplicationContext(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks whether a rationale should be shown before requesting the given permission.
     *
     * @param activity
     * @param permission
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Get the GAID that has been previously saved in storage, or the Android ID if none is saved.
     *
     * @return the stored GAID or the Android ID.
     */
    public static String getStoredDeviceId() {
        // A stored GAID is preferred; an empty or null GAID falls back to ANDROID_ID.
        String androidId = null;
        if (!TextUtils.isEmpty(AppPreferences.getGaid())) {
            androidId = AppPreferences.getGaid();
        } else {
            androidId = getAndroidId();
        }
        return androidId;
    }

    /**
     * Method that is used to fetch the GAID from the Google-Play-Service.
     * This method will create an AsyncTask when no GAID is stored yet.
     *
     * @param callback callback to the gaid listener
     */
    public static void fetchGaid(GaidCallback callback) {
        // Fetches the advertising ID off the main thread, because the Play Services call blocks.
        // The result is delivered on the main thread.
        AsyncTask<Void, Void, String> gaidTask = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(AppController.getInstance());
                } catch (GooglePlayServicesNotAvailableException exc) {
                    exc.printStackTrace();
                } catch (GooglePlayServicesRepairableException exc) {
                    exc.printStackTrace();
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
                // If the lookup failed, adInfo is null. The exception here is caught and the
                // callback receives null.
                try {
                    return adInfo.getId();
                } catch (Exception connectionExc) {
                    connectionExc.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String id) {
                onGaidFetched(id, callback);
            }
        };

        // The fetch runs only when no GAID is stored; otherwise the stored value is returned right
        // away.
        if (TextUtils.isEmpty(AppPreferences.getGaid())) {
            gaidTask.execute();
        } else {
            if (callback != null)
                callback.onGAIDReceived(AppPreferences.getGaid());
        }
    }

    /**
     * The fetched value is stored even when it is null, so a later call will fetch again.
     */
    private static void onGaidFetched(String fetchedGaid, GaidCallback callback) {
        AppPreferences.setGaid(fetchedGaid);
        if (callback != null) {
            callback.onGAIDReceived(fetchedGaid);
        }
    }

    /**
     * Interface definition for Gaid Callback.
     */
    public static interface GaidCallback {

        void onGAIDReceived(String androidId);

    }

    /**
     * This method is used to change the status bar color.
     *
     * @param activity
     * @param color    color to be applied
     */
    public static void setStatusBarColor(Activity activity, int color) {
        // Status bar coloring exists only from Lollipop on. The translucent flag must be cleared
        // for the color to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * This function will return the text size tier for the screen density.
     *
     * @param context
     */
    public static int getTextSizeTier(Context context) {
        // A null context gets the largest tier, 13.
        if (context == null) {
            return 13;
        }
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        if (densityDpi <= DisplayMetrics.DENSITY_LOW) {
            return 10;
        } else if (densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return 10;
        } else if (densityDpi <= DisplayMetrics.DENSITY_HIGH) {
            return 12;
        } else if (densityDpi <= DisplayMetrics.DENSITY_XHIGH) {
            return 12;
        } else if (densityDpi <= DisplayMetrics.DENSITY_XXHIGH) {
            return 13;
        } else {
            return 13;
        }
    }

    /**
     * This function will return the icon size tier for the screen density.
     *
     * @param context
     */
    public static int getIconSizeTier(Context context) {
        // Tiers step at the density buckets: up to mdpi gives 19, up to xxhdpi gives 21, and above
        // that gives 22.
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        if (densityDpi <= DisplayMetrics.DENSITY_LOW) {
            return 19;
        } else if (densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return 19;
        } else if (densityDpi <= DisplayMetrics.DENSITY_HIGH) {
            return 21;
        } else if (densityDpi <= DisplayMetrics.DENSITY_XHIGH) {
            return 21;
        } else if (densityDpi <= DisplayMetrics.DENSITY_XXHIGH) {
            return 21;
        } else {
            return 22;
        }
    }

    /**
     * This method determines the device screen tier. [ENUM]
     */
    public static DeviceSize getDeviceSize(Context context) {
        // Densities above xxxhdpi fall back to LOW.
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        if (densityDpi <= DisplayMetrics.DENSITY_LOW) {
            return DeviceSize.LOW;
        } else if (densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return DeviceSize.LOW;
        } else if (densityDpi <= DisplayMetrics.DENSITY_HIGH) {
            return DeviceSize.MEDIUM;
        } else if (densityDpi <= DisplayMetrics.DENSITY_XHIGH) {
            return DeviceSize.MEDIUM;
        } else if (densityDpi <= DisplayMetrics.DENSITY_XXHIGH) {
            return DeviceSize.HIGH;
        } else if (densityDpi <= DisplayMetrics.DENSITY_XXXHIGH) {
            return DeviceSize.HIGH;
        } else {
            return DeviceSize.LOW;
        }
    }

    /**
     * This methods returns the height of the action bar.
     *
     * @param context
     */
    public static int getActionBarSizePx(Context context) {
        int actionBarSizePx = 0;
        try {
            int[] attributes = new int[]{R.attr.actionBarSize};
            TypedArray typedArray = context.obtainStyledAttributes(attributes);
            // Returns -1 when the attribute is missing, or 0 when an exception is logged.
            actionBarSizePx = typedArray.getDimensionPixelSize(0, -1);
            typedArray.recycle();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return actionBarSizePx;
    }

    /**
     * This method opens the default phone caller to dial the number.
     *
     * @param activity
     * @param number
     */
    public static void dialPhone(Activity activity, String number) {
        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
        dialIntent.setData(AyoUtils.toTelUri(number));
        activity.startActivity(dialIntent);
    }

    /**
     * This method calculates the height for a bitmap to be scaled.
     *
     * @param bitmap
     * @param maxWidth
     */
    public static int calculateScaledHeight(Bitmap bitmap, int maxWidth) {
        // The height is cut by the same percentage by which the width exceeds maxWidth. For
        // 1000x800 with maxWidth 500, percent is 50, giving 400. The test compares width
        // against maxWidth.
        int scaledHeight = 0;
        if (bitmap != null) {
            int currentWidth = bitmap.getWidth();
            int currentHeight = bitmap.getHeight();
            if (currentWidth > maxWidth) {
                int percent = (currentWidth - maxWidth) * 100 / currentWidth;
                int factor = currentHeight * percent / 100;
                scaledHeight = Math.abs(currentHeight - factor);
            } else {
                scaledHeight = currentHeight;
            }
        }
        return scaledHeight;
    }

    /**
     * Returns a comma-separated list of every installed package name.
     */
    public static String getInstalledPackageNames() {
        PackageManager pm = AppController.getInstance().getPackageManager();
        List<String> installedApps = new ArrayList<>();
        for (ApplicationInfo packageInfo : pm.getInstalledApplications(PackageManager.GET_META_DATA)) {
            installedApps.add(packageInfo.packageName);
        }
        return TextUtils.join(",", installedApps);
    }
}
