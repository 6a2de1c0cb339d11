/*
 * Builds and keeps current the home screen, from cached preferences and from the shared data
 * managers. onActivityCreated fills every section through setupHomeData, and refreshHomeContent
 * repeats most of that work when the host asks for it. onAttach registers the fragment with four
 * singleton managers, whose callbacks refresh individual sections, and onDetach unregisters them.
 * The promotion carousel, the flash sale views and the option menu keep their state in fields, so
 * their methods must run on the main thread while the view exists. Taps lead to other screens
 * either through ActivityResultHandler result codes, DeepLinkHandler URIs or direct startActivity
 * calls.
 */
package com.rentebex.view.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.rentebex.R;
import com.rentebex.analytics.CleverTapManager;
import com.rentebex.analytics2.AnalyticsTracker;
import com.rentebex.controller.AppController;
import com.rentebex.controller.activityresult.ActivityResultHandler;
import com.rentebex.controller.biller.RechargeDataHelper;
import com.rentebex.controller.biller.RechargeDataRepository;
import com.rentebex.controller.deeplink2.DeepLinkHandler;
import com.rentebex.controller.firebase.ExtraDataManager;
import com.rentebex.controller.firebase.PaymentDataManager;
import com.rentebex.controller.firebase.SegmentationManager;
import com.rentebex.controller.network.NetworkChecker;
import com.rentebex.controller.personalisation.PersonaliseDataManager;
import com.rentebex.controller.promotion.PromotionController;
import com.rentebex.controller.social.UserDataManager;
import com.rentebex.request.billbook.BillBookRequest;
import com.rentebex.product.ProductDetailTask;
import com.rentebex.api.request.transaction.TransactionDetailTask;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.listeners.HomeCategoryDataListener;
import com.rentebex.listeners.ProductDiscoveryListener;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.listeners.UserPersonaliseListener;
import com.rentebex.listeners.VisibilityListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.User;
import com.rentebex.model.billbook.BillBookResponse;
import com.rentebex.model.category.HomeCategory;
import com.rentebex.model.flashsale.FlashSaleResponse;
import com.rentebex.model.others.extradata.AyoExtraData;
import com.rentebex.model.others.extradata.Education;
import com.rentebex.model.others.extradata.HomePageLink;
import com.rentebex.model.others.extradata.OnBoardingCategory;
import com.rentebex.model.others.extradata.Promotion;
import com.rentebex.model.others.extradata.segmentation.BaseSegmentationData;
import com.rentebex.model.others.extradata.segmentation.Program;
import com.rentebex.model.productdiscovery.ProductDiscoveryProducts;
import com.rentebex.model.products.productdetail.ProductDetailResponse;
import com.rentebex.model.rechargedata.AyoCategory;
import com.rentebex.model.rechargedata.Biller;
import com.rentebex.model.rechargedata.Product;
import com.rentebex.model.transaction.TransactionDetailResponse;
import com.rentebex.model.user.ReferralData;
import com.rentebex.model.user.segment.CurrentProgram;
import com.rentebex.model.user.segment.SegmentData;
import com.rentebex.model.user.segment.Segmentation;
import com.rentebex.model.user.userpersonalisedata.UserPersonaliseData;
import com.rentebex.utils.AnimationHelper;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;
import com.rentebex.utils.DeviceUtils;
import com.rentebex.utils.FontManager;
import com.rentebex.utils.SharingConfig;
import com.rentebex.utils.TimeUtils;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.activity.HomeActivity;
import com.rentebex.view.activity.notifications.NotificationActivity;
import com.rentebex.view.activity.product.BillerSelectionActivity;
import com.rentebex.view.activity.product.FlashSaleInputIdplActivity;
import com.rentebex.view.activity.product.paketwow.PaketWowProductDetailActivity;
import com.rentebex.view.activity.segmentation.ProgramsActivity;
import com.rentebex.view.activity.transaction.TransactionDetailActivity;
import com.rentebex.view.adapter.HomeCategoryAdapter;
import com.rentebex.view.adapter.CategoryLabelAdapter;
import com.rentebex.view.adapter.PromotionPagerAdapter;
import com.rentebex.view.adapter.ProductDiscoveryAdapter;
import com.rentebex.view.widgets.ImageView.NetworkImageView;
import com.rentebex.view.widgets.ImageView.RoundedImageView;
import com.rentebex.view.widgets.SnackbarHelper;
import com.rentebex.view.widgets.linearlayout.BillBookBetaView;
import com.rentebex.view.widgets.linearlayout.FlashSaleView;
import com.rentebex.view.widgets.linearlayout.ReferralTriggerView;
import com.rentebex.view.widgets.linearlayout.SpandukBannerView;
import com.rentebex.view.widgets.linearlayout.TopCategoryView;
import com.rentebex.view.widgets.others.AyoUntungCard;
import com.rentebex.view.widgets.scrollview.CustomNestedScrollView;
import com.rentebex.view.widgets.scrollview.HorizontalProductDiscoveryView;
import com.rentebex.view.widgets.taptargetview.TapTarget;
import com.rentebex.view.widgets.taptargetview.TapTargetView;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * The host activity must be a BaseActivity, because onAttach casts it to that type. Several
 * handlers also cast it to HomeActivity.
 */
public class HomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        RechargeDataRepository.RechargeDataListener,
        SegmentationManager.SegmentationListener,
        UserDataManager.UserDataListener, UserPersonaliseListener
{

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView categoriesRecycler;
    private RecyclerView categoryLabelRecycler;
    private CustomTextView discoverTitle;
    private RelativeLayout productDiscoveryContainer;
    private LinearLayout categoryLabelContainer;
    private CustomNestedScrollView mainScrollView;
    private CustomTextView contactUsText;
    private LinearLayout contactContainer;
    private LinearLayout optionMenuContainer;
    private RelativeLayout progressView;
    public TopCategoryView topCategoryView;
    private HorizontalProductDiscoveryView productDiscoveryView;
    private NetworkImageView appLogo;
    private LinearLayout bottomNavigation;
    private LinearLayout mainContainer;
    private LinearLayout promotionAndFlashSaleContainer;
    private LinearLayout flashSaleMarketingContainer;
    private LinearLayout promoDotsContainer;
    private AppBarLayout appBar;
    private LinearLayout optionMenuBackdrop;
    private ImageView notificationIcon;
    private HomeCategoryAdapter categoryAdapter;
    private CategoryLabelAdapter categoryLabelAdapter;
    private ProductDiscoveryAdapter personalisedAdapter;
    private ReferralTriggerView referralTriggerView;
    private AyoUntungCard ayoUntungCard;
    private CustomTextView productCountText;
    private ArrayList<HomeCategory> categories;
    private SpandukBannerView bannerView;
    private CustomTextView progressTitle;
    private CustomTextView activeMessage;
    private ProgressBar activeDaysProgress;
    private Button renewButton;
    private CardView progressCard;

    /**
     * Set while the promotion adapter reports a page as shown, through createPromoListener. While
     * it is set, the auto scroller keeps rescheduling itself but does not change the page.
     */
    private boolean promoPaused = false;
    /**
     * Next page the auto scroller moves to. onPageSelected also writes it, so a manual swipe moves
     * the carousel's position as well.
     */
    private int promoIndex;
    /**
     * Created lazily by getAutoPromoScroller and then reused, so removeCallbacks always receives
     * the same instance that was posted.
     */
    private Runnable promoAutoScroller;
    private boolean canUpdateUi = true;
    private ViewPager promotionPager;
    private FrameLayout promotionContainer;
    /**
     * Column count used when the grid is first bound. Later, setupCategoryGrid(int) uses 4 for
     * classic categories and 5 for personalised ones.
     */
    private int categoryGridSpan = 4;
	/**
	 * Last page position reported by onPageScrolled. trackPromoView compares against it so that a
	 * page is tracked once per change, not on every scroll frame; -1 means nothing has been
	 * tracked yet.
	 */
	private int lastPromoPosition = -1;
    private int refreshCounter = 0;
    private boolean promoTrackFlag = true;
    /**
     * Kept in step with onResume and onPause, so that promotion views are tracked only while the
     * fragment is in the foreground.
     */
    private boolean isResumed = false;
	/**
	 * Cached in onAttach and used as the Context for adapters, dialogs and intents. Methods check
	 * it for null before starting screens or showing progress.
	 */
	private BaseActivity baseActivity;
    /**
     * This flag and the next one make the pre-sale and live-sale CleverTap events fire at most
     * once per fragment instance, even though showFlashSale rebuilds its view on every refresh.
     */
    private boolean firstFlashSaleTrack = true;
    private boolean firstFlashSaleShown = true;
    private LinearLayoutManager categoryLabelLayoutManager;
    private View gradientRight, gradientLeft;

    private CardView brokerCard;
    private CustomTextView brokerTitle;
    private RelativeLayout brokerThumbnailContainer;
    private YouTubeThumbnailView brokerThumbnail;
    private LinearLayout brokerContent;

    private LinearLayout billContainer;
    private BillBookBetaView billBookView;
    private FlashSaleView flashSaleView;

    /**
     * Requires the view to exist, because topCategoryView is bound only in onCreateView. Called
     * from onUserDataUpdate so that the top-up balance shown in the quick links stays current.
     */
    public void refreshPageLinks() {
        if (getView() == null)
            return;
        topCategoryView.refreshTopUpBalance();
    }

    /**
     * Null-checked because the host may call this before onCreateView or after the view has been
     * destroyed. checkProcessingTransaction also uses it when a pending order number is stored.
     */
    public void showTopCategoryProcessing() {
        if (topCategoryView != null) {
            topCategoryView.setProcessingAyosaldo();
        }
    }

    public void hideTopCategoryProcessing() {
        if (topCategoryView != null) {
            topCategoryView.resetTopUpItem();
        }
    }

    /**
     * Reruns most of what setupHomeData does, in a slightly different order. It skips the broker
     * card, banner, label and program-progress sections, which are refreshed instead by the user
     * and segmentation callbacks.
     */
    public void refreshHomeContent() {
        if (getView() == null || !canUpdateUi) {
            return;
        }
        updateCategories();
        showEducationModule();

        // The flash sale path runs only when the module flag is on and cached sale data exists. If
        // that sale is not active yet, promotions are shown alongside its marketing view; if no
        // sale applies, any leftover sale view is removed from both containers.
        if (AppPreferences.getBaseExtraData().getExtraData().getModuleStatus().isEnableFlashSale()
                && AppPreferences.getFlashSaleData() != null) {
            showFlashSale();
            if (!AppPreferences.getFlashSaleData().isSaleActive()) {
                updatePromotions();
            }
        } else {
            updatePromotions();
            promotionAndFlashSaleContainer.removeView(flashSaleView);
            flashSaleMarketingContainer.removeView(flashSaleView);
        }

        updateProductDiscovery();

        // For acquired users, the AyoUntung card and the referral trigger are mutually exclusive.
        // When shouldShow returns true, the trigger is hidden.
        if (AppPreferences.getUserDefault().getIsAcquired()) {
            if (ayoUntungCard.shouldShow("Home Tab")) {
                referralTriggerView.setVisibility(View.GONE);
            } else {
                referralTriggerView.showTrigger();
            }
        }

        updateTopCategoryLinks();
        updateBillBook();
        updateContactNumber();
        loadAppLogo();
    }

    /**
     * Called from the timer callback when a live sale ends. The sale view is removed from both
     * containers, and the promotion carousel returns to index 1 in mainContainer, which is where
     * it sits for the pre-sale layout.
     */
    public void onFlashSaleEnded() {
        promotionAndFlashSaleContainer.removeView(flashSaleView);
        flashSaleMarketingContainer.removeView(flashSaleView);
        flashSaleMarketingContainer.setVisibility(View.GONE);
        updatePromotions();
        moveFlashSaleContainer(1);
    }


    /**
     * Picks one of four layouts from the cached sale data. A live sale that has started goes into
     * the combined container at index 3. An active sale whose start time is still ahead shows
     * promotions only. An inactive sale goes into the marketing container at index 1. With no sale
     * data, only promotions are shown.
     */
    public void showFlashSale() {

        if (getView() == null)
            return;

        FlashSaleResponse.FlashSaleData flashSaleData = AppPreferences.getFlashSaleData();

        if (flashSaleData != null) {

            if (flashSaleData.isSaleActive()) {

                // A sale that is active and already started goes into the combined container, and
                // the promotion carousel moves below it. An active sale with a future start time
                // only falls back to promotions.
                if (flashSaleData.getStartDateTime() <= TimeUtils.now().getTimeInMillis()) {

                    // Before a new view is built, the previous one has its timer cancelled and is
                    // detached from both containers. Without this, a refresh would leave an
                    // orphaned countdown running and two sale views on screen.
                    if (flashSaleView != null) {
                        flashSaleView.cancelTimer();
                        promotionAndFlashSaleContainer.removeView(flashSaleView);
                        flashSaleMarketingContainer.removeView(flashSaleView);
                    }

                    flashSaleView = new FlashSaleView(getActivity());
                    flashSaleView.bindData(flashSaleData, new FlashSaleView.FlashSaleListener() {
                        @Override
                        public void onFlashSaleItemClicked(FlashSaleResponse.FlashProduct product) {
                            if (AyoUtils.isDebounced())
                                return;

                            openFlashSaleProduct(product);
                        }

                        @Override
                        public void onFlashSaleTimerEnd(boolean isSaleActive) {

                            // Whether the sale is live decides the ending: a live sale ends in
                            // place, while an upcoming sale whose countdown finishes hands result
                            // code 1030 to ActivityResultHandler for the host to handle.
                            if (isSaleActive) {
                                onFlashSaleEnded();
                            } else {
                                ActivityResultHandler.getInstance().dispatchResult(1030, null);
                            }
                        }
                    });
                    promotionAndFlashSaleContainer.addView(flashSaleView);
                    // moveFlashSaleContainer makes the promotion container visible again right
                    // after this, and updatePromotions then decides its final visibility based on
                    // whether any active promotions remain.
                    promotionContainer.setVisibility(View.GONE);
                    moveFlashSaleContainer(3);

                    // The two first-flash-sale flags are only ever cleared, so each CleverTap
                    // event fires once for each fragment instance.
                    if (firstFlashSaleShown) {
                        CleverTapManager.getInstance().trackPostFlashSaleViewed();
                        firstFlashSaleShown = false;
                    }
                } else {
                    promotionAndFlashSaleContainer.removeView(flashSaleView);
                    updatePromotions();
                }
            } else {

                if (flashSaleView != null) {
                    flashSaleView.cancelTimer();
                    promotionAndFlashSaleContainer.removeView(flashSaleView);
                    flashSaleMarketingContainer.removeView(flashSaleView);
                }

                flashSaleView = new FlashSaleView(getActivity());
                flashSaleView.bindData(flashSaleData, new FlashSaleView.FlashSaleListener() {
                    @Override
                    public void onFlashSaleItemClicked(FlashSaleResponse.FlashProduct product) {
                        if (AyoUtils.isDebounced())
                            return;

                        openFlashSaleProduct(product);
                    }

                    @Override
                    public void onFlashSaleTimerEnd(boolean isSaleActive) {
                        if (isSaleActive) {
                            onFlashSaleEnded();
                        } else {
                            ActivityResultHandler.getInstance().dispatchResult(1030, null);
                        }
                    }
                });
                flashSaleMarketingContainer.addView(flashSaleView);

                if (firstFlashSaleTrack) {
                    CleverTapManager.getInstance().trackPreFlashSaleViewed();
                    firstFlashSaleTrack = false;
                }

                moveFlashSaleContainer(1);

                // The carousel is reloaded only if an earlier live-sale layout had hidden it, so
                // repeated pre-sale refreshes do not restart the carousel.
                if(promotionContainer.getVisibility() == View.GONE){
                    updatePromotions();
                }
            }
        } else {

            flashSaleMarketingContainer.removeAllViews();
            promotionAndFlashSaleContainer.removeView(flashSaleView);
            flashSaleMarketingContainer.setVisibility(View.GONE);

            promotionContainer.setVisibility(View.VISIBLE);
            updatePromotions();
        }
    }

    /**
     * Detaches promotionContainer from whatever parent it has and reinserts it into mainContainer
     * at the given child index. An index larger than mainContainer's child count, or a container
     * with no parent, throws; the exception is only logged, and the layout stays as it was.
     */
    private void moveFlashSaleContainer(int index) {

        try {

            ((ViewGroup) promotionContainer.getParent()).removeView(promotionContainer);
            mainContainer.addView(promotionContainer, index);
            promotionContainer.setVisibility(View.VISIBLE);
            updatePromotions();

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Looks up the category, biller and product from RechargeDataHelper using the codes in the
     * sale item, then tracks the selection. PAKET_WOW products need a detail request first. Any
     * other product is sent to the input screen as Gson JSON extras, keyed by class name.
     */
    private void openFlashSaleProduct(FlashSaleResponse.FlashProduct product) {

        if (getActivity() == null || product == null) return;

        RechargeCategory category = RechargeDataHelper.getInstance().getRechargeCategoryByCode(product.getCategoryCode());
        Biller biller = RechargeDataHelper.getInstance().findBiller(product.getCategoryCode(), product.getBillerId());
        Product product1 = RechargeDataHelper.getInstance().findProductById(biller, product.getP_id());

        CleverTapManager.getInstance().trackFlashSaleProductSelected(product, category, biller, product1);

        if (category == RechargeCategory.PAKET_WOW) {
            fetchPaketWowDetail(product);
        } else {

            Intent intent = new Intent(getActivity(), FlashSaleInputIdplActivity.class);
            intent.putExtra(FlashSaleResponse.FlashProduct.class.getName(), new Gson().toJson(product));
            intent.putExtra(Biller.class.getName(), new Gson().toJson(biller));
            intent.putExtra(Product.class.getName(), new Gson().toJson(product1));
            intent.putExtra(RechargeCategory.class.getName(), category);

            getActivity().startActivity(intent);
        }
    }

    /**
     * The progress indicator is hidden on both success and error, so it cannot stay on screen
     * after the request finishes. Errors show a generic snackbar instead of the server's message.
     */
    private void fetchPaketWowDetail(FlashSaleResponse.FlashProduct product) {
        if (baseActivity != null) {
            baseActivity.showProgress(null);
        }

        new ProductDetailTask(product.getP_id(), new ResponseListener<ProductDetailResponse>() {

            @Override
            public void onSuccessfulResponse(ProductDetailResponse response) {
                if (baseActivity != null) {
                    baseActivity.hideProgress();
                }
                openPaketWowDetail(response, product);
            }

            @Override
            public void onErrorResponse(int errorCode, ErrorVo errorVo) {
                if (baseActivity != null) {
                    baseActivity.hideProgress();
                }
                SnackbarHelper.show(getView(), getString(R.string.error_something_wrong),
                        getResources().getString(R.string.okay), null);
            }
        }).execute();
    }

    /**
     * When the product is out of stock, the server's message is shown instead of opening the
     * detail screen. Otherwise the response is passed as a serializable extra, together with the
     * product id and the flash product as JSON.
     */
    private void openPaketWowDetail(ProductDetailResponse response, FlashSaleResponse.FlashProduct product) {
        if (response.getData().getPaketWow().isOutOfStock()) {
            SnackbarHelper.show(getView(), response.getMessage(), getString(R.string.okay), null);
        } else {
            Intent intent = new Intent(getContext(), PaketWowProductDetailActivity.class);
            intent.putExtra(ProductDetailResponse.class.getSimpleName(), response);
            intent.putExtra("shouldOpenInputAddressView", false);
            intent.putExtra("productId", product.getP_id());
            intent.putExtra(FlashSaleResponse.FlashProduct.class.getName(), new Gson().toJson(product));
            baseActivity.startActivity(intent);
        }
    }

    /**
     * The section stays hidden when extra data is missing, the education flag is off, there is no
     * module list, or the new home screen is enabled, because the personalised grid replaces it in
     * that case.
     */
    private void showEducationModule() {
        if (AppPreferences.getBaseExtraData().getExtraData() == null ||
                !AppPreferences.getBaseExtraData().getExtraData().getModuleStatus().isEducationModule() ||
                AppPreferences.getBaseExtraData().getExtraData().getEducationModule() == null ||
                AppPreferences.getBaseExtraData().getExtraData().getModuleStatus().isNewHomeScreen()) {
            productDiscoveryContainer.setVisibility(View.GONE);
            return;
        }

        ArrayList<Education> productDiscoveryData = new ArrayList<>(
                AppPreferences.getBaseExtraData().getExtraData().getEducationModule());

        if (productDiscoveryData.size() == 0) {
            productDiscoveryContainer.setVisibility(View.GONE);
            return;
        }

        // At most 8 entries are kept, then a null entry is appended as a final item. A list of 10
        // becomes 8 real items plus the null, 9 in all, and a list of 3 becomes 4.
        if (productDiscoveryData.size() >= 8) {
            productDiscoveryData = new ArrayList<>(productDiscoveryData.subList(0, 8));
        }
        productDiscoveryData.add(null);

        String discoveryTitle = AppPreferences.getBaseExtraData().getExtraData().getModuleContent().getProductDiscoveryText();
        productDiscoveryView.setProducts(productDiscoveryData, discoveryTitle, HomeFragment::openEducationLink);
        productDiscoveryContainer.setVisibility(View.VISIBLE);
    }

    /**
     * A null entry is the appended final item, and tapping it dispatches result code 1035 with
     * source "source_featured". A real entry opens its deep link through DeepLinkHandler, tagged
     * with source "Featured".
     */
    private static void openEducationLink(Education education) {
        if (education == null) {
            Intent intent = new Intent();
            intent.putExtra("source", "source_featured");
            ActivityResultHandler.getInstance().dispatchResult(1035, intent);
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(education.getDeepLink()).buildUpon().build());
            intent.putExtra("source", "Featured");
            DeepLinkHandler.getInstance().handleUri(intent);
        }
    }

    /**
     * Only shows the discovery heading when the configured text is non-empty. It never hides the
     * heading, so a heading shown earlier stays visible.
     */
    private void updateProductDiscovery() {
        if (AppPreferences.getBaseExtraData().getExtraData() == null)
            return;

        String discoveryText = AppPreferences.getBaseExtraData().getExtraData().getModuleContent().getProductDiscoveryText();

        if (!TextUtils.isEmpty(discoveryText)) {
            showDiscoveryText();
        }
    }

    private void openOptionMenu() {
        buildOptionMenuItems();
        showOptionMenu();
    }

    /**
     * The logo URL from the branding config takes precedence. The program's AyoUntung logo is used
     * only when branding has no logo and the user is in the BroaYoun segment. Both use the default
     * header icon as placeholder, and failures are only logged to Crashlytics.
     */
    public void loadAppLogo() {
        try {

            boolean isBrodef = SegmentationManager.getInstance().isBroaYoun();
            Program program = SegmentationManager.getInstance().getCurrentProgramData();

            if (appLogo != null && AppPreferences.getBaseExtraData().getExtraData() != null
                    && AppPreferences.getBaseExtraData().getExtraData().getBranding() != null
                    && !TextUtils.isEmpty(AppPreferences.getBaseExtraData().getExtraData().getBranding().getLogoImage())) {
                appLogo.loadImage(AppPreferences.getBaseExtraData().getExtraData().getBranding().getLogoImage(), R.drawable.svg_rentebex_app_icon_header);
            } else if (appLogo != null && isBrodef && program != null && !TextUtils.isEmpty(program.getAyoUntungLogo())) {
                appLogo.loadImage(program.getAyoUntungLogo(), R.drawable.svg_rentebex_app_icon_header);
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * A non-empty stored pending order number switches the top-up quick link to its processing
     * state. Tapping it then opens that transaction, as handled in updateTopCategoryLinks.
     */
    private void checkProcessingTransaction() {
        if (!TextUtils.isEmpty(AppPreferences.getLastPendingTransactionOrderNumber())) {
            showTopCategoryProcessing();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "Home" screen view is sent once per fragment creation, not on every resume or tab
        // switch.
        setHasOptionsMenu(true);
        AnalyticsTracker.getInstance().sendScreenView("Home");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup group, Bundle container) {
        // Views are bound before loadAppLogo, because that method needs appLogo and skips loading
        // when the field is null.
        View view = inflater.inflate(R.layout.fragment_home, group, false);
        bindViews(view);
        loadAppLogo();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the fragment closes any open option menu with an empty title, so no menu action
        // runs.
        if (hidden) {
            closeOptionMenu("");
        }
    }

    /**
     * Runs during onCreateView, after onAttach, so baseActivity is already set for the layout
     * managers. bindBrokerViews runs before setupScrollListener, whose listener animates
     * brokerContent.
     */
    private void bindViews(View view) {
        mainContainer = view.findViewById(R.id.ll_main_scroll_view_container);
        promoDotsContainer = view.findViewById(R.id.ll_dots);
        mainScrollView = view.findViewById(R.id.scroll_view_main_fragment);
        appBar = view.findViewById(R.id.tabanim_appbar);

        setupRefresh(view);
        setupCategoryGrid(view);
        setupCategoryLabels(view);
        bindPromotionViews(view);
        bindProductDiscoveryViews(view);
        bindDiscoverTitles(view);
        bindLogo(view);
        bindToolbar(view);
        bindBrokerViews(view);
        referralTriggerView = view.findViewById(R.id.referral_triger_view_home);
        ayoUntungCard = view.findViewById(R.id.ayc_view_home);
        topCategoryView = view.findViewById(R.id.home_page_link_view);
        bindBillViews(view);
        bindContactViews(view);
        setupScrollListener(view);
        bindProgressViews(view);
        bindBannerView(view);

    }

    private void bindProgressViews(View view) {
        progressCard = view.findViewById(R.id.card_auyo_untung_progress);
        progressView = view.findViewById(R.id.rl_ayountung_progress_view);
        progressTitle = view.findViewById(R.id.ctv_ayountung_progress_title);
        activeMessage = view.findViewById(R.id.ctv_ayountung_active_msg);
        activeDaysProgress = view.findViewById(R.id.progress_bar_active_days);
        renewButton = view.findViewById(R.id.btn_extention);
    }

    private void bindBannerView(View view) {
        bannerView = view.findViewById(R.id.spanduk_digital_banner_card_home_fragment);
    }

    private void bindBrokerViews(View view) {
        brokerCard = view.findViewById(R.id.cv_broker_cara_pakai_container);
        brokerThumbnail = view.findViewById(R.id.iv_thumb_broker_cara_pakai);
        brokerTitle = view.findViewById(R.id.tv_title_broker_cara_pakai);
        brokerContent = view.findViewById(R.id.ll_broker_cara_pakai);
        brokerThumbnailContainer = view.findViewById(R.id.rl_broker_cara_paka_thumbnail);
        // brokerContent starts hidden. The main scroll listener reveals it when the user scrolls
        // down and slides it away when the user scrolls up.
        brokerContent.setVisibility(View.GONE);

        brokerThumbnail.setOnClickListener(v -> onBrokerThumbnailClicked(view, v));
        brokerCard.setOnClickListener(v -> onBrokerCardClicked(view, v));
        view.findViewById(R.id.iv_close_broker_cara_pakai).setOnClickListener(v -> onBrokerCloseClicked(v));
    }

    private void onBrokerThumbnailClicked(View view, View v) {
        openBrokerProgram(view);
    }

    private void onBrokerCardClicked(View view, View v) {
        openBrokerProgram(view);
    }

    private void onBrokerCloseClicked(View v) {
        closeBrokerCard();
    }

    private void openBrokerProgram(View view) {
        openBrokerSegment();
    }

    private void openBrokerSegment() {
        // The card's tag holds the SegmentData stored by updateBrokerCard, and the host must be a
        // HomeActivity for the video to open.
        SegmentData segmentData = (SegmentData) brokerCard.getTag();
        ((HomeActivity) baseActivity).openYoutubeVideo(brokerThumbnail, brokerTitle, segmentData);
    }

    /**
     * Stores a true flag keyed by the segment's program code. updateBrokerCard reads this flag and
     * keeps the card hidden afterwards, including across refreshes and new fragment instances.
     */
    public void closeBrokerCard()
    {
        SegmentData segmentData = (SegmentData) brokerCard.getTag();
        AppPreferences.setBooleanTrue(segmentData.getProgramCode());
        AnimationHelper.hideView(brokerCard);
    }

    private void setupRefresh(View view) {
        swipeRefresh = view.findViewById(R.id.srl_list_history);
        swipeRefresh.setOnRefreshListener(this);
        // Colours are taken from the application context, so they resolve even before the fragment
        // is attached.
        swipeRefresh.setColorSchemeColors(
                ContextCompat.getColor(AppController.getInstance(), R.color.colorAccent),
                ContextCompat.getColor(AppController.getInstance(), R.color.pressStateColorBlue));
    }

    private void bindBillViews(View view) {
        billContainer = view.findViewById(R.id.ll_bill_view_container_home_fragment);
        billBookView = view.findViewById(R.id.bill_book_view_home_fragment);
    }

    private void bindContactViews(View view) {
        contactUsText = view.findViewById(R.id.tv_contact_us_clicked_main);
        contactContainer = view.findViewById(R.id.ll_contact_us_container);

        contactUsText.setOnClickListener(v -> onContactClicked(v));
    }

    private void onContactClicked(View v) {
        callSupport();
    }

    /**
     * A downward scroll, where scrollY grows, brings brokerContent into place at full opacity. An
     * upward scroll moves it down by its own height while fading it out. Each change takes 200 ms,
     * and clearAnimation stops a running animation first.
     */
    private void setupScrollListener(View view) {
        if(mainScrollView != null) {
            mainScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (scrollY > oldScrollY) {
                        brokerContent.setVisibility(View.VISIBLE);
                        brokerContent.clearAnimation();
                        brokerContent.animate().translationY(0).setDuration(200).alpha(1);
                    }

                    if (scrollY < oldScrollY) {
                        brokerContent.clearAnimation();
                        brokerContent.animate().translationY(brokerContent.getHeight()).setDuration(200).alpha(0);
                    }
                }
            });
        }
    }

    private void bindLogo(View view) {
        appLogo = view.findViewById(R.id.iv_toolbar_rentebex_app_logo);
    }

    private void bindToolbar(View view) {
        notificationIcon = view.findViewById(R.id.menu_notification_home);
        optionMenuContainer = view.findViewById(R.id.menu_option_container);
        optionMenuBackdrop = view.findViewById(R.id.ll_home_option_menu_container_main);

        view.findViewById(R.id.menu_other_options).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOptionMenu();
            }
        });


        notificationIcon.setOnClickListener(v -> onNotificationClicked(v));
    }

    private void onNotificationClicked(View v) {
        // The icon is reset to the plain envelope before the notifications screen opens.
        // updateNotificationIcon can switch it back later.
        notificationIcon.setImageResource(R.drawable.svg_envelop_icon);
        openNotifications();
    }

    /**
     * Sets up the initial grid with categoryGridSpan columns. Once data arrives,
     * setupCategoryGrid(int) replaces the layout manager.
     */
    private void setupCategoryGrid(View view) {
        categoriesRecycler = view.findViewById(R.id.rv_categories_main);
        categoriesRecycler.setNestedScrollingEnabled(false);
        categoriesRecycler.setHasFixedSize(true);
        categoriesRecycler.setLayoutManager(new GridLayoutManager(baseActivity, categoryGridSpan));
    }

    private void setupCategoryLabels(View view) {
        categoryLabelContainer = view.findViewById(R.id.ll_category_label_container);
        categoryLabelRecycler = view.findViewById(R.id.rv_categories_label);

        categoryLabelRecycler.setHasFixedSize(true);
        // A reference is kept to this horizontal manager, because the scroll listener asks it for
        // the first visible position.
        categoryLabelLayoutManager = new LinearLayoutManager(baseActivity, RecyclerView.HORIZONTAL, false);
        categoryLabelRecycler.setLayoutManager(categoryLabelLayoutManager);
        categoryLabelRecycler.setNestedScrollingEnabled(false);

        gradientRight = view.findViewById(R.id.bg_gradient_right);
        gradientLeft = view.findViewById(R.id.bg_gradient_left);

        // The initial state assumes the list starts at position 0: only the right fade is shown,
        // meaning more labels lie to the right.
        gradientRight.setVisibility(View.VISIBLE);
        gradientLeft.setVisibility(View.GONE);

        setupLabelScrollListener();
    }

    private void setupLabelScrollListener() {
        categoryLabelRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Called for every scroll step. dx greater than zero, moving toward later labels,
                // shows the left fade and hides the right one, and dx less than zero does the
                // opposite. A zero dx with position 0 visible, such as after scrollToPosition(0),
                // returns to the initial right-only state.
                int pos = categoryLabelLayoutManager.findFirstVisibleItemPosition();
                Animation fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
                Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
                fadeInAnimation.setDuration(200);
                fadeOutAnimation.setDuration(200);

                if (dx > 0) {
                    gradientRight.startAnimation(fadeOutAnimation);
                    gradientLeft.startAnimation(fadeInAnimation);
                    gradientRight.setVisibility(View.GONE);
                    gradientLeft.setVisibility(View.VISIBLE);
                } else if (dx < 0) {
                    gradientLeft.startAnimation(fadeOutAnimation);
                    gradientRight.startAnimation(fadeInAnimation);
                    gradientRight.setVisibility(View.VISIBLE);
                    gradientLeft.setVisibility(View.GONE);
                } else {
                    if (pos == 0) {
                        gradientLeft.startAnimation(fadeOutAnimation);
                        gradientRight.startAnimation(fadeInAnimation);
                        gradientRight.setVisibility(View.VISIBLE);
                        gradientLeft.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void bindPromotionViews(View view) {
        flashSaleMarketingContainer = view.findViewById(R.id.ll_flash_sale_marketing_container);
        promotionAndFlashSaleContainer = view.findViewById(R.id.ll_promotion_and_flash_sale_container);
        promotionContainer = view.findViewById(R.id.promotion_container_home);
        promotionPager = view.findViewById(R.id.viewpager_promotion_home);

        ((CustomTextView) view.findViewById(R.id.tv_view_all_promo_home)).setOnClickListener(v -> onViewAllPromoClicked(v));

        ViewGroup.LayoutParams layoutParams = promotionPager.getLayoutParams();
        // The pager height comes from the screen width and SharingConfig.imageScale, so banners
        // keep one aspect ratio. For example, a 1080-pixel width with a scale of 2.0 gives 540
        // pixels.
        layoutParams.height = (int) (DeviceUtils.getScreenWidth() / SharingConfig.imageScale);
        promotionPager.setLayoutParams(layoutParams);

    }

    /**
     * Opens the full promotion list by dispatching result code 1026, with source "Home Promotions"
     * and the all-promotions tag as the "promotion_tag" extra.
     */
    private static void onViewAllPromoClicked(View v) {
        Intent intent = ActivityResultHandler.getInstance().createSourceIntent("Home Promotions");
        intent.putExtra("promotion_tag",
                AppController.getInstance().getResources().getString(R.string.referral_tag_all));
        ActivityResultHandler.getInstance().dispatchResult(1026, intent);
    }


    private void bindProductDiscoveryViews(View view) {
        productDiscoveryView = view.findViewById(R.id.hpdv_home);
        productDiscoveryContainer = view.findViewById(R.id.rl_product_discovery_featured_container);
    }

    private void bindDiscoverTitles(View view) {
        discoverTitle = view.findViewById(R.id.ctv_discover_title);
        productCountText = view.findViewById(R.id.ctv_operator_and_product_count_home);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Home data is filled from cached preferences here, and the bill book is then requested
        // from the network to replace its cached data.
        setupHomeData();
        loadBillBook();
    }

    private void loadBillBook() {
        // A successful response is stored in preferences before updateBillBook reads it back. On
        // error nothing happens, so any previously cached bill book stays on screen.
        new BillBookRequest(new ResponseListener<BillBookResponse>() {
            @Override
            public void onSuccessfulResponse(BillBookResponse billBookResponse) {
                AppPreferences.setBillBookData(billBookResponse.getData());
                updateBillBook();
            }

            @Override
            public void onErrorResponse(int errorCode, ErrorVo errorVo) {

            }
        }).execute();
    }

    /**
     * The order matters. Quick links are set up before checkProcessingTransaction marks the top-up
     * link, and categories are filled before updateCategoryLabels reads the home categories.
     */
    private void setupHomeData() {
        updateTopCategoryLinks();
        updateCategories();

        if (AppPreferences.getBaseExtraData().getExtraData().getModuleStatus().isEnableFlashSale()
                && AppPreferences.getFlashSaleData() != null) {
            showFlashSale();
            if (!AppPreferences.getFlashSaleData().isSaleActive()) {
                updatePromotions();
            }
        } else {
            updatePromotions();
            promotionAndFlashSaleContainer.removeView(flashSaleView);
            flashSaleMarketingContainer.removeView(flashSaleView);
        }

        showEducationModule();
        updateProductDiscovery();
        checkProcessingTransaction();
        updateContactNumber();
        updateBrokerCard();
        updateReferralCard();
        updateBannerVisibility();
        showQuickLinkAnimation();
        updateProgramProgress();
        updateCategoryLabels();
    }

    /**
     * The progress card is shown only when the current program has a validity banner, both dates,
     * a renewable flag and at least one remaining day. Any exception hides the progress view.
     */
    private void updateProgramProgress() {

        if (progressView == null)
            return;

        try {
            CurrentProgram currentProgram = AppPreferences.getUserData().getSegmentation().getPrograms().getCurrentProgram();
            Program program = SegmentationManager.getInstance().getCurrentProgramData();

            if (currentProgram == null || !currentProgram.isShowValidityBanner() ||
                    TextUtils.isEmpty(currentProgram.getActivationDate()) ||
                    TextUtils.isEmpty(currentProgram.getExpirationDate())) {
                progressCard.setVisibility(View.GONE);
                return;
            }

            // When program metadata is missing or either date fails to parse, the method returns
            // without changing visibility, so the card keeps whatever state it had.
            if (program == null || TextUtils.isEmpty(program.getProgramName())) return;

            Date expiryDate = TimeUtils.parseDate(currentProgram.getExpirationDate());
            Date activeDate = TimeUtils.parseDate(currentProgram.getActivationDate());

            if (expiryDate == null || activeDate == null) {
                return;
            }

            if (currentProgram.isCanReNew()) {
                renewButton.setTag(program);
                renewButton.setVisibility(View.VISIBLE);
            } else {
                progressView.setVisibility(View.GONE);
                return;
            }

            // totalDays is the whole number of days between activation and expiry, since
            // 86,400,000 ms is one day. The bar uses remaining minus one, so dates 30 days apart
            // with 5 days left give progress 26 of 30, and a single remaining day fills the bar
            // and shows the expires-today text.
            long expiryRemainingDiff = expiryDate.getTime() - activeDate.getTime();
            int remaingDays = currentProgram.getRemainingDays();
            int totalDays = (int) (expiryRemainingDiff / (24 * 60 * 60 * 1000));

            if (remaingDays <= 0) {
                progressCard.setVisibility(View.GONE);
                return;
            }

            activeDaysProgress.setMax(totalDays);
            activeDaysProgress.setProgress(totalDays - (remaingDays - 1));
            progressTitle.setText(program.getProgramName());

            activeMessage.setText("");
            if (remaingDays == 1) {
                activeMessage.append(AppController.getInstance().getString(R.string.expires_today));
            } else {
                activeMessage.append(AppController.getInstance().getString(R.string.active_for_text));
                activeMessage.append(FontManager.createBoldText(" " + remaingDays + " " + AppController.getInstance().getString(R.string.days_text)));
            }
            progressCard.setVisibility(View.VISIBLE);
            // The listener captures this call's remaining-day count, and the renew button's tag
            // holds the Program used for tracking.
            renewButton.setOnClickListener(v -> onRenewClicked(remaingDays, v));
        } catch (Exception ignored) {
            progressView.setVisibility(View.GONE);
        }
    }

    private void onRenewClicked(int remaingDays, View v) {
        trackRenewClick((Program) renewButton.getTag(), remaingDays);
        openProgramsScreen();
    }

    /**
     * A product id of 0 means no product is looked up. In that case, or when the biller or product
     * is not found, an empty product name is sent with the renew event.
     */
    private void trackRenewClick(Program program, int remaingDays) {
        if(program == null)
            return;

        int productId = SegmentationManager.getInstance().getProductId();
        Product product = null;

        if(productId != 0) {
            Biller biller = RechargeDataHelper.getInstance().findBillerAcrossCategories(program.getBillerCode());
            if (biller != null) {
                product = RechargeDataHelper.getInstance().findProductById(biller, String.valueOf(productId));
            }
        }

        CleverTapManager.getInstance().trackProgramRenewButtonClicked("Home Tab", program.getProgramCode(),
                program.getProgramName(), String.valueOf(remaingDays), productId,
                (product!=null?product.getProductName():""));
    }

    /**
     * Does nothing without current program data. Otherwise the program is passed as JSON with
     * "re_new_program" set to true, and the screen opens with a bottom-up transition.
     */
    public void openProgramsScreen() {

        Program segProgram = SegmentationManager.getInstance().getCurrentProgramData();

        if (segProgram == null)
            return;

        if (baseActivity != null) {
            Intent intent = new Intent(baseActivity, ProgramsActivity.class);
            intent.putExtra(Program.class.getName(), new Gson().toJson(segProgram));
            intent.putExtra("re_new_program", true);
            startActivity(intent);
            baseActivity.overridePendingTransition(R.anim.bottom_up, R.anim.stay);
        }
    }

    private void updateReferralCard() {

        if (ayoUntungCard == null) return;

        // When the AyoUntung card decides to show itself for "Home Tab", the referral trigger is
        // hidden. Otherwise updateReferralTrigger chooses between the trigger and hiding both
        // views.
        if (ayoUntungCard.shouldShow("Home Tab")) {
            referralTriggerView.setVisibility(View.GONE);
            if(!AppPreferences.getUserDefault().getIsAcquired()){
                referralTriggerView.setVisibility(View.GONE);
            }
        } else {
            updateReferralTrigger();
        }
    }

    private void updateBannerVisibility() {
        if (SegmentationManager.getInstance().isBroaYounOrDefault()) {
            bannerView.setVisibility(View.VISIBLE);
            bannerView.show();
        } else {
            bannerView.setVisibility(View.GONE);
        }
    }

    public boolean isBrokerCardVisible() {
        return brokerCard.getVisibility() == View.VISIBLE;
    }

    /**
     * Once the card is visible it is not reconfigured, so repeated user-data updates do not reload
     * the thumbnail. It is hidden when there is no "BRODEF" segment or when the user has closed
     * it, which sets a flag keyed by that segment's program code.
     */
    public void updateBrokerCard() {
        if (AppPreferences.getUserData() == null || AppPreferences.getUserData().getSegmentation() == null) {
            return;
        }

        SegmentData brodefSegment = null;
        Segmentation segmentation = AppPreferences.getUserData().getSegmentation();

        if (segmentation != null) brodefSegment = segmentation.getSegmentProgram("BRODEF");
        if (isBrokerCardVisible()) return;

        if (brodefSegment == null || AppPreferences.getBooleanFlag(brodefSegment.getProgramCode())) {
            brokerCard.setVisibility(View.GONE);
        } else {
            brokerCard.setVisibility(View.VISIBLE);

            brokerTitle.setText(brodefSegment.getVideoTitle());
            // The thumbnail's tag carries the video id into the initialization callback. The
            // card's tag carries the whole segment for openBrokerSegment and closeBrokerCard.
            brokerThumbnail.setTag(brodefSegment.getVideoId());
            brokerCard.setTag(brodefSegment);

            brokerThumbnail.initialize("YOUR_YOUTUBE_API_KEY", new YouTubeThumbnailView.OnInitializedListener() {
                @Override
                public void onInitializationSuccess(YouTubeThumbnailView thumbnailView, YouTubeThumbnailLoader videoLoader) {
                    videoLoader.setVideo((String) thumbnailView.getTag());
                }

                @Override
                public void onInitializationFailure(YouTubeThumbnailView thumbnailView,
                    YouTubeInitializationResult inintilizationResult) {

                }
            });
        }
    }

    /**
     * Users who are not acquired have both the referral trigger and the AyoUntung card hidden, and
     * only acquired users see the trigger.
     */
    private void updateReferralTrigger() {
        if (AppPreferences.getUserDefault().getIsAcquired()) {
            referralTriggerView.showTrigger();
        } else {
            referralTriggerView.setVisibility(View.GONE);
            ayoUntungCard.setVisibility(View.GONE);
        }
    }

    /**
     * setupData is called before the container is made visible, so the section is filled with the
     * bill book data stored in preferences.
     */
    private void updateBillBook() {
        if (AppPreferences.getBaseExtraData().getExtraData().getModuleStatus().isShowBillBookBeta()) {
            billBookView.setupData();
            billContainer.setVisibility(View.VISIBLE);
        } else {
            billContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The displayed number and the number callSupport dials both come from the same module content
     * field.
     */
    private void updateContactNumber() {
        contactUsText.setText(AppPreferences.getBaseExtraData().getExtraData().getModuleContent().getRentebexSupportNumber());
        contactContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When permission request 108 is granted, the contact click is replayed, which runs
        // callSupport again. A denied or empty result does nothing.
        if (requestCode == 108 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (contactUsText != null) {
                contactUsText.performClick();
            }
        }
    }

    private void callSupport() {
        String supportNo = AppPreferences.getBaseExtraData()
                .getExtraData().getModuleContent().getRentebexSupportNumber();
        DeviceUtils.dialPhone(getActivity(), supportNo);
    }

    /**
     * The selection listener is set even when the links are hidden. While the top-up link is in
     * its processing state and a pending order number exists, tapping it opens that transaction
     * instead of the link's deep link.
     */
    private void updateTopCategoryLinks() {

        if (AppPreferences.getBaseExtraData().getExtraData().getHomePageLinks() != null &&
                AppPreferences.getBaseExtraData().getExtraData().getHomePageLinks().size() > 0) {
            topCategoryView.setUpView(AppPreferences.getBaseExtraData().getExtraData().getHomePageLinks());
            topCategoryView.setVisibility(View.VISIBLE);
        } else {
            topCategoryView.setVisibility(View.GONE);
        }

        topCategoryView.setOnPageLinkSelected(new TopCategoryView.OnPageLinkSelectedListener() {
            @Override
            public void onPageLinkSelected(HomePageLink pageLink) {
                if (topCategoryView.isRentebexTopUp(pageLink) && topCategoryView.isProcessing()) {
                    if (!TextUtils.isEmpty(AppPreferences.getLastPendingTransactionOrderNumber())) {
                        openTransactionDetail(AppPreferences.getLastPendingTransactionOrderNumber());
                    } else {
                        openDeepLink(pageLink.getDeepLink());
                    }
                } else {
                    openDeepLink(pageLink.getDeepLink());
                }
            }
        });
    }

    /**
     * Quick-link taps are routed through DeepLinkHandler with source "Home QuickLinks", the same
     * way education links are routed with their own source.
     */
    private void openDeepLink(String deepLink) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(deepLink).buildUpon().build());
        intent.putExtra("source", "Home QuickLinks");
        DeepLinkHandler.getInstance().handleUri(intent);
    }

    /**
     * The new-home-screen flag chooses between the personalised product grid and the classic
     * category grid each time, so switching the flag takes effect on the next refresh.
     */
    private void updateCategories() {
        if (AppPreferences.getBaseExtraData().getExtraData().getModuleStatus().isNewHomeScreen()) {
            loadPersonalisedProducts();
        } else {
            updateClassicCategories();
        }
    }

    private void updateClassicCategories() {
        // The early return happens only when canUpdateUi is set and either the activity or the
        // view is missing. If the helper has no categories, a recharge data fetch starts, and
        // onRechargeDataUpdate calls updateCategories again when it completes.
        if ((baseActivity == null || getView() == null) && canUpdateUi) {
            return;
        }

        categories = RechargeDataHelper.getInstance().getHomeCategories();

        if (categories != null && categories.size() > 0) {
            categoryAdapter = new HomeCategoryAdapter(baseActivity, categories, category -> onCategoryClicked(category));
            // The classic grid uses 4 columns. The label row is hidden because the grid already
            // shows every category.
            setupCategoryGrid(4);
            categoriesRecycler.setAdapter(categoryAdapter);
            categoryLabelContainer.setVisibility(View.GONE);
        } else {
            RechargeDataRepository.getInstance().fetchRechargeData();
        }
    }

    private void onCategoryClicked(HomeCategory category) {
        openCategory(category);
    }

    private void updateCategoryLabels() {

        ArrayList<HomeCategory> categories = RechargeDataHelper.getInstance().getHomeCategoriesOrEmpty();

        // This method returns only when all three conditions hold, so an empty list still reaches
        // the adapter while the view exists.
        if ((baseActivity == null || getView() == null) && canUpdateUi && categories.size() == 0) {
            return;
        }

        // The adapter is created once and then refreshed with setCategories. Nothing here attaches
        // it to categoryLabelRecycler; setupDiscoveryCategories installs its own adapter instead.
        if(categoryLabelAdapter == null) {
            categoryLabelAdapter = new CategoryLabelAdapter(baseActivity, categories, new CategoryLabelAdapter.OnCategoryLabelClickListener() {
                @Override
                public void onCategoryItemClicked(HomeCategory category) {
                    openCategory(category);
                }
            });
        } else {
            categoryLabelAdapter.setCategories(categories);
        }

        categoryLabelContainer.setVisibility(View.VISIBLE);
        categoryLabelRecycler.getLayoutManager().scrollToPosition(0);
    }

    private void setupDiscoveryCategories(ArrayList<ProductDiscoveryProducts> products) {
        if ((baseActivity == null || getView() == null) && canUpdateUi) {
            return;
        }

        // The label row is rebuilt from the discovery products in a callback from
        // RechargeDataHelper, with a new adapter each time, and is scrolled back to its first
        // label.
        RechargeDataHelper.getInstance().refreshCategoriesFromDiscovery(products, new HomeCategoryDataListener() {
            @Override
            public void onCategoryDataPrepared(ArrayList<HomeCategory> categories) {
                categoryLabelRecycler.setAdapter(new CategoryLabelAdapter(baseActivity, categories, new CategoryLabelAdapter.OnCategoryLabelClickListener() {
                    @Override
                    public void onCategoryItemClicked(HomeCategory category) {
                        openCategory(category);
                    }
                }));

                categoryLabelContainer.setVisibility(View.VISIBLE);
                categoryLabelRecycler.getLayoutManager().scrollToPosition(0);
            }
        });
    }

    /**
     * Two paths fill the grid. The asynchronous load refreshes the data and redraws the grid when
     * it finishes, while the cached list is drawn right away, but only the first time, before any
     * adapter exists.
     */
    private void loadPersonalisedProducts() {

        UserPersonaliseData personaliseData = AppPreferences.getUserPersonaliseData();

        //fetch data, refresh cached data
        PersonaliseDataManager.getInstance().loadProductInquiries(personaliseData.getPersonalizeData(), new ProductDiscoveryListener() {
            @Override
            public void onDataPrepared(ArrayList<ProductDiscoveryProducts> items) {
                // The flag is checked again inside the callback because it may have been turned
                // off while the load was in progress.
                if (AppPreferences.getBaseExtraData().getExtraData().getModuleStatus().isNewHomeScreen()) {
                    showPersonalisedCategories(items);
                    setupDiscoveryCategories(items);
                }
            }
        });

        //load cached data fast
        if (personalisedAdapter == null) {
            ArrayList<ProductDiscoveryProducts> items = PersonaliseDataManager.getInstance()
                    .limitProductsWithSeeAll(personaliseData.getPersonalizeData());
            showPersonalisedCategories(items);
        }
    }

    private void showPersonalisedCategories(ArrayList<ProductDiscoveryProducts> items) {
        // Personalised items use a 5-column grid, and the adapter gets the user's personalisation
        // count and the source label "Home Personalisation".
        setupCategoryGrid(5);
        personalisedAdapter = new ProductDiscoveryAdapter(baseActivity, items,
                true, AppPreferences.getUserPersonaliseData().getCount(), "Home Personalisation");
        categoriesRecycler.setAdapter(personalisedAdapter);
    }

    /**
     * The snackbar is anchored to the host's R.id.container view. The message is dropped when the
     * host or that view is missing.
     */
    private void showErrorMessage(String message) {
        View fragmentContainer = null;
        if (baseActivity != null) {
            fragmentContainer = baseActivity.findViewById(R.id.container);
        }
        if (fragmentContainer != null) {
            SnackbarHelper.show(fragmentContainer,
                    message, getResources().getString(R.string.okay), null);
        }
    }

    /**
     * Only promotions that PromotionController reports as active are shown. With none, the
     * container, pager and dots are hidden, but the carousel is still restarted; it then finds no
     * adapter and keeps its index at 0.
     */
    private void updatePromotions() {
        ArrayList<Promotion> promotions = new ArrayList<>();
        AyoExtraData extra = AppPreferences.getBaseExtraData().getExtraData();

        if (extra != null && extra.getPromotions() != null && extra.getPromotions().size() > 0) {
            promotions = new ArrayList<>(PromotionController.filterActive(extra.getPromotions()));
        }
        if (promotions.size() > 0) {
            PromotionPagerAdapter promotionPagerAdapter = new PromotionPagerAdapter(baseActivity, promotions, createPromoListener());
            promotionPager.setAdapter(promotionPagerAdapter);
            promotionPager.setVisibility(View.VISIBLE);
            promotionContainer.setVisibility(View.VISIBLE);
            // The dots are drawn for page 0 before the page listener is attached, because a new
            // adapter starts at its first page.
            updatePageDots(0, promotions.size());
            addPromoPageListener(promotions.size(), promotions);
            restartPromoCarousel();
        } else {
            promotionContainer.setVisibility(View.GONE);
            promotionPager.setVisibility(View.GONE);
            promoDotsContainer.setVisibility(View.GONE);
            updatePageDots(0, 0);
            restartPromoCarousel();
        }
    }

    /**
     * The adapter signals through onShown and onHidden, and the carousel pauses between those two
     * calls.
     */
    private VisibilityListener createPromoListener() {
        return new VisibilityListener() {

            @Override
            public void onShown() {
                promoPaused = true;
            }

            @Override
            public void onHidden() {
                promoPaused = false;
            }
        };
    }

    private void addPromoPageListener(final int count, ArrayList<Promotion> promotions) {
        // Each updatePromotions call replaces the page listener, so only the current count and
        // list are used.
        promotionPager.clearOnPageChangeListeners();
        promotionPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled is called for every scroll frame, so trackPromoView relies on
                // lastPromoPosition to send one event per new position.
                trackPromoView(position, promotions);
                lastPromoPosition = position;
            }

            @Override
            public void onPageSelected(int position) {
                // The position is reduced modulo count before it marks a dot. With 3 promotions,
                // position 4 highlights dot 1.
                updatePageDots(position % count, count);
                promoIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

	private void trackPromoView(int position, ArrayList<Promotion> promotions) {
        // Events are sent only for a position not tracked just before, and only while resumed. The
        // position is wrapped to the list size, a promotion whose expiry stamp does not parse is
        // skipped, and the slot is reported 1-based, so position 0 is reported as 1.
        if(lastPromoPosition != position && isResumed){
            position = position % promotions.size();
            Date date = TimeUtils.parseDateOnly(promotions.get(position).getExpiryDateStamp());

            if(date != null) {
                CleverTapManager.getInstance().trackPromotionViewed("Home Tab", promotions.get(position).getPromotionsName(), promotions.get(position).getPromoCode(),
                        promotions.get(position).isReferralPromo() ? "Discount Referral" : "Promo", promotions.get(position).getTags(),
                        promotions.get(position).getBanner(), date, position + 1);
            }
        }
    }

    private void updatePageDots(int currentIndex, int count) {
        try {
            // Dots are drawn only when there are two or more pages. The container is cleared each
            // time, so redrawing replaces the old dots, and the currentIndex guard prevents an
            // out-of-range highlight.
            if (count > 1) {
                TextView[] dots = new TextView[count];
                promoDotsContainer.setVisibility(View.VISIBLE);
                promoDotsContainer.removeAllViews();
                for (int i = 0; i < dots.length; i++) {
                    dots[i] = new TextView(AppController.getInstance());
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(5, 0, 5, 0);
                    dots[i].setLayoutParams(layoutParams);
                    // Each dot is an HTML bullet entity at 30 sp, white with a black shadow. The
                    // selected dot is recoloured with the accent colour.
                    dots[i].setText(Html.fromHtml("&#8226;"));
                    dots[i].setTextSize(30);
                    dots[i].setTextColor(ContextCompat.getColor(AppController.getInstance(), R.color.white));
                    dots[i].setShadowLayer(5, 0, 0, Color.BLACK);
                    promoDotsContainer.addView(dots[i]);
                }
                if (currentIndex < dots.length) {
                    dots[currentIndex].setTextColor(ContextCompat.getColor(AppController.getInstance(), R.color.colorAccent));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log("addBottomDots");
            Crashlytics.logException(e);
        }
    }

    /**
     * Created with the thread that builds the fragment, normally the main thread, so the
     * carousel's posted runnable can change the pager.
     */
    private Handler handler = new Handler();

    private Runnable getAutoPromoScroller() {
        if (promoAutoScroller == null) {
            promoAutoScroller = new Runnable() {
                public void run() {
                    if (!promoPaused) {
                        // The index wraps to 0 once it reaches the page count, or when there is no
                        // adapter. With 3 pages, the values sent are 0, 1, 2 and then 0 again.
                        if (promotionPager.getAdapter() == null || promoIndex == promotionPager.getAdapter().getCount()) {
                            promoIndex = 0;
                        }
                        promotionPager.setCurrentItem(promoIndex++, true);
                    }
                    // The runnable removes any other pending copy of itself before reposting, so
                    // there is never more than one queued tick, and it keeps ticking every 2500 ms
                    // until onDetach removes it.
                    handler.removeCallbacks(promoAutoScroller);
                    handler.postDelayed(this, 2500);
                }
            };
        }
        return promoAutoScroller;
    }


    /**
     * Clears any pending tick and schedules the first one 3000 ms later, so each reload of the
     * promotions starts a fresh delay.
     */
    private void restartPromoCarousel() {
        handler.removeCallbacks(getAutoPromoScroller());
        handler.postDelayed(getAutoPromoScroller(), 3000);
    }

    /**
     * The progress indicator is hidden on either outcome. A failed lookup dispatches result code
     * 1004 instead of showing a message, and a null successful response opens nothing.
     */
    private void openTransactionDetail(final String orderNumber) {
        if (baseActivity != null) {
            baseActivity.showProgress(null);
        }
        new TransactionDetailTask(orderNumber, new ResponseListener<TransactionDetailResponse>() {
            @Override
            public void onSuccessfulResponse(TransactionDetailResponse response) {
                if (baseActivity != null) {
                    baseActivity.hideProgress();
                }
                if (response != null) {
                    openTransactionScreen(response, orderNumber);
                }
            }

            @Override
            public void onErrorResponse(int errorCode, ErrorVo errorVo) {
                if (baseActivity != null) {
                    baseActivity.hideProgress();
                }
                ActivityResultHandler.getInstance().dispatchResult(1004, null);
            }
        }).execute();
    }

    private void openTransactionScreen(TransactionDetailResponse response, String orderNumber) {
        if (baseActivity != null) {
            Intent intent = new Intent(baseActivity, TransactionDetailActivity.class);
            intent.putExtra("orderId", orderNumber);
            intent.putExtra(TransactionDetailResponse.class.getSimpleName(), response);
            startActivity(intent);
        }
    }

    /**
     * The customer-support hint is shown only when no PaketWow link index is found and a support
     * link index is. Both finders return -1 when their preference is false or when the link is not
     * present.
     */
    public void showQuickLinkAnimation() {
        int paketWowIndex = findPaketWowLinkIndex();
        int supportLinkIndex = findQuickLinkIndex();

        if (paketWowIndex < 0 && supportLinkIndex >= 0) {
            showTapTarget(supportLinkIndex, baseActivity.getString(R.string.customer_support_quick_link_animation_title),
                    baseActivity.getString(R.string.customer_support_quick_link_animation_message), false);
        }
    }

    /**
     * Relies on categories and categoryAdapter having been filled by updateClassicCategories.
     * Every category whose code matches, ignoring case, gets priority 2, and the list is re-sorted
     * and pushed to the adapter only when at least one matched.
     */
    public void prioritizeCategory(OnBoardingCategory onBoardingCategory) {
        boolean prioritized = false;
        for (HomeCategory category : categories) {
            if ((onBoardingCategory.getCategoryCode()).equalsIgnoreCase(category.getRechargeCategory().getCode())) {
                category.setPriority(2);
                prioritized = true;
            }
        }
        if (prioritized) {
            Collections.sort(categories, new HomeCategory.PriorityComparator());
            categoryAdapter.setCategories(categories);
        }
    }

    public void updateNotificationIcon() {
        // A true preference shows the svg_envelop_unread drawable. Otherwise the preference is
        // written false again and the plain envelope is shown.
        boolean isRead = AppPreferences.isNotificationRead();
        if (notificationIcon != null) {
            if (isRead) {
                notificationIcon.setImageResource(R.drawable.svg_envelop_unread);
            } else {
                AppPreferences.setNotificationRead(false);
                notificationIcon.setImageResource(R.drawable.svg_envelop_icon);
            }
        }
    }


    private void openNotifications() {
        Intent intent = new Intent(baseActivity, NotificationActivity.class);
        startActivity(intent);
        baseActivity.overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    private boolean hasActiveReferral() {
        ReferralData referralData = AppPreferences.getUserData() != null ?
                AppPreferences.getUserData().getReferral() : null;
        if (referralData != null && referralData.isActive()) {
            return true;
        }
        return false;
    }

    /**
     * Items are added in a fixed order, and the referral entry is included only when the user's
     * referral data is active. Each row's tag holds its title, which closeOptionMenu later passes
     * to HomeActivity.
     */
    private void buildOptionMenuItems() {
        ArrayList<String> menuItems = new ArrayList<String>();
        menuItems.add(getResources().getString(R.string.option_menu_top_up_ayosaldo));
        if (hasActiveReferral()){
            menuItems.add(getResources().getString(R.string.option_menu_referral));
        }
        menuItems.add(getResources().getString(R.string.option_menu_home));
        menuItems.add(getResources().getString(R.string.option_faq));
        menuItems.add(getResources().getString(R.string.option_menu_settings));

        optionMenuContainer.removeAllViews();
        for (int i = 0; i < menuItems.size(); i++) {
            View menuView = LayoutInflater.from(getContext()).inflate(R.layout.menu_item_row_home_fragment, null);
            ((CustomTextView) menuView.findViewById(R.id.ctv_home_menu_title)).setText(menuItems.get(i));
            optionMenuContainer.addView(menuView);
            menuView.setTag(menuItems.get(i));
            menuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The close is delayed by 100 ms and reads the title from the tapped row's
                    // tag, then hands it to closeOptionMenu.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String optionTitle = (String) v.getTag();
                            closeOptionMenu(optionTitle);
                        }
                    }, 100);
                }
            });
        }
    }

    private void showOptionMenu() {

        optionMenuContainer.setVisibility(View.VISIBLE);
        Animation optionMenuAnim = AnimationUtils.loadAnimation(baseActivity, R.anim.popup);
        optionMenuContainer.startAnimation(optionMenuAnim);
        optionMenuBackdrop.setVisibility(View.VISIBLE);
        // Tapping the backdrop closes the menu with an empty title, so the menu disappears without
        // running any action.
        optionMenuBackdrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeOptionMenu("");
            }
        });
    }

    /**
     * Visibility changes and the selected action wait until the pop-out animation ends. An empty
     * title only closes the menu; any other title goes to HomeActivity.handleOptionMenuItem, which
     * requires the host to be a HomeActivity.
     */
    private void closeOptionMenu(final String optionTitle) {

        if (getView() == null)
            return;

        Animation fallAnim = AnimationUtils.loadAnimation(baseActivity, R.anim.pop_out);
        optionMenuContainer.startAnimation(fallAnim);
        fallAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                optionMenuContainer.setVisibility(View.GONE);
                optionMenuBackdrop.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(optionTitle)) {
                    ((HomeActivity) baseActivity).handleOptionMenuItem(optionTitle);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void showDiscoveryText() {
        discoverTitle.setVisibility(View.VISIBLE);
        productCountText.setVisibility(View.VISIBLE);
        productCountText.setText(AppPreferences.getBaseExtraData().getExtraData().getModuleContent().getProductDiscoveryText());
    }

    public void scrollToTop() {
        // Posting to the view queue lets the scroll run after any pending layout pass. Both
        // fullScroll and scrollTo(0, 0) are called, and then the app bar is expanded so the
        // toolbar is visible again.
        mainScrollView.post(new Runnable() {
            @Override
            public void run() {
                mainScrollView.fullScroll(ScrollView.FOCUS_UP);
                mainScrollView.scrollTo(0, 0);
                appBar.setExpanded(true);
            }
        });
    }

    /**
     * Builds a bottom sheet listing the E_MONEY billers, titled with the category name when
     * RechargeDataHelper knows it. Each row and the close icon dismiss the sheet.
     */
    public void showEMoneyBillerSheet() {
        final BottomSheetDialog bottomSheet = new BottomSheetDialog(getActivity());
        View view = getLayoutInflater().inflate(R.layout.layout_e_money_biller_selection, null);

        bottomSheet.setOnShowListener(HomeFragment::expandBottomSheet);

        LinearLayout eMoneyBillerContainer = (LinearLayout) view.findViewById(R.id.ll_e_money_biller_type_container);
        CustomTextView dialogTitle = (CustomTextView) view.findViewById(R.id.ctv_dialog_title);
        View closeIcon = view.findViewById(R.id.iv_close_e_money_biller_selection_view);

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet.dismiss();
            }
        });

        AyoCategory ayoCategory = RechargeDataHelper.getInstance().getAyoCategory(RechargeCategory.E_MONEY.getCode());

        if (ayoCategory != null) {
            dialogTitle.setText(ayoCategory.getCategoryName());
        }

        addEMoneyBillers(eMoneyBillerContainer, bottomSheet);
        bottomSheet.setContentView(view);
        bottomSheet.show();
    }

    /**
     * The Material library hosts sheet content in a FrameLayout with id design_bottom_sheet. Its
     * background is cleared and the sheet expanded when it is shown, so it opens at full height
     * instead of peeking. findViewById on that view returns the view itself.
     */
    private static void expandBottomSheet(DialogInterface dialog) {
        BottomSheetDialog d = (BottomSheetDialog) dialog;
        FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
        bottomSheet.findViewById(R.id.design_bottom_sheet)
                .setBackgroundResource(android.R.color.transparent);
        BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void addEMoneyBillers(LinearLayout eMoneyBillerContainer, final BottomSheetDialog bottomSheet) {

        ArrayList<Biller> billers = RechargeCategory.E_MONEY.getCategoryData().getRechargeData();

        for (Biller biller : billers) {
            View view = getLayoutInflater().inflate(R.layout.row_e_money_biller, null);
            CustomTextView billerName = (CustomTextView) view.findViewById(R.id.ctv_e_money_biller);
            RoundedImageView icon = (RoundedImageView) view.findViewById(R.id.iv_biller_icon_e_money_biller_selection);

            billerName.setText(biller.getBillerName());
            icon.setPlaceholder(R.mipmap.shared_ic_launcher);
            icon.load(biller.getLogo());

            // The row's tag carries the biller id to the shared click listener, and
            // openEMoneyBiller sends it with result code 1007.
            view.setTag(biller.getBillerId());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openEMoneyBiller((String) v.getTag());
                    bottomSheet.dismiss();
                }
            });

            eMoneyBillerContainer.addView(view);
        }
    }

    /**
     * Sends the same extras that openCategory uses for ordinary categories, fixed to E_MONEY, so
     * the host handles both paths through result code 1007.
     */
    private void openEMoneyBiller(String tag) {
        Intent intent = new Intent();
        intent.putExtra("billerId", tag);
        intent.putExtra(RechargeCategory.class.getSimpleName(), RechargeCategory.E_MONEY);
        intent.putExtra("Source", "Home Category");
        ActivityResultHandler.getInstance().dispatchResult(1007, intent);
    }


    /**
     * The index must match a child of topCategoryView, and the method returns when that child is
     * missing. The highlight targets the link's first inner view and cannot be cancelled by
     * tapping outside. It is dismissed automatically after 7000 ms, and dismissing it clears the
     * matching preference so it is not shown again.
     */
    public void showTapTarget(final int index, final String title, final String description, final boolean isPaketWow) {

        if(topCategoryView.getChildAt(index)==null)
            return;

        LinearLayout linearLayout = (LinearLayout) topCategoryView.getChildAt(index);

        final TapTargetView tapTargetView = TapTargetView.showFor(baseActivity,
                TapTarget.forView(linearLayout.getChildAt(0),
                        title, description)
                        .outerCircleColor(R.color.colorAccent)
                        .outerCircleAlpha(0.9f)
                        .titleTextColor(R.color.white)
                        .titleTextSize(18)
                        .titleTypeface(FontManager.robotoBold)
                        .descriptionTextSize(14)
                        .descriptionTextAlpha(1f)
                        .descriptionTypeface(FontManager.robotoRegular)
                        .descriptionTextColor(R.color.white)
                        .drawShadow(true)
                        .targetRadius(55)
                        .id(index)
                        .cancelable(false),
                new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        super.onTargetClick(view);
                    }

                    @Override
                    public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                        super.onTargetDismissed(view, userInitiated);
                        if(isPaketWow){
                            AppPreferences.setPaketWowAnimationShown(false);
                        }else {
                            AppPreferences.setChatAnimationShown(false);
                        }
                    }
                });

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tapTargetView.dismiss(true);
            }
        }, 7000);
    }

    /**
     * Searches only while the PaketWow animation preference is true. It returns the index of the
     * first link that is shown on the home page and has the PAKET_WOW category code, and any
     * exception, such as a missing link list, is logged and gives -1.
     */
    public int findPaketWowLinkIndex() {
        if (AppPreferences.isPaketWowAnimationShown())
            try {
                ArrayList<HomePageLink> homePageLinks = new ArrayList<>(AppPreferences.getBaseExtraData().getExtraData().getHomePageLinks());
                for (int index = 0; index < homePageLinks.size(); index++) {
                    HomePageLink pageLink = homePageLinks.get(index);
                    if (pageLink.shouldShowOnHomePage() && pageLink.getCategoryCode().equalsIgnoreCase(RechargeCategory.PAKET_WOW.getCode())) {
                        return index;
                    }
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        return -1;
    }

    /**
     * Works like findPaketWowLinkIndex, using the chat animation preference and
     * AyoUtils.isCustomerSupportLink as the match test.
     */
    public int findQuickLinkIndex() {
        if (AppPreferences.isChatAnimationShown())
            try {
                ArrayList<HomePageLink> homePageLinks = new ArrayList<>(AppPreferences.getBaseExtraData().getExtraData().getHomePageLinks());
                for (int index = 0; index < homePageLinks.size(); index++) {
                    HomePageLink pageLink = homePageLinks.get(index);
                    if (pageLink.shouldShowOnHomePage() && AyoUtils.isCustomerSupportLink(pageLink)) {
                        return index;
                    }
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        return -1;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        UserDataManager.getInstance().addListener(this);
        RechargeDataRepository.getInstance().addListener(this);
        PersonaliseDataManager.getInstance().addListener(this);
        SegmentationManager.getInstance().addListener(this);
        if (context instanceof Activity) {
            baseActivity = (BaseActivity) context;
        }
    }

    /**
     * The sale countdown and the carousel are stopped and all four listeners removed, so no
     * callback reaches the fragment after it has left its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (flashSaleView != null) {
            flashSaleView.cancelTimer();
        }
        handler.removeCallbacks(getAutoPromoScroller());
        UserDataManager.getInstance().removeListener(this);
        RechargeDataRepository.getInstance().removeListener(this);
        PersonaliseDataManager.getInstance().removeListener(this);
        SegmentationManager.getInstance().removeListener(this);
    }

    /**
     * Ends the pull-to-refresh indicator started by onRefresh and redraws the categories with the
     * new recharge data. onRechargeDataError only ends the indicator.
     */
    @Override
    public void onRechargeDataUpdate(boolean isDataAlreadyAvailable) {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
        updateCategories();
    }

    @Override
    public void onRechargeDataError() {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * A user update refreshes every section that depends on the user's segmentation, referral
     * state or program, plus the top-up balance.
     */
    @Override
    public void onUserDataUpdate(User mUser) {
        refreshPageLinks();
        updateBrokerCard();
        updateReferralCard();
        updateBannerVisibility();
        updateProgramProgress();
    }

    public void refreshCategories() {
        if (getView() != null)
            updateCategories();
    }

    /**
     * Starts three fetches in parallel. Only the recharge data callbacks stop the refresh
     * indicator, and the other two redraw their sections through their own listeners.
     */
    @Override
    public void onRefresh() {
        refreshCounter = 0;
        RechargeDataRepository.getInstance().fetchRechargeData();
        PersonaliseDataManager.getInstance().fetchPersonaliseData();
        UserDataManager.getInstance().fetchUserDataFromServer();

        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).fetchFirebaseToken();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    public void onSegmentationDataUpdated(BaseSegmentationData segmentationData, boolean updatesAvailable) {
        updateReferralCard();
        updateBannerVisibility();
    }

    @Override
    public void onUserPersonaliseDataUpdated(boolean updatesAvailable) {
        // The categories are redrawn only when the personalisation manager reports a change.
        if (updatesAvailable) {
            updateCategories();
        }
    }

    /**
     * Debounced against double taps. Before navigating, it checks in order for category data,
     * payment data and base extra data; each missing piece shows an error, and the last two also
     * start a fetch, so the user must tap again once the data arrives.
     */
    private void openCategory(HomeCategory category) {

        if (AyoUtils.isDebounced())
            return;

        if (AppPreferences.getHashedCategoryData().size() == 0 &&
                AppPreferences.getHashedCategoryData().size() == 0) {

            // The message depends on connectivity: with a connection the problem is treated as a
            // server error, and without one the no-internet message is shown.
            String errorMessage = NetworkChecker.isConnected(baseActivity) ?
                    getString(R.string.server_error) : getString(R.string.no_internet);
            showErrorMessage(errorMessage);
            return;

        } else if (AppPreferences.getPaymentData() == null) {
            showErrorMessage(getString(R.string.server_error));
            PaymentDataManager.getInstance().fetchPaymentData("dynamicPaymentData", null);

        } else if (!AppPreferences.hasBaseExtraData()) {
            showErrorMessage(getString(R.string.server_error));
            ExtraDataManager.getInstance().fetchExtraData();

        } else {

            RechargeCategory rechargeCategory = category.getRechargeCategory();

            // ZAKAT opens biller selection directly and E_MONEY opens the biller sheet. Every
            // other category is passed to the host through result code 1007 with its biller id.
            if (rechargeCategory == RechargeCategory.ZAKAT) {
                Intent intent = new Intent(getActivity(), BillerSelectionActivity.class);
                intent.putExtra("recharge_category", RechargeCategory.ZAKAT);
                intent.putExtra("source", "Home Category");
                startActivity(intent);

            } else if (rechargeCategory == RechargeCategory.E_MONEY) {
                showEMoneyBillerSheet();

            } else {

                Intent intent = new Intent();
                intent.putExtra("billerId", category.getBillerId());
                intent.putExtra(RechargeCategory.class.getSimpleName(), rechargeCategory);
                intent.putExtra("Source", "Home Category");
                ActivityResultHandler.getInstance().dispatchResult(1007, intent);
            }
        }
    }

    /**
     * Does nothing when the view is gone. Replacing the layout manager here lets the same recycler
     * switch between 4 and 5 columns.
     */
    private void setupCategoryGrid(int span) {
        if(getView()!=null) {
            categoriesRecycler.setNestedScrollingEnabled(false);
            categoriesRecycler.setHasFixedSize(true);
            categoriesRecycler.setLayoutManager(new GridLayoutManager(baseActivity, span));
            categoriesRecycler.setNestedScrollingEnabled(false);
        }
    }
}
