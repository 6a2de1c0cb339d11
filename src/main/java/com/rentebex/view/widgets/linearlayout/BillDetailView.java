/*
 * Builds a titled card whose body lists bill or transaction rows and can expand and collapse under
 * its header. Every constructor ends up inflating bill_detail_layout into timerContainerLeft,
 * binding its child views and adding it, so the views exist before any setupData call. Each of the
 * three setupData overloads fills timerContainerRight: product bill rows, monthly groups plus
 * one-off bills, or transaction rows in a vertical or horizontal style. Header clicks go through
 * onClick to collapseDetails or toggleDetails. These animate validationContainer, rotate the arrow
 * between 0 and 180 degrees (held in validityMinutes) and track the state in isExpanded. Option
 * rows are recorded in itemViews, keyed by row index.
 */
package com.rentebex.view.widgets.linearlayout;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.listeners.IntBooleanIntListener;
import com.rentebex.model.products.ProductBillDetailData;
import com.rentebex.model.products.ProductBillInfo;
import com.rentebex.model.transaction.TransactionBillInfo;
import com.rentebex.model.transaction.TransactionInfo;
import com.rentebex.utils.AnimationHelper;
import com.rentebex.utils.AyoUtils;
import com.rentebex.utils.ClipboardAndTextUtils;
import com.rentebex.utils.FontManager;
import com.rentebex.view.widgets.ImageView.NetworkImageView;
import com.rentebex.view.widgets.textview.CustomTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This class creates the expandable/non expandable view of bill details
 */
public class BillDetailView extends BaseBillDetailView implements View.OnClickListener {

    /**
     * Inflates with attachToRoot false, so the root is only attached by the explicit addView after
     * bindViews has looked up its children; the other constructors all chain here.
     */
    public BillDetailView(Context context, AttributeSet attrs, int theme) {
        super(context, attrs, theme);
        mContext = context;
        timerContainerLeft = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.bill_detail_layout, this, false);
        bindViews();
        addView(timerContainerLeft);
    }

    public BillDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The flags are assigned after chaining, so they only matter to later setupData calls;
     * itemCheckListener is handed to each monthly header row by the map-based overload.
     */
    public BillDetailView(Context context, boolean showTitle, boolean showDivider, IntBooleanIntListener itemCheckListener, boolean isAyoLoanStudent) {
        this(context, null, 0);
        this.showTitle = showTitle;
        this.showDivider = showDivider;
        this.isAyoLoanStudent = isAyoLoanStudent;
        this.itemCheckListener = itemCheckListener;
    }

    /**
     * If the context does not implement CountdownListener, the ClassCastException is caught and
     * printed, and countdownListener is left unassigned by this constructor.
     */
    public BillDetailView(Context context, boolean showTitle, boolean showDivider) {
        this(context, null, 0);
        this.showTitle = showTitle;
        this.showDivider = showDivider;
        try {
            countdownListener = (CountdownListener) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every lookup goes through the inflated root held in timerContainerLeft; the casts assume the
     * view types declared in bill_detail_layout.
     */
    private void bindViews() {
        titleTextView = (CustomTextView) timerContainerLeft.findViewById(R.id.tv_bill_title_bill_detail);
        timerContainerRight = (LinearLayout) timerContainerLeft.findViewById(R.id.ll_bill_info_container_bill_detail);
        validationContainer = (RelativeLayout) timerContainerLeft.findViewById(R.id.rl_bill_info_container_bill_detail);
        headerContainer = (RelativeLayout) timerContainerLeft.findViewById(R.id.rl_bill_detail_header_container);
        iconImageView = (ImageView) timerContainerLeft.findViewById(R.id.iv_arrow_expandable_bill_detail_view);
        dividerView = timerContainerLeft.findViewById(R.id.view_divider_view_bill_detail);
    }

    /**
     * Runs from onClick while isExpanded is true. The angle is flipped before the visibility
     * check, so it changes even when the container is already gone and nothing animates.
     */
    private void collapseDetails() {
        validityMinutes = validityMinutes == 0 ? 180 : 0;
        if (validationContainer.getVisibility() != GONE) {
            dividerView.setVisibility(View.VISIBLE);
            AnimationHelper.collapse(validationContainer);
            iconImageView.animate().rotation(validityMinutes).start();
            isExpanded = false;
        }
    }

    /**
     * Runs from onClick while isExpanded is false. A hidden container is expanded and marked
     * expanded; for example, an angle of 0 becomes 180 and the arrow turns over. A visible
     * container is collapsed instead, and isExpanded is left as it was.
     */
    private void toggleDetails() {
        if (validationContainer.getVisibility() == GONE) {
            dividerView.setVisibility(View.VISIBLE);
            validityMinutes = (validityMinutes != 0) ? 0 : 180;
            // Every callback is empty; the object only fills the listener argument of
            // AnimationHelper.expand.
            Animation.AnimationListener animationListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            };
            AnimationHelper.expand(validationContainer, animationListener);
            iconImageView.animate().rotation(validityMinutes).start();
            isExpanded = true;
        } else {
            validityMinutes = (validityMinutes != 0) ? 0 : 180;
            AnimationHelper.collapse(validationContainer);
            iconImageView.animate().rotation(validityMinutes).start();
        }
    }

    /**
     * Always shows the arrow and makes the header clickable. Only true changes the body: it is
     * shown at once, without animation, and the arrow is turned. Passing false does not collapse
     * anything.
     */
    public void setDetailsExpanded(boolean isExpanded) {
        iconImageView.setVisibility(VISIBLE);
        headerContainer.setOnClickListener(this);
        if (isExpanded) {
            validationContainer.setVisibility(VISIBLE);
            validityMinutes = validityMinutes == 0 ? 180 : 0;
            iconImageView.animate().rotation(validityMinutes).start();
            this.isExpanded = true;
        }
    }

    /**
     * Row style depends on showTitle. When it is false, each item becomes a description row. When
     * it is true, the view shows a single blur view if isIndicatorView is set, and payment rows
     * otherwise.
     */
    public void setupData(ProductBillDetailData billDetailData, boolean isIndicatorView) {
        titleTextView.setText(billDetailData.getTitle());
        // In this overload showDivider decides whether the arrow and the header click are enabled.
        if (showDivider) {
            iconImageView.setVisibility(VISIBLE);
            headerContainer.setOnClickListener(this);
        }
        if (!showTitle) {
            BillDescHolder descHolder = null;
            for (ProductBillInfo productBillInfo : billDetailData.getData()) {
                // The holder variable keeps the last row after the loop, so the divider of only
                // that row is hidden below; an empty list leaves it null.
                descHolder = new BillDescHolder(LayoutInflater.from(getContext()).inflate(R.layout.row_bill_info_bill_desc_fragment, null));
                descHolder.bindDetail(createDetailItem(productBillInfo));
                timerContainerRight.addView(descHolder.getRootView());
            }
            //Hide divider of last item.
            if (descHolder != null && descHolder.getViewDivider() != null)
                descHolder.getViewDivider().setVisibility(View.INVISIBLE);
        } else {

            // The blur view stands in for all rows, so no option rows are registered in itemViews
            // in this case.
            if (isIndicatorView) {
                timerContainerRight.addView(getBlurView());
            } else {
                // The index counts every row, not only option rows; with rows [A, B option, C
                // option] itemViews gets keys 1 and 2.
                int index = 0;
                for (ProductBillInfo productBillInfo : billDetailData.getData()) {
                    BillItemHolder billItemHolder = new BillItemHolder(LayoutInflater.from(getContext()).inflate(R.layout.row_payment_info_bill_desc_fragment, null));
                    billItemHolder.bindItem(createDetailItem(productBillInfo), index);

                    if (productBillInfo.isOption() && billItemHolder.getSelectionCheckBox() != null) {
                        // getValue must parse as an int here, or Integer.parseInt throws
                        // NumberFormatException.
                        itemViews.put(index, new SelectableItem(billItemHolder.getSelectionCheckBox(), Integer.parseInt(productBillInfo.getValue()), productBillInfo.getTptInquiryId()));
                    }
                    timerContainerRight.addView(billItemHolder.getRootView());
                    index++;
                }
            }
        }
    }

    /**
     * Adds one MonthlyBillDetailHeaderRow per map key, then a payment row per one-off bill;
     * oneBills must be non-null because its size is read even when the map is empty.
     */
    public void setupData(HashMap<String, ArrayList<ProductBillInfo>> hashMap, String typeOfPayment, ArrayList<ProductBillInfo> oneBills, boolean isBlurred) {
        titleTextView.setText(typeOfPayment);
        int counter = 0;
        MonthlyBillDetailHeaderRow displayRow = null;
        // HashMap iteration order is unspecified, so period rows appear in hash order rather than
        // insertion order.
        Iterator it = hashMap.keySet().iterator();
        while (it.hasNext()) {
            String periodKey = (String) it.next();
            displayRow = new MonthlyBillDetailHeaderRow(mContext, itemCheckListener, isBlurred);
            ArrayList<ProductBillInfo> productBillsInfo = hashMap.get(periodKey);
            // Only the first period row gets true.
            displayRow.setupData(periodKey, productBillsInfo, counter == 0 ? true : false);
            timerContainerRight.addView(displayRow);
            counter++;
        }
        // The last period row keeps its divider only when one-off rows follow it.
        if (displayRow != null && displayRow.getViewDivider() != null && oneBills.size() == 0) {
            displayRow.getViewDivider().setVisibility(View.GONE);
        }

        int index = 0;
        for (ProductBillInfo productBillInfo : oneBills) {
            BillItemHolder billItemHolder = new BillItemHolder(LayoutInflater.from(getContext()).inflate(R.layout.row_payment_info_bill_desc_fragment, null));
            billItemHolder.bindItem(createDetailItem(productBillInfo), index);
            // The 14sp size overrides whatever size the row layout declares, for both key and
            // value.
            billItemHolder.getKeyView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            billItemHolder.getValueView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            if (productBillInfo.isOption() && billItemHolder.getSelectionCheckBox() != null) {
                itemViews.put(index, new SelectableItem(billItemHolder.getSelectionCheckBox(), Integer.parseInt(productBillInfo.getValue()), productBillInfo.getTptInquiryId()));
            }
            timerContainerRight.addView(billItemHolder.getRootView());
            // The last one-off row gets margins 10, 15, 10 and a bottom of 8 when blurred or 15
            // otherwise, and loses its divider and bottom placeholder; with 3 bills this is index
            // 2.
            if (index == oneBills.size() - 1) {
                applyMargins(billItemHolder.getRowContainer(), 10, 15, 10, isBlurred ? 8 : 15);
                billItemHolder.getViewDivider().setVisibility(View.GONE);
                billItemHolder.getBottomPlaceholder().setVisibility(View.GONE);
            }
            index++;
        }
    }

    /**
     * The title is replaced only when non-empty. The header is always clickable. The body starts
     * hidden only when the transaction is neither expandable nor final; otherwise it starts
     * expanded with the arrow flipped.
     */
    public void setupData(TransactionInfo transactionInfo, String timeLimitText, String stepsToPay, RechargeCategory rechargeCategory) {
        if (!TextUtils.isEmpty(transactionInfo.getTitle()))
            titleTextView.setText(transactionInfo.getTitle());
        dividerView.setVisibility(View.VISIBLE);
        iconImageView.setVisibility(VISIBLE);
        headerContainer.setOnClickListener(this);
        if (!transactionInfo.isExpandable() && !transactionInfo.isFinal()) {
            validationContainer.setVisibility(GONE);
        } else {
            validationContainer.setVisibility(VISIBLE);
            validityMinutes = validityMinutes == 0 ? 180 : 0;
            iconImageView.animate().rotation(validityMinutes).start();
            isExpanded = true;
        }

        // Vertical style uses description rows with an optional copy button, logo, secondary HTML
        // text and manual-advice link; the horizontal style uses key/value payment rows.
        if (transactionInfo.isVertical()) {
            View viewDivider = null;
            for (TransactionBillInfo transactionBillInfo : transactionInfo.getData()) {
                final View view = LayoutInflater.from(getContext()).inflate(R.layout.row_bill_info_bill_desc_fragment, null);
                CustomTextView ctvFieldTitle = (CustomTextView) view.findViewById(R.id.ctv_field_title_bill_detail_bill_desc);
                CustomTextView ctvFieldValue = (CustomTextView) view.findViewById(R.id.ctv_field_value_bill_detail_bill_desc);
                CustomTextView tvCopyField = (CustomTextView) view.findViewById(R.id.tv_copy_field_bill_detail_bill_desc);
                CustomTextView customTextView = (CustomTextView) view.findViewById(R.id.ctv_secondary_key_bill_detail_bill_desc);
                NetworkImageView networkImageView = (NetworkImageView) view.findViewById(R.id.img_logo);
                viewDivider = view.findViewById(R.id.divider_view);

                CustomTextView ctvManualAdvice = (CustomTextView) view.findViewById(R.id.ctv_manual_advice);
                if (transactionBillInfo.isManualAdvice())
                    ctvManualAdvice.setVisibility(VISIBLE);
                else
                    ctvManualAdvice.setVisibility(GONE);

                // The click is forwarded only when checkStatusListener has been set.
                ctvManualAdvice.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkStatusListener != null) {
                            checkStatusListener.onCheckStatus();
                        }
                    }
                });

                ctvFieldTitle.setText(transactionBillInfo.getKey());
                ctvFieldValue.setText(transactionBillInfo.getValue().trim());
                // Color.parseColor throws IllegalArgumentException when the code is not a format
                // it accepts.
                if (!TextUtils.isEmpty(transactionBillInfo.getColorCode()))
                    ctvFieldValue.setTextColor(Color.parseColor(transactionBillInfo.getColorCode()));

                if (transactionBillInfo.isBold()) {
                    ctvFieldValue.setTypeface(FontManager.robotoBold);
                }

                if (transactionBillInfo.isTextCopiable()) {
                    tvCopyField.setVisibility(VISIBLE);
                    AyoUtils.setCopyOnClick(tvCopyField, transactionBillInfo.getValue(), false);
                } else {
                    tvCopyField.setVisibility(GONE);
                }

                // This assignment decides the text finally shown: formatted currency for amounts,
                // otherwise the raw value.
                if (transactionBillInfo.isAmount()) {
                    ctvFieldValue.setText(AyoUtils.formatCurrency(transactionBillInfo.getValue()));
                } else {
                    ctvFieldValue.setText(transactionBillInfo.getValue());
                }

                if (!TextUtils.isEmpty(transactionBillInfo.getLogoUrl())) {
                    networkImageView.setVisibility(VISIBLE);
                    networkImageView.loadWithPlaceholder(transactionBillInfo.getLogoUrl(), R.mipmap.shared_ic_launcher);
                } else {
                    networkImageView.setVisibility(GONE);
                }
                if (TextUtils.isEmpty(transactionBillInfo.getSecondaryKey())) {
                    customTextView.setVisibility(GONE);
                } else {
                    customTextView.setVisibility(VISIBLE);
                    customTextView.setHtmlText(transactionBillInfo.getSecondaryKey());
                }
                timerContainerRight.addView(view);

                // A key of "timer" (any case) hides its own row and parses the value as an int for
                // createCountDownView. The how-to-pay label (when visible) and then the countdown,
                // each followed by a divider, are appended only if the countdown view comes back
                // visible.
                if (!TextUtils.isEmpty(transactionBillInfo.getKey()) && transactionBillInfo.getKey().equalsIgnoreCase("timer")) {
                    view.setVisibility(GONE);
                    View mTimerTextView = createCountDownView(Integer.parseInt(transactionBillInfo.getValue()), transactionBillInfo.getCreatedAt(), timeLimitText);
                    if (mTimerTextView.getVisibility() == VISIBLE) {
                        View mTimerTextViewLabel = createHowToPayView(timeLimitText, stepsToPay, rechargeCategory);
                        if (mTimerTextViewLabel.getVisibility() == VISIBLE) {
                            timerContainerRight.addView(mTimerTextViewLabel);
                            timerContainerRight.addView(getDividerView());
                        }
                        timerContainerRight.addView(mTimerTextView);
                        timerContainerRight.addView(getDividerView());
                    }
                }
                // This key hides its own row and appends the redeem instructions and a divider in
                // its place.
                if (!TextUtils.isEmpty(transactionBillInfo.getKey()) && transactionBillInfo.getKey().equalsIgnoreCase("GOOGLE_PLAY_INSTRUCTION")) {
                    view.setVisibility(GONE);
                    View viewGooglePlay = getHowToRedeem();
                    timerContainerRight.addView(viewGooglePlay);
                    timerContainerRight.addView(getDividerView());
                }
            }
            // Only the divider of the last data row is made invisible; INVISIBLE keeps its space,
            // unlike GONE.
            if (viewDivider != null)
                viewDivider.setVisibility(View.INVISIBLE);
        } else {
            // Horizontal style: rows are styled by final, first and last position, and option rows
            // show a checkbox.
            View bottomPlaceHolder = null;
            int index = 0;
            for (TransactionBillInfo transactionBillInfo : transactionInfo.getData()) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.row_payment_info_bill_desc_fragment, null);
                CustomTextView ctvKey = (CustomTextView) view.findViewById(R.id.ctv_key_monthly_bill_detail_header);
                CustomTextView ctvValue = (CustomTextView) view.findViewById(R.id.ctv_value_monthly_bill_detail_header);
                CustomTextView ctvSecondary = (CustomTextView) view.findViewById(R.id.ctv_field_subtext_bill_detail);
                CheckBox ckbSelect = (CheckBox) view.findViewById(R.id.ckb_bill_selection);
                // This local shadows the header divider field inside the loop; after the loop,
                // dividerView again means the field.
                View dividerView = view.findViewById(R.id.view_divider_view);

                bottomPlaceHolder = view.findViewById(R.id.view_bottom_placeholder);

                ctvKey.setText(transactionBillInfo.getKey());
                RelativeLayout rowContainer = (RelativeLayout) view.findViewById(R.id.rl_horizontal_row_container);
                if (transactionBillInfo.isAmount()) {
                    ctvValue.setText(AyoUtils.formatCurrency(transactionBillInfo.getValue()));
                } else {
                    ctvValue.setText(transactionBillInfo.getValue());
                }

                timerContainerRight.addView(view);
                if (transactionBillInfo.isBold()) {
                    ctvValue.setTypeface(FontManager.robotoBold);
                }
                if (!TextUtils.isEmpty(transactionBillInfo.getColorCode()))
                    ctvValue.setTextColor(Color.parseColor(transactionBillInfo.getColorCode()));

                if (transactionBillInfo.isTextCopiable()) {
                    // Returning false leaves the long click unconsumed.
                    ctvValue.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            ClipboardAndTextUtils.copyToClipboard(AppController.getInstance(), transactionBillInfo.getValue(), "Copied");
                            return false;
                        }
                    });
                }

                // This final assignment wins: IDR values are formatted as currency, other values
                // are prefixed with their value type and a space.
                if (transactionBillInfo.isIdr()) {
                    ctvValue.setText(AyoUtils.formatCurrency(transactionBillInfo.getValue()));
                } else {
                    ctvValue.setText(transactionBillInfo.getValueType() + " " + transactionBillInfo.getValue());
                }

                ctvSecondary.setVisibility(TextUtils.isEmpty(transactionBillInfo.getSecondaryKey()) ? GONE : VISIBLE);
                ctvSecondary.setText(TextUtils.isEmpty(transactionBillInfo.getSecondaryKey()) ? "" : transactionBillInfo.getSecondaryKey());
                dividerView.setVisibility(transactionBillInfo.isHasSeparator() ? VISIBLE : GONE);

                ckbSelect.setVisibility(transactionBillInfo.isOption() ? View.VISIBLE : View.GONE);

                if (transactionInfo.isFinal()) {
                    ctvKey.setTypeface(FontManager.robotoBold);
                    ctvKey.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_16));
                    ctvValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_16));
                    applyMargins(rowContainer, 10, 8, 10, 8);
                }

                // For a non-final list of one row, both rules apply and the last-row margins 10,
                // 18, 10, 16 win, since they are applied second.
                if (index == 0 && !transactionInfo.isFinal())
                    applyMargins(rowContainer, 10, 11, 10, 0);

                if (index == transactionInfo.getData().size() - 1 && !transactionInfo.isFinal())
                    applyMargins(rowContainer, 10, 18, 10, 16);

                index++;
            }

            // A final transaction has no header or header divider, and its rows sit on a gray
            // background.
            if (transactionInfo.isFinal()) {
                headerContainer.setVisibility(GONE);
                dividerView.setVisibility(GONE);
                timerContainerRight.setBackgroundColor(AppController.getInstance().getResources().getColor(R.color.gray_eeeeee));
            }

            // Only the last row's placeholder is shown, because the variable keeps the last
            // inflated row.
            if (bottomPlaceHolder != null && !transactionInfo.isFinal())
                bottomPlaceHolder.setVisibility(VISIBLE);
        }
    }

    /**
     * Only the header id is handled; isExpanded chooses between collapsing and toggling.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_bill_detail_header_container:
                if (isExpanded) {
                    collapseDetails();
                } else {
                    toggleDetails();
                }
                break;
        }
    }
}
