/*
 * Presents a purchasable program as a swipeable set of pages, then leads the user through a terms
 * dialog into payment. The program comes as JSON in the intent, and product prices come from a
 * cache in AppPreferences or, failing that, from ProgramPriceController, whose callback builds the
 * pager. A buy page reports the chosen product through onProductSelected, and the continue button
 * opens the terms dialog. Confirming there runs validateProduct, which saves a TransactionData as
 * JSON before PaymentSelectionActivity opens. A launch carrying a product id and the payment flag
 * skips the pages: it validates that product, opens payment on success and finishes either way.
 */
package com.rentebex.view.activity.segmentation;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.rentebex.R;
import com.rentebex.analytics.CleverTapManager;
import com.rentebex.controller.AppController;
import com.rentebex.controller.biller.RechargeDataHelper;
import com.rentebex.controller.programprice.ProgramPriceController;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.model.TransactionData;
import com.rentebex.model.others.extradata.segmentation.Program;
import com.rentebex.model.rechargedata.Biller;
import com.rentebex.model.rechargedata.Product;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.DeviceUtils;
import com.rentebex.utils.FontManager;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.activity.payment.PaymentSelectionActivity;
import com.rentebex.view.activity.webview.WebActivity;
import com.rentebex.view.adapter.ProgramPagerAdapter;
import com.rentebex.view.fragments.ProgramBuyFragment;
import com.rentebex.view.widgets.SnackbarHelper;
import com.rentebex.view.widgets.appbar.ToolbarView;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;

import java.util.ArrayList;

public class ProgramsActivity extends BaseActivity implements ProgramBuyFragment.ProductSelectionListener {

    private ViewPager viewPager;
    private LinearLayout dotsContainer;
    private ProgramPagerAdapter pagerAdapter;
    private Program program;
    private ToolbarView toolbar;
    private Button continueButton;
    /**
     * Promo code from the launching intent, passed on unchanged to the payment screen.
     */
    private String promoCode;
    private boolean shouldMoveToPayment;
    /**
     * The product last reported by a buy page; null until one is chosen.
     */
    private Product selectedProduct;
    /**
     * Analytics values from the intent, used only in the page-view event.
     */
    private String source, cardType;
    /**
     * Kept so that onDestroy can unregister it; it stays null when cached prices were used.
     */
    private ProgramPriceController.ProgramPriceListener priceListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_programs);
        initData();
        setupViews();
        trackPageView();
        loadProducts();
    }

    private void loadProducts() {

        // Cached prices that include a product list let the pager be built at once; otherwise a
        // spinner shows until the controller reports back.
        if (AppPreferences.getUpsalingProgramProductPriceData() != null && AppPreferences.getUpsalingProgramProductPriceData().getProducts() != null) {
            setupPagerAdapter();
        } else {
            showProgress(null);

            ProgramPriceController.getInstance().fetchProductPrices(program.getProgramCode());
            priceListener = new ProgramPriceController.ProgramPriceListener() {
                @Override
                public void onProductPricesUpdated() {
                    hideProgress();
                    setupPagerAdapter();
                }

                @Override
                public void onProductPricesError() {
                    hideProgress();
                }
            };
            ProgramPriceController.getInstance().addListener(priceListener);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the shared controller from calling back into this finished activity.
        ProgramPriceController.getInstance().removeListener(priceListener);
        super.onDestroy();
    }

    private void initData() {

        program = new Gson().fromJson(getIntent().getStringExtra(Program.class.getName()), Program.class);
        shouldMoveToPayment = getIntent().getBooleanExtra("should_move_to_payment", false);
        promoCode = getIntent().getStringExtra("promo_code");
        source = getIntent().getStringExtra("Source");
        cardType = getIntent().getStringExtra("CardType");
        String productId = getIntent().getStringExtra("p_id");
        // A direct-to-payment launch needs both a non-empty p_id and should_move_to_payment set to
        // true.
        if (!TextUtils.isEmpty(productId) && shouldMoveToPayment) {
            // Passing null as the product makes validateProduct look the product up by id under
            // the program's biller.
            String errorMessage = validateProduct(program.getBillerCode(), productId, null);
            if (TextUtils.isEmpty(errorMessage)) {
                openPaymentSelection();
            }
            // Finishes whether or not validation succeeded, so the pages are not shown for such a
            // launch.
            finish();
        }
    }

    private void trackPageView() {
        if (program != null) {
            CleverTapManager.getInstance().trackProgramDetailViewed(source, program.getProgramCode(), program.getProgramName(), cardType);
        }
    }

    private void setupViews() {
        DeviceUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.green_84bf3f));
        setupToolbar();
        setupViewPager();
    }

    private void setupViewPager() {
        viewPager = findViewById(R.id.viewpager_programs);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The dots are rebuilt on every page change so that the selected one is
                // highlighted.
                updateDots((position % program.getPages().size()), program.getPages().size());
                // The continue button is shown only on pages whose type equals PROBUY, ignoring
                // case.
                if (program.getPages().get(position).getPageType().equalsIgnoreCase("PROBUY")) {
                    continueButton.setVisibility(View.VISIBLE);
                } else {
                    continueButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        dotsContainer = findViewById(R.id.ll_dots);
        continueButton = findViewById(R.id.btn_continue_programs);
        // The layout's default label is kept when the program supplies no button text.
        if (!TextUtils.isEmpty(program.getBuyButtonText())) {
            continueButton.setText(program.getBuyButtonText());
        }
        // Continue does not go to payment directly; the terms dialog must be accepted first.
        continueButton.setOnClickListener(this::onContinueClicked);
    }

    private void onContinueClicked(View v) {
        showTermsDialog();
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar_programs);
        toolbar.showCloseIcon();
        toolbar.getCloseIcon().setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
    }

    private void setupPagerAdapter() {
        pagerAdapter = new ProgramPagerAdapter(getSupportFragmentManager(), program);
        viewPager.setAdapter(pagerAdapter);
        // An offscreen limit equal to the page count keeps every page's fragment alive, so pages
        // are not destroyed while swiping.
        viewPager.setOffscreenPageLimit(program.getPages().size());

        viewPager.setVisibility(View.VISIBLE);

        viewPager.setCurrentItem(0);

        updateDots(0, program.getPages().size());
    }

    private void updateDots(int currentPage, int size) {

        // With one page or none, no dots are drawn and the container is left as it is.
        if (size > 1) {
            try {
                TextView[] bottomDots = new TextView[size];

                dotsContainer.setVisibility(View.VISIBLE);
                // Old dots are removed first; otherwise every page change would append another
                // full row.
                dotsContainer.removeAllViews();

                for (int i = 0; i < bottomDots.length; i++) {
                    bottomDots[i] = new TextView(AppController.getInstance());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    params.setMargins(5, 0, 5, 0);
                    bottomDots[i].setLayoutParams(params);
                    bottomDots[i].setText(Html.fromHtml("&#8226;"));
                    bottomDots[i].setTextSize(24f);
                    bottomDots[i].setGravity(Gravity.CENTER_VERTICAL);
                    bottomDots[i].setTextColor(ContextCompat.getColor(AppController.getInstance(), R.color.grey_66ffffff));

                    bottomDots[i].setShadowLayer(5, 0, 0, ContextCompat.getColor(AppController.getInstance(), R.color.grey_66ffffff));

                    dotsContainer.addView(bottomDots[i]);
                }

                // Example: 3 pages and currentPage 1 give three grey 24 sp dots, with the middle
                // one white at 35 sp.
                if (currentPage < bottomDots.length) {
                    bottomDots[currentPage].setTextColor(ContextCompat.getColor(AppController.getInstance(), R.color.white));
                    bottomDots[currentPage].setTextSize(35);
                }

            } catch (Exception e) {
                // Any failure while building the dots is logged to Crashlytics instead of being
                // thrown.
                e.printStackTrace();
                Crashlytics.log("addBottomDots");
                Crashlytics.logException(e);
            }
        }
    }

    private void openPaymentSelection() {
        Intent paymentIntent = new Intent(this, PaymentSelectionActivity.class);
        // Each caller runs validateProduct first, so the TransactionData is already saved when
        // this opens; only the promo code goes in the intent.
        paymentIntent.putExtra("promo", promoCode);
        startActivity(paymentIntent);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    @Override
    public void onBackPressed() {
        // Closes with a slide-down animation instead of the default transition.
        finish();
        overridePendingTransition(R.anim.stay, R.anim.bottom_down);
    }

    @Override
    public void onProductSelected(Product product) {
        // Only stored here; the value is read when the terms dialog is confirmed.
        this.selectedProduct = product;
    }

    // Stores the transaction data and returns null, or returns an error message
    private String validateProduct(String billerCode, String productId, Product renteBexProduct) {

        // The biller is looked up by code within the AYO_PROGRAM category, and a missing biller is
        // reported before any product is considered.
        Biller selectedBiller = RechargeDataHelper.getInstance().findBiller(RechargeCategory.AYO_PROGRAM.getCode(), billerCode);
        if (selectedBiller == null) {
            return "Biller not available";
        } else {
            Product selectedProduct;
            // A passed-in product wins, and the id lookup happens only when no product object was
            // given and the id is non-empty. With both null, the product stays null and the
            // select-product error is returned.
            if (renteBexProduct == null && !TextUtils.isEmpty(productId)) {
                selectedProduct = RechargeDataHelper.getInstance().findProductById(selectedBiller, productId);
            } else {
                selectedProduct = renteBexProduct;
            }

            if (selectedProduct != null) {
                TransactionData transactionData = new TransactionData();
                ArrayList<Product> products = new ArrayList<>();
                products.add(selectedProduct);
                transactionData.categoryName = selectedBiller.getBillerName();
                transactionData.userPhone = AppPreferences.getUserData().getUserPhone();
                // The biller is stored with a single-item product list holding just this product.
                selectedBiller.setProductDetails(products);
                transactionData.network = selectedBiller;
                transactionData.rechargeCategory = RechargeCategory.AYO_PROGRAM;
                transactionData.rentebexPrice = selectedProduct.getRentebexPrice();
                // This overwrites the biller name set above, so the saved categoryName is the
                // category's own name.
                transactionData.categoryName = RechargeCategory.AYO_PROGRAM.getCategoryName();
                String inquiryTransactionRequestId;
                if (TextUtils.isEmpty(selectedProduct.getProductName())) {
                    inquiryTransactionRequestId = selectedProduct.getProductName();
                } else {
                    inquiryTransactionRequestId = selectedProduct.getProductName();
                }
                transactionData.productName = inquiryTransactionRequestId;
                // The data is saved as JSON in preferences; this side effect is the real result of
                // a successful validation.
                AppPreferences.setTransactionData(new Gson().toJson(transactionData));
                return null;
            } else {
                return getString(R.string.error_select_product);
            }
        }

    }

    public void showTermsDialog() {
        final View view = LayoutInflater.from(ProgramsActivity.this).inflate(R.layout.layout_program_terms_conditions, null);
        final BottomSheetDialog dialog = new BottomSheetDialog(ProgramsActivity.this, R.style.BottomSheetDialogStyle);
        dialog.setContentView(view);
        // Once the dialog is shown, its sheet frame is made transparent so that only the inflated
        // layout's own background is drawn.
        dialog.setOnShowListener(di -> {
            FrameLayout bottomSheet = ((BottomSheetDialog) di).findViewById(R.id.design_bottom_sheet);
            bottomSheet.findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        });
        final CheckBox checkBoxAgree = view.findViewById(R.id.cb_agree_to_activate);
        final CustomTextView ctvTermsConditionText = view.findViewById(R.id.ctv_terms_condition_text);
        final CustomTextView ctvTermsConditionTitle = view.findViewById(R.id.ctv_terms_condition_title);
        final Button confirmButton = view.findViewById(R.id.btn_confirm_to_payment);

        ctvTermsConditionTitle.setHtmlText(program.getTncText());
        setupTermsText(ctvTermsConditionText);
        // The confirm button follows the checkbox: ticking enables it and unticking disables it.
        checkBoxAgree.setOnCheckedChangeListener((compoundButton, isChecked) -> setButtonEnabled(confirmButton, compoundButton, isChecked));

        confirmButton.setOnClickListener(clickView -> onConfirmClicked(checkBoxAgree, dialog, clickView));

        view.findViewById(R.id.iv_terms_condition_cancel).setOnClickListener((clickView) -> dismissDialog(dialog, clickView));

        dialog.show();
        // Tapping outside does not dismiss the dialog; the cancel icon and a checked confirm close
        // it.
        dialog.setCanceledOnTouchOutside(false);
    }

    private static void setButtonEnabled(Button confirmButton, CompoundButton compoundButton, boolean isChecked) {
        confirmButton.setEnabled(isChecked);
    }

    private void onConfirmClicked(CheckBox checkBoxAgree, BottomSheetDialog dialog, View clickView) {
        // The checkbox is checked again on click, and the dialog closes before validation runs.
        if (checkBoxAgree.isChecked()) {
            dialog.dismiss();
            // Validates the product chosen on the buy page; with none chosen, validateProduct
            // returns an error and the snackbar appears instead.
            String error = validateProduct(program.getBillerCode(), null, selectedProduct);
            if (TextUtils.isEmpty(error)) {
                trackPurchase();
                openPaymentSelection();
            } else {
                SnackbarHelper.show(findViewById(R.id.container), getString(R.string.server_error));
            }
        }
    }

    private static void dismissDialog(BottomSheetDialog dialog, View clickView) {
        dialog.dismiss();
    }


    private void trackPurchase() {
        if (program != null) {
            // Reached only after validation succeeded with selectedProduct, so selectedProduct is
            // non-null here.
            CleverTapManager.getInstance().trackProgramBuyButtonClicked(program.getProgramCode(),
                    program.getProgramName(), selectedProduct.getpId(), selectedProduct.getProductName());
        }
    }

    private void setupTermsText(CustomTextView termsConditionsText) {

        SpannableString spannableString = new SpannableString(getResources().getString(R.string.tnc_ayo_untung));
        int endIndex = spannableString.toString().indexOf(getString(R.string.tnc_ayo_untung_to));
        // If the closing marker is found after index 0, the span stops one character before it; if
        // it is missing (-1) or at 0, the span runs to the end of the text.
        if (endIndex > 0) {
            endIndex = endIndex - 1;
        } else {
            endIndex = spannableString.toString().length();
        }
        // Example: a start marker at 10 and an end marker at 30 make characters 10 through 28
        // clickable, since the end index 29 is exclusive.
        spannableString.setSpan(
                termsSpan,
                spannableString.toString().indexOf(getString(R.string.tnc_ayo_untung_from)),
                endIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsConditionsText.setText(spannableString);
        // LinkMovementMethod is what routes taps to the ClickableSpan; the transparent highlight
        // hides the tap highlight.
        termsConditionsText.setMovementMethod(LinkMovementMethod.getInstance());
        termsConditionsText.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Opens the program's terms URL in WebActivity under the terms title, and draws the linked
     * words underlined, bold and blue.
     */
    private ClickableSpan termsSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            Intent linkIntent = new Intent(ProgramsActivity.this, WebActivity.class);
            linkIntent.putExtra("link", ProgramsActivity.this.program.getTncUrl());
            linkIntent.putExtra("title", ProgramsActivity.this.getString(R.string.terms));
            ProgramsActivity.this.startActivity(linkIntent);
            ProgramsActivity.this.overridePendingTransition(R.anim.enter, R.anim.exit);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(true);
            ds.setTypeface(FontManager.robotoBold);
            ds.setColor(ContextCompat.getColor(ProgramsActivity.this, R.color.blue_4a90e2));
        }
    };
}
