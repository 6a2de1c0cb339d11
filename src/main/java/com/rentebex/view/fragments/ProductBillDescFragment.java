/*
 * Shows one bill for a selected biller and hands it off to payment selection. The bill comes
 * either from a live inquiry or from a fetched product bill. onCreate parses the arguments and
 * registers with PusherManager and InquiryCache for the whole fragment lifetime, and onDestroy
 * unregisters. onCreateView binds every view and then renders amounts, fees, an optional itemized
 * and selectable bill detail, a min/max amount input, auto-debit info and a property password
 * gate. Later push or cache updates re-render the inquiry or navigate away. totalAmount,
 * tptInquiryIds, minPayment/maxPayment and paymentLocked are shared state that decide what is paid
 * and whether the pay button works.
 */
package com.rentebex.view.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.rentebex.R;
import com.rentebex.analytics.recharge.BranchTracker;
import com.rentebex.analytics.CleverTapManager;
import com.rentebex.analytics2.AnalyticsTracker;
import com.rentebex.controller.AppController;
import com.rentebex.controller.activityresult.ActivityResultHandler;
import com.rentebex.controller.inquiry.InquiryCache;
import com.rentebex.controller.pusher.PusherManager;
import com.rentebex.enums.InquiryStatus;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.listeners.InquiryListener;
import com.rentebex.listeners.IntBooleanIntListener;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.RechargeCategoryFragmentState;
import com.rentebex.model.TransactionData;
import com.rentebex.model.firebase.property.PropertyHistory;
import com.rentebex.model.inquiry.Inquiry;
import com.rentebex.model.inquiry.InquiryData;
import com.rentebex.model.inquiry.InquiryResponse;
import com.rentebex.model.products.ProductBill;
import com.rentebex.model.products.ProductBillInfo;
import com.rentebex.model.products.PropertyPrivateDataResponse;
import com.rentebex.model.property.PropertyRequest;
import com.rentebex.model.rechargedata.Biller;
import com.rentebex.model.rechargedata.Product;
import com.rentebex.model.user.BillInfo;
import com.rentebex.api.request.inquiry.CancelInquiryTask;
import com.rentebex.product.PropertyPasswordTask;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;
import com.rentebex.utils.DebugLogger;
import com.rentebex.utils.FontManager;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.activity.payment.PaymentSelectionActivity;
import com.rentebex.view.widgets.CustomInputText;
import com.rentebex.view.widgets.ImageView.NetworkImageView;
import com.rentebex.view.widgets.ImageView.RoundedImageView;
import com.rentebex.view.widgets.SnackbarHelper;
import com.rentebex.view.widgets.linearlayout.BillDetailView;
import com.rentebex.view.widgets.linearlayout.HeaderValueView;
import com.rentebex.view.widgets.linearlayout.SoftKeyboardHandledLinearLayout;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Both listener interfaces are registered in loadArguments and removed in onDestroy, so callbacks
 * can arrive whenever the fragment exists, not only while its view is shown. The host context must
 * implement ProductBillDescListener (checked in onAttach), because every navigate-away path goes
 * through it.
 */
public class ProductBillDescFragment extends Fragment implements InquiryCache.InquiryUpdateListener, PusherManager.PusherListener {
    /**
     * Holds this fragment so the same reference is passed to addListener/addUpdateListener and
     * later to the matching remove calls.
     */
    private ProductBillDescFragment self;
    private InquiryCache inquiryController;
    private String billName;
    private CustomTextView billerNameText, processingFeeText, totalAmountText, subscriberIdText, billAmountText;
    private CustomTextView subscriberIdHeader;
    private CustomTextView billHeaderText, billAmountHeaderText, cancelRequestText;
    private NetworkImageView bottomBannerImage;
    private RoundedImageView operatorIcon;
    private HeaderValueView branchNameView, durationView;
    private RelativeLayout productBillContainer;
    private LinearLayout productInfoContainer,billDetailBillContainer;
    private Button payButton;
    private BottomSheetDialog autoDebitDialog;
    private LinearLayout autoDebitInfoContainer,poweredByContainer;
    private View autoDebitDialogView;
    private CustomTextView autoDebitPoweredBy;
    private CustomTextView totalPaymentText,ayoloanPaymentText;


    private RechargeCategory rechargeCategory;

    private Biller rechargeData;
    private ProductBill productBill;
    private PropertyHistory propertyHistory;
    private Inquiry inquiry;
    private ProductBillDescListener listener;
    /**
     * Set to true before the cancel request is sent and reset only when it fails. While it is
     * true, a CANCELLED push for this inquiry does not trigger navigation from
     * onInquiryPushReceived, because cancelInquiry's success callback already navigates.
     */
    private boolean inquiryCancelling;
    private RelativeLayout totalPaymentContainer;
    private LinearLayout billDetailContainer,minMaxAmountContainer;
    private BillDetailView billDetailView;
    /**
     * Amount carried into payment. It is first set by bindInquiryDetails or
     * bindProductBillDetails, then overwritten by bill item (de)selection and by
     * parseEditedAmount. It is read by the auto-debit wallet check, the amount hint and
     * validation, and trackTransactionData.
     */
    private long totalAmount;
    private BillInfo billInfo;
    private SoftKeyboardHandledLinearLayout keyboardParentView;
    private CustomInputText amountInput;
    /**
     * Bounds are 0 unless bindBillDetails finds a positive value on productBill. In validateAmount
     * and parseEditedAmount a maxPayment of 0 or less means there is no upper limit.
     */
    private long minPayment;
    private long maxPayment;
    /**
     * Set to true only for auto-debit registered status 3. The pay button's click handler then
     * ignores taps, even if something later re-enables the button.
     */
    private boolean paymentLocked;
    private NetworkImageView autoDebitBillerLogo;
    private CustomTextView autoDebitMessage;
    private LinearLayout topBorder;
    private ScrollView scrollView;
    private String sourceName;
    /**
     * Ids of the bill items currently selected for payment. The list is seeded with every item id
     * greater than 0, then items are added or removed as checkboxes change. The list goes into
     * BillInfo for payment, and refreshPayButtonState needs it to be non-empty.
     */
    private ArrayList<Integer> tptInquiryIds = new ArrayList<Integer>();
    private RelativeLayout cicilanBannerContainer;
    private CustomTextView cicilanBannerText;
    private NetworkImageView cicilanBannerImage;
    /**
     * Remains -1 only until loadArguments runs. After that, Bundle.getInt yields 0 when the
     * "view_pager_position" key is absent.
     */
    private int viewPagerPosition = -1;
    public int getViewPagerPosition() {
        return viewPagerPosition;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are parsed here, before onCreateView, so renderBill can rely on rechargeData,
        // rechargeCategory and the inquiry/productBill already being set.
        loadArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.product_bill_desc_fragment, container, false);
        // bindViews must come first: renderBill and every helper it calls write straight into the
        // fields that bindViews assigns.
        bindViews(parentView);
        renderBill();
        return parentView;
    }

    private void loadArguments() {
        self = this;

        // Registration happens here in onCreate rather than when the view is created, so it pairs
        // with the removal in onDestroy.
        PusherManager.getInstance().addListener(self);

        inquiryController = InquiryCache.getInstance();
        inquiryController.addUpdateListener(self);

        // getArguments() must be non-null. The inquiry and product bill are looked up under their
        // class simple names, and the biller arrives as Gson JSON under "selected_operator".
        inquiry = getArguments().getParcelable(Inquiry.class.getSimpleName());
        productBill = getArguments().getParcelable(ProductBill.class.getSimpleName());
        rechargeData = new Gson().fromJson(getArguments().getString("selected_operator"), Biller.class);

        rechargeCategory = (RechargeCategory) getArguments().getSerializable("categoryName");
        viewPagerPosition = getArguments().getInt("view_pager_position");
        sourceName = getArguments().getString("source");

        // Narrows the biller's product list to the inquiry's product, so every later
        // getProductDetails().get(0) refers to that product.
        rechargeData = filterProductByInquiry(rechargeData, inquiry);

        if (productBill != null){
            propertyHistory = productBill.getPropertyHistory();
        }
    }

    /**
     * Must run after the bill has been bound, since it reports totalAmount. An inquiry bill
     * reports the inquiry's phone and name as "Manual". Otherwise the property address (or account
     * number) and bill name are reported as "Prepaid" for LISTRIK_PREPAID and "Postpaid" for every
     * other category.
     */
    private void trackBillReceipt() {
        AnalyticsTracker.getInstance().sendScreenView("Bill Receipt " + rechargeCategory.getCategoryName());

        if (rechargeData.getIsInquiry() && inquiry != null) {
            CleverTapManager.getInstance().trackProductBillViewed(rechargeCategory, inquiry.getUserPhone(), rechargeData, totalAmount, inquiry.getName(), sourceName, "Manual");
            BranchTracker.getInstance().logViewItem(rechargeCategory, rechargeData, rechargeData.getProductDetails().get(0), inquiry.getUserPhone(), totalAmount, "Manual");
        } else {
            if (rechargeCategory == RechargeCategory.LISTRIK_PREPAID){
                CleverTapManager.getInstance().trackProductBillViewed(rechargeCategory, buildPropertyAddress(productBill), rechargeData, totalAmount, productBill.getName(), sourceName, "Prepaid");
                BranchTracker.getInstance().logViewItem(rechargeCategory, rechargeData, rechargeData.getProductDetails().get(0), buildPropertyAddress(productBill), totalAmount, "Prepaid");
            }else {
                CleverTapManager.getInstance().trackProductBillViewed(rechargeCategory, buildPropertyAddress(productBill), rechargeData, totalAmount, productBill.getName(), sourceName, "Postpaid");
                BranchTracker.getInstance().logViewItem(rechargeCategory, rechargeData, rechargeData.getProductDetails().get(0), buildPropertyAddress(productBill), totalAmount, "Postpaid");
            }
        }
    }

    /**
     * Mutates the given Biller's list in place and returns the same instance. The loop does not
     * stop at a match, so the last product whose pId string equals the inquiry's wins. Example:
     * pIds 10, 20, 30 with inquiry pId "20" leaves only product 20. With no inquiry or no match,
     * the list is left unchanged.
     */
    private Biller filterProductByInquiry(Biller rechargeData, Inquiry inquiry) {
        Product product = null;

        if (inquiry != null) {
            for (Product mProduct : rechargeData.getProductDetails()) {
                if (String.valueOf(mProduct.getpId()).equals(inquiry.getPId())) {
                    product = mProduct;
                }
            }

            if (product != null) {
                rechargeData.getProductDetails().clear();
                rechargeData.getProductDetails().add(product);
            }
        }

        return rechargeData;
    }

    /**
     * Both the edit-subscriber link and the cancel-request text route to
     * onEditSubscriberIdClicked, so "edit" and "cancel" behave identically.
     */
    private void bindViews(View view) {
        billerNameText = (CustomTextView) view.findViewById(R.id.ctv_biller_name_pay_tv_bill);
        operatorIcon = (RoundedImageView) view.findViewById(R.id.iv_operator_icon_pay_tv_bill);
        productInfoContainer = (LinearLayout) view.findViewById(R.id.ll_bill_detail_product_info_container_bill_desc_fragment);
        subscriberIdText = (CustomTextView) view.findViewById(R.id.ctv_subscriber_id_pay_tv_bill);


        billHeaderText = (CustomTextView) view.findViewById(R.id.tv_bill_header_product_bill_desc);
        billAmountHeaderText = (CustomTextView) view.findViewById(R.id.tv_bill_amount_header_product_bill_desc);


        billAmountText = (CustomTextView) view.findViewById(R.id.ctv_bill_amount_pay_tv_bill);
        processingFeeText = (CustomTextView) view.findViewById(R.id.ctv_processing_fee_pay_tv_bill);
        totalAmountText = (CustomTextView) view.findViewById(R.id.ctv_total_amount_pay_tv_bill);
        subscriberIdHeader = view.findViewById(R.id.inquiry_bill_subscriber_id_header);
        productBillContainer = view.findViewById(R.id.container_product_bill_desc);
        branchNameView = view.findViewById(R.id.header_value_view_branch_name_product_bill_desc_fragment);
        durationView = view.findViewById(R.id.header_value_view_duration_product_bill_desc_fragment);
        branchNameView.getTvHeader().setTypeface(FontManager.robotoBold);
        durationView.getTvHeader().setTypeface(FontManager.robotoBold);
        view.findViewById(R.id.ctv_edit_subscriber_id_inquiry_bill).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditSubscriberIdClicked();
            }
        });

        totalPaymentContainer=(RelativeLayout) view.findViewById(R.id.rl_total_payment_container_product_desc);
        payButton=(Button) view.findViewById(R.id.btn_proceed_payment_product_bill_desc);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are dropped while auto-debit status 3 has locked payment. This guard
                // applies on top of the enabled state set elsewhere.
                if (!paymentLocked){
                    onProcessPaymentClicked();
                }
            }
        });
        payButton.setTypeface(FontManager.robotoBold);


        cancelRequestText = (CustomTextView) view.findViewById(R.id.cancel_request_product_bill_request);
        bottomBannerImage = (NetworkImageView) view.findViewById(R.id.niv_powered_by_bni);
        cancelRequestText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditSubscriberIdClicked();
            }
        });
        topBorder = (LinearLayout) view.findViewById(R.id.ll_top_border);


        // Each sub-binder fills its own group of fields. All of them must run before renderBill
        // touches those views.
        bindBillDetailViews(view);
        bindCicilanViews(view);
        bindAutoDebitViews(view);
    }

    private void bindAutoDebitViews(View view) {
        autoDebitInfoContainer = (LinearLayout) view.findViewById(R.id.ll_auto_debit_registered_info);
        poweredByContainer = (LinearLayout) view.findViewById(R.id.ll_powered_by_container);
        autoDebitBillerLogo = (NetworkImageView) view.findViewById(R.id.iv_auto_debit_biller_logo);
        autoDebitMessage = (CustomTextView) view.findViewById(R.id.tv_auto_debit_biller_message);
        autoDebitPoweredBy = (CustomTextView) view.findViewById(R.id.tv_auto_debit_powered_by);
    }

    private void bindCicilanViews(View parentView) {
        cicilanBannerContainer = (RelativeLayout) parentView.findViewById(R.id.cicilan_banner_container_product_bill_desc);
        cicilanBannerImage = (NetworkImageView) parentView.findViewById(R.id.iv_cicilan_banner_product_bill_desc);
        cicilanBannerText = (CustomTextView) parentView.findViewById(R.id.tv_cicilan_banner_product_bill_desc);

    }

    private void bindBillDetailViews(View view) {
        billDetailBillContainer = (LinearLayout) view.findViewById(R.id.bill_detail_product_bill_container_desc_fragment);
        billDetailContainer = (LinearLayout) view.findViewById(R.id.bill_detail_product_bill_desc_fragment);
        totalPaymentText=(CustomTextView) view.findViewById(R.id.ctv_total_payment_bill_desc_fragment);
        ayoloanPaymentText =(CustomTextView) view.findViewById(R.id.ctv_ayoloan_payment_text);
        minMaxAmountContainer=(LinearLayout) view.findViewById(R.id.min_max_amount_to_pay_product_bill_desc);
        amountInput=(CustomInputText) view.findViewById(R.id.cit_amount_open_amount_product_bill_desc);
        scrollView=(ScrollView) view.findViewById(R.id.scrollview_product_bill_desc);
        keyboardParentView = (SoftKeyboardHandledLinearLayout)view.findViewById(R.id.softkeyboard_parent_view);
        // When the keyboard opens, the scroll view jumps down to the bottom edge of the
        // cancel-request text. The jump is posted so it runs after the current layout pass has
        // resized the views.
        keyboardParentView.setOnSoftKeyboardVisibilityChangeListener(new SoftKeyboardHandledLinearLayout.OnSoftKeyboardVisibilityChangeListener() {
            @Override
            public void onSoftKeyboardShown() {
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(0, cancelRequestText.getBottom());
                    }
                });
            }

            @Override
            public void onSoftKeyboardHidden() {

            }
        });
    }

    /**
     * Builds one italic 14sp key/value row for the min/max list. It is inflated with a null parent
     * and attached by the caller via addView.
     */
    private View createKeyValueRow(String key, String value) {
        View rowView = LayoutInflater.from(getActivity()).inflate(R.layout.key_value_horizontal, null);
        CustomTextView keyTextView=(CustomTextView) rowView.findViewById(R.id.tv_key_key_value_horizontal);
        CustomTextView valueTextView=(CustomTextView) rowView.findViewById(R.id.tv_value_key_value_horizontal);
        keyTextView.setText(key);
        valueTextView.setText(value);
        keyTextView.setTypeface(FontManager.robotoItalic);
        valueTextView.setTypeface(FontManager.robotoItalic);
        keyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        return rowView;
    }

    /**
     * Order matters here. The bind*Details step sets totalAmount, which bindBillDetails then uses
     * for the amount hint and initial validation. setupAutoDebit compares the wallet with
     * totalAmount, and tracking runs last so it reports the final total. An inquiry bill is used
     * only when the biller is an inquiry biller and an inquiry was passed.
     */
    private void renderBill() {
        operatorIcon.loadImage(rechargeData.getLogo(), R.mipmap.shared_ic_launcher);
        subscriberIdHeader.setText(rechargeCategory.getHeaderAccountNumber());

        if (rechargeData.getIsInquiry() && inquiry != null) {
            bindInquiryDetails();
        } else {
            bindProductBillDetails();
        }
        bindBillDetails();
        updateBannerVisibility();
        setupAutoDebit();
        trackBillReceipt();
    }

    /**
     * Auto-debit UI appears only when productBill exists, its switch is on and info is present.
     * Status 0 shows the banner. Status 1 shows it, hides cancel-request and shows pay only if the
     * wallet is short. Status 2 shows it plus the pay button. Status 3 hides the banner, locks and
     * disables payment and opens the dialog. Any other status hides it. Color.parseColor throws
     * IllegalArgumentException on an unparseable bgColor.
     */
    private void setupAutoDebit() {
        if (productBill == null || !productBill.isAutoDebitSwitch() || productBill.getAutoDebitInfo() == null){
            setAutoDebitVisible(false);
        }else {
            switch (productBill.getAutoDebitInfo().getRegisteredStatus()){
                case 0:
                    autoDebitInfoContainer.setBackgroundColor(Color.parseColor(productBill.getAutoDebitInfo().getBgColor()));
                    autoDebitBillerLogo.loadImage(productBill.getAutoDebitInfo().getPoweredByImage(), 0);
                    autoDebitMessage.setHtmlText(productBill.getAutoDebitInfo().getDescription());
                    autoDebitPoweredBy.setText(productBill.getAutoDebitInfo().getPoweredByText());
                    updatePoweredBy();
                    setAutoDebitVisible(true);
                    break;

                case 1:
                    autoDebitInfoContainer.setBackgroundColor(Color.parseColor(productBill.getAutoDebitInfo().getBgColor()));
                    autoDebitBillerLogo.loadImage(productBill.getAutoDebitInfo().getPoweredByImage(), 0);
                    autoDebitMessage.setHtmlText(productBill.getAutoDebitInfo().getDescription());
                    autoDebitPoweredBy.setText(productBill.getAutoDebitInfo().getPoweredByText());

                    cancelRequestText.setVisibility(View.GONE);
                    // the pay button is only needed when the wallet balance does not cover the total
                    if (AyoUtils.parseAmountToLong(AppPreferences.getUserData().getWalletAmount()) >= totalAmount){
                        // Example: a wallet of 50000 against a total of 45000 hides the button; a
                        // wallet of 40000 against the same total shows it.
                        payButton.setVisibility(View.GONE);
                    }else {
                        payButton.setVisibility(View.VISIBLE);
                    }
                    updatePoweredBy();
                    setAutoDebitVisible(true);
                    break;

                case 2:
                    autoDebitInfoContainer.setBackgroundColor(Color.parseColor(productBill.getAutoDebitInfo().getBgColor()));
                    autoDebitBillerLogo.loadImage(productBill.getAutoDebitInfo().getPoweredByImage(), 0);
                    autoDebitMessage.setHtmlText(productBill.getAutoDebitInfo().getDescription());
                    autoDebitPoweredBy.setText(productBill.getAutoDebitInfo().getPoweredByText());

                    payButton.setVisibility(View.VISIBLE);
                    updatePoweredBy();
                    setAutoDebitVisible(true);
                    break;

                case 3:
                    payButton.setVisibility(View.VISIBLE);
                    setAutoDebitVisible(false);
                    // The lock is set before the dialog opens, so the button cannot be used while
                    // the sheet is up. Dismissing the sheet always navigates away.
                    paymentLocked = true;
                    setPayButtonEnabled(false);
                    showAutoDebitDialog();
                    break;

                default:
                    setAutoDebitVisible(false);
            }
        }
    }

    /**
     * The powered-by row is shown only when both the image URL and the text are non-empty; if
     * either is missing, the whole row is hidden.
     */
    private void updatePoweredBy() {
        if (TextUtils.isEmpty(productBill.getAutoDebitInfo().getPoweredByImage()) || TextUtils.isEmpty(productBill.getAutoDebitInfo().getPoweredByText())) {
            poweredByContainer.setVisibility(View.GONE);
        } else {
            poweredByContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The top border and the auto-debit container are mutually exclusive, so exactly one of them
     * is visible after each call.
     */
    private void setAutoDebitVisible(boolean visible){
        if (visible) {
            topBorder.setVisibility(View.GONE);
            autoDebitInfoContainer.setVisibility(View.VISIBLE);
        } else {
            topBorder.setVisibility(View.VISIBLE);
            autoDebitInfoContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a fresh bottom sheet each time it is called. Back and the close icon both end in
     * dismiss, and every dismissal triggers onAutoDebitDismissed. Outside touches are disabled, so
     * the user can leave the sheet only through those paths.
     */
    private void showAutoDebitDialog() {
        autoDebitDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.auto_debit_registration_info, null);
        autoDebitDialog = new BottomSheetDialog(getActivity(), R.style.BottomSheetDialogStyle);
        autoDebitDialog.setContentView(autoDebitDialogView);

        CustomTextView autoDebitTitle=(CustomTextView) autoDebitDialogView.findViewById(R.id.tv_title_dialog_auto_debit_annoucemnt);
        NetworkImageView autoDebitLogo=(NetworkImageView) autoDebitDialogView.findViewById(R.id.iv_auto_biller_logo);
        ImageView closeDialog=(ImageView) autoDebitDialogView.findViewById(R.id.iv_close_auto_debit_annoucement_dialog);
        CustomTextView autoDebitInfo=(CustomTextView) autoDebitDialogView.findViewById(R.id.tv_desc_dialog_auto_debit_annoucemnt);

        autoDebitDialog.setOnCancelListener(dialog -> {
            onAutoDebitCancel(dialog);
        });

        closeDialog.setOnClickListener(v -> {
            onAutoDebitCloseClicked(v);

        });

        autoDebitDialog.setOnShowListener(dialog -> {
            onAutoDebitSheetShown(dialog);
        });

        autoDebitDialog.setOnDismissListener(dialog -> {
            onAutoDebitDismissed(dialog);
        });

        autoDebitTitle.setText(productBill.getAutoDebitInfo().getPoweredByText());
        autoDebitLogo.loadImage(productBill.getAutoDebitInfo().getPoweredByImage(), 0);
        autoDebitInfo.setHtmlText(productBill.getAutoDebitInfo().getDescription());
        autoDebitDialog.show();
        // Set after show(), so it applies from the first outside touch onward.
        autoDebitDialog.setCanceledOnTouchOutside(false);
    }

    private void onAutoDebitCancel(DialogInterface dialog) {
        autoDebitDialog.dismiss();
    }

    private void onAutoDebitCloseClicked(View v) {
        autoDebitDialog.dismiss();
    }

    /**
     * Makes the sheet's container transparent so only the inflated layout's background shows. It
     * also forces the sheet fully expanded as soon as it appears, so the whole content is visible
     * without dragging.
     */
    private static void onAutoDebitSheetShown(DialogInterface dialog) {
        final FrameLayout d = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
        d.findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        BottomSheetBehavior.from(d).setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * After a 200 ms delay on a Handler for the current thread's looper, returns to the category
     * screen with an empty account number and the selected product's pId.
     */
    private void onAutoDebitDismissed(DialogInterface dialog) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.navigateToCategory(buildCategoryState(rechargeCategory, "", String.valueOf(rechargeData.getProductDetails().get(0).getpId())), null);
            }
        }, 200);
    }

    /**
     * The inquiry's payment banner takes precedence over the product bill's; the container is
     * hidden only when neither exists. As with auto-debit, the bgColor must be a string
     * Color.parseColor accepts.
     */
    private void updateBannerVisibility(){
        if (inquiry != null && inquiry.getPaymentBanner() != null){
            cicilanBannerContainer.setVisibility(View.VISIBLE);
            cicilanBannerText.setHtmlText(inquiry.getPaymentBanner().getText());
            cicilanBannerImage.setImageUrl(inquiry.getPaymentBanner().getLogo());
            cicilanBannerContainer.setBackgroundColor(Color.parseColor(inquiry.getPaymentBanner().getBgColor()));

        }else if (productBill != null && productBill.getPaymentBanner() != null){
            cicilanBannerContainer.setVisibility(View.VISIBLE);
            cicilanBannerText.setHtmlText(productBill.getPaymentBanner().getText());
            cicilanBannerImage.setImageUrl(productBill.getPaymentBanner().getLogo());
            cicilanBannerContainer.setBackgroundColor(Color.parseColor(productBill.getPaymentBanner().getBgColor()));

        }else {
            cicilanBannerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Called on first render and again whenever the inquiry becomes PROCESSED. The duration view
     * is hidden first, so a period from an earlier inquiry does not linger when the new one has
     * none. The fee is shown in bold orange when its formatted text equals the "free" string,
     * otherwise in regular dark text.
     */
    private void bindInquiryDetails() {
        durationView.setVisibility(View.GONE);
        billName = AyoUtils.toTitleCase(inquiry.getName());
        billerNameText.setText(String.format(getString(R.string.inquiry_biller_name), billName, rechargeData.getBillerName()));
        subscriberIdText.setText(inquiry.getUserPhone());
        billAmountText.setText(AyoUtils.formatCurrency(inquiry.getAmount()));

        String pFee = AyoUtils.formatAmountOrFree(inquiry.getProcessingFee(), true);
        processingFeeText.setText(pFee);
        if (pFee.equals(AppController.getInstance().getString(R.string.amount_title_free))) {
            processingFeeText.setTypeface(FontManager.robotoBold);
            processingFeeText.setTextColor(ContextCompat.getColor(AppController.getInstance(), R.color.orange_f5c123));
        } else {
            processingFeeText.setTextColor(ContextCompat.getColor(AppController.getInstance(), R.color.black_333333));
            processingFeeText.setTypeface(FontManager.robotoRegular);
        }

        // Amount and fee must be plain digit strings or Long.parseLong throws. Example: amount
        // "150000" plus fee "2500" gives a total of 152500.
        totalAmount = (Long.parseLong(inquiry.getAmount()) + Long.parseLong(inquiry.getProcessingFee()));
        totalAmountText.setText(AyoUtils.formatCurrency(String.valueOf(totalAmount)));

        if (!TextUtils.isEmpty(inquiry.getPeriodType()) && !TextUtils.isEmpty(inquiry.getPeriodValue())) {
            durationView.setVisibility(View.VISIBLE);
            durationView.getTvHeader().setText(inquiry.getPeriodType());
            durationView.getTvValue().setText(inquiry.getPeriodValue());
        }
    }

    /**
     * Renders a non-inquiry bill. The branch row is hidden when the branch is empty and shown only
     * for EDUKASI. For other categories with a branch, its visibility is left as laid out. The
     * duration header text is replaced only for EDUKASI and LISTRIK_PREPAID, and the duration row
     * shows whenever a duration is present.
     */
    private void bindProductBillDetails() {
        durationView.setVisibility(View.GONE);
        if (TextUtils.isEmpty(productBill.getBranchName())) {
            branchNameView.setVisibility(View.GONE);
        } else if (rechargeCategory == RechargeCategory.EDUKASI) {
            branchNameView.setVisibility(View.VISIBLE);
            branchNameView.getTvValue().setText(productBill.getBranchName());
            durationView.getTvHeader().setText(getString(R.string.edukasi_duration_product_bill_desc));
            durationView.setVisibility(View.VISIBLE);
        }

        if (rechargeCategory == RechargeCategory.LISTRIK_PREPAID) {
            billName = AyoUtils.toTitleCase(productBill.getName());
            billerNameText.setText(String.format(getString(R.string.inquiry_biller_name_listrik), billName));
            billHeaderText.setText(getString(R.string.product_bill_header_prepaid));
            billAmountHeaderText.setText(getString(R.string.product_bill_amount_header_prepaid));
        } else if(rechargeCategory==RechargeCategory.PROPERTY){
            billName = AyoUtils.toTitleCase(productBill.getName());
            billerNameText.setText(String.format(getString(R.string.inquiry_biller_name_property)));
        }else {
            billName = AyoUtils.toTitleCase(productBill.getName());
            billerNameText.setText(String.format(getString(R.string.inquiry_biller_name), billName, rechargeData.getBillerName()));
        }

        if (!TextUtils.isEmpty(productBill.getDuration())) {
            durationView.getTvValue().setText(productBill.getDuration());
            durationView.setVisibility(View.VISIBLE);
            if (rechargeCategory == RechargeCategory.LISTRIK_PREPAID){
                durationView.getTvHeader().setText(getString(R.string.pln_prepaid_power_header_product_bill_desc));
            }
        }

        subscriberIdText.setText(productBill.getAccountNumber());
        billAmountText.setText(AyoUtils.formatCurrency(rechargeData.getProductDetails().get(0).getRentebexPrice()));

        String pFee = AyoUtils.formatLongAmountOrFree(rechargeData.getProductDetails().get(0).getProcessingFee(), true);
        processingFeeText.setText(pFee);
        if (pFee.equals(AppController.getInstance().getString(R.string.amount_title_free))) {
            processingFeeText.setTypeface(FontManager.robotoBold);
            processingFeeText.setTextColor(ContextCompat.getColor(AppController.getInstance(), R.color.orange_f5c123));
        } else {
            processingFeeText.setTextColor(ContextCompat.getColor(AppController.getInstance(), R.color.black_333333));
            processingFeeText.setTypeface(FontManager.robotoRegular);
        }

        // An itemized bill excludes the processing fee from the total; otherwise the fee is added.
        // Example: price "100000" and fee 2500 give 100000 with details and 102500 without.
        if (productBill.getBillDetails() != null && productBill.getBillDetails().isHasDetail()) {
            totalAmount=Long.parseLong(rechargeData.getProductDetails().get(0).getRentebexPrice());
        }else {
            totalAmount = (Long.parseLong(rechargeData.getProductDetails().get(0).getRentebexPrice()) + Long.parseLong(String.valueOf(rechargeData.getProductDetails().get(0).getProcessingFee())));
        }
        totalAmountText.setText(AyoUtils.formatCurrency(String.valueOf(totalAmount)));
    }

    /**
     * Also re-run by applyPropertyResponse after billDetailContainer is emptied, because the views
     * are added here rather than replaced. Without detail data, only the simple product info
     * section is shown. With it, customer, product and bill detail views are appended in that
     * order, followed by the min/max input and banners.
     */
    private void bindBillDetails() {
        if (productBill == null || productBill.getBillDetails() == null || !productBill.getBillDetails().isHasDetail()){
            billDetailBillContainer.setVisibility(View.GONE);
            productInfoContainer.setVisibility(View.VISIBLE);
        } else {
            if (productBill.getExtraFeatures()  != null
                && !TextUtils.isEmpty(productBill.getExtraFeatures().getDetailsBottomText()) ){
                ayoloanPaymentText.setHtmlText(AyoUtils.stripDivTags(productBill.getExtraFeatures().getDetailsBottomText()));
                ayoloanPaymentText.setVisibility(View.VISIBLE);
            }
            productInfoContainer.setVisibility(View.GONE);
            billDetailBillContainer.setVisibility(View.VISIBLE);

            totalPaymentText.setText(AyoUtils.formatCurrency(productBill.getAmount()));


            if (productBill.getBillDetails().getCustomerDetail() != null){
                BillDetailView customerDetailView=new BillDetailView(getActivity(),false,false,null,false);
                customerDetailView.setupData(productBill.getBillDetails().getCustomerDetail(),false);
                billDetailContainer.addView(customerDetailView);
            }

            if (productBill.getBillDetails().getProductDetail() != null){
                BillDetailView productDetailView=new BillDetailView(getActivity(),false,false);
                productDetailView.setupData(productBill.getBillDetails().getProductDetail(),false);
                billDetailContainer.addView(productDetailView);
            }

            if (productBill.getBillDetails().getBillDetail() != null){
                // Cleared before collecting because this method can run a second time after a
                // property password is accepted.
                tptInquiryIds.clear();
                collectTptInquiryIds(productBill.getBillDetails().getBillDetail().getData());
                bindBillDetailView();

                // Password wiring happens only for blurred bills whose detail view actually
                // exposes a password view. getExtraFeatures() is assumed non-null from this point
                // on.
                if (billDetailView != null && billDetailView.getPropertyPasswordView() != null && productBill.getExtraFeatures().isBlurBillDetails()){
                    bindPropertyPasswordView();
                }
            }

            boolean showMinMaxView = false;
            // Each bound is stored and gets a row only when it is positive. Otherwise the field
            // keeps its earlier value, which is 0 on first render.
            if (productBill.getMinPayment() > 0) {
                showMinMaxView = true;
                minPayment = productBill.getMinPayment();
                minMaxAmountContainer.addView(createKeyValueRow(getString(R.string.min_payment_amount), AyoUtils.formatLongAmount(minPayment)));
            }

            if (productBill.getMaxPayment() > 0) {
                showMinMaxView = true;
                maxPayment = productBill.getMaxPayment();
                minMaxAmountContainer.addView(createKeyValueRow(getString(R.string.max_payment_amount), AyoUtils.formatLongAmount(maxPayment)));
            }

            // The amount field starts with the total as its hint and is validated against it, so
            // the button state is correct before any typing. The watcher then revalidates on every
            // edit.
            if (showMinMaxView) {
                minMaxAmountContainer.setVisibility(View.VISIBLE);
                amountInput.setVisibility(View.VISIBLE);
                keyboardParentView.setVisibility(View.VISIBLE);
                amountInput.setHintText(AyoUtils.formatAmountDigits(String.valueOf(totalAmount)));
                amountInput.setLabel2Text(String.format(getString(R.string.minimum), AyoUtils.formatLongAmount(minPayment)));
                validateAmount(String.valueOf(totalAmount));
                amountInput.getEditText().addTextChangedListener(new AmountTextWatcher(amountInput.getEditText()));
            }
            // This hides only the min/max rows; the amount input stays visible and in force.
            if (showMinMaxView && productBill.getExtraFeatures() != null && !productBill.getExtraFeatures().isShouldShowMinMax()) {
                minMaxAmountContainer.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(productBill.getExtraFeatures().getDetailsBottomBanner())){
                bottomBannerImage.setVisibility(View.VISIBLE);
                bottomBannerImage.setPlaceholder(0);
                bottomBannerImage.setImageUrl(productBill.getExtraFeatures().getDetailsBottomBanner());
            }

            // While the details are blurred, both the total and the pay button are hidden. They
            // reappear only when a password unlocks the bill and this method re-runs with
            // unblurred data.
            totalPaymentContainer.setVisibility(productBill.getExtraFeatures().isBlurBillDetails() ? View.GONE : View.VISIBLE);
            payButton.setVisibility(productBill.getExtraFeatures().isBlurBillDetails() ? View.GONE : View.VISIBLE);
        }

    }

    /**
     * Picks one of three layouts. A blurred bill is handed over as-is, together with the blur
     * flag. A month-wise bill is sorted and grouped before display. Any other bill is shown flat.
     * Every variant receives the selection listener and the AyoLoan-student flag.
     */
    private void bindBillDetailView(){
        if (productBill.getExtraFeatures().isBlurBillDetails()){
            billDetailView=new BillDetailView(getActivity(),true,false,createBillDetailListener(),isAyoLoanStudentBill());
            billDetailView.setupData(productBill.getBillDetails().getBillDetail(), productBill.getExtraFeatures().isBlurBillDetails());
            billDetailContainer.addView(billDetailView);
        } else{
            if (productBill.getBillDetails().getBillDetail().isShowMonthWise()){

                productBill.getBillDetails().getBillDetail().sortBillByDate();

                // A LinkedHashMap keeps groups in insertion order, so after sorting by date the
                // groups appear in date order.
                LinkedHashMap<String, ArrayList<ProductBillInfo>> pInfoList = new LinkedHashMap<>();
                ArrayList<ProductBillInfo> addPinfoList = new ArrayList<>();
                productBill.getBillDetails().getBillDetail().sortBillByDate();
                ArrayList<ProductBillInfo> piList = productBill.getBillDetails().getBillDetail().getData();

                for (ProductBillInfo p1 : piList) {

                    // Items are keyed by their start date minus its last two characters, so items
                    // whose dates differ only there share a group. A start date of "0" goes into
                    // the separate addPinfoList. An empty start date matches neither branch and
                    // the item is not shown.
                    if (p1.getStartDate().length() > 0 && !p1.getStartDate().equalsIgnoreCase("0")) {
                        String month = p1.getStartDate().substring(0, p1.getStartDate().length() - 2);
                        if (pInfoList.containsKey(month)) {
                            ArrayList<ProductBillInfo> list = pInfoList.get(month);
                            list.add(p1);
                            pInfoList.put(month, list);
                        } else {
                            ArrayList<ProductBillInfo> newList = new ArrayList<>();
                            newList.add(p1);
                            pInfoList.put(month, newList);
                        }

                    } else if (p1.getStartDate().equalsIgnoreCase("0")) {
                        addPinfoList.add(p1);
                    }

                }
                billDetailView = new BillDetailView(getActivity(), true, false,createBillDetailListener(),isAyoLoanStudentBill());
                billDetailView.setupData(pInfoList, productBill.getBillDetails().getBillDetail().getTitle(), addPinfoList, true);
                billDetailContainer.addView(billDetailView);
                // Only this path sets the button state at build time, based on whether any items
                // were pre-selected.
                refreshPayButtonState();
            } else {
                billDetailView=new BillDetailView(getActivity(),true,false,createBillDetailListener(),isAyoLoanStudentBill());
                billDetailView.setupData(productBill.getBillDetails().getBillDetail(), productBill.getExtraFeatures().isBlurBillDetails());
                billDetailContainer.addView(billDetailView);
            }
        }

    }
    /**
     * Only positive ids are collected, so items without an id are never counted as selected.
     * Duplicate ids are kept as they appear.
     */
    private void collectTptInquiryIds(ArrayList<ProductBillInfo> pInfoList) {
        for (ProductBillInfo pInfo : pInfoList) {
            if (pInfo.getTptInquiryId() > 0) {
                tptInquiryIds.add(pInfo.getTptInquiryId());
            }
        }
    }

    /**
     * The check icon fades in once the trimmed key is longer than five characters and fades out
     * otherwise. Any non-empty input hides a shown error and restores the gray border. Tapping the
     * icon, or pressing Done with an untrimmed length over five, sends the key for verification.
     */
    private void bindPropertyPasswordView() {
        billDetailView.getPropertyPasswordView().getCtvUniqueKey().setText(productBill.getExtraFeatures().getUniqueKeyText());
        billDetailView.getPropertyPasswordView().getEdtUniqueKey().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
                Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);

                fadeIn.setDuration(500);
                fadeOut.setDuration(500);
                if (s.toString().trim().length() > 5) {
                    // The visibility checks keep the fade from restarting on every keystroke while
                    // the state is unchanged.
                    if (billDetailView.getPropertyPasswordView().getIvPasswordCheck().getVisibility() != View.VISIBLE) {
                        billDetailView.getPropertyPasswordView().getIvPasswordCheck().setVisibility(View.VISIBLE);
                        billDetailView.getPropertyPasswordView().getIvPasswordCheck().startAnimation(fadeIn);
                    }
                } else {
                    if (billDetailView.getPropertyPasswordView().getIvPasswordCheck().getVisibility() != View.GONE) {
                        billDetailView.getPropertyPasswordView().getIvPasswordCheck().startAnimation(fadeOut);
                        billDetailView.getPropertyPasswordView().getIvPasswordCheck().setVisibility(View.GONE);

                    }
                }
                if (s.toString().trim().length() > 0) {
                    if (billDetailView.getPropertyPasswordView().getCtvErrorMessage().getVisibility() == View.VISIBLE) {
                        billDetailView.getPropertyPasswordView().getCtvErrorMessage().setVisibility(View.GONE);
                        billDetailView.getPropertyPasswordView().getRlUniqueInputContainer().setBackgroundResource(R.drawable.border_gray_enter_unit_password_property_bill_detail);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        billDetailView.getPropertyPasswordView().getIvPasswordCheck().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyPropertyPassword(String.valueOf(propertyHistory.getP_id()), billDetailView.getPropertyPasswordView().getEdtUniqueKey().getText().toString(), false, true);
            }
        });

        billDetailView.getPropertyPasswordView().getEdtUniqueKey().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE
                        && (billDetailView.getPropertyPasswordView().getEdtUniqueKey().getText().toString().length() > 5)) {
                    verifyPropertyPassword(String.valueOf(propertyHistory.getP_id()), billDetailView.getPropertyPasswordView().getEdtUniqueKey().getText().toString(), false, true);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * For an inquiry, the inquiry is cancelled on the server before leaving. A PROPERTY bill
     * simply goes back. Anything else returns to the category screen, prefilled with the shown
     * account number and selected product.
     */
    public void onEditSubscriberIdClicked() {
        if (rechargeData.getIsInquiry() && inquiry != null) {
            cancelInquiry();
        } else {
            if (RechargeCategory.PROPERTY ==  rechargeCategory){
                getActivity().onBackPressed();
            }else {
                listener.navigateToCategory(buildCategoryState(rechargeCategory, subscriberIdText.getText().toString(), String.valueOf(rechargeData.getProductDetails().get(0).getpId())), null);
            }
        }
    }

    /**
     * Carries the current productBill and rechargeData along, so the category screen receives the
     * same bill and biller objects.
     */
    private RechargeCategoryFragmentState buildCategoryState(RechargeCategory rechargeCategory,String accountNumber, String pId){
        RechargeCategoryFragmentState categoryFragmentState = new RechargeCategoryFragmentState();
        categoryFragmentState.setRechargeCategory(rechargeCategory);
        categoryFragmentState.setAccountNumber(accountNumber);
        categoryFragmentState.setSelectedPId(pId);
        categoryFragmentState.setProductBill(productBill);
        categoryFragmentState.setRechargeData(rechargeData);
        return categoryFragmentState;
    }

    /**
     * On success, the cached inquiry is marked CANCELLED and result 1001 is dispatched, the same
     * code used when starting payment, before navigating away. On failure, the flag is reset so
     * later CANCELLED pushes are handled again, and the server message is shown in a snackbar.
     */
    private void cancelInquiry() {
        inquiryCancelling = true;
        new CancelInquiryTask(getActivity(), inquiry, new InquiryListener() {
            @Override
            public void onSuccessListener(final InquiryData data) {
                inquiry.setStatus(InquiryStatus.CANCELLED.toString());
                InquiryCache.getInstance().updateInquiry(inquiry);
                ActivityResultHandler.getInstance().dispatchResult(1001, null);

                listener.navigateToCategory(buildCategoryState(rechargeCategory,subscriberIdText.getText().toString(),String.valueOf(rechargeData.getProductDetails().get(0).getpId())), null);

            }

            @Override
            public void onErrorListener(final InquiryResponse inquiryResponse) {
                inquiryCancelling = false;
                SnackbarHelper.show(productBillContainer, inquiryResponse.getMessage(), getResources().getString(R.string.okay), null);
            }
        }).execute();
    }

    /**
     * Saves a JSON snapshot of this payment in AppPreferences. transactionData.network is the same
     * Biller instance as rechargeData, so writing totalAmount into its first product's price also
     * changes rechargeData. billInfo is rebuilt only when productBill exists, and selected item
     * ids are attached only when a bill detail view was built.
     */
    private void trackTransactionData() {
        TransactionData transactionData = new TransactionData();
        transactionData.rechargeCategory = rechargeCategory;
        transactionData.userPhone = subscriberIdText.getText().toString();
        transactionData.rentebexPrice = String.valueOf(totalAmount);
        transactionData.productName = rechargeData.getProductDetails().get(0).getProductName();
        transactionData.network = rechargeData;
        transactionData.setProductBill(productBill);
        transactionData.network.getProductDetails().get(0).setRentebexPrice(String.valueOf(totalAmount));


        if (productBill!=null){
            billInfo = new BillInfo(productBill.getInquiryId());
            if (billDetailView != null && getTptInquiryIds() != null){
                billInfo.setTptInquiryIds(getTptInquiryIds());
                // Card payment is enabled for the product only when the bill is not an AyoLoan
                // student bill.
                transactionData.network.getProductDetails().get(0).setCCEnabled(!productBill.getExtraFeatures().isAyoLoanStudent());
            }
        }

        transactionData.setBillName(billName);

        switch (rechargeCategory) {
            case PAY_TV:
                transactionData.categoryName = rechargeCategory.getDisplayTitle();
                break;
            case PROPERTY:
                transactionData.categoryName = rechargeData.getBillerName();
                transactionData.setPropertyHistory(propertyHistory);
                // For property bills, the subscriber field becomes tower, floor and unit joined by
                // ", ", and the bill name comes from productBill.
                transactionData.userPhone =propertyHistory.getTowerName()+", "+propertyHistory.getFloorName()+", "+propertyHistory.getUnitName();
                transactionData.setBillName(productBill.getName());
                break;
            default:
                transactionData.categoryName = rechargeData.getBillerName();
                break;
        }

        AppPreferences.setTransactionData(new Gson().toJson(transactionData));
    }

    public void onProcessPaymentClicked() {

        // Must run first, so any valid typed amount is already in totalAmount when
        // trackTransactionData serializes it.
        parseEditedAmount();
        trackTransactionData();
        Intent i = new Intent(getActivity(), PaymentSelectionActivity.class);
        i.putExtra(BillInfo.class.getSimpleName(), billInfo);
        // Request code 1001 matches the code that cancelInquiry dispatches through
        // ActivityResultHandler.
        startActivityForResult(i, 1001);
        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * Grouping characters are stripped before parsing. An empty field or 0 leaves totalAmount
     * unchanged, and so does a value outside the bounds. Example: min 50000, no max, typed 75000
     * with a 2500 fee gives 77500, while typed 40000 keeps the bill total.
     */
    private void parseEditedAmount(){
        String amount = AyoUtils.stripNonDigits(amountInput.getEditText().getText().toString());
        long amt = 0;

        if (amount.length() > 0) {
            amt = Long.parseLong(amount);
        }

        if (amt == 0){
            return;
        }

        if (amt >= minPayment && (maxPayment <= 0 || amt <= maxPayment)) {
            totalAmount = (amt + rechargeData.getProductDetails().get(0).getProcessingFee());
        }
    }

    /**
     * Mirrors the registration in loadArguments, so neither singleton keeps calling this fragment
     * after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        inquiryController.removeUpdateListener(self);
        PusherManager.getInstance().removeListener(self);
    }

    /**
     * Events are ignored when the fragment is not attached. Otherwise handling is moved to the UI
     * thread, because it updates views.
     */
    @Override
    public void onPusherEvent(final String type, final String message) {
        if (getActivity() == null)
            return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onInquiryPushReceived(type, message);
            }
        });
    }

    /**
     * Reacts only to "inquiry" events for this same inquiry id. A CANCELLED status that this
     * fragment did not start navigates back, passing the push message. PROCESSED replaces the
     * local inquiry with the pushed one and re-renders its amounts and banner.
     */
    private void onInquiryPushReceived(String type, String message) {
        if (rechargeData.getIsInquiry() && inquiry != null) {
            if (type.equals("inquiry")) {
                Inquiry updatedInquiry = new Gson().fromJson(message, Inquiry.class);
                if (updatedInquiry != null && inquiry.getId().equals(updatedInquiry.getId())) {

                    if (!inquiryCancelling && updatedInquiry.getStatus() == InquiryStatus.CANCELLED) {
                        listener.navigateToCategory(buildCategoryState(rechargeCategory,subscriberIdText.getText().toString(),String.valueOf(rechargeData.getProductDetails().get(0).getpId())), updatedInquiry.getMessage());
                    } else if (updatedInquiry.getStatus() == InquiryStatus.PROCESSED) {
                        inquiry = updatedInquiry;
                        bindInquiryDetails();
                        updateBannerVisibility();
                    }
                }
            }
        }
    }

    /**
     * The passed list is not read; the current inquiry is looked up again in the cache by id. If
     * it is gone or CANCELLED, the fragment navigates back. If it is PROCESSED, it is re-rendered
     * on the UI thread.
     */
    @Override
    public void onCheckInquiryUpdate(List<Inquiry> inquiries) {

        if (rechargeData.getIsInquiry() && inquiry != null) {
            inquiry = InquiryCache.getInstance().findById(inquiry.getId());
            if (inquiry == null || inquiry.getStatus() == InquiryStatus.CANCELLED) {
                listener.navigateToCategory(buildCategoryState(rechargeCategory,subscriberIdText.getText().toString(),String.valueOf(rechargeData.getProductDetails().get(0).getpId())), null);
            } else if (inquiry.getStatus() == InquiryStatus.PROCESSED) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bindInquiryDetails();
                        updateBannerVisibility();
                    }
                });

            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Fails fast at attach time when the host does not implement the listener, rather than
            // failing later on navigation.
            listener = (ProductBillDescListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnProductBillDescListener");
        }
    }

    @Override
    public void onDetach() {
        // Cleared so the detached host is not kept referenced.
        listener = null;
        super.onDetach();
    }

    public interface ProductBillDescListener {
        void navigateToCategory(RechargeCategoryFragmentState categoryState, String inquiryErrorMessage);
    }

    /**
     * Reformats the amount field with digit grouping as the user types. beforeTextChanged records
     * the grouped old text and caret. onTextChanged rewrites the field only when the text differs
     * from that grouped form, with the watcher removed during the rewrite so setText does not
     * recurse. Formatting failures are swallowed, leaving the raw text.
     */
    private class AmountTextWatcher implements TextWatcher {

        private String previousText = "";
        private int previousSelection = -1;
        private EditText editText;

        public AmountTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            String text = s.toString();
            if (!TextUtils.isEmpty(text)) {

                previousText = AyoUtils.formatAmountDigits(AyoUtils.stripNonDigits(text));
                previousSelection = editText.getSelectionStart();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!s.toString().equals(previousText)) {
                try {
                    String formattedText = AyoUtils.formatAmountDigits(AyoUtils.stripNonDigits(s.toString()));
                    editText.removeTextChangedListener(this);
                    editText.setText(formattedText);
                    editText.setSelection(formattedText.length());
                    editText.addTextChangedListener(this);

                    // When the caret was not at the end, it moves by the change in formatted
                    // length, clamped to the text. Example: a previous length of 5, a caret at 2
                    // and a new length of 6 put the caret at 3.
                    if (previousSelection != previousText.length() && previousSelection != -1) {
                        int diff = formattedText.length() - previousText.length();
                        int index = Math.max(0, Math.min(formattedText.length(), previousSelection + diff));
                        editText.setSelection(index);
                    }
                } catch (Exception ignored) {

                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // An emptied field is validated against the bill total rather than against 0, so
            // clearing it does not disable the button.
            if (TextUtils.isEmpty(s.toString())){
                validateAmount(String.valueOf(totalAmount));
            }else {
                validateAmount(s.toString());
            }
        }
    }

//    Validate entered amount by user
    private void validateAmount(String enteredAmount) {
        // Strips grouping so formatted text such as the hint value parses as a number.
        String amount = AyoUtils.stripNonDigits(enteredAmount);
        long amt = 0;

        if (amount.length() > 0) {
            amt = Long.parseLong(amount);
        }
        // The three range checks run in sequence, so a value inside both bounds ends with the
        // button enabled even if an earlier check disabled it. A maxPayment of 0 means no upper
        // bound.
        if (amt < minPayment) {
            amountInput.setLabel2Text(String.format(getString(R.string.minimum), AyoUtils.formatLongAmount(minPayment)));
            setPayButtonEnabled(false);
        }
        if (maxPayment > 0 && amt > maxPayment) {
            amountInput.setLabel2Text(String.format(getString(R.string.maximum), AyoUtils.formatLongAmount(maxPayment)));
            setPayButtonEnabled(false);
        }
        if (amt >= minPayment && (maxPayment <= 0 || amt <= maxPayment)) {
            setPayButtonEnabled(true);
        }

        // An empty field leaves the button enabled even when a minimum exists. The label text
        // changes only on a violation and is not reset when the value becomes valid. Example: min
        // 50000 and max 100000 with 120000 typed shows the maximum label and disables the button.
        if (amount.length() == 0 && amt == 0 ){
            setPayButtonEnabled(true);
        }
    }

    private void setPayButtonEnabled(boolean enabled) {
        payButton.setEnabled(enabled);
    }

    /**
     * Each (de)selection adjusts a running total kept in productBill's amount string: a selected
     * item adds its amount and a deselected one subtracts it. Example: "300000" with a 100000 item
     * deselected becomes "200000", and reselecting restores "300000". The arithmetic is int, and
     * the local total shadows the field, hence the qualified write at the end.
     */
    private IntBooleanIntListener createBillDetailListener() {
        return new IntBooleanIntListener() {
            @Override
            public void onItemChanged(int amount, boolean flagSelectedCheckBox, int item) {
                //calculate total
                int totalAmount = Integer.parseInt(productBill.getAmount());

                DebugLogger.logWarning(ProductBillDescFragment.class,  "amount"+ amount+" flagSelectedCheckBoxSelectedUnselected"+flagSelectedCheckBox );
                if (!flagSelectedCheckBox) {
                    amount = amount * -1;
                }

                totalAmount += amount;
                totalPaymentText.setText(AyoUtils.formatCurrency(String.valueOf(totalAmount)));
                productBill.setAmount(String.valueOf(totalAmount));

                updateSelectedIds(item, flagSelectedCheckBox);
                refreshPayButtonState();

                ProductBillDescFragment.this.totalAmount = totalAmount;
            }
        };
    }

    private void updateSelectedIds(int item, boolean flagSelectedCheckBoxSelectedUnselected) {
        if (flagSelectedCheckBoxSelectedUnselected) {
            // A boxed Integer makes remove() match by value rather than treat the id as a list
            // index.
            tptInquiryIds.add(new Integer(item));
        } else {
            tptInquiryIds.remove(new Integer(item));
        }
    }

    /**
     * Does nothing without an itemized detail view. Otherwise payment is possible only with at
     * least one selected item and a bill amount that is not 0, even if items are selected.
     */
    private void refreshPayButtonState() {
        if (billDetailView == null || getTptInquiryIds() == null) {
            return;
        }

        if (getTptInquiryIds().size() > 0) {
            payButton.setEnabled(true);
        } else {
            payButton.setEnabled(false);
        }

        if (productBill != null && 0 == AyoUtils.parseAmountToLong(productBill.getAmount())) {
            payButton.setEnabled(false);
        }
    }

    /**
     * Shows a progress indicator and hides the keyboard before the request. On success, the
     * returned bill replaces the current one and is re-rendered, and the view is tracked as
     * "Postpaid" with the new amount. On error, a non-null message appears under the key input.
     * The alert and snackbar flags pass straight through to PropertyPasswordTask.
     */
    private void verifyPropertyPassword(String pId, String uniqueKeyEntered, boolean alert, boolean activateSnackbar) {
        ((BaseActivity) getActivity()).showProgress(null);
        AyoUtils.hideKeyboard(getActivity(), getActivity().getCurrentFocus());


        new PropertyPasswordTask(pId, uniqueKeyEntered, alert, activateSnackbar, buildPropertyRequest(), new ResponseListener<PropertyPrivateDataResponse>() {
            @Override
            public void onSuccessfulResponse(PropertyPrivateDataResponse response) {
                ((BaseActivity) getActivity()).hideProgress();
                applyPropertyResponse(response);
                AyoUtils.hideKeyboard(getActivity(), getView());

                CleverTapManager.getInstance().trackProductBillViewed(rechargeCategory, buildPropertyAddress(productBill), rechargeData,
                        AyoUtils.parseAmountToLong(productBill.getAmount()), productBill.getName(), sourceName, "Postpaid");
            }

            @Override
            public void onErrorResponse(int statusCode, ErrorVo errorVo) {
                ((BaseActivity) getActivity()).hideProgress();
                if (errorVo != null && errorVo.getMessage() != null) {
                    showPropertyPasswordError(errorVo.getMessage());
                }
            }
        }).execute();
    }

    /**
     * Requires propertyHistory, which comes from productBill in loadArguments. Its project, tower,
     * floor and unit ids identify the unit being unlocked.
     */
    private PropertyRequest buildPropertyRequest() {
        PropertyRequest request = new PropertyRequest(propertyHistory.getP_id(), propertyHistory.getTowerId(), propertyHistory.getFloorId(), propertyHistory.getUnitId());
        return request;
    }
    /**
     * Empties the detail container first, because bindBillDetails appends views. The previous
     * account number and property history are copied onto the new bill, so later payment and
     * tracking still have them.
     */
    private void applyPropertyResponse(PropertyPrivateDataResponse response) {
        billDetailContainer.removeAllViews();
        String accountNumber=productBill.getAccountNumber();
        productBill=response.getData().getProductData();
        productBill.setAccountNumber(accountNumber);
        productBill.setPropertyHistory(propertyHistory);
        bindBillDetails();
    }

    /**
     * Shows the message and a red border. The key watcher clears both as soon as non-empty text is
     * typed again.
     */
    private void showPropertyPasswordError(String errorMessage) {
        if (billDetailView != null && billDetailView.getPropertyPasswordView() != null) {
            billDetailView.getPropertyPasswordView().getCtvErrorMessage().setText(errorMessage);
            billDetailView.getPropertyPasswordView().getCtvErrorMessage().setVisibility(View.VISIBLE);
            billDetailView.getPropertyPasswordView().getRlUniqueInputContainer().setBackgroundResource(R.drawable.border_red_enter_unit_password_property_bill_detail);
        }
    }

    /**
     * A bill with no extra features is treated as not an AyoLoan student bill.
     */
    private boolean isAyoLoanStudentBill() {
        if (productBill.getExtraFeatures() != null) {
            return productBill.getExtraFeatures().isAyoLoanStudent();
        }

        return false;
    }

    /**
     * Returns the live list rather than a copy, so callers see later selection changes.
     */
    public ArrayList<Integer> getTptInquiryIds(){
        return tptInquiryIds;
    }

    /**
     * Joins tower, floor and unit with "," when a property history exists, otherwise returns the
     * account number. Any exception, such as a null productBill, yields "".
     */
    private String buildPropertyAddress(ProductBill productBill) {
        try {
            return productBill.getPropertyHistory() != null ?
                    productBill.getPropertyHistory().getTowerName() + "," + productBill.getPropertyHistory().getFloorName() + "," + productBill.getPropertyHistory().getUnitName() :
                    productBill.getAccountNumber();
        }catch (Exception e){
        }
        return "";
    }
}
