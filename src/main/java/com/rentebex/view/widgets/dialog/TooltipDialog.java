/*
 * Shows a tooltip inside a full-window translucent Dialog whose inflated layout holds a touchable
 * outside background, an arrow image and a content container. Callers configure it through chained
 * setters, usually setContentView, setGravity and setAnchorView or setLocation, and then call
 * show. The anchor point is kept in screen pixels in anchorLocation, and updatePosition runs on
 * every global layout pass. It places the anchor container, then the arrow, then the content box,
 * keeping the box between the horizontal margins or the screen edges. Alpha animators gathered by
 * addShowAnimation and addDismissAnimation play together on show and before dismissal, and both
 * outside touches and dismiss go through dismissWithAnimation.
 */
package com.rentebex.view.widgets.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rentebex.R;
import com.rentebex.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class TooltipDialog {

    /**
     * Gravity of the TooltipDialog
     * <p>
     * GRAVITY_BOTTOM = arrow vertical, content_container is below the location
     * GRAVITY_TOP = arrow vertical, content_container is above the location
     * GRAVITY_LEFT = arrow horizontal, content_container is to the left of the location
     * GRAVITY_RIGHT = arrow horizontal, content_container is to the right of the location
     */
    public static final int GRAVITY_BOTTOM = 1;
    /**
     * setGravity accepts only these four values and maps any other value to GRAVITY_DEFAULT.
     */
    public static final int GRAVITY_TOP = 0;
    public static final int GRAVITY_LEFT = 2;
    public static final int GRAVITY_RIGHT = 3;
    private static final int GRAVITY_DEFAULT = GRAVITY_BOTTOM;
    private Context context;
    private Dialog dialog;
    private RelativeLayout outsideBackground;
    private LinearLayout contentContainer;
    private RelativeLayout contentParentContainer;
    private View contentView;
    private View anchorContainer;
    /**
     * Arrow tip point as {x, y} in screen pixels, set by setLocation or derived by setAnchorView,
     * and read by updatePosition on each layout pass.
     */
    private int[] anchorLocation;
    private ImageView arrowView;
    private boolean dismissOnOutsideTouch;
    private int horizontalMargin;
    private int verticalMargin;
    private int gravity;
    private int backgroundColor;
    private int cornerRadius = dpToPx(1);
    /**
     * Animators collected by addAlphaAnimation; each list is handed whole to its AnimatorSet every
     * time that set is started.
     */
    private List<Animator> showAnimators;
    private List<Animator> dismissAnimators;
    private AnimatorSet showAnimatorSet;
    private AnimatorSet dismissAnimatorSet;
    private DismissListener dismissListener;
    private ShowListener showListener;
    /**
     * Returns false so the touch is not consumed; any event type, including the first ACTION_DOWN,
     * starts dismissal.
     */
    final View.OnTouchListener outsideTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (dismissOnOutsideTouch && dialog != null) {
                dismissWithAnimation();
            }
            return false;
        }
    };
    /**
     * updatePosition reads this view on every layout pass, so setAnchorView has to be called
     * before the dialog is shown.
     */
    private View anchorView = null;

    /**
     * The context must be an Activity, because initialize casts it to inflate the layout and
     * isFullScreen reads its window.
     */
    public TooltipDialog(Context context) {
        initialize(context);
    }

    /**
     * Initialize
     *
     * @param context
     */
    private void initialize(Context context) {
        this.context = context;

        final View dialogView = ((Activity) context).getLayoutInflater()
                .inflate(R.layout.layout_tooltip_dialog, null);

        final ViewTreeObserver vto = dialogView.getViewTreeObserver();

        // Fires after each layout pass, when the arrow and content have real sizes. Before that,
        // their getWidth and getHeight return 0 and the positions would be wrong.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updatePosition(anchorLocation);
            }
        });

        outsideBackground = (RelativeLayout) dialogView.findViewById(R.id.tooltip_dialog_outside_background);
        setDismissOnOutsideTouch(true);

        arrowView = (ImageView) dialogView.findViewById(R.id.iv_triangle_tooltip_dialog);
        contentContainer = (LinearLayout) dialogView.findViewById(R.id.ll_content_tooltip_dialog);
        contentParentContainer = (RelativeLayout) dialogView.findViewById(R.id.ll_content_parent_container_tooltip_dialog);

        // Matches the dialog theme to the host's fullscreen flag, so the status-bar offset that
        // updatePosition subtracts agrees with where the dialog window actually starts.
        dialog = new Dialog(context, isFullScreen() ? android.R.style.Theme_Translucent_NoTitleBar_Fullscreen
                : android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(dialogView);

        // Runs for every dismissal path, whether the dialog closes after the dismiss animation or
        // straight away.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onDismissed();
                }
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (showListener != null) {
                    showListener.onShown();
                }
            }
        });

        // animation
        showAnimatorSet = new AnimatorSet();
        dismissAnimatorSet = new AnimatorSet();

        showAnimators = new ArrayList<Animator>();
        dismissAnimators = new ArrayList<Animator>();

        // Both values come from the same dimension; applyDefaults passes horizontalMargin as the
        // left margin and verticalMargin as the right margin.
        horizontalMargin = context.getResources().getDimensionPixelOffset(R.dimen.screen_dimen);
        verticalMargin = context.getResources().getDimensionPixelOffset(R.dimen.screen_dimen);

        // Must run after the views are looked up, because every setter it chains touches
        // arrowView, contentContainer or outsideBackground.
        applyDefaults();
    }

    /**
     * Default configuration
     */
    private void applyDefaults() {
        // Order matters: setGravity swaps the arrow drawable and recolors it with the current
        // backgroundColor, which is still 0 here. setBackgroundColor(Color.BLUE) then colors the
        // new drawable and the content box.
        setLocation(new int[]{0, 0})
                .setGravity(GRAVITY_DEFAULT)
                .setDismissOnOutsideTouch(true)
                .setOutsideBackgroundColor(Color.TRANSPARENT)
                .setBackgroundColor(Color.BLUE)
                .setFullWidth(true)
                .setHorizontalMargins(horizontalMargin, verticalMargin);
    }

    /**
     * Sets the view to display
     *
     * @param view used as a view to display
     * @return {@link TooltipDialog}
     */

    public TooltipDialog setContentView(View view) {
        // A null view is ignored and the earlier content is kept.
        if (view != null) {
            this.contentView = view;
        }
        return this;
    }

    /**
     * Arrow's location
     *
     * @param location
     */
    public TooltipDialog setLocation(int[] location) {
        // The array is stored as given. Later changes to it by the caller move the arrow on the
        // next layout pass.
        this.anchorLocation = location;
        return this;
    }

    /**
     * set Anchor View
     *
     * @param anchorView
     * @return {@link TooltipDialog}
     */
    public TooltipDialog setAnchorView(View anchorView) {
        // A null anchor is ignored and leaves the current location as it is.
        if (anchorView != null) {
            // The first anchor that has no parent yet becomes the anchor container and is added to
            // the dialog layout; a container set earlier is kept.
            if (anchorContainer == null && anchorView.getParent() == null) {
                setAnchorContainer(anchorView);
            }
            this.anchorView = anchorView;
            final int[] loc = new int[2];
            anchorView.getLocationOnScreen(loc);
            // The tip point is taken from the anchor's edge facing the content. For an anchor at
            // (100, 400) sized 80x40, BOTTOM gives (140, 440), TOP (140, 400), LEFT (100, 420) and
            // RIGHT (180, 420). Gravity is read now, which is why setGravity calls this method
            // again.
            switch (gravity) {
                case GRAVITY_TOP:
                    loc[0] += anchorView.getWidth() / 2;
                    break;

                case GRAVITY_BOTTOM:
                    loc[0] += anchorView.getWidth() / 2;
                    loc[1] += anchorView.getHeight();
                    break;

                case GRAVITY_LEFT:
                    loc[1] += anchorView.getHeight() / 2;
                    break;

                case GRAVITY_RIGHT:
                    loc[0] += anchorView.getWidth();
                    loc[1] += anchorView.getHeight() / 2;
                    break;
            }
            setLocation(loc);
        }
        return this;
    }

    public TooltipDialog setGravity(int value) {
        // For example, setGravity(7) falls back to GRAVITY_BOTTOM.
        gravity = value == GRAVITY_BOTTOM || value == GRAVITY_TOP || value == GRAVITY_LEFT || value == GRAVITY_RIGHT
                ? value : GRAVITY_DEFAULT;
        switch (gravity) {
            case GRAVITY_TOP:
                // Each triangle drawable has to be a LayerDrawable whose shape_id layer is a
                // RotateDrawable wrapping a GradientDrawable, because setBackgroundColor casts it
                // down that chain.
                arrowView.setBackgroundResource(R.drawable.triangle_top);
                break;
            case GRAVITY_BOTTOM:
                arrowView.setBackgroundResource(R.drawable.triangle_bottom);
                break;
            case GRAVITY_LEFT:
                arrowView.setBackgroundResource(R.drawable.triangle_left);
                break;
            case GRAVITY_RIGHT:
                arrowView.setBackgroundResource(R.drawable.triangle_right);
                break;
        }
        // Recomputes the tip point for the new side of the anchor.
        if (anchorView != null) {
            setAnchorView(anchorView);
        }
        // The newly set arrow drawable carries its resource color, so the stored color is applied
        // again.
        setBackgroundColor(backgroundColor);
        return this;
    }

    /**
     * Forcibly set the width of the dialog to full width
     *
     * @param value true or false
     */
    public TooltipDialog setFullWidth(boolean value) {
        // Relies on the layout params that contentContainer got from its inflated parent.
        ViewGroup.LayoutParams params = contentContainer.getLayoutParams();
        params.width = value ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        contentContainer.setLayoutParams(params);
        return this;
    }

    public TooltipDialog setHorizontalMargins(int leftMargin, int rightMargin) {
        // The cast requires contentContainer to sit in a RelativeLayout. Top and bottom margins
        // are set to 0, and updatePosition then uses those zeros when it keeps the box inside the
        // screen vertically.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentContainer.getLayoutParams();
        params.setMargins(leftMargin, 0, rightMargin, 0);
        contentContainer.setLayoutParams(params);
        return this;
    }

    /**
     * Whether touch anywhere will dismiss the dialog
     *
     * @param value true or false
     * @return {@link TooltipDialog}
     */

    public TooltipDialog setDismissOnOutsideTouch(boolean value) {
        dismissOnOutsideTouch = value;
        // Removing the listener, not just clearing the flag, means touches on the background are
        // no longer handled at all.
        if (value) {
            outsideBackground.setOnTouchListener(outsideTouchListener);
        } else {
            outsideBackground.setOnTouchListener(null);
        }
        return this;
    }


    /**
     * Sets the ARGB for outside this dialog
     */
    public TooltipDialog setOutsideBackgroundColor(int value) {
        outsideBackground.setBackgroundColor(value);
        return this;
    }

    /**
     * Sets the ARGB for this dialog
     */
    public TooltipDialog setBackgroundColor(int color) {
        this.backgroundColor = color;
        // The arrow background is cast through LayerDrawable to RotateDrawable to
        // GradientDrawable, following the structure the triangle drawables must have.
        LayerDrawable backgroundDrawable = (LayerDrawable) arrowView.getBackground();
        final RotateDrawable rotateDrawable = (RotateDrawable) backgroundDrawable.findDrawableByLayerId(R.id.shape_id);
        GradientDrawable shape = (GradientDrawable) rotateDrawable.getDrawable();
        if (shape != null) {
            shape.setColor(color);
        } else {
            Toast.makeText(context, "shape is null", Toast.LENGTH_SHORT).show();
        }

        // The content background is recolored only when it is a GradientDrawable, as the rounded
        // background built in show is.
        GradientDrawable drawable = (GradientDrawable) contentContainer.getBackground();
        if (drawable != null) {
            drawable.setColor(color);
        }
        return this;
    }

    /**
     * Show with animation
     */
    public TooltipDialog show() {

        // dialog can be null after the older-API path of dismissWithAnimation, and then show does
        // nothing.
        if (dialog != null) {
            if (contentView == null) {
                throw new RuntimeException("Did you call the setLayout () or setLayoutResourceId () method to set the content to display?");
            }

            // Detaches contentView from an earlier show before it is added again, so show can run
            // more than once.
            if (contentContainer.getChildCount() > 0) {
                // Clears the container so the same content view can be added again.
                contentContainer.removeAllViews();
            }

            // When cornerRadius is 0, the layout's own content background is kept.
            if (cornerRadius > 0) {
                final GradientDrawable cornerBg = (GradientDrawable) context.getResources().getDrawable(R.drawable.round_corner_bg);
                cornerBg.setCornerRadius(cornerRadius);
                cornerBg.setColor(backgroundColor);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    contentContainer.setBackground(cornerBg);
                } else {
                    contentContainer.setBackgroundDrawable(cornerBg);
                }
                contentContainer.invalidate();
            }

            contentContainer.addView(contentView);

            // The dialog is shown first so the animated view is attached before its animators
            // start.
            dialog.show();
            startShowAnimations();
        }
        return this;
    }

    /**
     * Animation when the dialog pops up
     *
     * @param duration timing
     * @param values   an array of floats that represent the keyframes
     */
    public TooltipDialog addShowAnimation(int duration, float... values) {
        // values are alpha keyframes; for example addShowAnimation(300, 0f, 1f) fades in over 300
        // ms.
        return addAlphaAnimation(true, duration, values);

    }

    /**
     * Animation when the dialog is dismissed
     *
     * @param duration timing
     * @param values   an array of floats that represent the keyframes
     */
    public TooltipDialog addDismissAnimation(int duration, float... values) {
        return addAlphaAnimation(false, duration, values);

    }

    /**
     * Animation with Alpha
     *
     * @param isShow   is show
     * @param duration timing
     * @param values   an array of floats that represent the keyframes
     * @return {@link TooltipDialog}
     */
    private TooltipDialog addAlphaAnimation(boolean isShow, int duration, float... values) {
        // Animates the content parent container, which also holds any anchor container, and leaves
        // the outside background at its own alpha.
        final View view = outsideBackground.findViewById(R.id.ll_content_parent_container_tooltip_dialog);
        final Animator animator = ObjectAnimator.ofFloat(view, "alpha", values).setDuration(duration);
        if (isShow) {
            showAnimators.add(animator);
        } else {
            dismissAnimators.add(animator);
        }
        return this;
    }

    /**
     * Start show animation
     */
    private void startShowAnimations() {
        // Without show animators the dialog simply appears.
        if (showAnimatorSet != null && showAnimators != null && showAnimators.size() > 0) {
            showAnimatorSet.playTogether(showAnimators);
            showAnimatorSet.start();
        }
    }

    /**
     * Start dismiss animation
     */
    @SuppressLint("NewApi")
    private void dismissWithAnimation() {

        // Further outside touches while the fade-out runs are ignored.
        if (dismissAnimatorSet.isRunning()) {
            return;
        }

        // With no dismiss animators the dialog closes at once in the else branch.
        if (dismissAnimatorSet != null && dismissAnimators != null && dismissAnimators.size() > 0) {
            dismissAnimatorSet.playTogether(dismissAnimators);
            dismissAnimatorSet.start();
            dismissAnimatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // From API 17, the dialog is dismissed only while the activity is not
                    // destroyed. Below that, any exception from dismiss is swallowed and dialog is
                    // set to null, so later show and dismiss calls skip it.
                    if (context != null && context instanceof Activity) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            if (!((Activity) context).isDestroyed()) {
                                dialog.dismiss();
                            }
                        } else {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                            } finally {
                                dialog = null;
                            }
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else {
            dialog.dismiss();
        }
    }

    /**
     * Dismiss
     */
    public void dismiss() {
        // Does nothing when the dialog is not showing.
        if (dialog != null && dialog.isShowing()) {
            dismissWithAnimation();
        }
    }

    private void updatePosition(int[] location) {

        // Screen coordinates include the status bar, but a non-fullscreen dialog's content starts
        // below it, so its height is subtracted from every y value.
        final float offset = isFullScreen() ? 0 : getStatusBarHeight();

        final int[] anchorLocation = new int[2];
        anchorView.getLocationOnScreen(anchorLocation);
        if (anchorContainer != null) {
            // Moves the anchor container over the anchor's current screen position, converted to
            // dialog coordinates.
            anchorContainer.setX(anchorLocation[0]);
            anchorContainer.setY(anchorLocation[1] - offset);
        }

        // Centres the arrow horizontally on the tip point. Its y centres it on the tip, with the
        // same fixed 13 dp shift that GRAVITY_BOTTOM also adds to the content box.
        arrowView.setX(location[0] - arrowView.getWidth() / 2);

        arrowView.setY(location[1] - (arrowView.getHeight() / 2) - offset + DeviceUtils.dpToPixelsLegacy(13.0F));

        switch (gravity) {
            case GRAVITY_TOP:
                // The content's bottom edge sits half an arrow height above the tip.
                contentContainer.setY(location[1] - contentContainer.getHeight() - offset - (arrowView.getHeight() / 2));
                break;

            case GRAVITY_BOTTOM:
                // The content's top edge is placed right under the arrow's bottom edge.
                contentContainer.setY(location[1] - (arrowView.getHeight() / 2) - offset + arrowView.getHeight() + DeviceUtils.dpToPixelsLegacy(13.0F));
                break;

            case GRAVITY_LEFT:
                contentContainer.setX(location[0] - contentContainer.getWidth() - (arrowView.getWidth() / 2));
                break;

            case GRAVITY_RIGHT:
                contentContainer.setX(location[0] + (arrowView.getWidth() / 2));
                break;
        }

        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentContainer.getLayoutParams();

        if (gravity == GRAVITY_TOP
                || gravity == GRAVITY_BOTTOM) {
            // The box is centred on the arrow when half its width fits on both sides; otherwise it
            // is pinned to the narrower side's margin. With a 1080 px screen, 48 px margins and a
            // 600 px box: arrow at 540 gives 492 free on each side, so x = 240. Arrow at 200 gives
            // left 152 and right 832, so x = 48.
            final int arrowLocationCenter = (int) (arrowView.getX() + arrowView.getWidth() / 2);
            final int contentWidth = contentContainer.getWidth();
            final int rightToArrowWidth = getScreenWidth() - arrowLocationCenter;
            final int leftToArrowWidth = getScreenWidth() - rightToArrowWidth - params.leftMargin;
            final int arrowToRightWidth = rightToArrowWidth - params.rightMargin;

            final int contentX;

            if (contentWidth / 2 <= leftToArrowWidth && contentWidth / 2 <= arrowToRightWidth) {
                contentX = arrowLocationCenter - contentWidth / 2;
            } else if (leftToArrowWidth <= arrowToRightWidth) {
                contentX = params.leftMargin;
            } else {
                contentX = getScreenWidth() - (contentWidth + params.rightMargin);
            }

            contentContainer.setX(contentX);
        } else if (gravity == GRAVITY_LEFT
                || gravity == GRAVITY_RIGHT) {
            // Applies the same centre-or-pin rule vertically, measured against the available
            // height below the status bar.
            final int arrowLocationCenter = (int) (arrowView.getY() + arrowView.getHeight() / 2);
            final int contentHeight = contentContainer.getHeight();
            final int rightToArrowHeight = getAvailableHeight() - arrowLocationCenter;
            final int topToArrowHeight = arrowLocationCenter - params.topMargin;
            final int arrowToBottomHeight = rightToArrowHeight - params.bottomMargin;

            final int contentY;

            if (contentHeight / 2 <= topToArrowHeight && contentHeight / 2 <= arrowToBottomHeight) {
                contentY = arrowLocationCenter - contentHeight / 2;
            } else if (topToArrowHeight <= arrowToBottomHeight) {
                contentY = params.topMargin;
            } else {
                contentY = getAvailableHeight() - (contentHeight + params.topMargin);
            }

            contentContainer.setY(contentY);
        }
    }

    /**
     * Uses the system display metrics rather than the context, because cornerRadius is set by a
     * field initialiser before the constructor assigns context. At density 3.0, dpToPx(1) gives 3
     * px. Below density 1.0 the cast truncates to 0, and show then skips the rounded background.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, Resources.getSystem().getDisplayMetrics());
    }

    private int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    private int getAvailableHeight() {
        // The status bar height is subtracted unless the host is fullscreen, matching the offset
        // used in updatePosition.
        final int statusBarHeight = isFullScreen() ? 0 : getStatusBarHeight();
        return context.getResources().getDisplayMetrics().heightPixels - statusBarHeight;
    }

    private int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension and returns 0 when the resource is
        // absent.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Whether the hosting activity is in full screen mode
     *
     * @return true if the window has the full screen flag
     */
    public boolean isFullScreen() {
        // Tests the FLAG_FULLSCREEN bit on the hosting Activity's window attributes.
        return (((Activity) context).getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)
                == WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    public TooltipDialog setAnchorContainer(View container) {
        // addView throws IllegalStateException if the view already has a parent, which is why
        // setAnchorView only passes views with no parent.
        contentParentContainer.addView(container);
        this.anchorContainer = container;
        return this;
    }

    /**
     * Dismiss Listener
     */

    public interface DismissListener {
        void onDismissed();
    }

    /**
     * Show Listener
     */

    public interface ShowListener {
        void onShown();
    }

}
