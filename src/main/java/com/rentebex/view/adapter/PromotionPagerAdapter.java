/*
 * Feeds promotion banners into a ViewPager as a looping carousel. getCount reports
 * Integer.MAX_VALUE for any list that does not hold exactly one promotion, and instantiateItem
 * maps each page position onto the list with a modulo. Each page is a NetworkImageView tagged with
 * its list index. A tap opens either a web page or PromotionDetailActivity and records analytics,
 * while a long press and its release call onShown and onHidden on the VisibilityListener. The
 * long-press flag is shared across all pages.
 */
package com.rentebex.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.rentebex.R;
import com.rentebex.analytics.CleverTapManager;
import com.rentebex.analytics2.AnalyticsTracker;
import com.rentebex.listeners.VisibilityListener;
import com.rentebex.model.others.extradata.Promotion;
import com.rentebex.utils.TimeUtils;
import com.rentebex.view.activity.PromotionDetailActivity;
import com.rentebex.view.activity.webview.WebActivity;
import com.rentebex.view.widgets.ImageView.NetworkImageView;

import java.util.Date;
import java.util.List;

public class PromotionPagerAdapter extends PagerAdapter {

    /**
     * The list is used as passed, and every index mapping depends on its current size.
     */
    private List<Promotion> promotions;
    private Activity mActivity;
    /**
     * Overwritten by each page creation; the click handler reads the view tag instead, because
     * pages are created ahead of the visible one.
     */
    private int itemPosition = 0;
    /**
     * Set by a long press on any page and cleared by the next ACTION_UP.
     */
    private boolean longPressed = false;
    private VisibilityListener listener;

    public PromotionPagerAdapter(Activity mActivity, List<Promotion> promotions, VisibilityListener listener) {
        this.mActivity = mActivity;
        this.promotions = promotions;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A single banner does not loop; otherwise the pager pages endlessly
        if (promotions != null && promotions.size() == 1) {
            // Example: one promotion gives 1 page, while three promotions give Integer.MAX_VALUE
            // pages that cycle through indices 0, 1, 2.
            return promotions.size();
        } else {
            return Integer.MAX_VALUE;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page object is the image view itself, so a plain identity check is enough.
        return view == ((NetworkImageView) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Example: page 7 with 3 promotions gives 7 % 3 = 1, so the second banner is shown.
        itemPosition = position % promotions.size();

        final NetworkImageView currentImage = (NetworkImageView) LayoutInflater.from(mActivity).inflate(R.layout.row_promotion_view_home, container, false);
        currentImage.loadImage(promotions.get(itemPosition).getBanner(), R.mipmap.promotion);
        container.addView(currentImage);

        // The list index is stored as a String so the click handler can parse it back for this
        // exact page.
        currentImage.setTag(String.valueOf(itemPosition));

        currentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the list index, not the pager position; adding 1 gives the 1-based slot
                // that is sent to analytics and to the detail screen.
                int position = Integer.parseInt((String) v.getTag());
                AnalyticsTracker.getInstance().sendEvent("Promotions", "Tapped on Detail", promotions.get(position).getPromotionsName());
                if (promotions.get(position).isShouldOpenWebUrl()) {
                    //Call web intent
                    Intent intent = new Intent(mActivity, WebActivity.class);
                    intent.putExtra("link", promotions.get(position).getWebUrl());
                    mActivity.startActivity(intent);
                    // The CleverTap click event needs the parsed expiry date, so it is skipped
                    // when parsing returns null; the web page is opened either way.
                    Date promoExpDate = TimeUtils.parseDateOnly(promotions.get(position).getExpiryDateStamp());
                    if (null != promoExpDate) {
                        CleverTapManager.getInstance().trackPromotionClicked("Home Tab", promotions.get(position).getPromotionsName(), promotions.get(position).getPromoCode(), promotions.get(position).isReferralPromo()? "Discount Referral" : "Promo", promotions.get(position).getTags(), promotions.get(position).getBanner(), promoExpDate, (position + 1));
                    }
                } else {
                    Intent intent = new Intent(mActivity, PromotionDetailActivity.class);
                    // The cast selects the Parcelable overload of putExtra; the key is the class's
                    // simple name.
                    intent.putExtra(Promotion.class.getSimpleName(), (Parcelable) promotions.get(position));
                    intent.putExtra("Source", "Home Tab");
                    intent.putExtra("promotion_position", (position + 1));
                    mActivity.startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            }
        });

        bindGestureListeners(currentImage);
        return currentImage;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((NetworkImageView) object);
    }

    /**
     * Pairs each long press with one onHidden call on the next release, so the listener can pause
     * and resume whatever the carousel is doing.
     */
    private void bindGestureListeners(final View view) {
        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longPressed = true;
                listener.onShown();
                // Returning true consumes the long press, so the release that follows does not
                // also fire the click listener.
                return true;
            }
        };

        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The event is passed on to the view's own onTouchEvent, which keeps click and
                // long-click detection working while the release is checked here.
                v.onTouchEvent(event);
                if ((event.getAction() == MotionEvent.ACTION_UP) && longPressed) {
                    longPressed = false;
                    listener.onHidden();
                }
                //@NOTE : if this callback returns false, the default actions for the event will be triggered.
                return false;
            }
        };

        view.setOnLongClickListener(longClickListener);
        view.setOnTouchListener(touchListener);
    }
}
