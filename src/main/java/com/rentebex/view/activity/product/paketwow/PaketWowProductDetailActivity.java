/*
 * Shows the detail screen for a bundle product and then passes the purchase on to the
 * shipping-address screen. All of its data comes from the launching Intent. onCreate reads the
 * extras first, then looks up the views and attaches listeners, and finally fills the views from
 * the ProductDetailResponse. Every fill step dereferences that response, so the Intent must carry
 * it. Scrolling the page blends the toolbar and status bar toward white, using the banner overlap
 * stored in topMargin as its scale. The pay button launches the address screen with the price, IDs
 * and flash-sale product, and so does the shouldOpenInputAddressView extra when the product is in
 * stock.
 */
package com.rentebex.view.activity.product.paketwow;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.model.flashsale.FlashSaleResponse;
import com.rentebex.model.products.productdetail.ProductDetailResponse;
import com.rentebex.model.products.productdetail.SubProductData;
import com.rentebex.utils.AyoUtils;
import com.rentebex.utils.DeviceUtils;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.activity.webview.WebActivity;
import com.rentebex.view.widgets.ImageView.NetworkImageView;
import com.rentebex.view.widgets.contraintlayout.PaketWowSubProductView;
import com.rentebex.view.widgets.parallax.ColorBlender;
import com.rentebex.view.widgets.parallax.ScrollState;
import com.rentebex.view.widgets.parallax.ScrollView;
import com.rentebex.view.widgets.parallax.ScrollViewCallbacks;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.google.gson.Gson;

public class PaketWowProductDetailActivity extends BaseActivity implements View.OnClickListener
{
    private CustomTextView titleTextView, bannerTextView, descriptionTextView, tncTextView, outOfStockTextView;
    private NetworkImageView bannerImage;
    private LinearLayout subProductContainer;
    private ScrollView parallaxScrollView;
    private RelativeLayout toolbarContainer;
    private ImageView toolbarBackButton, toolbarBackIcon;
    private View gradientView;
    private Button payButton;
    /**
     * Parsed from a JSON string extra keyed by the class name and turned back into JSON in
     * openShippingAddress, so it is only carried through to the next screen.
     */
    private FlashSaleResponse.FlashProduct flashProduct;
    /**
     * Negative overlap, in pixels, of the sub-product card over the banner; setupBanner sets it
     * and the scroll callback reads it to scale the toolbar fade.
     */
    private int topMargin;
    private String productId;
    private ProductDetailResponse productDetail;
    private boolean shouldOpenAddressInput;
    private String source;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paket_wow_product_detial);
        // Extras are read before populateViews, which reads productDetail at every step;
        // setupWindow only finds views and attaches listeners, so the views exist before they are
        // filled.
        initData();
        setupWindow();
        populateViews();
    }

    private void initData()
    {
        flashProduct = new Gson().fromJson(getIntent().getStringExtra(FlashSaleResponse.FlashProduct.class.getName()), FlashSaleResponse.FlashProduct.class);
        productDetail = getIntent().getParcelableExtra(ProductDetailResponse.class.getSimpleName());
        shouldOpenAddressInput = getIntent().getBooleanExtra("shouldOpenInputAddressView", false);
        productId = getIntent().getStringExtra("productId");
        source = getIntent().getStringExtra("source");
    }

    private void setupWindow()
    {
        // Lets the layout draw behind the status bar, which is made transparent next so the banner
        // shows under it until scrolling tints it.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        DeviceUtils.setStatusBarColor(this, ContextCompat.getColor(this, android.R.color.transparent));
        initToolbar();
        initBannerViews();
        initDescriptionViews();
        setupParallaxScroll();
        initPaymentViews();
    }

    private void initToolbar()
    {
        toolbarContainer = findViewById(R.id.rl_toolbar_container);
        titleTextView = findViewById(R.id.ctv_title_toolbar);
        toolbarBackIcon = findViewById(R.id.iv_back_toolbar_layout);
        // Both fields hold the same view: this one gets the click listener, and toolbarBackIcon is
        // the one the scroll callback tints.
        toolbarBackButton = findViewById(R.id.iv_back_toolbar_layout);
        toolbarBackButton.setOnClickListener(this);
    }

    private void initBannerViews()
    {
        bannerImage = findViewById(R.id.niv_banner_image_product_detail);
        gradientView = findViewById(R.id.view_gradient_color);
        parallaxScrollView = findViewById(R.id.parallax_scrollview);
    }

    private void initDescriptionViews()
    {
        subProductContainer = findViewById(R.id.ll_paket_wow_sub_product_container);
        bannerTextView = findViewById(R.id.ctv_banner_text_paket_wow_product_view);
        descriptionTextView = findViewById(R.id.ctv_product_description_product_view);
    }

    private void setupParallaxScroll()
    {
        parallaxScrollView.setScrollViewCallbacks(new ScrollViewCallbacks()
        {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging)
            {
                int toolbarColor = getResources().getColor(R.color.white);
                // Share of the fade reached: scrollY divided by four times the dp value of the
                // banner overlap, capped at 1. On a 1080-px-wide screen the banner is 720 px tall
                // and topMargin is -144, so the toolbar is fully tinted once scrollY reaches four
                // times pxToDp(144).
                float ratio = Math.min(1, (float)scrollY / ((float)DeviceUtils.pxToDp(topMargin*-1)*4));
                int animatedToolbarColor = ColorBlender.blend(ratio, toolbarColor);
                DeviceUtils.setStatusBarColor(PaketWowProductDetailActivity.this, animatedToolbarColor);
                toolbarContainer.setBackgroundColor(animatedToolbarColor);
                // Past three quarters of the fade the toolbar snaps to the fully blended color and
                // the title and back icon turn black; below that threshold they stay white over
                // the banner.
                if (ratio > 0.75)
                {
                    animatedToolbarColor = ColorBlender.blend(1, toolbarColor);
                    DeviceUtils.setStatusBarColor(PaketWowProductDetailActivity.this, animatedToolbarColor);
                    toolbarContainer.setBackgroundColor(animatedToolbarColor);
                    titleTextView.setTextColor(ContextCompat.getColor(PaketWowProductDetailActivity.this, R.color.black));
                    toolbarBackIcon.setColorFilter(ContextCompat.getColor(PaketWowProductDetailActivity.this, R.color.black));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        toolbarContainer.setElevation(20f);
                    }
                }
                else
                {
                    titleTextView.setTextColor(ContextCompat.getColor(PaketWowProductDetailActivity.this, R.color.white));
                    toolbarBackIcon.setColorFilter(ContextCompat.getColor(PaketWowProductDetailActivity.this, R.color.white));
                }
            }

            @Override
            public void onDownMotionEvent()
            {

            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState)
            {

            }
        });
    }

    private void initPaymentViews()
    {
        payButton = findViewById(R.id.btn_pay_amount);
        tncTextView = findViewById(R.id.ctv_terms_and_condition);
        outOfStockTextView = findViewById(R.id.ctv_product_out_of_stock);
        tncTextView.setOnClickListener(this);
        payButton.setOnClickListener(this);
    }

    private void populateViews()
    {
        setTitle();
        setupBanner();
        bindProductInfo();
        setupPayButton();
        autoOpenAddressInput();
    }

    private void autoOpenAddressInput()
    {
        // Opens the address screen by itself only when the caller asked for it and the product is
        // in stock, the same stock rule that disables the pay button.
        if (shouldOpenAddressInput && !productDetail.getData().getPaketWow().isOutOfStock())
        {
            openShippingAddress(productDetail.getData().getRentebexPrice());
        }
    }

    private void setTitle()
    {
        titleTextView.setText(productDetail.getData().getBillerName());
    }

    private void setupBanner()
    {
        // Banner height is two thirds of the screen width, e.g. 1080 px gives 720. The gradient
        // overlay gets the same height so it covers the image exactly.
        int screenWidth = (int)(DeviceUtils.getScreenWidth()/1.5f);
        bannerImage.getLayoutParams().height = screenWidth;
        bannerImage.requestLayout();
        gradientView.getLayoutParams().height = screenWidth;
        gradientView.requestLayout();
        bannerImage.loadImage(productDetail.getData().getBannerImage(), R.mipmap.promotion);

        // Setting responsive banner
        topMargin = (screenWidth*20*-1)/100;
        // Pulls the card up by 20 percent of the banner height (720 gives -144 px) so it overlaps
        // the image; the same value drives the scroll fade.
        AyoUtils.setViewMargins(findViewById(R.id.card_view_sub_products_container), 10, (int) DeviceUtils.pxToDp(topMargin), 10, 10);
    }

    private void bindProductInfo()
    {
        bannerTextView.setText(productDetail.getData().getBannerText());
        bannerTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.svg_discount_icon, 0, 0, 0);
        descriptionTextView.setText(productDetail.getData().getDescription());
        // Appends one PaketWowSubProductView per sub-product in list order. Views are added and
        // never replaced, so this must run once per screen.
        for (SubProductData subProduct : productDetail.getData().getPaketWow().getSubProducts())
        {
            PaketWowSubProductView paketWowSubProductView = new PaketWowSubProductView(this);
            paketWowSubProductView.setData(subProduct);
            subProductContainer.addView(paketWowSubProductView);
        }
    }

    private void setupPayButton()
    {
        // When the product is out of stock the button is disabled, the notice is shown and the
        // label drops the price; otherwise the label shows the formatted price.
        if (productDetail.getData().getPaketWow().isOutOfStock())
        {
            payButton.setEnabled(false);
            outOfStockTextView.setVisibility(View.VISIBLE);
            payButton.setText(getString(R.string.paket_wow_product_out_of_stock_button_text));
        }
        else
        {
            outOfStockTextView.setVisibility(View.GONE);
            payButton.setEnabled(true);
            payButton.setText(String.format(getString(R.string.paket_wow_pay_button_text), AyoUtils.formatLongAmount(productDetail.getData().getRentebexPrice())));
        }
        tncTextView.setText(productDetail.getData().getPaketWow().getTncText());
        // ORs the underline flag into the current paint flags so any flags already set are kept.
        tncTextView.setPaintFlags(tncTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_back_toolbar_layout:
                finish();
                break;
            // Reached only while the button is enabled, that is, while the product is in stock.
            case R.id.btn_pay_amount:
                openShippingAddress(productDetail.getData().getRentebexPrice());
                break;
            case R.id.ctv_terms_and_condition:
                // Opens the terms page from tncUrl in WebActivity with an empty title.
                Intent intent = new Intent(AppController.getInstance(), WebActivity.class);
                intent.putExtra("title", "");
                intent.putExtra("link", productDetail.getData().getPaketWow().getTncUrl());
                startActivity(intent);
                break;
        }
    }

    private void openShippingAddress(int amount)
    {
        Intent intent = new Intent(AppController.getInstance(), InputPaketWowShippingAddressActivity.class);
        intent.putExtra("billerId", productDetail.getData().getBillerId());
        intent.putExtra("productId", productId);
        intent.putExtra("recharge_category", RechargeCategory.PAKET_WOW);
        intent.putExtra("source", source);
        // The amount travels as a String, not an int, so the receiving screen must read it as a
        // string extra.
        intent.putExtra("amount", String.valueOf(amount));
        intent.putExtra(FlashSaleResponse.FlashProduct.class.getName(), new Gson().toJson(flashProduct));
        startActivity(intent);
    }
}
