/*
 * Shows a flash-sale banner with a countdown and a row of product tiles built from FlashSaleData.
 * bindData stores the data, sets the header, builds the tiles and starts a CountDownTimer toward
 * the sale's end, or toward its start if it is not yet active. Each tick splits the remaining time
 * into day, hour, minute and second fields. About once a minute it re-requests the sale and
 * rebuilds the tiles from the response. The FlashSaleListener receives taps on enabled tiles and
 * the end of the countdown. saleData is shared state read by the header, the tile builder and the
 * refresh.
 */
package com.rentebex.view.widgets.linearlayout;

import android.content.Context;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.flashsale.FlashSaleRequest;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.flashsale.FlashSaleResponse;
import com.rentebex.utils.AyoUtils;
import com.rentebex.utils.TimeUtils;
import com.rentebex.view.widgets.ImageView.NetworkImageView;
import com.rentebex.view.widgets.textview.CustomTextView;

public class FlashSaleView extends LinearLayout {

    private CountDownTimer countDownTimer;
    private CustomTextView dayTimer;
    private CustomTextView hourTimer;
    private CustomTextView minuteTimer;
    private CustomTextView secondTimer;
    private CustomTextView endsOnText;
    private NetworkImageView saleIcon;
    private NetworkImageView bgBannerImage;
    private CustomTextView flashSaleText;
    private LinearLayout timerContainer;
    private View rootView;
    private FlashSaleListener listener;
    /**
     * Replaced by refreshData on each successful response. The tiles are then rebuilt from the new
     * value, but the header and the timer are not.
     */
    private FlashSaleResponse.FlashSaleData saleData;
    private LinearLayout productContainer;
    private Group dayTimerGroup;

    public FlashSaleView(Context context) {
        this(context, null);
    }

    public FlashSaleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlashSaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.flash_sale_view, this, false);
        bgBannerImage = rootView.findViewById(R.id.iv_bg_flashSale);
        productContainer = rootView.findViewById(R.id.flash_sale_product_container);
        timerContainer = rootView.findViewById(R.id.timer_container);
        endsOnText = rootView.findViewById(R.id.tv_ends_on);
        saleIcon = rootView.findViewById(R.id.iv_flash_sale_icon);
        flashSaleText = rootView.findViewById(R.id.tv_flash_sale_text);
        dayTimer = rootView.findViewById(R.id.tv_day_timer);
        hourTimer = rootView.findViewById(R.id.tv_hour_timer);
        minuteTimer = rootView.findViewById(R.id.tv_menit_timer);
        secondTimer = rootView.findViewById(R.id.tv_second_timer);
        dayTimerGroup = rootView.findViewById(R.id.group_day_timer);
        addView(rootView);
    }

    public void bindData(FlashSaleResponse.FlashSaleData flashSaleData, FlashSaleListener listener) {
        saleData = flashSaleData;
        productContainer.removeAllViews();
        this.listener = listener;
        updateHeader();
        addProductViews();
        // Milliseconds left until the sale ends if it is active, or until it starts if not.
        long targetTime;
        if (flashSaleData.isSaleActive()) {
            targetTime = flashSaleData.getEndDateTime() - TimeUtils.now().getTimeInMillis();
        } else {
            targetTime = flashSaleData.getStartDateTime() - TimeUtils.now().getTimeInMillis();
        }
        // Anything at or below one second skips the timer and tells the listener with true right
        // away. For example, 800 ms left, or an end time already in the past, gives a negative or
        // small value that takes this branch.
        if (targetTime > 1000) {
            startTimer(targetTime);
        } else {
            listener.onFlashSaleTimerEnd(true);
        }
    }

    private void updateHeader() {
        if (saleData.isSaleActive()) {
            endsOnText.setText(getContext().getString(R.string.flash_sale_ends_on));
        } else {
            endsOnText.setText(getContext().getString(R.string.flash_sale_starts_on));
        }
        saleIcon.setVisibility(VISIBLE);
        flashSaleText.setVisibility(GONE);
        saleIcon.loadWithPlaceholder(saleData.getIcon(), R.mipmap.promotion);
        bgBannerImage.loadWithPlaceholder(saleData.getBgBannerImage(), 0);

    }

    /**
     * Left-pads one-digit values with a zero, so 5 becomes "05" and 12 stays "12".
     */
    private String padTwoDigits(long value) {
        if (value < 10) {
            return "0" + value;
        } else {
            return value + "";
        }
    }

    public void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void startTimer(long targettime) {
        // Cancelling any earlier timer first means that only one countdown writes to the timer
        // fields after a rebind.
        cancelTimer();
        countDownTimer = new CountDownTimer(targettime, 1000) {
            @Override
            public void onTick(long l) {
                // Traced with l = 93,784,000 ms: seconds is 93784, minutes 1563, hours 26 and days
                // 1. The modulo steps then give 4 seconds, 3 minutes and 2 hours, shown as 01 02
                // 03 04.
                long seconds = l / 1000;
                long minutes = seconds / 60;
                long hours = minutes / 60;
                long days = hours / 24;
                // When a larger unit is zero, the smaller value is already below its limit. The
                // guards therefore give the same result as applying the modulo unconditionally.
                if (minutes > 0) {
                    seconds = seconds % 60;
                }
                if (hours > 0) {
                    minutes = minutes % 60;
                }
                if (days > 0) {
                    hours = hours % 24;
                    dayTimerGroup.setVisibility(VISIBLE);
                } else {
                    // Once less than a day remains the day fields are hidden. They are shown
                    // again while a day or more remains.
                    dayTimerGroup.setVisibility(GONE);
                }

                dayTimer.setText(padTwoDigits(days));
                hourTimer.setText(padTwoDigits(hours));
                minuteTimer.setText(padTwoDigits(minutes));
                secondTimer.setText(padTwoDigits(seconds));
                // The second field reads 59 on roughly one tick per minute, so the product list is
                // refetched about once a minute while the countdown runs.
                if(seconds==59){
                    refreshData();
                }
            }

            @Override
            public void onFinish() {
                // The fields are zeroed here because the last onTick can fire with close to a
                // second still left. Passing false tells the listener the countdown expired,
                // unlike the true sent from bindData for a timer that never started.
                dayTimer.setText(padTwoDigits(0));
                hourTimer.setText(padTwoDigits(0));
                minuteTimer.setText(padTwoDigits(0));
                secondTimer.setText(padTwoDigits(0));
                listener.onFlashSaleTimerEnd(false);
            }
        };
        countDownTimer.start();

    }

    private void refreshData() {
        // Each success clears the tiles and rebuilds them from the new data. No error handling is
        // done here.
        FlashSaleRequest flashSaleRequest = new FlashSaleRequest(new ResponseListener<FlashSaleResponse>() {
            @Override
            public void onSuccessfulResponse(FlashSaleResponse obj) {
                saleData = obj.getData();
                productContainer.removeAllViews();
                addProductViews();
            }

            @Override
            public void onErrorResponse(int code, ErrorVo errorVo) {

            }
        });
        flashSaleRequest.execute();
    }

    private void addProductViews() {
        // Each tile is tagged with its product. The click handler reads that tag to know which
        // product to report.
        for(FlashSaleResponse.FlashProduct product: saleData.getProductList()){
            View productView = createProductView(product);
            productView.setTag(product);
            productContainer.addView(productView);
        }
    }

    private View createProductView(FlashSaleResponse.FlashProduct product) {
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_flash_sale, productContainer, false);
        NetworkImageView networkImageView = itemView.findViewById(R.id.iv_biller_icon_flash_sale);
        CustomTextView categoryName = itemView.findViewById(R.id.tv_product_name_flash_sale);
        CustomTextView productDiscount = itemView.findViewById(R.id.tv_product_discount_flash_sale);
        CustomTextView productPrice = itemView.findViewById(R.id.tv_price_flash_sale);
        CustomTextView productStock = itemView.findViewById(R.id.tv_stock_flash_sale);
        CustomTextView productFlashPrice = itemView.findViewById(R.id.tv_flash_price_flash_sale);
        LinearLayout llBottomPriceDetail = itemView.findViewById(R.id.ll_bottom_price_detail);

        networkImageView.loadWithPlaceholder(product.getBillerIcon(), R.mipmap.shared_ic_launcher);
        categoryName.setText(product.getProductName());
        productPrice.setText(AyoUtils.formatLongAmount(product.getPrice()));
        // The original price keeps its strike-through in both states. Only the sale price and
        // discount change with isSaleActive.
        productPrice.setPaintFlags(productPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        if(saleData.isSaleActive()){
            //Display product stock
            if(product.getProductStock()>0){
                productStock.setText(String.format(AppController.getInstance().getString(R.string.flash_sale_running_stock_items), product.getProductStock()));
                productStock.setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
            }else {
                productStock.setHtmlText(AppController.getInstance().getString(R.string.flash_sale_out_of_stock));
                productStock.setTextColor(ContextCompat.getColor(getContext(), R.color.red_FFD0021B));
            }

            productFlashPrice.setText(AyoUtils.formatLongAmount(product.getSalePrice()));
            // The percent off is 100 minus the sale price as a percentage of the full price. For
            // example, a price of 50000 with a sale price of 35000 gives 35000*100/50000 = 70, so
            // 30 is shown.
            productDiscount.setText(String.format(AppController.getInstance().getString(R.string.flash_sale_discount_off),
                    String.valueOf((int) (100 - (product.getSalePrice() * 100 / product.getPrice()))), "%"));
        } else {
            //Sale not active
            productStock.setText(String.format(AppController.getInstance().getString(R.string.flash_sale_marketing_stock_items), product.getProductStock()));
            productStock.setTextColor(ContextCompat.getColor(getContext(), R.color.orange));

            // Before the sale starts, the sale price and the discount pass through
            // maskAmountDigits instead of being shown as formatted amounts.
            productFlashPrice.setText(AyoUtils.maskAmountDigits(product.getSalePrice(), true));
            productDiscount.setText(String.format(AppController.getInstance().getString(R.string.flash_sale_discount_off),
                    AyoUtils.maskAmountDigits((int) (100 - (product.getSalePrice() * 100 / product.getPrice())), false), "%"));
        }
        itemView.setTag(product);

        // The listener is set before the enable check below. setOnClickListener makes a view
        // clickable, so the later setClickable(false) in disableProductView must come after it to
        // take effect.
        itemView.setOnClickListener( (v) ->{
            onProductClicked(v);
        });
        // A tile stays enabled and blue only when the sale is active, stock is above zero and
        // isOutOfStock is false. Every other case gets the gray, non-clickable treatment.
        if(!(product.getProductStock()>0 && saleData.isSaleActive())) {
            disableProductView(itemView, llBottomPriceDetail);
        } else {
            // isOutOfStock can be true while the stock count is positive. In that case the stock
            // label is overwritten with the out-of-stock text.
            if(product.isOutOfStock()){
                disableProductView(itemView, llBottomPriceDetail);
                productStock.setHtmlText(AppController.getInstance().getString(R.string.flash_sale_out_of_stock));
                productStock.setTextColor(ContextCompat.getColor(getContext(), R.color.red_FFD0021B));
            } else {
                llBottomPriceDetail.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blue_FF4A90E2));
            }
        }
        return itemView;
    }

    /**
     * Only enabled tiles reach this, and the listener is whichever one was passed to the latest
     * bindData.
     */
    private void onProductClicked(View v) {
        listener.onFlashSaleItemClicked((FlashSaleResponse.FlashProduct)v.getTag());
    }

    private void disableProductView(View itemView, LinearLayout llBottomPriceDetail) {
        llBottomPriceDetail.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_ccccc));
        itemView.setClickable(false);
        itemView.setEnabled(false);
    }

    public interface FlashSaleListener {
        void onFlashSaleItemClicked(FlashSaleResponse.FlashProduct product);

        void onFlashSaleTimerEnd(boolean isHideFlashSale);
    }
}
