/*
 * Shows a mixed list of referral triggers, user notifications and promotions, choosing a row
 * layout by the class of each item. Notification rows show a formatted time, an optional title,
 * image, message and call-to-action button, and are styled by read and expiry state. Tapping a
 * notification opens its link through the deep-link handler while it is unexpired, and marks it
 * read both in the stored notifications data and on the item itself. Promotion rows show a banner
 * sized from the screen width and open PromotionDetailActivity when tapped, and referral rows
 * receive no data at bind time.
 */
package com.rentebex.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.analytics2.AnalyticsTracker;
import com.rentebex.controller.AppController;
import com.rentebex.controller.deeplink2.DeepLinkHandler;
import com.rentebex.listeners.FirebaseDataListener;
import com.rentebex.model.firebase.notifications.UserNotification;
import com.rentebex.model.firebase.notifications.UserNotificationsData;
import com.rentebex.model.others.extradata.Promotion;
import com.rentebex.model.user.ReferralData;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.DeviceUtils;
import com.rentebex.utils.SharingConfig;
import com.rentebex.utils.TimeUtils;
import com.rentebex.view.activity.PromotionDetailActivity;
import com.rentebex.view.widgets.linearlayout.ReferralTriggerView;
import com.rentebex.view.widgets.textview.CustomTextView;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity mActivity;
    /**
     * The adapter owns this copy: the constructor copies the caller's list and addItems appends to
     * it, so later changes to the caller's list do not show up here.
     */
    private List<Object> items;

    public NotificationAdapter(Activity activity, List<Object> items) {
        this.mActivity = activity;
        this.items = new ArrayList<>(items);
    }

    @Override public int getItemViewType(int position) {
        // Type 1 is ReferralData, 3 is Promotion and 2 is everything else, including a null item,
        // which is then bound by the notification branch.
        int viewType = 2;
        if (items.get(position) != null && items.get(position) instanceof ReferralData) {
            viewType = 1;
        } else if (items.get(position) instanceof Promotion) {
            viewType = 3;
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 1:
                viewHolder = new ReferralViewHolder(inflater.inflate(R.layout.row_referral_trigger, parent, false));
                break;
            case 2:
                viewHolder = new NotificationViewHolder(inflater.inflate(R.layout.row_layout_user_notification, parent, false));
                break;
            case 3:
                viewHolder = new PromotionViewHolder(inflater.inflate(R.layout.row_layout_app_promotions, parent, false));
                break;
            // No type other than 1, 2 or 3 comes from getItemViewType; this falls back to the
            // notification layout.
            default:
                viewHolder = new NotificationViewHolder(inflater.inflate(R.layout.row_layout_user_notification, parent, false));
                break;
        }

        return viewHolder;
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final int type = getItemViewType(position);
        switch (type) {
            // Nothing is bound for referral rows.
            case 1:

                break;
            case 2:
                final NotificationViewHolder holder = (NotificationViewHolder) viewHolder;
                final UserNotification notification = (UserNotification) items.get(position);

                holder.getCtaButton().setText(notification.getCtaText());

                String timeString = TimeUtils.formatNotificationTime(notification.getNotificationTime());
                // If the notification time cannot be formatted, the current time is formatted
                // instead, so the date field is rewritten on every bind.
                if (timeString == null) {
                    holder.getDateView().setText(String.valueOf(TimeUtils.formatNotificationTime(System.currentTimeMillis())));
                } else {
                    holder.getDateView().setText(timeString);
                }

                // Enabled state and text color are set in both branches because every notification
                // row shares type 2, so holders are recycled between notifications.
                if (isExpired(position)) {
                    holder.getCtaButton().setEnabled(false);
                    holder.getCtaButton().setTextColor(ContextCompat.getColor(mActivity, R.color.gray_ccccc));
                } else {
                    holder.getCtaButton().setEnabled(true);
                    holder.getCtaButton().setTextColor(ContextCompat.getColor(mActivity, R.color.blue_FF4A90E2));
                }

                // The button shows only when both its label and its link are non-empty; an expired
                // notification with both still shows it, disabled and gray.
                if (!TextUtils.isEmpty(notification.getCtaText())
                        && !TextUtils.isEmpty(notification.getCta())) {
                    holder.getCtaButton().setVisibility(View.VISIBLE);
                } else {
                    holder.getCtaButton().setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(notification.getTitle())) {
                    holder.getNotificationTitle().setVisibility(View.VISIBLE);
                    holder.getNotificationTitle().setText(notification.getTitle());
                } else {
                    holder.getNotificationTitle().setVisibility(View.GONE);
                }

                // Read and expired notifications share the read background; e.g. an unread
                // notification whose expiry time has passed still gets it.
                if (notification.isRead() || isExpired(position)) {
                    holder.getCardView().setCardBackgroundColor(ContextCompat.getColor(mActivity, R.color.notification_status_read_background));
                } else {
                    holder.getCardView().setCardBackgroundColor(ContextCompat.getColor(mActivity, R.color.notification_status_unread_background));
                }

                // The image is loaded through Glide with the application instance as its context;
                // the icon is hidden when there is no image URL.
                if (!TextUtils.isEmpty(notification.getImageUrl())) {
                    holder.getIconView().setVisibility(View.VISIBLE);
                    com.bumptech.glide.Glide.with(AppController.getInstance())
                            .load(notification.getImageUrl())
                            .into(holder.getIconView());
                } else {
                    holder.getIconView().setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(notification.getMessage())) {
                    holder.getDescriptionView().setVisibility(View.VISIBLE);
                    holder.getDescriptionView().setText(notification.getMessage());
                } else {
                    holder.getDescriptionView().setVisibility(View.GONE);
                }

                break;
            case 3:
                final PromotionViewHolder pVH = (PromotionViewHolder) viewHolder;
                final Promotion promotion = (Promotion) items.get(position);
                if (promotion != null) {
                    com.bumptech.glide.Glide.with(AppController.getInstance())
                            .load(promotion.getBanner())
                            .into(pVH.getBannerView());
                    pVH.getPromotionTitle().setText(promotion.getPromotionsName());
                    // The expiry text is the validity header string, a space and the raw expiry
                    // date, e.g. header H and date D give "H D".
                    final String expiryText = mActivity.getResources().getString(R.string.validity_header_promotion_details)
                            + " " + promotion.getExpiryDate();
                    pVH.getExpiryView().setText(expiryText);
                }
                break;
        }
    }

    @Override public int getItemCount() {
        return items.size();
    }

    /**
     * Appends after the current last item and redraws the whole list; the elements are added to
     * this adapter's own list, not the passed list.
     */
    public void addItems(List<Object> items) {
        this.items.addAll(this.items.size(), items);
        notifyDataSetChanged();
    }

    @Override public long getItemId(int position) {
        return position;
    }

    private class ReferralViewHolder extends RecyclerView.ViewHolder {

        private ReferralTriggerView referralTriggerView;

        private ReferralViewHolder(View itemView) {
            super(itemView);
            this.referralTriggerView = (ReferralTriggerView) itemView.findViewById(R.id.rtv_notification_adapter);
        }
    }

    private class PromotionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView bannerView;
        private CustomTextView promotionTitleView;
        private CustomTextView expiryView;

        private PromotionViewHolder(View itemView) {
            super(itemView);
            this.bannerView = (ImageView) itemView.findViewById(R.id.iv_promotion_banner_view);
            this.promotionTitleView = (CustomTextView) itemView.findViewById(R.id.ctv_promotion_title_row_layout_promotion);
            this.expiryView = (CustomTextView) itemView.findViewById(R.id.ctv_promotion_expiry_time_row_layout_promotion);
            adjustBannerHeight();

            itemView.setOnClickListener(this);
        }

        private void adjustBannerHeight() {
            // The banner height is the screen width divided by SharingConfig.imageScale, e.g. a
            // width of 1080 with a scale of 2 gives 540. It is set once, when the holder is
            // created.
            float requiredHeight = DeviceUtils.getScreenWidth() / SharingConfig.imageScale;
            ViewGroup.LayoutParams layoutParams = this.bannerView.getLayoutParams();
            layoutParams.height = (int) requiredHeight;
            this.bannerView.setLayoutParams(layoutParams);
        }

        public ImageView getBannerView() {
            return bannerView;
        }

        public CustomTextView getPromotionTitle() {
            return promotionTitleView;
        }

        public CustomTextView getExpiryView() {
            return expiryView;
        }

        @Override public void onClick(View view) {
            int index = getAdapterPosition();
            // The cast to Promotion holds because only type-3 rows get this holder.
            final Promotion item = (Promotion) items.get(index);
            if (item != null) {
                AnalyticsTracker.getInstance().sendEvent("Promotions", "Tapped on Detail", item.getPromotionsName());
                Intent intent = new Intent(mActivity, PromotionDetailActivity.class);
                // The Promotion object itself is passed as an extra under its simple class name
                // for the detail screen to read.
                intent.putExtra(Promotion.class.getSimpleName(), item);
                mActivity.startActivity(intent);
                // Custom enter and exit animations replace the default transition for this
                // activity start.
                mActivity.overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        }
    }

    private class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private CardView cardView;
        private RelativeLayout containerLayout;
        private CustomTextView dateView;
        private CustomTextView notificationTitleView;
        private CustomTextView descriptionView;
        private ImageView iconView;
        private Button ctaButton;

        private NotificationViewHolder(View itemView) {
            super(itemView);
            this.cardView = (CardView) itemView.findViewById(R.id.card_view);
            this.containerLayout = (RelativeLayout) itemView.findViewById(R.id.rl_item_container_user_notification);
            this.dateView = (CustomTextView) itemView.findViewById(R.id.tv_date_user_notification_adapter);
            this.notificationTitleView = (CustomTextView) itemView.findViewById(R.id.tv_notification_title_user_notification_adapter);
            this.descriptionView = (CustomTextView) itemView.findViewById(R.id.tv_notification_description_user_notification_adapter);
            this.iconView = (ImageView) itemView.findViewById(R.id.iv_notification_user_notification_adapter);
            this.ctaButton = (Button) itemView.findViewById(R.id.btn_cta_user_notification_adapter);

            // Container, card and CTA button share one listener, and onClick handles all three ids
            // the same way.
            this.containerLayout.setOnClickListener(this);
            this.cardView.setOnClickListener(this);
            this.ctaButton.setOnClickListener(this);
        }

        public CustomTextView getDateView() {
            return dateView;
        }

        public CardView getCardView() {
            return cardView;
        }

        public CustomTextView getNotificationTitle() {
            return notificationTitleView;
        }

        public CustomTextView getDescriptionView() {
            return descriptionView;
        }

        public ImageView getIconView() {
            return iconView;
        }

        public Button getCtaButton() {
            return ctaButton;
        }

        @Override public void onClick(View view) {
            final UserNotification notification = (UserNotification) items.get(getAdapterPosition());
            switch (view.getId()) {
                case R.id.btn_cta_user_notification_adapter:
                case R.id.card_view:
                case R.id.rl_item_container_user_notification:
                    // The link opens only when the notification has a CTA and is not expired; the
                    // read update below runs either way.
                    if (hasCta(getAdapterPosition())) {
                        openCtaLink(getAdapterPosition());
                    }
                    // updateReadStatus saves the change in the stored notifications data, and the
                    // item is then also marked read here so the background below and later binds
                    // see it.
                    if (!notification.isRead())
                        updateReadStatus(getAdapterPosition(), true, null);

                    if (!notification.isRead())
                        notification.setRead(true);

                    // The background is recolored directly instead of rebinding the row; after the
                    // lines above the item is read, so this picks the read color.
                    if (notification.isRead() || isExpired(getAdapterPosition())) {
                        getCardView().setCardBackgroundColor(ContextCompat.getColor(mActivity, R.color.notification_status_read_background));
                    } else {
                        getCardView().setCardBackgroundColor(ContextCompat.getColor(mActivity, R.color.notification_status_unread_background));
                    }
                    break;
            }
        }
    }

    /**
     * Reads the stored notifications data from AppPreferences and asks it to update this
     * notification. When there is no stored data or no notification list, nothing is saved. The
     * listener is passed through as given, and the click path passes null.
     */
    private void updateReadStatus(int index, boolean status, FirebaseDataListener listener) {
        final UserNotification notification = (UserNotification) items.get(index);
        final UserNotificationsData notificationsData = AppPreferences.getUserNotificationsData();
        if (notificationsData != null && notificationsData.getUserNotifications() != null) {
            notificationsData.updateNotificationReadStatus(notification, status, listener);
        }
    }

    /**
     * A CTA counts only while the notification is unexpired and its link is non-empty; the label
     * text is not checked here.
     */
    private boolean hasCta(int index) {
        final UserNotification notification = (UserNotification) items.get(index);
        return !isExpired(index) && !TextUtils.isEmpty(notification.getCta());
    }

    /**
     * An expiry time of zero or less means the notification never expires; otherwise it expires
     * once the current time in milliseconds passes it, e.g. expiry 5000 is expired at 5001 but not
     * at 5000.
     */
    private boolean isExpired(int index) {
        final UserNotification notification = (UserNotification) items.get(index);
        return notification.getExpiryTime() > 0
                && (System.currentTimeMillis() > notification.getExpiryTime());
    }

    /**
     * The CTA string is parsed as a Uri and wrapped in an ACTION_VIEW intent that goes to
     * DeepLinkHandler rather than being started directly, so the handler decides where it leads.
     */
    private void openCtaLink(int index) {
        final UserNotification notification = (UserNotification) items.get(index);
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        final Uri uri = Uri.parse(notification.getCta()).buildUpon().build();
        intent.setData(uri);
        DeepLinkHandler.getInstance().handleUri(intent);
    }
}
