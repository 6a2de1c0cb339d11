/*
 * Runs one prepaid purchase screen: it takes an account number, phone number, email or two-part
 * code, works out which biller serves it, lists that biller's products, and sends the chosen
 * product on either to payment selection or to a bill inquiry. onCreate reads the arguments,
 * onCreateView binds views, and initContent picks a starting number from transaction history, the
 * idpel argument or stored defaults. That number, and each later edit, runs through a per-category
 * switch that sets the shared biller field and fills productList. A selected product is validated,
 * copied into a TransactionData saved as JSON in AppPreferences, and then passed to
 * PaymentSelectionActivity or to the host through ProductDataNavigationListener. Banners,
 * recent-number chips, warnings and trust text are shown or hidden by category around this flow.
 */
package com.rentebex.view.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.rentebex.R;
import com.rentebex.analytics.recharge.BranchTracker;
import com.rentebex.analytics.CleverTapManager;
import com.rentebex.analytics2.AnalyticsTracker;
import com.rentebex.product.InquiryRequest;
import com.rentebex.controller.AppController;
import com.rentebex.controller.biller.RechargeDataHelper;
import com.rentebex.controller.firebase.FirebaseManager;
import com.rentebex.controller.firebase.SegmentationManager;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.enums.SelectionType;
import com.rentebex.listeners.ClickListener;
import com.rentebex.listeners.ProductSelectedListener;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.RechargeCategoryFragmentState;
import com.rentebex.model.TransactionData;
import com.rentebex.model.firebase.rechargenumberhistory.RechargeCountData;
import com.rentebex.model.firebase.rechargenumberhistory.UserRechargeHistoryData;
import com.rentebex.model.history.TransactionHistory;
import com.rentebex.model.others.extradata.AyoExtraData;
import com.rentebex.model.others.extradata.segmentation.Program;
import com.rentebex.model.products.ProductBill;
import com.rentebex.model.rechargedata.AyoCategory;
import com.rentebex.model.rechargedata.Biller;
import com.rentebex.model.rechargedata.Product;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;
import com.rentebex.utils.ContactHelper;
import com.rentebex.utils.DeviceUtils;
import com.rentebex.utils.FontManager;
import com.rentebex.view.activity.history.DownloadTransactionHistory;
import com.rentebex.view.activity.payment.PaymentSelectionActivity;
import com.rentebex.view.activity.product.RechargeCategoryActivity;
import com.rentebex.view.activity.product.paketwow.InputPaketWowShippingAddressActivity;
import com.rentebex.view.activity.webview.WebActivity;
import com.rentebex.view.adapter.BannerPagerAdapter;
import com.rentebex.view.adapter.BillerAdapter;
import com.rentebex.view.adapter.SelectionAdapter;
import com.rentebex.view.widgets.FloatLabeledEditText;
import com.rentebex.view.widgets.SnackbarHelper;
import com.rentebex.view.widgets.ImageView.NetworkImageView;
import com.rentebex.view.widgets.ImageView.RoundedImageView;
import com.rentebex.view.widgets.dialog.InputDialog;
import com.rentebex.view.widgets.editext.CodaInputText;
import com.rentebex.view.widgets.linearlayout.PriceListBannerView;
import com.rentebex.view.widgets.others.AyoUntungCard;
import com.rentebex.view.widgets.scrollview.HorizontalAccountNumberView;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Passed as the callback to both adapters it builds. onItemSelected handles taps from the
 * SelectionAdapter product list, and onProductSelected receives a biller id plus product and
 * checks them against the typed number.
 */
public class PrepaidFragment extends Fragment implements ProductSelectedListener, ClickListener, SelectionAdapter.ItemSelectedListener {

    /**
     * Shared parser for the category_data argument, for serialising products into
     * SelectionAdapter, and for the JSON round trip in buildTransaction that gives each
     * transaction its own Biller object.
     */
    private Gson gson = new Gson();
    //views
    private ScrollView scrollView;
    private RelativeLayout rootContainer;
    /**
     * Bound to the same layout id as productAndNumberContainer, so both fields hold one view.
     * Banners are put into it when the screen has no spare height below the content.
     */
    private LinearLayout lastUsedContainer;
    private RelativeLayout accountNumberContainer;
    private RoundedImageView operatorIcon;
    /**
     * Two-field input used in place of accountNumberInput whenever isCodaCategory is true. Every
     * read of the number checks that flag first.
     */
    private CodaInputText codaInput;
    private EditText accountNumberInput;
    private FloatLabeledEditText accountNumberLayout;
    private HorizontalAccountNumberView recentNumbersView;
    private PriceListBannerView priceListBanner;
    private CustomTextView productHeaderText;
    private RelativeLayout noProductContainer;
    private NetworkImageView trustIcon;
    private RelativeLayout trustContainer;
    private CustomTextView trustMessage;
    /**
     * Inflated with no parent and added to googlePlayBannerContainer at once.
     * addBillerBannerOnLayout may later detach it and re-add it elsewhere.
     */
    private View billerBannerViewLayout;
    private ImageView bannerImage;
    private RelativeLayout billerBannerContainer;
    private CustomTextView bannerText;
    private LinearLayout paymentWarningContainer;
    private CustomTextView paymentWarningText;
    private AyoUntungCard ayoUntungCard;
    private CustomTextView ayoUntungPricesText;
    //layouts
    private View billerBannerLayout;
    private ViewPager bannerPager;
    /**
     * Rebuilt from scratch each time updatePagerDots runs.
     */
    private TextView[] pagerDots;
    private LinearLayout pagerIndicator;
    private CustomTextView termsText;
    private LinearLayout googlePlayBannerContainer;
    private LinearLayout progressContainer;
    private LinearLayout productAndNumberContainer;
    //lists and adapters
    private RecyclerView productList;
    /**
     * Created lazily by the first non-empty showProducts call and null until then.
     * updateProductList treats that null as "no list shown yet".
     */
    private BillerAdapter productAdapter;
    /**
     * Replaces productList's adapter each time showBillerInfo finds a biller, so productList
     * switches between this adapter and productAdapter.
     */
    private SelectionAdapter productDetailAdapter;
    //others
    private RechargeCategory category;
    /**
     * Biller whose products are offered. setAccountNumber, the default and selection setups,
     * onActivityResult and onProductSelected assign it, and buildTransaction copies it.
     */
    private Biller biller;
    /**
     * Full biller list taken from the category enum. moveDefaultBillerToFirst reorders it, and
     * prefix lookups in findBillerForNumber search it.
     */
    private AyoCategory categoryData;
    /**
     * Biller matched to the user's own phone prefix. It is computed once, so findBillerForNumber
     * can skip the prefix search for that number.
     */
    private Biller defaultBiller;
    private TransactionHistory transactionHistory;
    private String source;

    /**
     * Parsed from the category_data argument. The first text change replaces it with categoryData,
     * and all getRechargeData().get(0) reads assume its list is non-empty.
     */
    private AyoCategory ayoCategory;
    /**
     * Last biller applied by updateProductList. A repeat resolution to the same biller id returns
     * early and leaves the list untouched.
     */
    private Biller selectedBiller;
    private String idpel;
    /**
     * Banner page index shared by the page-change listener and the auto-scroll runnable, which
     * both write it.
     */
    private int currentPage = 0;
    /**
     * Biller id from the arguments. For E_MONEY, setAccountNumber overwrites it with the history's
     * biller id when one exists.
     */
    private String billerId;
    /**
     * Makes the ayoCategory swap in the text watcher happen only once.
     */
    private boolean accountTextEdited = false;
    /**
     * Debounce in milliseconds before refreshRunnable selects the matching recent-number chip.
     */
    private long delay = 500;
    private Handler handler = new Handler();
    private String productId;
    private Timer bannerTimer;

    /**
     * Host activity, cast in onAttach. A successful inquiry hands it the next screen's state.
     */
    private ProductDataNavigationListener navigationListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Arguments are read before the permission request, because requestAccountPermissions
        // reads category.
        super.onCreate(savedInstanceState);
        loadArguments();
        requestAccountPermissions();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // bindViews must run before initContent, because initContent writes into every bound view.
        View view = inflater.inflate(R.layout.prepaid_fragment, container, false);
        bindViews(view);
        initContent();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops the auto-scroll timer thread. Without this it would keep posting page changes to a
        // pager whose view is gone.
        if (bannerTimer != null) {
            bannerTimer.cancel();
            bannerTimer = null;
        }
        super.onDestroyView();
    }

    /**
     * getArguments() must be non-null, and recharge_category and category_data must be present,
     * since both are dereferenced right away. The other keys may be missing and leave their fields
     * null.
     */
    private void loadArguments() {
        idpel = getArguments().getString("idpel");
        ayoCategory = gson.fromJson(getArguments().getString("category_data"), AyoCategory.class);
        category = (RechargeCategory) getArguments().getSerializable("recharge_category");
        billerId = getArguments().getString("billerId");
        transactionHistory = getArguments().getParcelable(TransactionHistory.class.getSimpleName());
        source = getArguments().getString("source");
        productId = getArguments().getString("pId");
        categoryData = category.getCategoryData();
        // Must follow the categoryData assignment, which it reorders, and come before
        // defaultBiller, which searches the reordered list.
        moveDefaultBillerToFirst();
        defaultBiller = AyoUtils.findBillerByPrefix(category, categoryData.getRechargeData(), AppPreferences.getUserData().getUserPhone());
    }

    /**
     * Puts ayoCategory's first biller at index 0 of categoryData by matching biller ids. For
     * example, with categoryData [A,B,C] and ayoCategory starting with C, the result is [C,A,B].
     * Without a match the list is unchanged. Because both lists then start with the same id,
     * isCodaCategory gives the same answer before and after the watcher swaps ayoCategory.
     */
    private void moveDefaultBillerToFirst() {
        Biller defaultBiller = ayoCategory.getRechargeData().get(0);
        int position = -1;
        for (int i = 0; i < categoryData.getRechargeData().size(); i++) {
            if (defaultBiller.getBillerId().equals(categoryData.getRechargeData().get(i).getBillerId())) {
                position = i;
                break;
            }
        }
        if (position > -1) {
            categoryData.getRechargeData().remove(position);
            categoryData.getRechargeData().add(0, defaultBiller);
        }
    }

    private void requestAccountPermissions() {
        // Asks only when no email is stored, GET_ACCOUNTS is not yet granted and the category asks
        // for it. Code 103 is not one of the codes onRequestPermissionsResult acts on.
        if (TextUtils.isEmpty(AppPreferences.getUserData().getEmail()) && !DeviceUtils.hasPermission(Manifest.permission.GET_ACCOUNTS) && category.shouldAskDynamicPermission()) {
            DeviceUtils.requestPermissions(getActivity(), new String[]{Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS}, 103);
        }
    }

    /**
     * Binds the fragment's views, sets the input style and input type per category, and builds the
     * banner and product-list views that initContent later fills.
     */
    private void bindViews(View view) {
        scrollView = view.findViewById(R.id.scroll_view_prepaid_fragment);
        rootContainer = view.findViewById(R.id.container);
        lastUsedContainer = view.findViewById(R.id.product_and_last_used_number_container_prepaid_fragment);
        accountNumberContainer = view.findViewById(R.id.prepaid_fragment_account_number_input_container);
        productHeaderText = view.findViewById(R.id.tv_select_product_header_prepaid_fragment);
        operatorIcon = view.findViewById(R.id.prepaid_fragment_operator_icon);
        accountNumberInput = view.findViewById(R.id.prepaid_fragment_account_number);
        accountNumberInput.setTypeface(FontManager.robotoRegular);
        accountNumberLayout = view.findViewById(R.id.prepaid_fragment_account_number_fle);
        accountNumberLayout.setNormalHintTextTypeFace(FontManager.robotoBold);
        accountNumberLayout.setHighlightedHintTextTypeFace(FontManager.robotoBold);
        accountNumberLayout.setHighlightedHintTextColor(ContextCompat.getColor(getActivity(), R.color.operator_hint_color));
        accountNumberLayout.setShouldShowLabel(true);
        noProductContainer = view.findViewById(R.id.prepaid_fragment_no_product_found_container);
        accountNumberLayout.setHint(category.getHeaderAccountNumber());
        codaInput = view.findViewById(R.id.coda_it_view);
        // These four voucher-style categories get no text watcher, so typing never re-resolves
        // billers for them. Code billers make both code fields numeric, and the rest take email
        // input.
        if (category == RechargeCategory.GOOGLE_PLAY || category == RechargeCategory.GIFT_CARD || category == RechargeCategory.GAME_VOUCHER || category == RechargeCategory.DIGITAL_VOUCHER) {
            if (isCodaCategory()) {
                codaInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
                codaInput.getCustomInputText().getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            } else {
                accountNumberInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            }
        } else {
            addAccountNumberWatcher();
        }
        // Fires on every scroll change and may clear a visible input error.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> hideInputErrorOnScroll());
        recentNumbersView = view.findViewById(R.id.hanv_recent_numbers_prepaid_fragment);
        trustIcon = view.findViewById(R.id.icon_build_trust);
        trustContainer = view.findViewById(R.id.build_trust_container);
        trustMessage = view.findViewById(R.id.tv_build_trust_message);
        priceListBanner = view.findViewById(R.id.price_list_banner);
        progressContainer = view.findViewById(R.id.progress_request_container_prepaid_fragment);
        productAndNumberContainer = view.findViewById(R.id.product_and_last_used_number_container_prepaid_fragment);
        ayoUntungCard = view.findViewById(R.id.ayc_view_recharge_category);
        ayoUntungPricesText = view.findViewById(R.id.tv_ayo_untung_prices);
        bindBillerBannerViews(view);
        addBillerBannerView(view);
        setupProductList(view);
        bindPaymentWarningViews(view);
    }

    /**
     * Clears the error and focus only while content still extends below the visible area. With
     * child bottom 2000, view height 1200 and scrollY 500, 2000 > 1700 clears it. At scrollY 800
     * the sum equals 2000 and the error stays.
     */
    private void hideInputErrorOnScroll() {
        if (isCodaCategory()) {
            if (scrollView != null && !TextUtils.isEmpty(codaInput.getEditText().getError())) {
                if (scrollView.getChildAt(0).getBottom() > (scrollView.getHeight() + scrollView.getScrollY())) {
                    codaInput.getEditText().setError(null);
                    codaInput.getEditText().clearFocus();
                }
            }
        } else {
            if (scrollView != null && !TextUtils.isEmpty(accountNumberInput.getError())) {
                if (scrollView.getChildAt(0).getBottom() > (scrollView.getHeight() + scrollView.getScrollY())) {
                    accountNumberInput.setError(null);
                    accountNumberInput.clearFocus();
                }
            }
        }
    }

    /**
     * Decided only by the first biller id in ayoCategory carrying the given prefix. Nearly every
     * input read and write branches on this result.
     */
    private boolean isCodaCategory() {
        return ayoCategory.getRechargeData().get(0).getBillerId().startsWith("AYGVCD");
    }

    private void bindBillerBannerViews(View view) {
        // The pager and dots come from this separately inflated layout, while termsText and the
        // container come from the fragment's own view.
        billerBannerLayout = LayoutInflater.from(getContext()).inflate(R.layout.layout_biller_banner, null);
        termsText = view.findViewById(R.id.ctv_terms_and_condition_biller_banner);
        googlePlayBannerContainer = view.findViewById(R.id.ll_google_play_banner_container);
        bannerPager = billerBannerLayout.findViewById(R.id.view_pager_biller_banner);
        pagerIndicator = billerBannerLayout.findViewById(R.id.ll_pager_indicator_biller_banner);
    }

    private void addBillerBannerView(View view) {
        billerBannerViewLayout = LayoutInflater.from(getContext()).inflate(R.layout.biller_banner_view_layout, null);
        bannerImage = billerBannerViewLayout.findViewById(R.id.iv_biller_banner_view_layout);
        bannerText = billerBannerViewLayout.findViewById(R.id.tv_biller_banner_view_layout);
        billerBannerContainer = billerBannerViewLayout.findViewById(R.id.rl_biller_banner_view_layout);
        // Attached right away so the view has a parent. addBillerBannerOnLayout removes it from
        // that parent before re-adding it, because a view can have only one parent.
        googlePlayBannerContainer.addView(billerBannerViewLayout);
    }

    private void setupProductList(View view) {
        productList = view.findViewById(R.id.recycler_view_pulsa_packet_data_product);
        // Nested scrolling is off because the list sits inside scrollView, which does the
        // scrolling. The cache keeps up to 20 off-screen rows bound.
        productList.setNestedScrollingEnabled(false);
        productList.setHasFixedSize(true);
        productList.setItemViewCacheSize(20);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        productList.setLayoutManager(layoutManager);
    }

    private void bindPaymentWarningViews(View view) {
        paymentWarningContainer = view.findViewById(R.id.ll_payment_warning_container);
        paymentWarningText = view.findViewById(R.id.ctv_payment_warning);
    }

    private void addAccountNumberWatcher() {
        accountNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!accountTextEdited) {
                    accountTextEdited = true;
                    // After the first edit, lookups that read ayoCategory use the full reordered
                    // categoryData in place of the argument data.
                    ayoCategory = categoryData;
                }
                onAccountNumberChanged(s.toString());
            }
        });
    }

    /**
     * Changes the title only when the host is a RechargeCategoryActivity and the title is
     * non-null. Any exception is logged, not thrown.
     */
    private void setToolbarTitleSafely(String toolbarTitle) {
        try {
            if (getActivity() != null) {
                if (getActivity() instanceof RechargeCategoryActivity) {
                    if (toolbarTitle != null) {
                        ((RechargeCategoryActivity) getActivity()).getToolbarView().setToolbarTitle(toolbarTitle);
                    }
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * This function will initialize different things once data has been loaded or selected
     */
    private void initContent() {
        accountNumberInput.setHint(category.getHintAccountNumber());
        if (isCodaCategory()) {
            codaInput.setHints(getString(R.string.coda_hint_number1), getString(R.string.coda_hint_number2));
        }
        // Starting number priority: transaction history first, then the idpel argument, then
        // stored per-category defaults. setAccountNumber sets biller before the history product is
        // looked up in it.
        if (transactionHistory != null) {
            setAccountNumber(transactionHistory.getRechargeNumber());
            Product historyProduct = AyoUtils.findProductForHistory(biller, transactionHistory);
            if (historyProduct != null) {
                // Acts as if the user tapped that product, so a history entry goes straight on to
                // validation and then inquiry or payment.
                onItemSelected(historyProduct, 0);
            }
        } else if (!TextUtils.isEmpty(idpel)) {
            setAccountNumber(idpel);
        } else {
            setDefaultAccountNumber();
        }
        if (isCodaCategory()) {
            codaInput.setCursorToEnd();
        } else {
            AyoUtils.moveCursorToEnd(accountNumberInput);
        }
        loadRecentNumbers();
        updatePriceListTabs();
        // GAME_VOUCHER always hides the trust banner. Other categories show it only when trust
        // text exists.
        if (category == RechargeCategory.GAME_VOUCHER) {
            trustContainer.setVisibility(View.GONE);
        } else {
            updateTrustBanner();
        }
        if (category == RechargeCategory.GOOGLE_PLAY) {
            setupGooglePlayBanner();
            addGooglePlayBannerOnLayout();
        }
        updateProductListVisibility();

        // updateAyoUntungVisibility may hide the trust and price-list banners that were just set
        // up, so it must run after them.
        if (this.category != RechargeCategory.AYO_PROGRAM) {
            updateAyoUntungVisibility();
        } else {
            ayoUntungCard.setVisibility(View.GONE);
        }
        // For code billers the two-field input takes the place of the whole normal account-number
        // row.
        if (isCodaCategory()) {
            codaInput.setVisibility(View.VISIBLE);
            accountNumberContainer.setVisibility(View.GONE);
        }
        updateWarningMessage();
        // Runs last, so the biller and views are ready before an inquiry can switch on the loading
        // state.
        inquirePreselectedProduct();
    }

    private void inquirePreselectedProduct() {
        // Needs both the idpel and pId arguments. It looks the product up in the biller chosen by
        // setAccountNumber and starts an inquiry with no tap.
        if (!TextUtils.isEmpty(idpel) && !TextUtils.isEmpty(productId)) {
            Product product = RechargeDataHelper.getInstance().findProductById(biller, productId);
            inquireProduct(idpel, product);
        }
    }

    private void updateAyoUntungVisibility() {
        // When the card is shown, the trust and price-list banners are hidden. Otherwise an active
        // program whose code matches, compared ignoring case, hides them and shows the price text.
        if (ayoUntungCard.showIfEligible(this.category.getCleverTapName())) {
            trustContainer.setVisibility(View.GONE);
            priceListBanner.setVisibility(View.GONE);
        } else {
            Program program = SegmentationManager.getInstance().getActiveProgram();
            if (program != null && program.getProgramCode().equalsIgnoreCase("BROAYOUN")) {
                trustContainer.setVisibility(View.GONE);
                priceListBanner.setVisibility(View.GONE);
                ayoUntungPricesText.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updatePriceListTabs() {
        // Shown only for the three categories that have price tabs. The tab index is 0 for PULSA,
        // 1 for PAKET_DATA and 2 for LISTRIK_PREPAID.
        if (category == RechargeCategory.PULSA || category == RechargeCategory.PAKET_DATA || category == RechargeCategory.LISTRIK_PREPAID) {
            priceListBanner.setVisibility(View.VISIBLE);
            if (category == RechargeCategory.PULSA) {
                priceListBanner.setPriceListTabToBeSelected(0);
            } else if (category == RechargeCategory.PAKET_DATA) {
                priceListBanner.setPriceListTabToBeSelected(1);
            } else if (category == RechargeCategory.LISTRIK_PREPAID) {
                priceListBanner.setPriceListTabToBeSelected(2);
            }
        } else {
            priceListBanner.setVisibility(View.GONE);
        }
    }

    private void updateTrustBanner() {
        // Reads ayoCategory, which may already be categoryData if setting the starting number
        // fired the text watcher.
        if (TextUtils.isEmpty(ayoCategory.getTrustText())) {
            trustContainer.setVisibility(View.GONE);
        } else {
            trustContainer.setVisibility(View.VISIBLE);
            trustMessage.setHtmlText(ayoCategory.getTrustText());
            // A blank or whitespace-only icon URL hides the icon but keeps the message.
            if (!TextUtils.isEmpty(ayoCategory.getTrustIcon()) && ayoCategory.getTrustIcon().trim().length() != 0) {
                trustIcon.load(ayoCategory.getTrustIcon());
            } else {
                trustIcon.setVisibility(View.GONE);
            }
        }
    }

    private void setupGooglePlayBanner() {
        // The pager, dots and auto-scroll are set up only when stored extra data has a Google Play
        // banner list. The terms line below is always shown.
        final AyoExtraData extraData = AppPreferences.getBaseExtraData().getExtraData();
        ArrayList<String> labels = new ArrayList<>();
        if (bannerPager != null && extraData.getGooglePlayData() != null && extraData.getGooglePlayData().getBanner() != null) {
            bannerPager.setAdapter(new BannerPagerAdapter(getActivity(), extraData.getGooglePlayData().getBanner()));
            bannerPager.setVisibility(View.VISIBLE);
            pagerIndicator.setVisibility(View.VISIBLE);
            setupBannerPageListener();
            // Dots and auto-scroll use the banner count. For example, three banners draw three
            // dots and wrap after the third page.
            updatePagerDots(0, extraData.getGooglePlayData().getBanner().size());
            startBannerAutoScroll(extraData.getGooglePlayData().getBanner().size());
        }
        labels.add(getString(R.string.label_read));
        labels.add(getString(R.string.label_terms_and_condition));
        SpannableString result = new SpannableString(labels.get(0));
        SpannableString ss = new SpannableString(labels.get(1));
        // A grey "read" label and a blue underlined terms label are joined with spaces into one
        // line.
        result.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.gray_666666)), 0, labels.get(0).length(), 0);
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.blue_FF4A90E2)), 0, labels.get(1).length(), 0);
        ss.setSpan(new UnderlineSpan(), 0, labels.get(1).length(), 0);
        termsText.setVisibility(View.VISIBLE);
        termsText.setText(TextUtils.concat(result, " ", ss, " "));
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens WebActivity with the terms HTML only when it is non-empty. Otherwise the
                // tap does nothing.
                if (extraData.getGooglePlayData() != null && !TextUtils.isEmpty(extraData.getGooglePlayData().getTermsAndConditions())) {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("html_data", extraData.getGooglePlayData().getTermsAndConditions());
                    intent.putExtra("title", getString(R.string.label_terms_and_condition));
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                }

            }
        });
    }

    /**
     * Only ever makes the list visible for PULSA and PAKET_DATA. It hides nothing for other
     * categories.
     */
    private void updateProductListVisibility() {
        if (category == RechargeCategory.PAKET_DATA || category == RechargeCategory.PULSA) {
            productList.setVisibility(View.VISIBLE);
        }
    }

    private void updateWarningMessage() {
        // A category-level warning wins. Failing that, the biller found by billerId across all
        // categories may supply one, and otherwise the container is hidden.
        if (!TextUtils.isEmpty(categoryData.getWarningMessage())) {
            paymentWarningContainer.setVisibility(View.VISIBLE);
            paymentWarningText.setText(categoryData.getWarningMessage());
        } else {
            Biller biller = RechargeDataHelper.getInstance().findBillerAcrossCategories(billerId);
            if (biller != null && !TextUtils.isEmpty(biller.getWarningMessage())) {
                paymentWarningContainer.setVisibility(View.VISIBLE);
                paymentWarningText.setText(biller.getWarningMessage());
            } else {
                paymentWarningContainer.setVisibility(View.GONE);
            }
        }
    }

    private void addGooglePlayBannerOnLayout() {
        // Waits for a measured layout, then places the pager banner once. For example, with screen
        // 1920, content 1200, action bar 168 and 170dp as 510px, 1920 − 1878 = 42 > 0, so it goes
        // in the bottom container. A zero or negative result puts it inside lastUsedContainer.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    int bottom = scrollView.getChildAt(0).getMeasuredHeight();
                    int actionBarHeight = DeviceUtils.getActionBarSizePx(getActivity());
                    int offset = DeviceUtils.dpToPixels(170f);
                    int unoccupiedSpaces = DeviceUtils.getScreenHeight() - (bottom + actionBarHeight + offset);
                    if (unoccupiedSpaces > 0) {
                        googlePlayBannerContainer.addView(billerBannerLayout);
                    } else {
                        lastUsedContainer.addView(billerBannerLayout);
                    }
                    // The listener is removed after a placement, so the banner is added only once.
                    scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        });
    }

    /**
     * Same placement rule as the pager banner, but the offset is the image banner's own measured
     * height. Loading the banner image calls this after the image is ready.
     */
    private void addBillerBannerOnLayout() {
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    int bottom = scrollView.getChildAt(0).getMeasuredHeight();
                    int actionBarHeight = DeviceUtils.getActionBarSizePx(getActivity());
                    int billBannerViewHeight = billerBannerContainer.getMeasuredHeight();
                    int unoccupiedSpaces = DeviceUtils.getScreenHeight() - (bottom + actionBarHeight + billBannerViewHeight);
                    // Detaches the view first, because addView fails on a view that still has a
                    // parent. That parent is the container it was placed in by
                    // addBillerBannerView.
                    if (billerBannerViewLayout.getParent() != null) {
                        ((ViewGroup) billerBannerViewLayout.getParent()).removeView(billerBannerViewLayout);
                    }
                    if (unoccupiedSpaces > 0) {
                        googlePlayBannerContainer.addView(billerBannerViewLayout);
                    } else {
                        lastUsedContainer.addView(billerBannerViewLayout);
                    }
                    scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        });
    }

    /**
     * Shows chips from stored history for the listed number-based categories. It hides the strip
     * for three voucher categories and leaves it unchanged for every other category.
     */
    private void loadRecentNumbers() {
        UserRechargeHistoryData data = AppPreferences.getUserRechargeHistoryData();
        switch (category) {
            case LISTRIK_PREPAID:
            case ANDROMAX:
            case BOLT:
            case PULSA:
            case PAKET_DATA:
            case E_MONEY:
                if (data != null) {
                    showRecentNumbers(data.getRecentlyRechargedNumbers(category, defaultBiller));
                }
                break;
            case GIFT_CARD:
            case GAME_VOUCHER:
            case DIGITAL_VOUCHER:
                recentNumbersView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * This function will display the recent recharge numbers with click and long press listeners
     */
    public void showRecentNumbers(List<RechargeCountData> rcList) {
        // A null or empty list leaves the strip exactly as it was.
        if (rcList != null && rcList.size() > 0)
            recentNumbersView.setData(rcList, new HorizontalAccountNumberView.AccountNumberListener() {
                @Override
                public void onAccountNumberItemClick(RechargeCountData rechargeCountData) {
                    // The add-number chip is recognised by its label matching the add_number
                    // string. It asks for contacts permission or opens the picker, and
                    // onActivityResult acts on request code 1003.
                    if (!TextUtils.isEmpty(rechargeCountData.getPhoneNumber()) && rechargeCountData.getPhoneNumber().equals(getString(R.string.add_number))) {
                        if (!DeviceUtils.hasPermission(Manifest.permission.READ_CONTACTS)) {
                            DeviceUtils.requestPermissions(getActivity(), new String[]{Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS}, 104);
                        } else {
                            pickContact(1003);
                        }
                    } else {
                        // Setting the text fires the watcher, which re-resolves the biller and
                        // refreshes the list.
                        accountNumberInput.setText(rechargeCountData.getPhoneNumber());
                        AyoUtils.moveCursorToEnd(accountNumberInput);
                    }

                }

                @Override
                public void onAccountNumberItemLongClick(RechargeCountData rechargeCountData) {
                    // Long-pressing the user's own number does nothing. Other numbers open the
                    // naming dialog.
                    if (!rechargeCountData.getPhoneNumber().equals(AppPreferences.getUserData().getUserPhone())) {
                        showSaveNumberDialog(rechargeCountData, rechargeCountData.getPhoneNumber());
                    }
                }
            });
    }


    private void showSaveNumberDialog(final RechargeCountData rechargeCountData, final String number) {
        //To save number into history
        final UserRechargeHistoryData history = AppPreferences.getUserRechargeHistoryData();
        String name = "";
        // Pre-fills the dialog with the name already stored for this number, if history has one.
        if (history != null && history.getRechargeNumbers() != null && history.isNumberExist(number)) {
            name = history.getRechargeNoData(number).getRechargeName();
        }
        final InputDialog dialog = InputDialog.newInstanceWithInput
                (String.format(getString(R.string.enter_name_add_number_dialog), number),
                        "", getString(R.string.save), getString(R.string.cancel), true, rechargeCountData != null ? name : "");
        dialog.setCallback(new InputDialog.InputDialogCallback() {
            @Override
            public void onPositiveButtonClicked(String text) {
                String rechargeName = "";
                // Names are capped at 50 characters, so a 60-character entry keeps only its first
                // 50.
                if (text.length() > 50) {
                    rechargeName = text.substring(0, 50);
                } else {
                    rechargeName = text;
                }
                // The local history, the chip label and analytics are updated only when stored
                // history exists. The dialog is then closed and the two backend writes run either
                // way.
                if (history != null && history.getRechargeNumbers() != null) {
                    history.updateExistingNumber(
                            number, rechargeName);
                    AppPreferences.setUserRechargeHistoryData(history);
                    recentNumbersView.refreshButtonText(rechargeCountData);
                    AnalyticsTracker.getInstance().sendEvent(category.getGaCategoryName(), "Long Pressed LUN", "Saved Name");
                }
                dialog.dismiss();
                String activityPath = FirebaseManager.getInstance().getRechargeHistoryPath(105, null, number);
                String postConfigActivityPath = FirebaseManager.getInstance().getRechargeHistoryPath(106, null, null);
                // Writes the current time under the path for code 106, and the number's stored
                // record under the path for code 105 and this number.
                FirebaseManager.getInstance().setValueAndListen(postConfigActivityPath, System.currentTimeMillis(), null);
                FirebaseManager.getInstance().setValueAndListen(activityPath, AppPreferences.getUserRechargeHistoryData().getRechargeNumbers().get(number), null);
            }

            @Override
            public void onNegativeButtonClicked() {
                AnalyticsTracker.getInstance().sendEvent(category.getGaCategoryName(), "Long Pressed LUN", "Name not saved");
            }

            @Override
            public void onDismiss() {

            }
        });
        dialog.show(getActivity().getSupportFragmentManager(), DownloadTransactionHistory.class.getSimpleName());
    }

    /**
     * Shows the given number, then picks the biller for the category. The three showBillerInfo
     * flags are: show the name, show a not-found state, and use the promo logo.
     */
    private void setAccountNumber(String accountNumber) {
        if (isCodaCategory()) {
            codaInput.setText(accountNumber);
        } else {
            accountNumberInput.setText(accountNumber);
        }
        billerBannerContainer.setVisibility(View.GONE);
        switch (category) {
            case LISTRIK_PREPAID:
                Biller listrikPrepaidBiller = ayoCategory.getRechargeData().get(0);
                this.biller = listrikPrepaidBiller;
                showBillerInfo(listrikPrepaidBiller, false, true, false);
                break;
            case ANDROMAX:
                Biller andromaxBiller = ayoCategory.getRechargeData().get(0);
                this.biller = andromaxBiller;
                showBillerInfo(andromaxBiller, true, false, false);
                break;
            case BOLT:
                Biller boltBiller = ayoCategory.getRechargeData().get(0);
                this.biller = boltBiller;
                showBillerInfo(boltBiller, true, false, false);
                break;
            case PULSA:
            case PAKET_DATA:
                // this.biller gets the prefix match. updateProductList is told to use the default
                // biller, however, so the list shows ayoCategory's first biller.
                Biller pulsaBiller = AyoUtils.findBillerByPrefix(category, ayoCategory.getRechargeData(), accountNumber);
                this.biller = pulsaBiller;
                updateProductList(accountNumber, false, true, false);
                break;
            case E_MONEY:
                // A biller id from history takes priority over the billerId argument for the
                // e-money setup.
                if (transactionHistory != null && !TextUtils.isEmpty(transactionHistory.getBillerId())) {
                    this.billerId = transactionHistory.getBillerId();
                }
                setupBillerSelection();
                break;
            case GIFT_CARD:
            case GOOGLE_PLAY:
                // setProductSelectionHeader pre-fills the stored email, so the given number is
                // written again afterwards to keep it.
                setProductSelectionHeader(getString(R.string.prepaid_fragment_select_product_gift_cards));
                accountNumberInput.setText(accountNumber);
                break;
            case GAME_VOUCHER:
                setProductSelectionHeader(getString(R.string.prepaid_fragment_select_product_game_voucher));
                if (isCodaCategory()) {
                    codaInput.setText(accountNumber);
                } else {
                    accountNumberInput.setText(accountNumber);
                }
                loadBannerImage();
                break;
            case DIGITAL_VOUCHER:
                setProductSelectionHeader(getString(R.string.prepaid_fragment_select_digital_vouchers_title));
                accountNumberInput.setText(accountNumber);
                break;
        }

    }

    /**
     * Loads the banner for the current biller. Text placement and banner placement wait until the
     * image is ready, and returning false lets the library set the drawable itself.
     */
    private void loadBannerImage() {
        billerBannerContainer.setVisibility(View.VISIBLE);
        Glide.with(AppController.getInstance()).load(biller.getBannerImg()).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean
                    isFromMemoryCache, boolean isFirstResource) {
                setBannerTextOnPreDraw();
                addBillerBannerOnLayout();
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }
        }).into(bannerImage);
    }

    private void setBannerTextOnPreDraw() {
        // The listener removes itself first, so it runs once. The text's top margin is a quarter
        // of the image height, so a 400px image gives 100px, and returning true lets the frame
        // draw.
        bannerImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                bannerImage.getViewTreeObserver().removeOnPreDrawListener(this);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, bannerImage.getMeasuredHeight() / 4, 0, 0);
                bannerText.setLayoutParams(lp);
                bannerText.setText(biller.getBannerText());
                return true;
            }
        });
    }

    /**
     * The no-history, no-idpel path. LISTRIK_PREPAID, ANDROMAX and BOLT restore the last number
     * stored under their own preference keys. ANDROMAX and BOLT also show a not-found state here,
     * unlike in setAccountNumber.
     */
    private void setDefaultAccountNumber() {
        switch (category) {
            case LISTRIK_PREPAID:
                String idpel = AppPreferences.getStringValue("listrik_prepaid");
                accountNumberInput.setText(idpel);
                Biller listrikPrepaidBiller = ayoCategory.getRechargeData().get(0);
                this.biller = listrikPrepaidBiller;
                showBillerInfo(listrikPrepaidBiller, false, true, false);
                break;
            case ANDROMAX:
                accountNumberInput.setText(AppPreferences.getStringValue("andromax"));
                Biller andromaxBiller = ayoCategory.getRechargeData().get(0);
                this.biller = andromaxBiller;
                showBillerInfo(andromaxBiller, true, true, false);
                break;
            case BOLT:
                accountNumberInput.setText(AppPreferences.getStringValue("bolt"));
                Biller boltBiller = ayoCategory.getRechargeData().get(0);
                this.biller = boltBiller;
                showBillerInfo(boltBiller, true, true, false);
                break;
            case PULSA:
                // The user's phone is set only as a hint, so the field stays empty. validateInput,
                // buildTransaction and onProductSelected then fall back to that phone.
                accountNumberInput.setHint(AppPreferences.getUserData().getUserPhone());
                // With a single biller, the list shows just that biller. With several, it lists
                // all of them with the phone's biller moved first.
                updateProductList(AppPreferences.getUserData().getUserPhone(), true, ayoCategory.getRechargeData().size() == 1, false);
                break;
            case PAKET_DATA:
                accountNumberInput.setHint(AppPreferences.getUserData().getUserPhone());
                updateProductList(AppPreferences.getUserData().getUserPhone(), true, ayoCategory.getRechargeData().size() == 1, false);
                break;
            case E_MONEY:
                setupBillerSelection();
                break;
            case GIFT_CARD:
            case GOOGLE_PLAY:
                setProductSelectionHeader(getString(R.string.prepaid_fragment_select_product_gift_cards));
                break;
            case GAME_VOUCHER:
                setProductSelectionHeader(getString(R.string.prepaid_fragment_select_product_game_voucher));
                loadBannerImage();
                break;
            case DIGITAL_VOUCHER:
                setProductSelectionHeader(getString(R.string.prepaid_fragment_select_digital_vouchers_title));
                break;
            // ZAKAT is set up only on this path. setAccountNumber has no ZAKAT case.
            case ZAKAT:
                setupZakatSelection();
                break;
        }
    }

    /**
     * Shared setup for voucher-type categories. Non-code inputs are capped at 50 characters and
     * pre-filled with the user's email, and the category's first biller supplies the products.
     */
    private void setProductSelectionHeader(String title) {
        if (!isCodaCategory()) {
            AyoUtils.setMaxLength(accountNumberInput, 50);
        }
        if (AppPreferences.getUserData() != null && !isCodaCategory()) {
            accountNumberInput.setText(AppPreferences.getUserData().getEmail());
        }
        Biller gameBiller = ayoCategory.getRechargeData().get(0);
        this.biller = gameBiller;
        showBillerInfo(gameBiller, isCodaCategory(), false, false);
        productHeaderText.setVisibility(View.VISIBLE);
        productHeaderText.setText(title);
    }

    private void setupBillerSelection() {
        // Without a billerId the first biller is used. Otherwise RechargeDataHelper returns the
        // matching biller or its default, which also becomes the input label suffix and the
        // toolbar title.
        if (billerId == null) {
            biller = ayoCategory.getRechargeData().get(0);
        } else {
            biller = RechargeDataHelper.getInstance().getBillerOrDefault(ayoCategory, billerId);
        }
        accountNumberLayout.setHint(getResources().getString(R.string.hint_number_prepaid_fragment) + " " + biller.getBillerName());
        if (biller != null) {
            showBillerInfo(biller, false, true, false);
        }
        if (getActivity() != null) {
            if (getActivity() instanceof RechargeCategoryActivity) {
                ((RechargeCategoryActivity) getActivity()).getToolbarView().setToolbarTitle(biller.getBillerName());
            }
        }
    }

    private void setupZakatSelection() {
        if (billerId == null) {
            biller = ayoCategory.getRechargeData().get(0);
        } else {
            biller = RechargeDataHelper.getInstance().getBillerOrDefault(ayoCategory, billerId);
        }
        // Zakat needs no account number, so the whole input row is hidden. Product taps go to
        // openPaketWowShipping in onItemSelected.
        accountNumberContainer.setVisibility(View.GONE);
        if (biller != null) {
            showBillerInfo(biller, false, true, false);
        }
        productHeaderText.setVisibility(View.VISIBLE);
        productHeaderText.setText(getString(R.string.zakat_product_selection_header));
        if (getActivity() != null) {
            if (getActivity() instanceof RechargeCategoryActivity) {
                ((RechargeCategoryActivity) getActivity()).getToolbarView().setToolbarTitle(biller.getBillerName());
            }
        }

    }

    private void requestContactPermission() {
        // Asks for contacts permission with code 104 when it is missing.
        // onRequestPermissionsResult then opens the picker.
        if (!DeviceUtils.hasPermission(Manifest.permission.READ_CONTACTS)) {
            DeviceUtils.requestPermissions(getActivity(), new String[]{Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS}, 104);
        } else {
            pickContact(1003);
        }
    }

    private void pickContact(int requestCode) {
        try {
            // Filtering by the phone content type makes the picker return a phone entry. The
            // activity starts it, and ActivityNotFoundException is only printed when no picker
            // exists.
            Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
            getActivity().startActivityForResult(contactPickerIntent, requestCode);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 104) {
            // grantResults[0] is the first permission in the arrays sent with code 104, which is
            // GET_ACCOUNTS.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickContact(1003);
            }
        }
    }

    /**
     * This function will be called every time user changes account number or idpel and it will resolve
     * correct biller and update the product list
     */
    private void onAccountNumberChanged(String accountNumber) {
        // Past 7 characters, each edit cancels the pending chip selection and reposts it, so it
        // runs 500 ms after the last keystroke. At 7 or fewer, the chip selection is cleared.
        if (accountNumberInput.getText().toString().length() > 7) {
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, delay);
        } else
            recentNumbersView.clearSelection();
        switch (category) {
            case PULSA:
                // After 4 or more characters only the typed number's biller is listed. For
                // example, "0812" resolves by prefix. Shorter input falls back to the user's phone
                // with all billers shown.
                if (accountNumber.length() > 3)
                    updateProductList(accountNumber, false, false, true);
                else
                    updateProductList(AppPreferences.getUserData().getUserPhone(), true, false, false);
                break;
            case PAKET_DATA:
                if (accountNumber.length() > 3)
                    updateProductList(accountNumber, false, false, true);
                else
                    updateProductList(AppPreferences.getUserData().getUserPhone(), true, false, false);
                break;
        }

    }

    /**
     * Highlights the recent-number chip whose number equals the current input text.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (System.currentTimeMillis() > (delay - 500)) {
                recentNumbersView.selectByPhoneNumber(accountNumberInput.getText().toString());
            }
        }
    };

    private Biller findBillerForNumber(String accountNumber) {
        Biller biller;
        // Exact equality with the user's phone returns the precomputed defaultBiller. Anything
        // else is a prefix search over categoryData.
        if (accountNumber.equals(AppPreferences.getUserData().getUserPhone())) {
            biller = defaultBiller;
        } else {
            biller = AyoUtils.findBillerByPrefix(category, categoryData.getRechargeData(), accountNumber);
        }
        return biller;
    }

    /**
     * Resolves the biller for the given account number and shows the matching billers in the product list.
     */
    private void updateProductList(String accountNumber, boolean addAllOtherBillers, boolean resolveDefaultBiller, boolean shouldEdited) {

        // Branches, in order: resolve the biller; stop if it equals selectedBiller; if nothing is
        // resolved or selected and a list exists, show all billers or none; otherwise build a list
        // of one biller or all billers. The logo and selectedBiller are updated only in that last
        // branch.
        ArrayList<Biller> billers = new ArrayList<>();
        Biller biller;
        if (resolveDefaultBiller) {
            biller = ayoCategory.getRechargeData().get(0);
        } else {
            biller = findBillerForNumber(accountNumber);
        }
        // Stops further typing from rebuilding the list. Once "0812" and "08123" map to the same
        // biller id, only the first edit redraws.
        if (selectedBiller != null && biller != null && selectedBiller.getBillerId().equals(biller.getBillerId())) {
            return;
        }
        if (selectedBiller == null && biller == null && productAdapter != null) {
            if (addAllOtherBillers) {
                // Skips the rebuild when the visible list already has every biller and starts with
                // the expected first one.
                if (productList.getVisibility() == View.VISIBLE && productAdapter.getBillers().size() == ayoCategory.getRechargeData().size()) {
                    if (productAdapter.getBillers().get(0).getBillerId().equals(ayoCategory.getRechargeData().get(0).getBillerId())) {
                        return;
                    }
                }
                billers.addAll(ayoCategory.getRechargeData());
            }
            // An empty list makes showProducts show the no-product state.
            showProducts(billers);
        } else {
            if (resolveDefaultBiller) {
                if (biller != null) {
                    billers.add(biller);
                }
            } else {
                // Edited input lists only the matched biller. If nothing matches, the list is
                // empty and the no-product state follows.
                if (shouldEdited) {
                    if (biller != null) {
                        billers.clear();
                        billers.add(biller);
                    }

                } else {
                    if (addAllOtherBillers) {
                        billers.addAll(ayoCategory.getRechargeData());
                        if (biller != null) {
                            // findBillerIndex returns 0 when no id matches, so the element at
                            // index 0 is removed before the matched biller is inserted there.
                            int index = findBillerIndex(billers, biller);
                            billers.remove(index);
                            billers.add(0, biller);
                        }
                    }
                }
            }
            showProducts(billers);
            updateBillerLogo(biller);
            // May be set to null, which lets the null-and-null branch run on the next call.
            selectedBiller = biller;
        }


    }

    /**
     * Returns the first position with an equal biller id, or 0 when there is none.
     */
    private int findBillerIndex(ArrayList<Biller> billers, Biller biller) {
        int index = 0;
        for (int i = 0; i < billers.size(); i++) {
            if (billers.get(i).getBillerId().equals(biller.getBillerId()))
                return i;
        }
        return index;
    }

    private void showProducts(ArrayList<Biller> billers) {
        if (billers.size() > 0) {
            // The first non-empty list creates and installs the adapter. Later lists only update
            // its data, and loadData runs again when the input is empty.
            if (productAdapter == null) {
                productAdapter = new BillerAdapter(getActivity(), billers, category, this);
                productAdapter.setCategory(category);
                productAdapter.setHasStableIds(true);
                productList.setAdapter(productAdapter);
            } else {
                productAdapter.updateBillers(billers);
                if (accountNumberInput.getText().toString().length() == 0) {
                    productAdapter.loadData();
                }
            }
            productList.setVisibility(View.VISIBLE);
            noProductContainer.setVisibility(View.GONE);
        } else {
            productList.setVisibility(View.GONE);
            noProductContainer.setVisibility(View.VISIBLE);
            // With no billers, the toolbar falls back to the category name.
            setToolbarTitleSafely(category.getCategoryName());
        }
    }

    private void updateBillerLogo(Biller biller) {
        if (biller != null) {
            operatorIcon.loadImage(biller.getLogo(), R.mipmap.shared_ic_launcher);
            accountNumberLayout.setHighlighetedHint(biller.getBillerName());
            // The toolbar changes only when a billerId argument exists. It shows the biller name
            // on a match and the category name otherwise.
            if (!TextUtils.isEmpty(billerId)) {
                if (biller.getBillerId().equals(billerId)) {
                    setToolbarTitleSafely(biller.getBillerName());
                } else {
                    setToolbarTitleSafely(category.getCategoryName());
                }
            }
        } else {
            operatorIcon.loadImage("", R.mipmap.shared_ic_launcher);
            accountNumberLayout.setHighlighetedHint(getString(R.string.string_empty));
        }
    }

    /**
     * this function is used to show if operator is found on the basis of input, also shown default biller logo and name.
     */
    private void showBillerInfo(Biller biller, boolean showBillerName, boolean showErrorWhenNotFound, boolean showPromoLogo) {
        // With a biller, it sets the icon and label and lists the biller's product details.
        // Without one, it shows the category logo and either the no-product state or the loading
        // state.
        if (biller != null) {
            if (isCodaCategory()) {
                if (showPromoLogo) {
                    codaInput.getCustomInputText().getIvLeftIcon().loadImage(ayoCategory.getCategoryLogo(), R.mipmap.promotion);
                } else {
                    codaInput.getCustomInputText().getIvLeftIcon().loadImage(biller.getLogo(), R.mipmap.shared_ic_launcher);
                }
            } else {
                if (showPromoLogo) {
                    operatorIcon.loadImage(ayoCategory.getCategoryLogo(), R.mipmap.promotion);
                } else {
                    operatorIcon.loadImage(biller.getLogo(), R.mipmap.shared_ic_launcher);
                }
                if (showBillerName) {
                    accountNumberLayout.setHighlighetedHint(biller.getBillerName());
                } else {
                    accountNumberLayout.setHighlighetedHint(getString(R.string.string_empty));
                }
            }

            // Products are passed as a JSON string. Installing this adapter replaces whatever
            // productList showed before, including productAdapter.
            productDetailAdapter = new SelectionAdapter(SelectionType.PRODUCT, gson.toJson(biller.getProductDetails()), this);
            productDetailAdapter.setCategory(category);
            productList.setAdapter(productDetailAdapter);
            setViewState(1);
        } else {
            if (isCodaCategory()) {
                codaInput.getCustomInputText().getIvLeftIcon().loadImage(ayoCategory.getCategoryLogo(), R.mipmap.promotion);
                codaInput.getCustomInputText().setLabel1Text(getString(R.string.string_empty));
            } else {
                operatorIcon.loadImage(ayoCategory.getCategoryLogo(), R.mipmap.promotion);
                accountNumberLayout.setHighlighetedHint(getString(R.string.string_empty));
            }
            if (showErrorWhenNotFound) {
                setViewState(2);
            } else {
                setViewState(3);
            }
        }
    }

    /**
     * Only codes 1, 2 and 3 change anything. Any other value leaves both views as they are.
     */
    private void setViewState(int viewState) {
        switch (viewState) {
            case 3: // loading
                noProductContainer.setVisibility(View.GONE);
                productList.setVisibility(View.GONE);
                break;
            case 1: // data loaded
                noProductContainer.setVisibility(View.GONE);
                productList.setVisibility(View.VISIBLE);
                break;
            case 2: // no data found
                noProductContainer.setVisibility(View.VISIBLE);
                productList.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onItemSelected(final Object data, int position) {
        try {
            // A non-Product argument throws here. The catch below logs the data as JSON along with
            // the exception.
            final Product product = (Product) data;
            AyoUtils.hideKeyboard(getActivity(), getActivity().getCurrentFocus());
            switch (category) {
                case ZAKAT:
                    openPaketWowShipping(billerId, product);
                    break;
                default:
                    processProductSelection(product);
                    break;
            }
        } catch (Exception e) {
            Crashlytics.log(new Gson().toJson(data));
            Crashlytics.logException(e);
        }
    }

    private void processProductSelection(Product product) {
        try {
            if (validateInput()) {
                // LISTRIK_PREPAID must run a bill inquiry first, and its result supplies the
                // price. Other categories save the transaction and go straight to payment.
                if (category == RechargeCategory.LISTRIK_PREPAID) {
                    inquireProduct(accountNumberInput.getText().toString(), product);
                } else {
                    buildTransaction(null, product);
                    trackProductSelection();
                    openPaymentSelection();
                }
            }
        } catch (Exception e) {
            Crashlytics.log(new Gson().toJson(product));
            Crashlytics.logException(e);
        }
    }

    private Biller buildTransaction(ProductBill productBill, final Product product) {
        // The JSON round trip makes a new Biller. Replacing its product list with the one chosen
        // product leaves this.biller and the adapters' copies unchanged.
        Biller selectedBiller = gson.fromJson(gson.toJson(this.biller), Biller.class);
        ArrayList<Product> selectedProducts = new ArrayList<>();
        selectedProducts.add(product);
        selectedBiller.setProductDetails(selectedProducts);
        TransactionData data = new TransactionData();
        switch (category) {
            case LISTRIK_PREPAID:
            case GIFT_CARD:
            case GAME_VOUCHER:
            case DIGITAL_VOUCHER:
            case GOOGLE_PLAY:
                data.categoryName = selectedBiller.getBillerName();
                data.userPhone = isCodaCategory() ? codaInput.getText() : accountNumberInput.getText().toString();
                break;
            case ANDROMAX:
            case BOLT:
                data.categoryName = ayoCategory.getCategoryName();
                data.userPhone = accountNumberInput.getText().toString();
                break;
            case PULSA:
            case PAKET_DATA:
            case E_MONEY:
                data.categoryName = ayoCategory.getCategoryName();
                if (accountNumberInput.getText().toString().length() == 0) {
                    data.userPhone = AppPreferences.getUserData().getUserPhone();
                } else {
                    // The number is normalised and written back to the field, which fires the
                    // watcher again, before being stored. For example, "6281234" becomes "081234".
                    accountNumberInput.setText(normalizePhoneNumber(accountNumberInput.getText().toString()));
                    accountNumberInput.setSelection(accountNumberInput.getText().length());
                    data.userPhone = accountNumberInput.getText().toString();
                }
                break;
        }
        data.network = selectedBiller;
        data.rechargeCategory = category;
        data.rentebexPrice = product.getRentebexPrice();
        if (!TextUtils.isEmpty(product.getProductName())) {
        }
        data.productName = product.getProductName();
        data.setProductBill(productBill);
        // Saved as JSON, and trackProductSelection and the payment screen read it back from
        // AppPreferences. The method returns the single-product copy.
        AppPreferences.setTransactionData(new Gson().toJson(data));
        return selectedBiller;
    }

    private void trackProductSelection() {
        // Must run after buildTransaction, because every value comes from the saved transaction.
        // get(0) is the one product put there.
        AnalyticsTracker.getInstance().sendEvent("Product Selected", AppPreferences.getTransactionData().getCategoryName(), AppPreferences.getTransactionData().getProductName());
        CleverTapManager.getInstance().trackBillerSelected(category, source, AppPreferences.getTransactionData().getNetwork());
        CleverTapManager.getInstance().trackProductSelected(category, source, AppPreferences.getTransactionData().getNetwork(), AppPreferences.getTransactionData().getNetwork().getProductDetails().get(0), isCodaCategory() ? codaInput.getText() : accountNumberInput.getText().toString(), AyoUtils.parseAmountToLong(AppPreferences.getTransactionData().getRentebexPrice()), "Prepaid", true);
        BranchTracker.getInstance().logViewItem(category, AppPreferences.getTransactionData().getNetwork(), AppPreferences.getTransactionData().getNetwork().getProductDetails().get(0), isCodaCategory() ? codaInput.getText() : accountNumberInput.getText().toString(), AyoUtils.parseAmountToLong(AppPreferences.getTransactionData().getRentebexPrice()), "Prepaid");
    }

    private void openPaymentSelection() {
        Intent intent = new Intent(getActivity(), PaymentSelectionActivity.class);
        // The activity starts payment selection with request code 1001.
        getActivity().startActivityForResult(intent, 1001);
        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * This will validate input before starting payment process
     */
    private boolean validateInput() {
        // Rules: LISTRIK_PREPAID needs at least 6 characters, and ANDROMAX and BOLT also need a
        // prefix match. E_MONEY fails only with no prefix match and 4 or fewer characters, using
        // the user's phone when the field is empty. Voucher categories need a valid email or the
        // code input's own error to be empty. Other categories always pass.
        String errorHeader = null;
        String inputValue;
        if (isCodaCategory()) {
            inputValue = codaInput.getText();
        } else {
            inputValue = accountNumberInput.getText().toString();
        }
        switch (category) {
            case LISTRIK_PREPAID:
                if (inputValue.length() < 6) {
                    errorHeader = getString(R.string.invalid_account_number);
                }
                break;
            case ANDROMAX:
            case BOLT:
                if (inputValue.length() < 6) {
                    errorHeader = getString(R.string.no_telepone_number);
                } else if (AyoUtils.findBillerByPrefix(category, ayoCategory.getRechargeData(), accountNumberInput.getText().toString()) == null) {
                    errorHeader = getString(R.string.no_telepone_number);
                }
                break;
            case E_MONEY:
                String phone = (inputValue.length() == 0) ? AppPreferences.getUserData().getUserPhone() : inputValue;
                // The prefix lookup uses the fallback phone, but the length test reads the raw
                // field. An empty field with a matching user phone therefore passes.
                if (AyoUtils.findBillerByPrefix(category, ayoCategory.getRechargeData(), phone) == null && accountNumberInput.getText().toString().length() <= 4) {
                    errorHeader = getString(R.string.no_telepone_number);
                }
                break;
            case GIFT_CARD:
            case GAME_VOUCHER:
            case DIGITAL_VOUCHER:
            case GOOGLE_PLAY:
                if (TextUtils.isEmpty(inputValue)) {
                    errorHeader = getString(R.string.input_your_email);
                } else if (!isCodaCategory() && !AyoUtils.isValidEmail(inputValue)) {
                    errorHeader = getString(R.string.wrong_email);
                } else {
                    if (isCodaCategory()) {
                        errorHeader = codaInput.getError();
                    }
                }
                break;
        }
        if (TextUtils.isEmpty(errorHeader)) {
            return true;
        } else {
            // On failure it scrolls to the top and shows the error 100 ms later. showInputError
            // does nothing for code categories.
            scrollView.scrollTo(0, scrollView.getTop());
            final String finalErrorHeader = errorHeader;
            new Handler().postDelayed(() -> showInputError(finalErrorHeader), 100);
            return false;
        }
    }

    private void showInputError(String errorHeader) {
        if (!isCodaCategory()) {
            accountNumberInput.setError(errorHeader);
            accountNumberInput.requestFocus();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the contact picked for request code 1003. The contact is saved to history before
        // the biller check, so numbers from unsupported operators are saved too.
        if (resultCode == Activity.RESULT_OK && requestCode == 1003) {
            String phoneNumber = ContactHelper.getContactPhone(getActivity(), data);
            saveContactNumber(phoneNumber, ContactHelper.getContactName(getActivity(), data));
            Biller tempBiller = AyoUtils.findBillerByPrefix(category, ayoCategory.getRechargeData(), phoneNumber);
            if (tempBiller != null) {
                this.biller = tempBiller;
                accountNumberInput.setText(phoneNumber);
                // The name is always shown. The not-found flag is set only for numbers longer than
                // 3 characters, and the promo logo is used only for ANDROMAX.
                showBillerInfo(biller, true, phoneNumber.length() > 3, category == RechargeCategory.ANDROMAX);
            } else {
                // No biller matches this number's prefix, so the user is offered another pick.
                showPickPhoneDialog();
            }
        }
    }

    private void saveContactNumber(String phoneNumber, String contactName) {
        String name = "";
        // Contact names are capped at 50 characters, just like names typed into the dialog.
        if (contactName.length() > 50) {
            name = contactName.substring(0, 50);
        } else {
            name = contactName;
        }
        final UserRechargeHistoryData history = AppPreferences.getUserRechargeHistoryData();
        if (history != null && history.getRechargeNumbers() != null) {
            // Adds only numbers that are not already stored. Existing entries keep their saved
            // names, and the two backend writes follow either way.
            if (!history.isNumberExist(phoneNumber)) {
                history.addNumberToRechargeHistory
                        (phoneNumber, name);
            }
            AppPreferences.setUserRechargeHistoryData(history);
            String activityPath = FirebaseManager.getInstance().getRechargeHistoryPath(105, null, phoneNumber);
            String postConfigActivityPath = FirebaseManager.getInstance().getRechargeHistoryPath(106, null, null);
            FirebaseManager.getInstance().setValueAndListen(postConfigActivityPath, System.currentTimeMillis(), null);
            FirebaseManager.getInstance().setValueAndListen(activityPath, AppPreferences.getUserRechargeHistoryData().getRechargeNumbers().get(phoneNumber), null);
        }
    }


    private void showPickPhoneDialog() {
        final InputDialog pickDialog = InputDialog.newInstance(getResources().getString(R.string.dialog_title_pick_phone_number),
                getResources().getString(R.string.dialog_content_pick_phone_number),
                getResources().getString(R.string.dialog_title_pick_phone_positive_button),
                getResources().getString(R.string.dialog_title_pick_phone_negative_button));
        pickDialog.setCallback(new InputDialog.InputDialogCallback() {
            @Override
            public void onPositiveButtonClicked(String text) {
                // Starts the permission check or the picker again, so the user can choose
                // repeatedly until a supported number is found.
                pickDialog.dismiss();
                requestContactPermission();
            }

            @Override
            public void onNegativeButtonClicked() {

            }

            @Override
            public void onDismiss() {

            }
        });
        pickDialog.show(getFragmentManager(), InputDialog.class.getName());
    }


    @Override
    public void onAttach(Context context) {
        try {
            // The host must implement ProductDataNavigationListener. The cast happens before
            // super.onAttach, and a failed cast is rethrown with the host's name in the message.
            this.navigationListener = (ProductDataNavigationListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnPostpaidFragmentListener");
        }
        super.onAttach(context);
    }

    /**
     * The host receives the state for the next screen after a successful bill inquiry.
     */
    public interface ProductDataNavigationListener {
        void onProductDataNavigation(RechargeCategoryFragmentState rechargeCategoryFragmentState);
    }


    /**
     * Shows the loading state and sends the account number and product id. On success the bill
     * amount becomes the product price, the transaction is saved and tracked, and the host gets
     * the next screen's state.
     */
    protected void inquireProduct(final String accountNumber, final Product product) {
        setLoading(true);
        InquiryRequest inquiryRequest = new InquiryRequest(accountNumber, String.valueOf(product.getpId()), new
                ResponseListener<ProductBill>() {
                    @Override
                    public void onSuccessfulResponse(ProductBill response) {
                        response.setAccountNumber(accountNumber);
                        // The amount is parsed to a long and back to text. An amount parsed as
                        // 20000 becomes "20000".
                        product.setRentebexPrice(String.valueOf(AyoUtils.parseAmountToLong(response.getAmount())));
                        Biller selectedBiller = buildTransaction(response, product);
                        trackProductSelection();
                        AnalyticsTracker.getInstance().sendEvent("Inquiry", category.getCategoryName(), "Tapped Inquiry(Success)");
                        CleverTapManager.getInstance().trackProductSelected(category, source, biller, product, accountNumber, AyoUtils.parseAmountToLong(product.getRentebexPrice()), "Prepaid", true);
                        navigationListener.onProductDataNavigation(buildFragmentState(category, response, category.getHeaderAccountNumber(), selectedBiller));
                        setLoading(false);
                    }

                    @Override
                    public void onErrorResponse(int responseCode, ErrorVo
                            error) {
                        setLoading(false);
                        if (getActivity() != null) {
                            // The snackbar appears only while attached to an activity. The failure
                            // is still tracked either way.
                            SnackbarHelper.show(getActivity().findViewById(android.R.id.content), error.getMessage(), getResources().getString(R.string.okay), null);
                        }
                        AnalyticsTracker.getInstance().sendEvent("Inquiry", category.getCategoryName(), "Tapped Inquiry(Failed)");
                        CleverTapManager.getInstance().trackProductSelected(category, source, biller, product, accountNumber, AyoUtils.parseAmountToLong(product.getRentebexPrice()), "Prepaid", false);
                        setLoading(false);
                    }
                }
        );
        inquiryRequest.execute();
    }

    protected RechargeCategoryFragmentState buildFragmentState(RechargeCategory category,
                                                               ProductBill productBill, String accountNumberText, Biller biller) {
        RechargeCategoryFragmentState state = new RechargeCategoryFragmentState();
        state.setRechargeCategory(category);
        state.setProductBill(productBill);
        state.setHintAccountNumber(accountNumberText);
        state.setRechargeData(biller);
        // The selected product id comes from the single-product biller copy that buildTransaction
        // returns.
        state.setSelectedPId(String.valueOf(biller.getProductDetails().get(0).getpId()));
        return state;
    }

    @Override
    public void onPageVisible() {
        // One second after the page becomes visible, it shows the save-number tooltip if the
        // fragment is still attached and the strip has a default button.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && recentNumbersView.hasDefaultButton()) {
                    recentNumbersView.showSaveNumberTooltip(getActivity());
                }
            }
        }, 1000);
    }

    private void setLoading(boolean loading) {
        if (loading) {
            progressContainer.setVisibility(View.VISIBLE);
            productAndNumberContainer.setVisibility(View.GONE);
        } else {
            progressContainer.setVisibility(View.GONE);
            productAndNumberContainer.setVisibility(View.VISIBLE);
        }
        // Changes the input's appearance to match the loading flag while the progress view
        // replaces the content.
        AyoUtils.setEditTextState(R.drawable.bottom_underline_grey, ContextCompat.getColor(AppController.getInstance(), R.color.white), accountNumberInput, loading);
    }

    private void setupBannerPageListener() {
        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Redraws the dots with a count of 3 and records the position, so auto-scroll
                // continues from the page the user reached.
                updatePagerDots(position, 3);
                currentPage = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    private void updatePagerDots(int currentPage, int dotsCount) {

        try {
            // One dot or fewer leaves the indicator unchanged. Otherwise every dot is rebuilt dim
            // and the current one is whitened, so with 4 dots and page 2 the third dot is white.
            if (dotsCount > 1) {
                if (getActivity() != null) {
                    pagerDots = new TextView[dotsCount];
                    pagerIndicator.setVisibility(View.VISIBLE);
                    pagerIndicator.removeAllViews();

                    for (int i = 0; i < pagerDots.length; i++) {
                        pagerDots[i] = new TextView(AppController.getInstance());
                        LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        textViewLayoutParams.setMargins(5, 0, 5, 0);
                        pagerDots[i].setLayoutParams(textViewLayoutParams);
                        pagerDots[i].setText(Html.fromHtml("&#8226;"));
                        pagerDots[i].setTextSize(30);
                        pagerDots[i].setTextColor(ContextCompat.getColor(getActivity(), R.color.white_33ffffff));
                        pagerDots[i].setShadowLayer(5, 0, 0, 0);
                        pagerIndicator.addView(pagerDots[i]);
                    }

                    if (pagerDots.length > 0 && currentPage < pagerDots.length) {

                        pagerDots[currentPage].setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log("addBottomDots");
            Crashlytics.logException(e);
        }
    }

    private void startBannerAutoScroll(final int slCount) {
        final Handler handler = new Handler();
        final Runnable update = new Runnable() {
            public void run() {
                // Wraps to the first page once currentPage reaches the banner count. For example,
                // with 3 banners the value 3 becomes 0.
                if (currentPage == slCount) {
                    currentPage = 0;
                }
                bannerPager.setCurrentItem(currentPage++, true);
            }
        };

        // The timer thread ticks after 100 ms and then every 3000 ms. Each tick posts the page
        // change to the handler instead of touching the pager from the timer thread.
        bannerTimer = new Timer();
        bannerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(update);
            }
        }, 100L, 3000L);
    }

    @Override
    public void onProductSelected(final String billerId, final Product product) {

        // An empty field means the user's own phone. The tap is accepted only if that number's
        // prefix biller has the tapped biller id and the number is longer than 6 characters.
        String accountNumber = accountNumberInput.getText().toString();
        if (accountNumber.length() == 0) {
            accountNumber = AppPreferences.getUserData().getUserPhone();
        }
        Biller prefixBiller = AyoUtils.findBillerByPrefix(category, ayoCategory.getRechargeData(), accountNumber);
        if (prefixBiller != null && prefixBiller.getBillerId().equalsIgnoreCase(billerId) && accountNumber.length() > 6) {
            this.biller = prefixBiller;
            buildTransaction(null, product);
            trackProductSelection();
            openPaymentSelection();
        } else {
            // A mismatch, such as a number from one operator and a product from another, scrolls
            // to the top and shows the invalid-number error 100 ms later.
            scrollView.scrollTo(0, scrollView.getTop());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    accountNumberInput.setError(getString(R.string.invalid_phone_number));
                    accountNumberInput.requestFocus();
                }
            }, 100);
        }
    }

    private void openPaketWowShipping(String billerId, Product product) {
        // Used for ZAKAT products. It passes the biller id, product id, category, source and price
        // to the shipping-address screen.
        Intent intent = new Intent(AppController.getInstance(), InputPaketWowShippingAddressActivity.class);
        intent.putExtra("billerId", billerId);
        intent.putExtra("productId", String.valueOf(product.getpId()));
        intent.putExtra("recharge_category", RechargeCategory.ZAKAT);
        intent.putExtra("source", this.source);
        intent.putExtra("amount", String.valueOf(product.getRentebexPrice()));
        startActivity(intent);
    }

    private String normalizePhoneNumber(String phoneNumber) {
        try {
            // A number longer than 3 characters that starts with "62" has that prefix replaced by
            // "0", so "628123" becomes "08123". Other numbers are returned unchanged.
            if (phoneNumber.length() > 3 && phoneNumber.startsWith("62")) {
                return "0" + phoneNumber.substring(2);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return phoneNumber;
    }
}
