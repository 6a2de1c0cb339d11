/*
 * Lets the user buy a streaming product. onCreate reads the arguments: a biller as JSON, an
 * optional prefilled "idpel" value, an optional past transaction and a source label. onCreateView
 * then builds the views and fills them. The biller's products fill the radio group with a
 * preselection, which a matching history entry can override, and the email field is prefilled from
 * idpel or from the stored user. Once the banner image loads, its text is offset and the banner is
 * moved either to the bottom container or below the products, depending on spare screen height.
 * Buy now validates the email, stores a TransactionData as JSON in preferences, reads it back for
 * analytics and opens payment selection.
 */
package com.rentebex.view.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.rentebex.R;
import com.rentebex.analytics.recharge.BranchTracker;
import com.rentebex.analytics.CleverTapManager;
import com.rentebex.analytics2.AnalyticsTracker;
import com.rentebex.controller.AppController;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.model.TransactionData;
import com.rentebex.model.history.TransactionHistory;
import com.rentebex.model.rechargedata.Biller;
import com.rentebex.model.rechargedata.Product;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;
import com.rentebex.utils.DeviceUtils;
import com.rentebex.utils.FontManager;
import com.rentebex.view.activity.payment.PaymentSelectionActivity;
import com.rentebex.view.widgets.FloatLabeledEditText;
import com.rentebex.view.widgets.ImageView.RoundedImageView;
import com.rentebex.view.widgets.others.AyoUntungCard;
import com.rentebex.view.widgets.radioview.StreamingRadioGroup;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class StreamingFragment extends Fragment {

    /**
     * Read from the "source" argument and passed unchanged to the product-selected tracking call.
     */
    private String source;

    private RoundedImageView operatorIcon;
    private FloatLabeledEditText floatLabeledEmail;
    private EditText emailEditText;
    private StreamingRadioGroup radioGroup;
    private ScrollView scrollView;
    private LinearLayout productContainer;
    private AyoUntungCard categoryCard;

    /**
     * Biller parsed from the "operator" argument; it supplies the products, logo, banner image and
     * text, and the name, logo and id copied into the saved transaction.
     */
    private Biller rechargeData;

    private Gson gson = new Gson();
    /**
     * Same list that was given to the radio group, so a checked position from the group indexes
     * straight into it.
     */
    private List<Product> products;
    /**
     * When non-empty, this wins over the stored user's email as the initial field text.
     */
    private String idpel;

    private LinearLayout bannerContainer;
    private View bannerView;
    private RelativeLayout bannerRoot;
    private ImageView bannerImage;
    private TextView bannerText;
    /**
     * Optional past transaction; when present it can override both the field text and the product
     * preselection.
     */
    private TransactionHistory transactionHistory;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here, before onCreateView, because populateData needs rechargeData
        // and products to already be set.
        loadArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_streaming, container, false);

        initViews(view);
        populateData();

        return view;
    }

    /**
     * Expects arguments to be set; a null bundle fails on the first getString call.
     */
    private void loadArguments() {
        Bundle bundle = getArguments();
        String operatorData = bundle.getString("operator");
        rechargeData = gson.fromJson(operatorData, Biller.class);
        // The history is stored under its class's simple name as the key.
        transactionHistory = bundle.getParcelable(TransactionHistory.class.getSimpleName());
        idpel = getArguments().getString("idpel");
        source = getArguments().getString("source");
    }

    private void initViews(View view) {

        scrollView = (ScrollView) view.findViewById(R.id.scroll_view_streaming_fragment);

        emailEditText = view.findViewById(R.id.streaming_fragment_email);
        emailEditText.setTypeface(FontManager.robotoRegular);
        emailEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        operatorIcon = (RoundedImageView) view.findViewById(R.id.streaming_fragment_operator_icon);
        floatLabeledEmail = (FloatLabeledEditText) view.findViewById(R.id.streaming_fragment_fle_email);
        floatLabeledEmail.setNormalHintTextTypeFace(FontManager.robotoBold);
        floatLabeledEmail.setShouldShowLabel(true);
        floatLabeledEmail.setHint(RechargeCategory.STREAMING.getHeaderAccountNumber());
        emailEditText.setHint(RechargeCategory.STREAMING.getHintAccountNumber());
        radioGroup = (StreamingRadioGroup) view.findViewById(R.id.streaming_fragment_radio_group);

        bannerContainer = view.findViewById(R.id.ll_streaming_banner_container_streaming_fragment);
        productContainer = view.findViewById(R.id.ll_streaming_product_container);

        Button buyNow = (Button) view.findViewById(R.id.streaming_fragment_btn_buy_now);
        buyNow.setTypeface(FontManager.robotoBold);
        buyNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBuyNowClicked();
            }
        });

        // While content still extends below the visible area, any email error is cleared and the
        // field loses focus. Example: child bottom 2000, height 1200 and scrollY 500 give 2000 >
        // 1700, so the error is cleared.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (scrollView != null) {
                    View view = scrollView.getChildAt(0);
                    if (view.getBottom() > scrollView.getHeight() + scrollView.getScrollY()) {
                        emailEditText.setError(null);
                        emailEditText.clearFocus();
                    }
                }
            }
        });
        categoryCard = (AyoUntungCard) view.findViewById(R.id.ayc_view_recharge_category);
        // Caps the email input at 50 characters.
        AyoUtils.setMaxLength(emailEditText, 50);
        initBannerView(view);
    }

    private void initBannerView(View view) {
        // Inflated without a parent so it can later be attached to either container; it starts in
        // bannerContainer and adjustBannerPlacement may move it.
        bannerView = LayoutInflater.from(getContext()).inflate(R.layout.biller_banner_view_layout, null);
        bannerImage = bannerView.findViewById(R.id.iv_biller_banner_view_layout);
        bannerText = (CustomTextView) bannerView.findViewById(R.id.tv_biller_banner_view_layout);
        bannerRoot = bannerView.findViewById(R.id.rl_biller_banner_view_layout);

        bannerContainer.addView(bannerView);
    }

    private void populateData() {
        // A non-empty idpel takes priority; otherwise the stored user's email is used if a user
        // exists; otherwise the field stays empty.
        if (!TextUtils.isEmpty(idpel)) {
            String trimmedIdpel = idpel;
            emailEditText.setText(trimmedIdpel);
        } else if (AppPreferences.getUserData() != null) {
            emailEditText.setText(AppPreferences.getUserData().getEmail());
        }
        AyoUtils.moveCursorToEnd(emailEditText);

        // Both adjustments need measured sizes, so they run only once the image is ready.
        // Returning false still lets Glide set the drawable into bannerImage. On failure nothing
        // is adjusted, and the banner stays in bannerContainer without text.
        Glide.with(AppController.getInstance()).load(rechargeData.getBannerImg()).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                adjustBannerText();

                adjustBannerPlacement();

                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {

                return false;
            }
        }).into(bannerImage);

        products = rechargeData.getProductDetails();
        radioGroup.addProducts(products);
        // Preselection runs before the history is applied, so a matching history product replaces
        // it.
        radioGroup.selectPosition(findAvailableProductIndex(rechargeData));
        if (transactionHistory != null) {
            applyHistory(transactionHistory);
        }

        operatorIcon.loadImage(rechargeData.getLogo(), R.mipmap.shared_ic_launcher);

        categoryCard.setVisibility(View.GONE);
    }

    private void adjustBannerText() {
        // Waits for the next pre-draw so the image has a measured height, removing itself so it
        // runs once. The text's top margin is a quarter of that height, e.g. an image height of
        // 200 px gives a 50 px margin.
        bannerImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                bannerImage.getViewTreeObserver().removeOnPreDrawListener(this);

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, bannerImage.getMeasuredHeight() / 4, 0, 0);

                bannerText.setLayoutParams(layoutParams);
                bannerText.setText(rechargeData.getBannerText());

                return true;
            }
        });
    }

    /**
     * The field text is set only when the history has a recharge number. Product ids are compared
     * as strings, with getpId converted by String.valueOf; the first match is selected, and with
     * no match the earlier preselection stays.
     */
    private void applyHistory(TransactionHistory history) {
        if (!TextUtils.isEmpty(history.getRechargeNumber())) {
            emailEditText.setText(history.getRechargeNumber());
        }
        for (int i = 0; i < products.size(); i++) {
            Product product = products.get(i);
            String productId = String.valueOf(product.getpId());
            if (history.getP_id().equals(productId)) {
                radioGroup.selectPosition(i);
                break;
            }
        }
    }

    /**
     * saveTransactionData must run before sendAnalytics, because the analytics read the
     * transaction back from preferences. The hosting activity starts payment selection, so the
     * result with request code 1001 returns to the activity.
     */
    private void onBuyNowClicked() {
        if (validateInput()) {
            saveTransactionData();
            sendAnalytics();
            Intent intent = new Intent(getActivity(), PaymentSelectionActivity.class);
            getActivity().startActivityForResult(intent, 1001);
            getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
        }
    }

    private void saveTransactionData() {
        ArrayList<Product> productDetailList = new ArrayList<>();
        // Relies on the radio group's checked position being a valid index into products.
        Product selectedProduct = products.get(radioGroup.getCheckedPosition());
        productDetailList.add(selectedProduct);

        TransactionData transactionData = new TransactionData();
        transactionData.rentebexPrice = selectedProduct.getRentebexPrice();
        transactionData.productName = selectedProduct.getProductName();
        // The same email text is stored both as userPhone and as productEmail.
        transactionData.userPhone = emailEditText.getText().toString();
        transactionData.rechargeCategory = RechargeCategory.STREAMING;

        // A fresh Biller holding only the name, logo, id and the single selected product, so the
        // stored transaction's product list has exactly one entry, at index 0.
        Biller networkData = new Biller();
        networkData.setBillerName(rechargeData.getBillerName());
        networkData.setLogo(rechargeData.getLogo());
        networkData.setBillerId(rechargeData.getBillerId());
        networkData.setProductDetails(productDetailList);

        transactionData.network = networkData;
        transactionData.productEmail = emailEditText.getText().toString();
        transactionData.categoryName = rechargeData.getBillerName();

        AppPreferences.setTransactionData(new Gson().toJson(transactionData));
    }

    private void sendAnalytics() {
        AnalyticsTracker.getInstance().sendEvent("Category", "Streaming", "STREAMING");
        // Values come from the stored transaction rather than from the views; product index 0 is
        // the selection written by saveTransactionData.
        AnalyticsTracker.getInstance().sendEvent("Product Selected", AppPreferences.getTransactionData().getCategoryName(), AppPreferences.getTransactionData().getProductName());

        CleverTapManager.getInstance().trackProductSelected(RechargeCategory.STREAMING, source, AppPreferences.getTransactionData().getNetwork(), AppPreferences.getTransactionData().getNetwork().getProductDetails().get(0), emailEditText.getText().toString(), AyoUtils.parseAmountToLong(AppPreferences.getTransactionData().getRentebexPrice()), "Prepaid", true);
        BranchTracker.getInstance().logViewItem(RechargeCategory.STREAMING, AppPreferences.getTransactionData().getNetwork(), AppPreferences.getTransactionData().getNetwork().getProductDetails().get(0), emailEditText.getText().toString(), AyoUtils.parseAmountToLong(AppPreferences.getTransactionData().getRentebexPrice()), "Prepaid");

    }

    /**
     * Empty text gives input_your_email, otherwise a failed format check gives wrong_email. On
     * error the scroll view scrolls, and the error text and focus are applied 100 ms later through
     * a Handler.
     */
    private boolean validateInput() {
        String error = null;

        if (TextUtils.isEmpty(emailEditText.getText().toString())) {
            error = getString(R.string.input_your_email);
        } else if (!AyoUtils.isValidEmail(emailEditText.getText().toString())) {
            error = getString(R.string.wrong_email);
        }

        if (!TextUtils.isEmpty(error)) {
            scrollView.scrollTo(0, scrollView.getTop());
            final String errorMessage = error;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    emailEditText.setError(errorMessage);
                    emailEditText.requestFocus();
                }
            }, 100);
            return false;
        }
        return true;
    }

    /**
     * Returns the first index passing isSupportedProduct. It falls back to 0 when nothing passes,
     * including for an empty list.
     */
    private int findAvailableProductIndex(Biller billerData) {
        for (int i = 0; i < billerData.getProductDetails().size(); i++) {
            Product product = billerData.getProductDetails().get(i);
            if (isSupportedProduct(product)) {
                return i;
            }
        }
        return 0;
    }

    // An available product with one of these ids is preselected
    private boolean isSupportedProduct(Product product) {
        if (product.isUnavailable()) {
            return false;
        }
        // Ids are matched ignoring case.
        if (product.getProductID().equalsIgnoreCase("IF002")
                || product.getProductID().equalsIgnoreCase("VU0005")
                || product.getProductID().equalsIgnoreCase("AYSTGF002")) {
            return true;
        }
        return false;
    }

    // Shows the banner at the bottom if the content leaves room on screen, otherwise below the products
    private void adjustBannerPlacement() {
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                try {
                    // Heights are read in a global layout callback so they reflect laid-out
                    // content. Example: screen 1920, content 1400, action bar 168 and banner 300
                    // give 52 > 0, so the banner goes to bannerContainer. Content of 1500 gives
                    // -48, so it goes into productContainer.
                    int contentHeight = scrollView.getChildAt(0).getMeasuredHeight();
                    int actionBarHeight = DeviceUtils.getActionBarSizePx(getActivity());
                    int bannerHeight = bannerRoot.getMeasuredHeight();

                    int availableSpace = DeviceUtils.getScreenHeight() - (contentHeight + actionBarHeight + bannerHeight);

                    // A view can have only one parent, so it is detached before being re-added.
                    if (bannerView.getParent() != null) {
                        ((ViewGroup) bannerView.getParent()).removeView(bannerView);
                    }

                    if (availableSpace > 0) {
                        bannerContainer.addView(bannerView);
                    } else {
                        productContainer.addView(bannerView);
                    }

                    // Removed only after a placement succeeds. If anything above throws, the
                    // exception is logged to Crashlytics and the listener stays to run again on
                    // the next layout pass.
                    scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        });
    }
}
