/*
 * Shows the summary of a recharge transaction: operator logo, amount, product name, account number
 * or contact name, an optional description and a savings and program-bonus banner. The constructor
 * inflates the layout once and caches its child views, which every setter then writes to. Callers
 * fill it either from plain strings with setData or from a TransactionData with
 * setTransactionData, and may then pass the final paid amount to updateSavedAmount.
 * updateSavedAmount and showValidityBanner read the transaction stored in AppPreferences, not any
 * argument, and both set the visibility of the same saved-amount container, with the banner step
 * running last so it can show a container the savings step hid.
 */
package com.rentebex.view.widgets.linearlayout;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.controller.firebase.SegmentationManager;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.model.TransactionData;
import com.rentebex.model.firebase.rechargenumberhistory.UserRechargeHistoryData;
import com.rentebex.model.others.extradata.segmentation.Program;
import com.rentebex.model.user.segment.CurrentProgram;
import com.rentebex.utils.AyoUtils;
import com.rentebex.utils.TimeUtils;
import com.rentebex.utils.AppPreferences;
import com.rentebex.view.widgets.ImageView.NetworkImageView;
import com.rentebex.view.widgets.ImageView.RoundedImageView;
import com.rentebex.view.widgets.textview.CustomTextView;

import java.util.Date;

public class TransactionDetailView extends LinearLayout {

    private RoundedImageView operatorLogo;
    private CustomTextView amountView;
    private CustomTextView accountNumberView;
    private CustomTextView productNameView;
    private CustomTextView descriptionView;

    private RelativeLayout savedAmountContainer;
    private CustomTextView amountSavedView;
    private ImageView cashbackBar;
    private NetworkImageView ayountungIcon;

    public TransactionDetailView(Context context) {
        this(context, null);
    }

    public TransactionDetailView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TransactionDetailView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Child views are looked up here, so they are ready before any setter is called.
        addView(getChildView());
    }

    private View getChildView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.transaction_detail_view, this, false);
        operatorLogo = view.findViewById(R.id.iv_operator_logo_transaction_details_view);
        amountView = view.findViewById(R.id.tv_amount_transaction_details_view);
        productNameView = view.findViewById(R.id.tv_product_name_transaction_details_view);
        accountNumberView = view.findViewById(R.id.tv_account_number_transaction_details_view);
        descriptionView = view.findViewById(R.id.tv_product_description_transaction_details_view);
        descriptionView = view.findViewById(R.id.tv_product_description_transaction_details_view);
        cashbackBar = view.findViewById(R.id.iv_cashback_discount_bar);
        savedAmountContainer = view.findViewById(R.id.rl_saved_amount_container_transaction_details_view);
        amountSavedView = view.findViewById(R.id.tv_amount_saved_transaction_details_view);
        ayountungIcon = view.findViewById(R.id.iv_ayountung_icon_transaction_details_view);
        return view;
    }

    /**
     * An empty product name hides its view instead of showing blank text; the description is shown
     * only for non-empty text, otherwise its visibility from the layout is kept.
     */
    public void setData(String amount, String logoUrl, String productName, String designation, String accountNumber) {
        if (productName.isEmpty())
            productNameView.setVisibility(GONE);
        else
            productNameView.setText(productName);
        amountView.setText(amount);
        accountNumberView.setText(accountNumber);
        operatorLogo.loadWithPlaceholder(logoUrl, R.mipmap.shared_ic_launcher);
        if (descriptionView != null && !TextUtils.isEmpty(designation)) {
            descriptionView.setText(designation);
            descriptionView.setVisibility(VISIBLE);
        }
    }

    public void setTransactionData(String amount, String productName, TransactionData transactionData,boolean shouldShowProductDescription) {

        amountView.setText(AyoUtils.formatCurrency(String.valueOf(amount)));
        productNameView.setText(productName);
        // The phone number is shown first and then replaced by setContactName's favourite-contact
        // lookup; if that lookup throws, the phone number stays.
        accountNumberView.setText(transactionData.getUserPhone());
        operatorLogo.loadWithPlaceholder(transactionData.getNetwork().getLogo(), R.mipmap.shared_ic_launcher);
        setContactName(transactionData.getUserPhone());
        if (shouldShowProductDescription) {
            // Only the first product detail's description is used.
            if (!TextUtils.isEmpty(transactionData.getNetwork().getProductDetails().get(0).getDescription())) {
                descriptionView.setText(transactionData.getNetwork().getProductDetails().get(0).getDescription());
                descriptionView.setVisibility(VISIBLE);
            }
        }
        // Shows the program banner with no savings (0) for every category except AYO_PROGRAM.
        if(transactionData.rechargeCategory!=RechargeCategory.AYO_PROGRAM)
            showValidityBanner(0);
        
    }

    /**
     * Worked example with Rentebex price 10000 and slash price 12000: finalAmount 11000 with
     * shouldTrim caps it at 10000, so saved = 12000 + 10000 - 10000 = 2000; without trim saved =
     * 12000 + 11000 - 10000 = 13000.
     */
    public void updateSavedAmount(long finalAmount, boolean shouldTrim) {
        TransactionData transactionData;
        transactionData = AppPreferences.getTransactionData();

        // The saved amount is slash price plus the effective final amount minus the Rentebex price.
        // A missing or zero slash price counts as the Rentebex price.
        long initialAmount = AyoUtils.parseAmountToLong(transactionData.getNetwork().getProductDetails().get(0).getRentebexPrice());
        long slashVal = TextUtils.isEmpty(transactionData.getNetwork().getProductDetails().get(0).getSlashPrice())
                || AyoUtils.parseAmountToLong(transactionData.getNetwork().getProductDetails().get(0).getSlashPrice()) == 0 ?
                AyoUtils.parseAmountToLong(transactionData.getNetwork().getProductDetails().get(0).getRentebexPrice()) :
                AyoUtils.parseAmountToLong(transactionData.getNetwork().getProductDetails().get(0).getSlashPrice());
        // shouldTrim caps finalAmount at the Rentebex price before the sum, so a final amount
        // above that price adds nothing extra to the saving.
        long savedAmount = slashVal + (shouldTrim ? (finalAmount > initialAmount ? initialAmount : finalAmount) : finalAmount) - initialAmount;

        // Only a positive saving shows the container; zero or negative hides it, though the banner
        // step below may show it again.
        if (savedAmount > 0) {
            amountSavedView.setHtmlText(AppController.getInstance().getString(R.string.amount_saved_transaction_detail_pre) +
                    " <b>" + AyoUtils.formatLongAmount(savedAmount) + "</b> " +
                    AppController.getInstance().getString(R.string.amount_saved_transaction_detail_post));

            savedAmountContainer.setVisibility(VISIBLE);
        } else {
            savedAmountContainer.setVisibility(GONE);
        }
        // Passing the computed saving lets the banner merge the saving and the program bonus into
        // one line.
        if(transactionData.rechargeCategory!=RechargeCategory.AYO_PROGRAM)
            showValidityBanner(savedAmount);
    }
    
    /**
     * Shows program bonus text and icon only for PULSA, PAKET_DATA, LISTRIK_PREPAID, ANDROMAX and
     * BOLT, and only when the user's current program has the banner flag, both dates present and
     * parseable, a named program entry and more than 0 remaining days.
     */
    private void showValidityBanner(long savedAmount)
    {
        try {
            TransactionData transactionData = AppPreferences.getTransactionData();
            // Reads the category from the stored transaction, not the one given to
            // setTransactionData, and other categories fall through the switch with no effect.
            switch (transactionData.getRechargeCategory()) {
                case PULSA:
                case PAKET_DATA:
                case LISTRIK_PREPAID:
                case ANDROMAX:
                case BOLT:
                    CurrentProgram currentProgram = AppPreferences.getUserData().getSegmentation().getPrograms().getCurrentProgram();
                    Program programData = SegmentationManager.getInstance().getCurrentProgramData();
                    if (currentProgram != null && currentProgram.isShowValidityBanner() && !TextUtils.isEmpty(currentProgram.getActivationDate()) && !TextUtils.isEmpty(currentProgram.getExpirationDate())) {
                        Date expiryDate = TimeUtils.parseDate(currentProgram.getExpirationDate());
                        Date activationDate = TimeUtils.parseDate(currentProgram.getActivationDate());
                        if (programData != null && !TextUtils.isEmpty(programData.getProgramName()) && expiryDate != null && activationDate != null && currentProgram.getRemainingDays() > 0) {
                            String programBonus;
                            // A bonus of 0 becomes an empty string, which suppresses both text
                            // updates below.
                            if (programData.getBonus().getProgramBonus() == 0) {
                                programBonus = "";
                            } else {
                                programBonus = AyoUtils.formatLongAmount(programData.getBonus().getProgramBonus());
                            }

                            // With a positive saving and no bonus, the text and visibility set by
                            // updateSavedAmount are left as they are.
                            if (savedAmount > 0) {
                                if (!TextUtils.isEmpty(programBonus)) {
                                    savedAmountContainer.setVisibility(VISIBLE);
                                    amountSavedView.setHtmlText(AppController.getInstance().getString(R.string.amount_saved_transaction_detail_pre_ayountung) + " <b>" + AyoUtils.formatLongAmount(savedAmount) + "  " + AppController.getInstance().getString(R.string.amount_saved_transaction_detail_post_ayountung) + " " + programBonus + "</b>");
                                    cashbackBar.setColorFilter(ContextCompat.getColor(getContext(), R.color.green_FF85CB31), PorterDuff.Mode.SRC_ATOP);
                                }

                            } else {
                                // With no saving the container is made visible even without a
                                // bonus, so it can show the layout's existing text.
                                savedAmountContainer.setVisibility(VISIBLE);
                                if (!TextUtils.isEmpty(programBonus)) {
                                    amountSavedView.setHtmlText(AppController.getInstance().getString(R.string.amount_saved_transaction_detail_post_ayountung) + " " + programBonus + "</b>");
                                    cashbackBar.setColorFilter(ContextCompat.getColor(getContext(), R.color.green_FF85CB31), PorterDuff.Mode.SRC_ATOP);
                                }
                            }
                            // The icon is loaded with placeholder 0 and shown only when the
                            // program has an icon URL.
                            if (!TextUtils.isEmpty(programData.getProgramIconUrl())) {
                                ayountungIcon.loadWithPlaceholder(programData.getProgramIconUrl(), 0);
                                ayountungIcon.setVisibility(VISIBLE);
                            }
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes the favourite-contact name as HTML into the account number view; an exception leaves
     * the current text.
     */
    public void setContactName(String toThisUser) {
        try {
            UserRechargeHistoryData data = AppPreferences.getUserRechargeHistoryData();
            accountNumberView.setHtmlText(data.getUserFavoriteContactName(toThisUser));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
