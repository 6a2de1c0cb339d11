/*
 * Base LinearLayout with protected helpers for building bill detail screens. Bill rows start as
 * ProductBillInfo, are copied into BillDetailItem by createDetailItem, and are then bound either
 * by BillDescHolder as plain description rows or by BillItemHolder as amount rows with an optional
 * checkbox. Checkbox rows share state through the itemViews map, which is keyed by the row index
 * stored as the row's tag, and through itemCheckListener; when isAyoLoanStudent is set, one tap
 * can check or uncheck other rows. The class also builds a payment-validity countdown that reports
 * expiry to countdownListener, and how-to-pay and how-to-redeem links that open
 * PaymentInstructionsActivity.
 */
package com.rentebex.view.widgets.linearlayout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.controller.activityresult.ActivityResultHandler;
import com.rentebex.controller.payment.PaymentChannelController;
import com.rentebex.enums.PaymentChannelType;
import com.rentebex.enums.PaymentType;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.listeners.IntBooleanIntListener;
import com.rentebex.model.payment.firebase.Channel;
import com.rentebex.model.products.ProductBillInfo;
import com.rentebex.utils.AyoUtils;
import com.rentebex.utils.DeviceUtils;
import com.rentebex.utils.FontManager;
import com.rentebex.utils.TimeUtils;
import com.rentebex.view.activity.transaction.PaymentInstructionsActivity;
import com.rentebex.view.widgets.CountDownTimerLayout;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.crashlytics.android.Crashlytics;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the shared selection state, listeners and view factories used by the bill rows; the inner
 * holder classes reach the outer fields such as itemViews and itemCheckListener directly.
 */
public class BaseBillDetailView extends LinearLayout {
    /**
     * Row index to selectable row; the index is the same value bindItem stores as the row
     * container's tag, so onClick can look up the tapped row's inquiry id here and
     * syncLoanSelection can walk all rows. The annotation silences the lint hint to use
     * SparseArray for Integer keys.
     */
    @SuppressLint("UseSparseArrays")
    protected HashMap<Integer, SelectableItem> itemViews = new HashMap<>();

    protected RelativeLayout validationContainer;

    protected boolean showTitle = false;
    protected boolean showDivider = false;
    protected boolean isExpanded = false;

    protected LinearLayout timerContainerLeft;
    protected LinearLayout timerContainerRight;

    protected Context mContext;
    protected RelativeLayout headerContainer;
    protected CustomTextView titleTextView;
    protected ImageView iconImageView;
    protected View dividerView;

    /**
     * Receives (amount, checked state, inquiry id) for each checkbox change, for the tapped row
     * and for every row changed by the loan sync; when it is null, neither the report nor the sync
     * runs.
     */
    protected IntBooleanIntListener itemCheckListener;
    protected CheckStatusListener checkStatusListener;
    protected PropertyPasswordView propertyPasswordView;

    /**
     * When true, a tap also runs syncLoanSelection, so checked rows stay a run that starts at the
     * lowest index.
     */
    protected boolean isAyoLoanStudent = false;
    /**
     * 180 minutes is three hours.
     */
    protected int validityMinutes = 180; //Default validity
    /**
     * Notified through onCountdownExpired, both when the countdown view is built already expired
     * and when a running timer finishes.
     */
    protected CountdownListener countdownListener;

    public BaseBillDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Links a row's checkbox to its amount and inquiry id so that selection changes can be reported
     * and synced. An inquiry id of -1 means none was given.
     */
    protected class SelectableItem {
        private CheckBox checkBox;
        private int amount;
        private int tptInquiryId = -1;

        protected SelectableItem(CheckBox checkBox, int amount, int tptInquiryId) {
            this.checkBox = checkBox;
            this.amount = amount;
            this.tptInquiryId = tptInquiryId;
        }

        private int getTptInquiryId() {
            return tptInquiryId;
        }

        private CheckBox getCheckBox() {
            return checkBox;
        }

        private int getAmount() {
            return amount;
        }
    }

    /**
     * Copies the nine display fields one to one. BillDetailItem is private, so this is how callers
     * get the items that bindDetail and bindItem take.
     */
    protected BillDetailItem createDetailItem(ProductBillInfo productBillInfo) {
        BillDetailItem billDetailItem = new BillDetailItem();
        billDetailItem.setKey(productBillInfo.getKey());
        billDetailItem.setValue(productBillInfo.getValue());
        billDetailItem.setSecondaryKey(productBillInfo.getSecondaryKey());
        billDetailItem.setValueType(productBillInfo.getValueType());
        billDetailItem.setHasSeparator(productBillInfo.isHasSeparator());
        billDetailItem.setOption(productBillInfo.isOption());
        billDetailItem.setIdr(productBillInfo.isIdr());
        billDetailItem.setBold(productBillInfo.isBold());
        billDetailItem.setColorCode(productBillInfo.getColorCode());
        return billDetailItem;
    }

    /**
     * Display data for one bill row. The value is always a string; when isIdr is set, bindItem
     * treats it as a whole rupiah amount that is formatted for display and parsed into an int.
     */
    private class BillDetailItem {
        private String key;
        private String value;
        private String secondaryKey;
        private String valueType;
        private boolean hasSeparator;
        private boolean isOption;
        private boolean isIdr;
        private String colorCode;
        private boolean isBold;

        private String getKey() {
            return key;
        }

        private void setKey(String key) {
            this.key = key;
        }

        private String getValue() {
            return value;
        }

        private void setValue(String value) {
            this.value = value;
        }

        private String getSecondaryKey() {
            return secondaryKey;
        }

        private void setSecondaryKey(String secondaryKey) {
            this.secondaryKey = secondaryKey;
        }

        private String getValueType() {
            return valueType;
        }

        private void setValueType(String valueType) {
            this.valueType = valueType;
        }

        private boolean isHasSeparator() {
            return hasSeparator;
        }

        private void setHasSeparator(boolean hasSeparator) {
            this.hasSeparator = hasSeparator;
        }

        private boolean isOption() {
            return isOption;
        }

        private void setOption(boolean option) {
            isOption = option;
        }

        private boolean isIdr() {
            return isIdr;
        }

        private void setIdr(boolean idr) {
            isIdr = idr;
        }

        private String getColorCode() {
            return colorCode;
        }

        private void setColorCode(String colorCode) {
            this.colorCode = colorCode;
        }

        private boolean isBold() {
            return isBold;
        }

        private void setBold(boolean bold) {
            isBold = bold;
        }
    }

    /**
     * Caches the child views of a description row, looked up once by id, so that binding does no
     * further lookups.
     */
    protected class BillDescHolder {
        private CustomTextView titleTextView;
        private CustomTextView valueTextView;
        private CustomTextView secondaryTextView;
        private View divider = null;
        private View rootView;

        protected BillDescHolder(View root) {
            this.rootView = root;
            this.titleTextView = (CustomTextView) root.findViewById(R.id.ctv_field_title_bill_detail_bill_desc);
            this.valueTextView = (CustomTextView) root.findViewById(R.id.ctv_field_value_bill_detail_bill_desc);
            this.secondaryTextView = (CustomTextView) root.findViewById(R.id.ctv_secondary_key_bill_detail_bill_desc);
            this.divider = root.findViewById(R.id.divider_view);
        }

        private CustomTextView getTitleView() {
            return titleTextView;
        }

        private CustomTextView getValueView() {
            return valueTextView;
        }

        public CustomTextView getSecondaryView() {
            return secondaryTextView;
        }

        protected View getViewDivider() {
            return divider;
        }

        protected View getRootView() {
            return rootView;
        }

        /**
         * Title and value are set as plain text, but the secondary key is rendered as HTML. A null
         * or empty secondary key hides that view. Separator, colour and bold flags are not applied
         * here.
         */
        protected void bindDetail(BillDetailItem billDetailItem) {
            getTitleView().setText(billDetailItem.getKey());
            getValueView().setText(billDetailItem.getValue());
            if (TextUtils.isEmpty(billDetailItem.getSecondaryKey())) {
                getSecondaryView().setVisibility(View.GONE);
            } else {
                getSecondaryView().setVisibility(View.VISIBLE);
                getSecondaryView().setHtmlText(billDetailItem.getSecondaryKey());
            }
        }
    }

    /**
     * Holder for an amount row that is also its own click listener. It keeps the amount parsed at
     * bind time, so a tap can report it without parsing again.
     */
    protected class BillItemHolder implements OnClickListener {
        private CustomTextView keyTextView;
        private CustomTextView valueTextView;
        private CustomTextView secondaryTextView;
        private View divider = null;
        private View rootView;
        private CheckBox selectionCheckBox;
        private RelativeLayout rowContainer;
        private View bottomPlaceholder;
        /**
         * Stays 0 unless the bound item is marked IDR and its value parses as an int.
         */
        private int amount = 0;

        protected BillItemHolder(View root) {
            this.rootView = root;
            this.keyTextView = (CustomTextView) root.findViewById(R.id.ctv_key_monthly_bill_detail_header);
            this.valueTextView = (CustomTextView) root.findViewById(R.id.ctv_value_monthly_bill_detail_header);
            this.secondaryTextView = (CustomTextView) root.findViewById(R.id.ctv_field_subtext_bill_detail);
            this.selectionCheckBox = (CheckBox) root.findViewById(R.id.ckb_bill_selection);
            this.divider = root.findViewById(R.id.view_divider_view);
            this.rowContainer = (RelativeLayout) root.findViewById(R.id.rl_horizontal_row_container);
            this.bottomPlaceholder = root.findViewById(R.id.view_bottom_placeholder);
        }

        protected CustomTextView getKeyView() {
            return keyTextView;
        }

        protected CustomTextView getValueView() {
            return valueTextView;
        }

        private CustomTextView getSecondaryView() {
            return secondaryTextView;
        }

        public View getViewDivider() {
            return divider;
        }

        public RelativeLayout getRowContainer() {
            return rowContainer;
        }

        public View getBottomPlaceholder() {
            return bottomPlaceholder;
        }

        protected View getRootView() {
            return rootView;
        }

        protected CheckBox getSelectionCheckBox() {
            return selectionCheckBox;
        }

        /**
         * All steps share one try block, so an exception in any step, such as a bad colour string,
         * skips the steps after it: the click wiring and the amount. The exception is logged to
         * Crashlytics, not thrown. A non-IDR value is shown as valueType, a space and value; for
         * example, valueType "kWh" and value "120" give "kWh 120".
         */
        protected void bindItem(BillDetailItem billDetailItem, int index) {
            try {
                getKeyView().setText(billDetailItem.getKey());
                getValueView().setText(billDetailItem.isIdr() ? AyoUtils.formatCurrency(billDetailItem.getValue()) : billDetailItem.getValueType() + " " + billDetailItem.getValue());
                getSelectionCheckBox().setVisibility(billDetailItem.isOption() ? VISIBLE : View.GONE);
                getSecondaryView().setVisibility(TextUtils.isEmpty(billDetailItem.getSecondaryKey()) ? View.GONE : View.VISIBLE);
                getSecondaryView().setText(TextUtils.isEmpty(billDetailItem.getSecondaryKey()) ? "" : billDetailItem.getSecondaryKey());
                getViewDivider().setVisibility(billDetailItem.isHasSeparator() ? View.VISIBLE : View.GONE);
                // Only strings starting with '#' reach Color.parseColor, which still throws
                // IllegalArgumentException for a value like "#GG0000"; that exception is caught
                // below.
                if (!TextUtils.isEmpty(billDetailItem.getColorCode()) && billDetailItem.getColorCode().startsWith("#")) {
                    getValueView().setTextColor(Color.parseColor(billDetailItem.getColorCode()));
                }
                if (billDetailItem.isBold()) {
                    getValueView().setTypeface(FontManager.robotoBold);
                }

                // Only option rows become tappable. The container's tag holds the row index that
                // onClick reads back, and the checkbox starts checked, so every option row begins
                // selected.
                if (billDetailItem.isOption()) {
                    if (rootView.findViewById(R.id.rl_horizontal_row_container) != null) {
                        rootView.findViewById(R.id.rl_horizontal_row_container).setOnClickListener(this);
                        rootView.findViewById(R.id.rl_horizontal_row_container).setTag(index);
                        getSelectionCheckBox().setChecked(true);
                    }
                }

                // Integer.parseInt rejects anything but a whole number, for example "150000.00" or
                // "150.000", and throws NumberFormatException. In that case amount keeps its
                // earlier value, which is 0 on a new holder.
                if (billDetailItem.isIdr()) {
                    amount = Integer.parseInt(billDetailItem.getValue());
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        /**
         * The checkbox is toggled first so that isChecked already holds the new state when it is
         * reported. The tapped row's amount comes from this holder, but its inquiry id comes from
         * itemViews at the tag's index. The loan sync runs after the tapped row is reported, and
         * only while a listener is set.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ckb_bill_selection:
                case R.id.rl_horizontal_row_container:
                    int position = (int) v.getTag();
                    if (selectionCheckBox != null) {
                        selectionCheckBox.toggle();

                        if (itemCheckListener != null) {
                            itemCheckListener.onItemChanged(amount,
                                    selectionCheckBox.isChecked(),
                                    itemViews.get(position).getTptInquiryId());

                            if (isAyoLoanStudent) {
                                syncLoanSelection(position, selectionCheckBox.isChecked());
                            }
                        }
                    }
                    break;

            }
        }

        // Selecting an item checks all earlier items; any change unchecks all later items
        private void syncLoanSelection(int position, boolean isSelection) {
            // Example with rows 0 to 3: checking row 2 checks rows 0 and 1 where unchecked and
            // unchecks row 3 where checked; unchecking row 2 leaves rows 0 and 1 as they are and
            // unchecks row 3. Rows already in the target state are skipped, so each change is
            // reported once. The tapped row is excluded because the key equals the position.
            for (Map.Entry<Integer, SelectableItem> mapItem : itemViews.entrySet()) {
                Integer key = mapItem.getKey();
                SelectableItem selectableItem = itemViews.get(mapItem.getKey());
                if (itemCheckListener != null && selectableItem != null && selectableItem.getCheckBox() != null) {
                    if (isSelection && key < position && position != mapItem.getKey()) {
                        if (!selectableItem.getCheckBox().isChecked()) {
                            setItemChecked(selectableItem, true);
                        }
                    } else if ((key > position && position != mapItem.getKey()) && selectableItem.getCheckBox().isChecked()) {
                        setItemChecked(selectableItem, false);
                    }
                }
            }
        }

        /**
         * CheckBox.setChecked fires no OnClickListener, so a row changed here does not re-enter
         * onClick or start another sync. The state reported is read back after it is set.
         */
        private void setItemChecked(SelectableItem selectableItem, boolean isChecked) {
            selectableItem.getCheckBox().setChecked(isChecked);
            // For rows changed by the sync, the first argument is the row's amount, as in the call
            // made for the tapped row in onClick.
            itemCheckListener.onItemChanged(selectableItem.getAmount(), selectableItem.getCheckBox().isChecked(), selectableItem.getTptInquiryId());
        }
    }

    /**
     * Arguments are in dp and are converted to pixels first. A view whose layout params are not
     * MarginLayoutParams is left unchanged; this includes a view inflated with no parent and not
     * yet added, whose params are null. A view added with LinearLayout.addView and no params gets
     * default LinearLayout params, which do take margins.
     */
    protected void applyMargins(View v, int left, int top, int right, int bottom) {
        left = DeviceUtils.dpToPixels(left);
        top = DeviceUtils.dpToPixels(top);
        right = DeviceUtils.dpToPixels(right);
        bottom = DeviceUtils.dpToPixels(bottom);

        if (v.getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams p = (MarginLayoutParams) v.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            v.setLayoutParams(p);
        }
    }

    /**
     * Inflated with no parent, so the caller must add the returned view. A timer starts only when
     * the validity window is positive and time is left; otherwise the view shows the expired state
     * at once and countdownListener is notified before the view is returned. The expiry callbacks
     * live on the timer layout, so they are set up the same way in both cases.
     */
    protected View createCountDownView(final int validMinutes, String transactionTime, String paymentOption) {
        View countDownView = LayoutInflater.from(getContext()).inflate(R.layout.layout_count_down_timer, null);
        final CountDownTimerLayout countDownTimerLayout = (CountDownTimerLayout) countDownView.findViewById(R.id.count_down_timer_layout_transaction_detail);
        final LinearLayout countDownTimerContainer = (LinearLayout) countDownView.findViewById(R.id.count_down_timer_container);
        final RelativeLayout validationMessageContainer = (RelativeLayout) countDownView.findViewById(R.id.rl_validation_message_container_countdown_container);
        final CustomTextView countdownMessageTitle = (CustomTextView) countDownView.findViewById(R.id.ctv_payment_code_title);
        final CustomTextView timerMessageCTV = (CustomTextView) countDownView.findViewById(R.id.ctv_payment_code_validation_message);
        final View validationLabel = countDownView.findViewById(R.id.ctv_payment_code_validity_transaction_detail);

        // The validity label in the layout is always hidden; the title and the message view below
        // carry the text.
        validationLabel.setVisibility(View.GONE);

        countdownMessageTitle.setText(getPaymentCodeText());
        countDownTimerContainer.setVisibility(View.VISIBLE);
        validationMessageContainer.setVisibility(View.VISIBLE);

        // Remaining time in milliseconds, as TimeUtils computes it from the transaction time and
        // the validity window.
        long diffDateTime = TimeUtils.getRemainingMillis(transactionTime, validMinutes);

        // A window of 0 or fewer minutes counts as expired even when diffDateTime is positive.
        if (validMinutes > 0 && diffDateTime > 0) {
            timerMessageCTV.setVisibility(View.VISIBLE);
            timerMessageCTV.setText(formatExpiryTime(validMinutes, transactionTime));
            countDownTimerLayout.setTime(diffDateTime);
            countDownTimerLayout.startTimer();
        } else {
            timerMessageCTV.setText(AppController.getInstance().getString(R.string.count_down_timer_expired_title));
            timerMessageCTV.setBackgroundResource(R.drawable.rounded_corner_textview_bg_invalid);
            countdownMessageTitle.setText(AppController.getInstance().getString(R.string.count_down_timer_transaction_expired_title));

            onCountdownExpired();
        }

        countDownTimerLayout.setOnTimerListener(new CountDownTimerLayout.OnTimerListener() {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                timerMessageCTV.setBackgroundResource(R.drawable.rounded_corner_textview_bg_invalid);
                timerMessageCTV.setText(AppController.getInstance().getString(R.string.count_down_timer_expired_title));
                // notify that the transaction timer has expired
                ActivityResultHandler.getInstance().dispatchResult(1004, null);

                onCountdownExpired();
            }
        });

        // Runs after the next layout pass, when getLineCount reflects the measured text. If the
        // title wraps, both text views move from the relative container into the linear timer
        // container so that they stack. They must be removed first, because addView throws
        // IllegalStateException for a child that still has a parent.
        countdownMessageTitle.post(new Runnable() {
            @Override
            public void run() {
                if (countdownMessageTitle.getLineCount() > 1) {
                    validationMessageContainer.removeView(countdownMessageTitle);
                    validationMessageContainer.removeView(timerMessageCTV);
                    addTimerViews(countDownTimerContainer, countdownMessageTitle, timerMessageCTV);
                }
            }
        });

        // Values in dp: 10 above and 7 below the timer, and 10 above the message container.
        applyMargins(countDownTimerContainer, 0, 10, 0, 7);
        applyMargins(validationMessageContainer, 0, 10, 0, 0);

        return countDownView;
    }

    /**
     * Returns the same string resource for every payment channel.
     */
    private String getPaymentCodeText() {
        return AppController.getInstance().getString(R.string.count_down_timer_agen_cash_transaction_validity);
    }

    /**
     * Does nothing when no listener is set, so both expiry paths can call it unconditionally.
     */
    private void onCountdownExpired() {
        if(countdownListener != null) {
            countdownListener.onCountdownFinished();
        }
    }

    /**
     * The listener is stored for later use; nothing in this class calls onCheckStatus.
     */
    public void setCheckStatusListener(CheckStatusListener checkStatusListener) {
        this.checkStatusListener = checkStatusListener;
    }

    private void addTimerViews(LinearLayout countDownTimerContainer, CustomTextView countdownMessageTitle, CustomTextView timerMessageCTV) {
        countDownTimerContainer.addView(countdownMessageTitle);
        countDownTimerContainer.addView(timerMessageCTV);
        applyMargins(timerMessageCTV, 0, 3, 0, 0);
    }

    public interface CheckStatusListener {
        void onCheckStatus();
    }

    public interface CountdownListener {
        void onCountdownFinished();
    }

    /**
     * Expiry is the parsed transaction time plus the window in milliseconds; for example, 180
     * minutes adds 180 × 60 × 1000 = 10,800,000 ms. The product is computed as an int, which holds
     * windows up to 35,791 minutes.
     */
    private String formatExpiryTime(int validMinute, String transactionTime) {
        long transactionTimeMilli = TimeUtils.parseDateTime(transactionTime).getTime();
        return TimeUtils.formatDateWithTime(new Date(transactionTimeMilli + (validMinute * 60 * 1000)));
    }

    /**
     * Inflated with no parent, so the view has no layout params until a container adds it.
     */
    protected View getDividerView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.layout_divider_view, null);
    }

    /**
     * An empty label means the channel has no how-to-pay text. The view is then hidden but still
     * returned, and its listener is still set. A click resolves the PaymentType again from the
     * same code and type. It passes the payment type and recharge category as extras, each keyed
     * by its enum's simple class name. The view's context is cast to Activity.
     */
    protected View createHowToPayView(String channelType, String channelCode, final RechargeCategory rechargeCategory) {
        final View howToPayView = LayoutInflater.from(getContext()).inflate(R.layout.layout_how_to_pay, null);
        CustomTextView howToPayTitleTextView = (CustomTextView) howToPayView.findViewById(R.id.how_to_pay_title_va_payment);
        SpannableString spanString = buildHowToPayText(channelType, channelCode);
        if (spanString.length() > 0) {
            howToPayTitleTextView.setText(spanString);
        } else {
            howToPayTitleTextView.setVisibility(GONE);
            howToPayView.setVisibility(GONE);
        }

        // The parameters are not final, so final copies are needed to capture them in the
        // anonymous listener.
        final String finalChannelName = channelType;
        final String finalChannelCode = channelCode;
        howToPayTitleTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                PaymentType paymentType = PaymentChannelType.getPaymentChannelType(finalChannelCode, finalChannelName).getPaymentType();
                Activity activity = (Activity) howToPayView.getContext();
                Intent intent = new Intent(AppController.getInstance(), PaymentInstructionsActivity.class);
                intent.putExtra(PaymentType.class.getSimpleName(), paymentType);
                intent.putExtra(RechargeCategory.class.getSimpleName(), rechargeCategory);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });
        return howToPayView;
    }

    /**
     * Depends on mContext for the string resource. The whole label is underlined. The text view is
     * made non-clickable so that taps reach the container's listener. The started activity gets
     * only a boolean extra, not a payment type.
     */
    public View getHowToRedeem() {
        View howToPayView = LayoutInflater.from(getContext()).inflate(R.layout.layout_how_to_pay, null);
        CustomTextView howToPayTitleTextView = (CustomTextView) howToPayView.findViewById(R.id.how_to_pay_title_va_payment);
        SpannableString spanString = new SpannableString(mContext.getResources()
                .getString(R.string.payment_success_screen_how_to_redeem_google_pay));
        spanString.setSpan (new UnderlineSpan(), 0, mContext.getResources()
                .getString(R.string.payment_success_screen_how_to_redeem_google_pay).length(), 0);
        howToPayTitleTextView.setClickable(false);
        howToPayTitleTextView.setText(spanString);

        howToPayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = (Activity) view.getContext();
                Intent intent = new Intent(activity, PaymentInstructionsActivity.class);
                intent.putExtra("google_play_instruction", true);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.enter, R.anim.exit);

            }
        });
        return howToPayView;
    }

    /**
     * Virtual-account channels format the how-to-pay label with the bank's enum name, except BRI,
     * which has its own string. The two agent channels append "?". LAWSON and DAN_DAN use the
     * configured channel name and fall back to the Alfamart label when no channel is found. Any
     * other payment type leaves channelName empty, which makes createHowToPayView hide its view.
     */
    private SpannableString buildHowToPayText(String channelType, String channelCode) {
        PaymentType paymentType = PaymentChannelType.getPaymentChannelType(channelCode, channelType).getPaymentType();
        String channelName = "";
        switch (paymentType) {
            case VA_BCA:
                channelName = String.format(AppController.getInstance().getResources().getString(R.string.transaction_history_instruction_how_to_pay_label), PaymentType.BCA.name());
                break;
            case VA_BNI:
                channelName = String.format(AppController.getInstance().getResources().getString(R.string.transaction_history_instruction_how_to_pay_label), PaymentType.BNI.name());
                break;
            case VA_BRI:
                channelName = AppController.getInstance().getResources().getString(R.string.transaction_history_instruction_how_to_pay_label_bri);
                break;
            case VA_MANDIRI:
                channelName = String.format(AppController.getInstance().getResources().getString(R.string.transaction_history_instruction_how_to_pay_label), PaymentType.MANDIRI.name());
                break;
            case AGEN_46:
                channelName = String.format(AppController.getInstance().getResources().getString(R.string.transaction_history_instruction_how_to_pay_instruction_label),
                        AppController.getInstance().getString(R.string.alfamart_instruction_agen46_label)) + "?";
                break;
            case AGEN_CASH:
                channelName = String.format(AppController.getInstance().getResources().getString(R.string.transaction_history_instruction_how_to_pay_instruction_label),
                        AppController.getInstance().getString(R.string.alfamart_instruction_agen_cash_label)) + "?";
                break;
            case LAWSON:
                Channel lawsonChannel = PaymentChannelController.getInstance().findChannelByPaymentType(paymentType);
                channelName = String.format(AppController.getInstance().getString(R.string.transaction_history_instruction_how_to_pay_instruction_label),
                        lawsonChannel != null ? lawsonChannel.getName() : AppController.getInstance().getString(R.string.alfamart_instruction_alfamart_label));
                break;
            case DAN_DAN:
                Channel danDanChannel = PaymentChannelController.getInstance().findChannelByPaymentType(paymentType);
                channelName = String.format(AppController.getInstance().getString(R.string.transaction_history_instruction_how_to_pay_instruction_label),
                        danDanChannel != null ? danDanChannel.getName() : AppController.getInstance().getString(R.string.alfamart_instruction_alfamart_label));
                break;
            case ALFA_MART:
                channelName = String.format(AppController.getInstance().getString(R.string.transaction_history_instruction_how_to_pay_instruction_label),
                        AppController.getInstance().getString(R.string.alfamart_instruction_alfamart_label));
                break;
            case JNE:
                channelName = String.format(AppController.getInstance().getResources().getString(R.string.transaction_history_instruction_how_to_pay_instruction_label),
                        AppController.getInstance().getString(R.string.payment_option_jne));
                break;
            case BTPN:
                channelName = String.format(AppController.getInstance().getResources().getString(R.string.transaction_history_instruction_how_to_pay_instruction_label),
                        AppController.getInstance().getString(R.string.payment_option_btpn_wow));
                break;
        }
        return underlineText(channelName);
    }

    /**
     * A null text gives an empty span rather than null, so callers can check length() without a
     * null check. The underline covers the full text with no span flags.
     */
    private SpannableString underlineText(String text) {
        SpannableString spanString;
        if (text != null) {
            spanString = new SpannableString(text);
            spanString.setSpan(new UnderlineSpan(), 0, text.length(), 0);
        } else {
            spanString = new SpannableString("");
        }

        return spanString;
    }

    /**
     * Returns the view made by the latest getBlurView call, or null before the first call.
     */
    public PropertyPasswordView getPropertyPasswordView() {
        return this.propertyPasswordView;
    }

    /**
     * Each call builds a new PropertyPasswordView from mContext and replaces the stored one, so
     * repeated calls do not share an instance.
     */
    public View getBlurView () {
        propertyPasswordView = new PropertyPasswordView(mContext);
        return propertyPasswordView;
    }
}
