/*
 * Displays the promotions for one tag at a time, taken from a map of tag to promotion lists, with
 * ordinary promotion cards and special trigger rows in one RecyclerView. getItemViewType returns 4
 * for referral trigger or AyoUntungCard entries and 3 otherwise, and onCreateViewHolder inflates
 * the trigger layout or the promotion layout to match. onBindViewHolder records an impression,
 * then styles each card by its referral, expired and new flags. A tap on a card opens either
 * PromotionDetailActivity or WebActivity. filterByTag swaps the shown list and tag, and
 * countNewPromotions must run before getFirstNewIndex for that index to mean anything.
 */
package com.rentebex.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.analytics.CleverTapManager;
import com.rentebex.analytics2.AnalyticsTracker;
import com.rentebex.controller.AppController;
import com.rentebex.model.others.extradata.Promotion;
import com.rentebex.utils.AyoUtils;
import com.rentebex.utils.DeviceUtils;
import com.rentebex.utils.SharingConfig;
import com.rentebex.utils.TimeUtils;
import com.rentebex.view.activity.PromotionDetailActivity;
import com.rentebex.view.activity.webview.WebActivity;
import com.rentebex.view.widgets.ImageView.NetworkImageView;
import com.rentebex.view.widgets.linearlayout.ReferralTriggerView;
import com.rentebex.view.widgets.others.AyoUntungCard;
import com.rentebex.view.widgets.textview.CustomTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class PromotionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity mActivity;
    private ArrayList<Promotion> promotions;
    /**
     * Index of the first new promotion in the current list, or -1 when there is none. Only
     * countNewPromotions updates it, so it can refer to an older list after filterByTag.
     */
    private int firstNewIndex = -1;
    /**
     * The full tag map is kept so filterByTag can switch lists without reloading anything.
     */
    private HashMap<String, ArrayList<Promotion>> promotionsByTag;
    /**
     * Current tag; impressions are tracked only while it equals All, ignoring case.
     */
    private String mTag;

    /**
     * Constructor
     *
     * @param promotionsByTag promotions grouped by tag
     */
    public PromotionAdapter(final Activity mActivity, final HashMap<String, ArrayList<Promotion>> promotionsByTag, final String tag) {
        this.mTag = tag;
        this.mActivity = mActivity;
        this.promotionsByTag = promotionsByTag;
        // A missing map or a missing tag gives an empty list rather than null, so counting and
        // binding never see null; the tag's list is copied here.
        if (promotionsByTag != null && promotionsByTag.get(tag) != null) {
            promotions = new ArrayList<>(promotionsByTag.get(tag));
        } else {
            promotions = new ArrayList<>();
        }
    }

    @Override
    public int getItemViewType(final int position) {
        // Both special kinds share type 4 and one layout, and onBindViewHolder decides which child
        // view to show.
        if (promotions.get(position).isReferralTriggerView() || promotions.get(position).isAyoUntungCard()) {
            return 4;
        } else {
            return 3;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final LayoutInflater inflator = LayoutInflater.from(viewGroup.getContext());

        // Any type other than 3 gets the trigger layout.
        if (i == 3) {
            return new PromotionViewHolder(inflator.inflate(R.layout.row_layout_app_promotions, viewGroup, false));
        } else {
            return new TriggerViewHolder(inflator.inflate(R.layout.row_referral_trigger, viewGroup, false));
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int i) {
        final Promotion promotion = promotions.get(i);
        // Tracking runs on every bind, so a row scrolled back into view is reported again.
        trackImpression(promotion, i);

        if (!promotion.isReferralTriggerView() && !promotions.get(i).isAyoUntungCard()) {
            PromotionViewHolder holder = (PromotionViewHolder) viewHolder;
            holder.getBannerImage().setPlaceholder(R.mipmap.promotion);
            holder.getBannerImage().load(promotion.getBanner());
            holder.getTitleText().setText(promotion.getPromotionsName());
            holder.getExpiryText().setText(mActivity.getResources().getString(R.string.validity_header_promotion_details) + " " + promotion.getExpiryDate());

            // Referral promos hide the title and show the banner info and code block. The copy
            // action is always wired to the promo code, but the copy button is hidden once the
            // promo has expired.
            if (promotion.isReferralPromo()) {
                holder.getTitleText().setVisibility(View.GONE);
                holder.getReferralBannerInfo().setVisibility(View.VISIBLE);
                holder.getReferralContainer().setVisibility(View.VISIBLE);
                holder.getReferralBannerImage().setPlaceholder(0);
                holder.getReferralBannerImage().load(promotion.getBannerIcon());
                holder.getReferralBannerText().setHtmlText(promotion.getBannerText());
                holder.getReferralCodeText().setText(promotion.getPromoCode());
                AyoUtils.setCopyOnClick(holder.getCopyCodeButton(), promotion.getPromoCode(), false);

                if (promotion.isExpired()) {
                    holder.getCopyCodeButton().setVisibility(View.GONE);
                } else {
                    holder.getCopyCodeButton().setVisibility(View.VISIBLE);
                }

            } else {
                // Non-referral cards undo any referral layout left over from a recycled holder.
                holder.getTitleText().setVisibility(View.VISIBLE);
                holder.getReferralContainer().setVisibility(View.GONE);
                holder.getReferralBannerInfo().setVisibility(View.GONE);
            }

            // Expired cards are greyed, lose the forward icon and show the badge. The else branch
            // restores the active look, because the holder may have shown an expired promotion
            // before.
            if (promotion.isExpired()) {
                applyExpiredStyle(holder);
                holder.getForwardIcon().setVisibility(View.GONE);
                holder.getExpiredBadge().setVisibility(View.VISIBLE);
            } else {
                applyActiveStyle(holder);
                holder.getForwardIcon().setVisibility(View.VISIBLE);
                holder.getExpiredBadge().setVisibility(View.GONE);
            }
            // New promotions get the unread background on the title row, and all others are reset
            // to white.
            if (promotion.isNew()) {
                holder.getTitleRow().setBackgroundColor(ContextCompat
                        .getColor(AppController.getInstance(), R.color.notification_status_unread_background));
            } else {
                holder.getTitleRow().setBackgroundColor(ContextCompat.getColor(AppController.getInstance(), R.color.white));
            }
        } else {
            // Trigger rows toggle which of their two child views is visible, and the AyoUntungCard
            // is given Promotion Tab as its source.
            if (promotions.get(i).isReferralTriggerView()) {
                TriggerViewHolder holder = (TriggerViewHolder) viewHolder;
                holder.referralTriggerView.setVisibility(View.VISIBLE);
                holder.ayoUntungCard.setVisibility(View.GONE);
            } else {
                TriggerViewHolder holder = (TriggerViewHolder) viewHolder;
                holder.referralTriggerView.setVisibility(View.GONE);
                holder.ayoUntungCard.setVisibility(View.VISIBLE);
                holder.ayoUntungCard.setSource("Promotion Tab");
            }
        }
    }

    private void trackImpression(Promotion promotion, int i) {
        // An impression is sent only when the expiry stamp parses to a date, the promotion has not
        // expired and the current tag is All. The row position i is passed along, and the type
        // label is Discount Referral for referral promos and Promo otherwise.
        Date date = TimeUtils.parseDateOnly(promotion.getExpiryDateStamp());
        if (date != null) {
            if (!promotion.isExpired()) {
                if (mTag.equalsIgnoreCase("All")) {
                    CleverTapManager.getInstance().trackPromotionViewed("Promotion Tab", promotion.getPromotionsName(), promotion.getPromoCode(), promotion.isReferralPromo() ? "Discount Referral" : "Promo", promotion.getTags(), promotion.getBanner(), date, i);
                }
            }
        }
    }


    @Override
    public int getItemCount() {
        return promotions.size();
    }

    private void applyExpiredStyle(final PromotionViewHolder holder) {
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 renders both banners in greyscale, and alpha 0.3 fades the whole row.
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        holder.getReferralBannerImage().setColorFilter(filter);
        holder.getBannerImage().setColorFilter(filter);
        holder.getRootView().setAlpha(0.3f);
    }

    private void applyActiveStyle(final PromotionViewHolder holder) {
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 1 leaves colours unchanged, which undoes the greyscale filter. Alpha 1 and
        // clickable restore a row that last showed an expired promotion.
        matrix.setSaturation(1);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        holder.getReferralBannerImage().setColorFilter(filter);
        holder.getBannerImage().setColorFilter(filter);
        holder.getRootView().setAlpha(1f);
        holder.getRootView().setClickable(true);
    }

    /**
     * Get index of first new promotion
     *
     * @return first new promotion index
     */
    public int getFirstNewIndex() {
        // Both "no new promotion" and "not counted yet" map to 0, so a caller scrolling to this
        // index lands at the top in those cases.
        return firstNewIndex == -1 ? 0 : firstNewIndex;
    }

    /**
     * Get number of new promotions
     *
     * @return number of new promotions
     */
    public int countNewPromotions() {
        // Counts the isNew entries in the current list and records the first one's index; e.g.
        // flags false, true, false, true give a count of 2 and firstNewIndex 1.
        int count = 0;
        firstNewIndex = -1;
        for (int i = 0; i < promotions.size(); i++) {
            if (promotions.get(i).isNew()) {
                count++;
                if (firstNewIndex == -1) {
                    firstNewIndex = i;
                }
            }
        }
        return count;
    }

    /**
     * Display the list filtered based on tag given in params
     *
     * @param tag tag to filter
     */
    public void filterByTag(String tag) {
        // Unlike the constructor, this keeps the map's own list rather than a copy, and falls back
        // to an empty list for an unknown tag. notifyDataSetChanged redraws every row because the
        // whole list changes.
        mTag = tag;
        promotions = (promotionsByTag.get(tag) == null) ? new ArrayList<Promotion>() : promotionsByTag.get(tag);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so an id follows the row index, not the promotion at that index.
        return i;
    }

    /**
     * Also acts as the click handler of its own row: the holder registers itself on itemView and,
     * being an inner class, reads the adapter's current promotions list.
     */
    public class PromotionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RelativeLayout titleRow;
        private CustomTextView titleText, expiryText, expiredBadge;
        private NetworkImageView bannerImage;
        private ImageView forwardIcon;
        private LinearLayout referralContainer;
        private CustomTextView referralCodeText;
        private CustomTextView copyCodeButton;
        private NetworkImageView referralBannerImage;
        private CustomTextView referralBannerText;
        private LinearLayout referralBannerInfo;
        private View rootView;

        private PromotionViewHolder(final View itemView) {
            super(itemView);
            titleRow = (RelativeLayout) itemView.findViewById(R.id.rl_promotion_title);
            bannerImage = (NetworkImageView) itemView.findViewById(R.id.iv_promotion_banner_view);
            titleText = (CustomTextView) itemView.findViewById(R.id.ctv_promotion_title_row_layout_promotion);
            expiryText = (CustomTextView) itemView.findViewById(R.id.ctv_promotion_expiry_time_row_layout_promotion);
            referralContainer = itemView.findViewById(R.id.ll_disount_referral_container);
            referralCodeText = itemView.findViewById(R.id.ctv_referral_discount_promo_code);
            copyCodeButton = itemView.findViewById(R.id.ctv_copy_referral_discount_promo_code);
            referralBannerInfo = itemView.findViewById(R.id.ll_referral_promo_banner_info_container);
            referralBannerImage = (NetworkImageView) itemView.findViewById(R.id.iv_referral_promo_banner_image);
            referralBannerText = (CustomTextView) itemView.findViewById(R.id.ctv_referral_promo_banner_text);
            expiredBadge = (CustomTextView) itemView.findViewById(R.id.ctv_promo_expired_badge);
            forwardIcon = (ImageView) itemView.findViewById(R.id.iv_forward_to_promotion_row_layout_promotion);
            rootView = itemView;
            // The banner height is set once per holder, when the holder is created.
            adjustBannerHeight();
            itemView.setOnClickListener(this);
        }

        private RelativeLayout getTitleRow() {
            return this.titleRow;
        }

        private View getRootView() {
            return this.rootView;
        }

        // Banner height follows the screen width minus the card margin, scaled by the image ratio
        private void adjustBannerHeight() {
            ViewGroup.LayoutParams layoutParams = bannerImage.getLayoutParams();
            // E.g. a 1080 px wide screen, a 20 dp margin that converts to 60 px and an imageScale
            // of 2 give (1080 - 60) / 2 = 510 px, and the int cast drops any fraction.
            layoutParams.height = (int) ((DeviceUtils.getScreenWidth() - DeviceUtils.dpToPixels(20.0F)) / SharingConfig.imageScale);
            bannerImage.setLayoutParams(layoutParams);
        }

        private LinearLayout getReferralContainer() {
            return this.referralContainer;
        }

        private NetworkImageView getBannerImage() {
            return this.bannerImage;
        }

        private CustomTextView getTitleText() {
            return this.titleText;
        }

        private CustomTextView getExpiryText() {
            return this.expiryText;
        }

        private CustomTextView getReferralCodeText() {
            return referralCodeText;
        }

        private CustomTextView getCopyCodeButton() {
            return copyCodeButton;
        }

        private NetworkImageView getReferralBannerImage() {
            return referralBannerImage;
        }

        private CustomTextView getReferralBannerText() {
            return referralBannerText;
        }

        private LinearLayout getReferralBannerInfo() {
            return referralBannerInfo;
        }

        private CustomTextView getExpiredBadge() {
            return expiredBadge;
        }

        private ImageView getForwardIcon() {
            return forwardIcon;
        }

        @Override
        public void onClick(final View v) {
            // NO_POSITION comes back while the row is being removed or the data is waiting for a
            // layout pass, and the tap is ignored then.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Promotion promotion = promotions.get(position);
            // Promotions without the web URL flag open the detail screen and send an analytics
            // event. Flagged ones open WebActivity with the URL under link and, when the expiry
            // stamp parses, report a click with -1 as the position.
            if (promotion != null && !promotion.isShouldOpenWebUrl()) {
                AnalyticsTracker.getInstance().sendEvent("Promotions", "Tapped on Detail", promotion.getPromotionsName());
                Intent intent = new Intent(mActivity, PromotionDetailActivity.class);
                intent.putExtra(Promotion.class.getSimpleName(), promotion);
                intent.putExtra("Source", "Promotion Tab");
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(R.anim.enter, R.anim.exit);
            } else if (promotion != null && promotion.isShouldOpenWebUrl()) {
                Intent intent = new Intent(mActivity, WebActivity.class);
                intent.putExtra("link", promotion.getWebUrl());
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(R.anim.enter, R.anim.exit);
                Date date = TimeUtils.parseDateOnly(promotion.getExpiryDateStamp());
                if (date != null) {
                    CleverTapManager.getInstance().trackPromotionClicked("Promotion Tab", promotion.getPromotionsName(), promotion.getPromoCode(), promotion.isReferralPromo() ? "Discount Referral" : "Promo", promotion.getTags(), promotion.getBanner(), date, -1);
                }
            }
        }
    }


    /**
     * Holds both special views from the row_referral_trigger layout, and binding shows exactly one
     * of them.
     */
    private class TriggerViewHolder extends RecyclerView.ViewHolder {
        private ReferralTriggerView referralTriggerView;
        private AyoUntungCard ayoUntungCard;

        private TriggerViewHolder(final View itemView) {
            super(itemView);
            referralTriggerView = (ReferralTriggerView) itemView.findViewById(R.id.rtv_notification_adapter);
            ayoUntungCard = itemView.findViewById(R.id.auc_view_notification_adapter);
        }
    }
}
