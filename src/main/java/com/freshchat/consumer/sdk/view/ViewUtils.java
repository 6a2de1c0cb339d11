/*
 * Static view helpers for the chat UI: toasts, hiding the soft keyboard, padding and text gravity
 * that swap sides when p.aD(context) is true, a cross-fade between two views, theme-resolved text
 * appearances and dialog builders, and Calligraphy custom fonts. The font helpers look for
 * Calligraphy by reflection before touching it, so the app still runs when the library is absent
 * and they then return "" or do nothing. Most helpers return silently on a null view, null
 * context, zero resource id or empty text instead of throwing. Theme attributes are resolved to
 * resource ids through aq.j before use.
 */
package com.freshchat.consumer.sdk.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.freshchat.consumer.sdk.R;
import com.freshchat.consumer.sdk.view.c;
import com.freshchat.consumer.sdk.j.ah;
import com.freshchat.consumer.sdk.j.aq;
import com.freshchat.consumer.sdk.j.as;
import com.freshchat.consumer.sdk.j.aw;
import com.freshchat.consumer.sdk.j.p;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

public class ViewUtils {
    /**
     * A resource id of 0 means no string and shows nothing.
     */
    public static void showToastFromResource(@NonNull Context context, @StringRes int resourceId) {
        if (context == null || resourceId == 0) return;
        String toastText = context.getString(resourceId);
        showToastText(context, toastText);
    }

    public static void hideKeyboard(Context context, IBinder windowToken) {
        // The service is looked up on every call; flags 0 hides the keyboard with no extra
        // conditions.
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
    }

    public static void hideKeyboardFromView(Context context, View view) {
        if (view != null) {
            hideKeyboard(context, view.getWindowToken());
        }
    }

    public static void setHorizontalPadding(@NonNull Context context, @NonNull View view, int paddingStart, int paddingEnd) {
        if (view == null) {
            return;
        }
        // Keeps the view's current top and bottom padding and changes only the horizontal sides.
        setPaddingRtlAware(context, view, paddingStart, view.getPaddingTop(), paddingEnd, view.getPaddingBottom());
    }

    public static void setPaddingRtlAware(@NonNull Context context, @NonNull View view, int paddingStart, int paddingTop, int paddingEnd, int paddingBottom) {
        if (view == null) {
            return;
        }

        // When p.aD(context) is true, start and end are swapped because setPadding takes absolute
        // left and right; e.g. start 16, end 0 becomes left 0, right 16.
        if (p.aD(context)) {
            int actualPaddingStart = paddingEnd;
            paddingEnd = paddingStart;
            paddingStart = actualPaddingStart;
        }

        view.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public static void crossFade(Context context, View fromView, View toView) {
        // Below API 12 there is no ViewPropertyAnimator, so the views just swap visibility with no
        // animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            if (context == null) {
                return;
            }
            int shortAnimTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
            // Alpha is set to 0 before the view becomes visible so it does not flash at full
            // opacity for a frame.
            toView.setAlpha(0f);
            toView.setVisibility(View.VISIBLE);
            toView.animate()
                    .alpha(1f)
                    .setDuration(shortAnimTime)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            toView.setVisibility(View.VISIBLE);
                        }
                    });
            fromView.animate()
                    .alpha(0f)
                    .setDuration(shortAnimTime)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // GONE after the fade frees the faded view's layout space; its alpha
                            // stays 0, so showing it again with show() alone leaves it transparent
                            // until alpha is reset.
                            fromView.setVisibility(View.GONE);
                        }
                    });
        } else {
            toView.setVisibility(View.VISIBLE);
            fromView.setVisibility(View.GONE);
        }
    }

    public static void applyTextDirectionAndGravity(@NonNull Context context, @NonNull EditText editText) {
        if (editText == null) {
            return;
        }

        // When aw.fH() is true the EditText is left unchanged.
        if (aw.fH()) {
            return;
        }

        String text = editText.getText().toString();

        // The as.a(text) result picks between inherited direction and alignment and view-start
        // alignment with the direction from ah.getTextDirection().
        boolean isRTL = as.a(text);

        int textDirection;
        if (isRTL) {
            textDirection = View.TEXT_DIRECTION_INHERIT;
            editText.setTextAlignment(View.TEXT_ALIGNMENT_INHERIT);
        } else {
            editText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            textDirection = ah.getTextDirection();
        }
        editText.setTextDirection(textDirection);

        // Gravity is only changed on the isRTL branch; otherwise the existing gravity stays.
        if (!isRTL) {
            return;
        }

        int gravity;
        // Four outcomes: when p.aD(context) is true both branches set START|END|CENTER_VERTICAL
        // whatever as.c returns; otherwise as.c true gives END|CENTER_VERTICAL and false gives
        // START|CENTER_VERTICAL.
        if (as.c(text, isRTL)) {
            if (p.aD(context)) {
                gravity = Gravity.START | Gravity.END | Gravity.CENTER_VERTICAL;
                editText.setGravity(gravity);
                return;
            }

            gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            editText.setGravity(gravity);
        } else {
            if (p.aD(context)) {
                gravity = Gravity.START | Gravity.END | Gravity.CENTER_VERTICAL;
                editText.setGravity(gravity);
                return;
            }

            gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            editText.setGravity(gravity);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void applyTextAppearance(@NonNull Context context, @NonNull TextView textView, @AttrRes int textAppearanceAttrId) {
        if (context == null || textView == null || textAppearanceAttrId == 0) return;

        int textAppearanceId = aq.j(context, textAppearanceAttrId);
        // A resolved id of zero or below means the attribute gave no style, and the view keeps its
        // appearance.
        if (textAppearanceId <= 0) return;

        // The one-argument setTextAppearance exists only from API 23, so aw.fa() chooses between
        // it and the older context-taking form.
        if (aw.fa()) {
            textView.setTextAppearance(textAppearanceId);
        } else {
            textView.setTextAppearance(context, textAppearanceId);
        }
    }

    public static void applyCustomFont(@NonNull Context context, @NonNull TextView textView, @Nullable String fontPath) {
        try {
            // The reflection check runs on every call, not once.
            if (!isCalligraphyPresent()) {
                return;
            }

            if (as.isEmpty(fontPath)) {
                return;
            }

            CalligraphyUtils.applyFontToTextView(context, textView, CalligraphyConfig.get(), fontPath);
        } catch (Exception e) {
            // Any failure is logged with the view id, or an empty id when textView is null, and is
            // not rethrown.
            Log.e("FRESHCHAT_WARNING", "Exception while attempting to apply custom font for the view " + (textView != null ? textView.getId() + "" : ""), e);
        }
    }

    public static void showToastObject(Context context, c obj) {
        if (context != null && obj != null) {
            Toast.makeText(context, obj.toString(), Toast.LENGTH_LONG).show();
        }
    }

    public static boolean isTouchInside(View view, MotionEvent event) {
        // Raw event coordinates and getLocationOnScreen are both screen-relative, so the check
        // holds even when the view sits inside scrolled parents.
        float ex = event.getRawX();
        float ey = event.getRawY();
        int[] l = new int[2];
        view.getLocationOnScreen(l);
        int x = l[0], y = l[1];
        int w = view.getWidth(), h = view.getHeight();
        Rect rect = new Rect(x, y, x + w, y + h);
        // Coordinates are truncated and Rect.contains excludes right and bottom; for a view at
        // (100,200) 50 wide, x 149.9 is inside and x 150 is not.
        return rect.contains((int )ex, (int) ey);
    }

    public static String getCustomFontPath(@NonNull Context context, @AttrRes int styleAttr) {
        if (!isCalligraphyPresent()) {
            return "";
        }
        return resolveFontPath(context, styleAttr);
    }

    public static void show(View v) {
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }
    }

    private static String resolveFontPath(@NonNull Context context, @AttrRes int styleAttribute) {
        // The attribute is first resolved to a style id, then the Calligraphy font attribute is
        // read from that style.
        int style = aq.j(context, styleAttribute);
        return readFontPathFromStyle(context, style);
    }

    public static void hide(View v) {
        if (v != null) {
            v.setVisibility(View.GONE);
        }
    }

    private static boolean isCalligraphyPresent() {
        boolean retval = false;
        //Does some magic to detect if Calligraphy is present. It uses reflection
        //to detect calligraphy classes and bails if it can't find them.
        try {
            // Class.forName either returns the class or throws, so retval is true exactly when the
            // class is on the classpath.
            Class calligraphyContextWrapperClass = Class.forName("uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper");
            if (calligraphyContextWrapperClass != null) retval = true;
        } catch (ClassNotFoundException e) {
            retval = false;
        }
        return retval;
    }

    private static String readFontPathFromStyle(@NonNull Context context, int styleId) {
        if (!isCalligraphyPresent()) {
            return "";
        }

        int fontAttrId;

        fontAttrId = CalligraphyConfig.get().getAttrId();
        // -1 means Calligraphy has no font attribute configured, so no style can carry a path.
        if (fontAttrId == -1) {
            return "";
        }

        String fontAssetPath = "";
        TypedArray typedArray = null;
        try {
            // Only one attribute is requested, so the array has a single slot at index 0.
            typedArray = context.getTheme().obtainStyledAttributes(styleId,
                    new int[]{fontAttrId});

            // An index count of 0 means the style does not set the font attribute at all.
            if (typedArray == null || typedArray.getIndexCount() == 0) {
                return fontAssetPath;
            }

            //since, typedArray has some content, lets try to read from font attribute directly
            fontAssetPath = typedArray.getString(0);
            if (as.a(fontAssetPath)) {
                return fontAssetPath;
            }
            //fontAssetPath is empty - may be reference
            //lets try to obtain the assetPath now.
            int index = typedArray.getIndex(0);
            fontAssetPath = typedArray.getString(index);

            if (as.a(fontAssetPath)) {
                return fontAssetPath;
            }

            // a string value coming from an asset is used as it is
            TypedValue typedValue = new TypedValue();
            // As a last try, a raw string value with asset cookie 2 is taken from the TypedValue;
            // otherwise whatever the second getString returned is kept.
            if (typedArray.getValue(index, typedValue)
                    && typedValue.type == TypedValue.TYPE_STRING
                    && typedValue.assetCookie == 2) {
                fontAssetPath = String.valueOf(typedValue.string);
            }
            return fontAssetPath;
        } catch (Exception e) {
            Log.e("FRESHCHAT_WARNING", "Exception while attempting to read font path from style(" + aq.l(context, styleId) + ")", e);
        } finally {
            if (typedArray != null) {
                // Recycling in finally covers every return after obtainStyledAttributes, including
                // the early ones and the exception path.
                typedArray.recycle();
            }
        }
        // Reached only when reading the style threw.
        return "";
    }

    public static AlertDialog.Builder createAlertDialogBuilder(@NonNull Context context, int styleResId) {
        if (styleResId == 0) {
            // 0 selects the default dialog theme attribute, which is resolved through aq.j like
            // any other attribute.
            styleResId = R.attr.freshchatAlertDialog;
        }
        AlertDialog.Builder builder;
        int theme = aq.j(context, styleResId);
        // When aw.eS() is false the resolved theme is not passed, and the builder uses the
        // context's default dialog theme.
        if (aw.eS()) {
            builder = new AlertDialog.Builder(context, theme);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        return builder;
    }

    public static void showToastText(@NonNull Context context, @NonNull String toastText) {
        // Null context or empty text shows no toast, so callers need not check either first.
        if (context == null || as.isEmpty(toastText)) return;
        Toast.makeText(context, toastText, Toast.LENGTH_LONG).show();
    }

    public static void requestFocusIfVisible(View view) {
        // Only VISIBLE views take focus; null, INVISIBLE and GONE views are skipped.
        if (isVisible(view)){
            view.requestFocus();
        }
    }

    public static boolean isVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public static AlertDialog.Builder createDefaultAlertDialog(@NonNull Context context) {
        // Same as createAlertDialogBuilder with 0, which falls back to the default dialog theme
        // attribute.
        return createAlertDialogBuilder(context, 0);
    }
}
