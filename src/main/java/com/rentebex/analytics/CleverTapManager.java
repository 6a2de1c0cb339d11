package com.rentebex.analytics;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.controller.biller.RechargeDataHelper;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.enums.WalletPassCodeState;
import com.rentebex.model.TransactionData;
import com.rentebex.model.User;
import com.rentebex.model.flashsale.FlashSaleResponse;
import com.rentebex.model.promocode.PromoCodeResponse;
import com.rentebex.model.rechargedata.Biller;
import com.rentebex.model.rechargedata.Product;
import com.rentebex.model.user.UserDefault;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;
import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CleverTapManager {

    private CleverTapAPI cleverTapApi;
    private static CleverTapManager instance;

    /**
     * Get CleverTapManager instance
     */
    public static CleverTapManager getInstance() {
        // Lazily creates the instance and runs init only on first use, or first use after
        // clearInstance. The check is not synchronized.
        if (instance == null) {
            instance = new CleverTapManager();
            instance.init();
        }
        return instance;
    }

    /**
     * Initializing ClevelTap Manager instance
     */
    private void init() {
        try {
            // Runs once per instance, from getInstance. If either CleverTap exception is thrown,
            // it is only printed, and cleverTapApi stays null when the failure happens at this
            // first call.
            cleverTapApi = CleverTapAPI.getInstance(AppController.getInstance());
            CleverTapAPI.setDebugLevel(CleverTapAPI.LogLevel.OFF);
            // Channels are only created from API 24 up. Below that, nothing is registered here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                createNotificationChannels();
            }
            // This call comes after the channels are created, so the channel setup is already in
            // place whenever this line is reached.
            cleverTapApi.enableDeviceNetworkInfoReporting(true);
        } catch (CleverTapMetaDataNotFoundException e) {
            e.printStackTrace();
        } catch (CleverTapPermissionsNotSatisfied e) {
            e.printStackTrace();
        }
    }

    /**
     * Create notification channels for CleverTap activities
     */
    private void createNotificationChannels() {
        CleverTapAPI.createNotificationChannelGroup(AppController.getInstance(), "RentebexPrimary", "Paylane Primary");
        CleverTapAPI.createNotificationChannelGroup(AppController.getInstance(), "RentebexPromotional", "Paylane Promotional");
        // Inquiry and Promotional both use IMPORTANCE_HIGH, Transaction uses IMPORTANCE_MAX, and
        // the two "Others" channels use IMPORTANCE_DEFAULT.
        CleverTapAPI.createNotificationChannel(AppController.getInstance(), "Inquiry", "Inquiry", "Paylane channel", NotificationManager.IMPORTANCE_HIGH, "RentebexPrimary", true, "rentebex_pn_sound.mp3");
        CleverTapAPI.createNotificationChannel(AppController.getInstance(), "Transaction", "Transaction", "Paylane channel", NotificationManager.IMPORTANCE_MAX, "RentebexPrimary", true, "rentebex_pn_sound.mp3");
        CleverTapAPI.createNotificationChannel(AppController.getInstance(), "RentebexOthers", "Paylane Others", "Paylane channel", NotificationManager.IMPORTANCE_DEFAULT, "RentebexPrimary", true, "rentebex_pn_sound.mp3");
        CleverTapAPI.createNotificationChannel(AppController.getInstance(), "Promotional", "Promotional", "Paylane channel", NotificationManager.IMPORTANCE_HIGH, "RentebexPromotional", true, "rentebex_pn_sound.mp3");
        CleverTapAPI.createNotificationChannel(AppController.getInstance(), "Marketing", "Marketing", "Paylane channel", NotificationManager.IMPORTANCE_HIGH, "RentebexPromotional", true, "rentebex_pn_sound.mp3");
        CleverTapAPI.createNotificationChannel(AppController.getInstance(), "RentebexPromotionalOthers", "Others", "Paylane channel", NotificationManager.IMPORTANCE_DEFAULT, "RentebexPromotional", true, "rentebex_pn_sound.mp3");
    }

    /**
     * Reset all the Notification channels: deletes every channel of the existing channel groups
     * and creates the channels again.
     */
    public void resetNotificationChannels() {
        // Channel queries and deletion exist only from API 26 up. Below that, nothing is deleted,
        // but the channels are still created again at the end.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) AppController.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            List<NotificationChannelGroup> groups = manager.getNotificationChannelGroups();
            // Only channels that belong to a group are deleted. A channel created without a group
            // is never returned here, so it survives the reset. The groups themselves are kept.
            for (NotificationChannelGroup group : groups) {
                List<NotificationChannel> channels = group.getChannels();
                for (NotificationChannel channel : channels) {
                    manager.deleteNotificationChannel(channel.getId());
                }
            }
        }
        // Runs on every API level. The recreated channels reuse the same ids as before.
        createNotificationChannels();
    }

    /**
     * Send supplied event data to ClevelTap API
     *
     * @param eventName     name of the event
     * @param data          data which needs to be passed for the event
     */
    private void sendEvent(String eventName, HashMap<String, Object> data) {
        data.put("Platform", "Android");
        data.put("EventType", "A2S");
        cleverTapApi.pushEvent(eventName, data);
    }

    /**
     * Push device token to ClevelTap API
     */
    public void pushDeviceToken() {
        String deviceToken = AppPreferences.getDeviceToken();
        // No token is pushed when the stored token is null or empty.
        if(!TextUtils.isEmpty(deviceToken)) {
            cleverTapApi.pushFcmRegistrationId(deviceToken, true);
        }

    }

    /**
     * Push user profile information to ClevelTap API
     */
    public void pushUserProfile() {
        User user = AppPreferences.getUserData();
        UserDefault userDefault = AppPreferences.getUserDefault();

        HashMap<String, Object> attributes = new HashMap<>();
        // Identity and UserPhone hold the phone exactly as stored. Only Phone goes through
        // normalizePhoneNumber.
        attributes.put("Identity", user.getUserPhone());
        attributes.put("Phone", AyoUtils.normalizePhoneNumber(user.getUserPhone()));
        attributes.put("UserPhone", user.getUserPhone());

        // Email is added only when non-empty. PrimaryEmail, set further down, is always added,
        // even when it is null or empty.
        if(!TextUtils.isEmpty(user.getPrimaryEmail())) {
            attributes.put("Email", user.getPrimaryEmail());
        }

        if(!TextUtils.isEmpty(user.getAgeRange())) {
            attributes.put("AgeRange", user.getAgeRange());
        }

        // SecondaryEmail comes from getEmail, not from a second primary field.
        attributes.put("PrimaryEmail", user.getPrimaryEmail());
        attributes.put("SecondaryEmail", user.getEmail());
        attributes.put("Name", user.getUserName());
        attributes.put("FullName", user.getUserName());
        attributes.put("UserType", userDefault.getUserType());
        attributes.put("RegistrationEntityCount", user.getRegistrationEntityCount());

        // With no favourite category code, neither FavCategoryCode nor FavCategoryName is sent.
        if (!TextUtils.isEmpty(userDefault.getFavCategoryCode())) {
            attributes.put("FavCategoryCode", userDefault.getFavCategoryCode());
            RechargeCategory category = RechargeDataHelper.getInstance().getRechargeCategoryByCode(userDefault.getFavCategoryCode());
            // When the code does not match a known recharge category, the onboarding name for that
            // code is used instead.
            if (category != null) {
                attributes.put("FavCategoryName", category.getCleverTapName());
            } else {
                attributes.put("FavCategoryName", RechargeDataHelper.getOnBoardingCategoryName(userDefault.getFavCategoryCode()));
            }
        }

        // Sends EN only when the locale resource equals the English locale resource, ignoring
        // case. Any other locale is sent as ID.
        attributes.put("Language", AppController.getInstance().getString(R.string.locale).equalsIgnoreCase(AppController.getInstance().getString(R.string.locale_language_english)) ?
                "EN" : "ID");
        // True only for the ENABLE state. Every other pass code state, including null, sends
        // false.
        attributes.put("hasPasscodeEnable", user.getPassCodeState() == WalletPassCodeState.ENABLE);

        // The version string here is a literal, written in the same form in pushPhoneProfile.
        attributes.put("AppVersion", "6.2.2");
        attributes.put("DeviceOSVersion", Build.VERSION.RELEASE);
        // All three message channels are always sent as opted in.
        attributes.put("MSG-email", true);
        attributes.put("MSG-push", true);
        attributes.put("MSG-sms", true);
        // Platform and EventType are added by hand here, because this map is not sent through
        // sendEvent.
        attributes.put("Platform", "Android");
        attributes.put("EventType", "A2S");

        cleverTapApi.pushProfile(attributes);
    }

    /**
     * Push user phone number information to ClevelTap API
     */
    public void pushPhoneProfile(String phone) {
        HashMap<String, Object> attributes = new HashMap<>();
        attributes.put("Identity", phone);
        attributes.put("Phone", AyoUtils.normalizePhoneNumber(phone));
        attributes.put("UserPhone", phone);
        attributes.put("AppVersion", "6.2.2");
        attributes.put("DeviceOSVersion", Build.VERSION.RELEASE);
        attributes.put("MSG-email", true);
        attributes.put("MSG-push", true);
        attributes.put("MSG-sms", true);
        attributes.put("Platform", "Android");
        attributes.put("EventType", "A2S");

        cleverTapApi.pushProfile(attributes);
    }

    /**
     * Track category opened event
     *
     * @param category category which is selected by user
     * @param source   source of the event
     */
    public void trackCategoryOpened(RechargeCategory category, String source) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("CategoryName", category.getCleverTapName());
        data.put("CategoryCode", category.getCleverTapCategoryCode());
        data.put("Source", source);
        sendEvent("Category Opened", data);
    }

    /**
     * Track Biller selected event
     *
     * @param category category in which biller belongs to
     * @param source   source of the category which is selected by user
     * @param biller   biller information which is selected by user
     */
    public void trackBillerSelected(RechargeCategory category, String source, Biller biller) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("CategoryName", category.getCleverTapName());
        data.put("CategoryCode", category.getCleverTapCategoryCode());
        data.put("Source", source);
        data.put("BillerId", biller.getBillerId());
        data.put("BillerName", biller.getBillerName());
        sendEvent("Biller Selected", data);
    }

    /**
     * Track Product selected event
     *
     * @param category      category in which product listed
     * @param source        source of the category in which product belongs to
     * @param biller        biller in which product belongs to
     * @param product       product information
     * @param idpel         phone number or account number
     * @param amount        amount of the selected product
     * @param staticIdpel   static idpel type
     * @param isSuccess     success flag
     */
    public void trackProductSelected(RechargeCategory category, String source, Biller biller, Product product, String idpel, long amount, String staticIdpel, boolean isSuccess) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("CategoryName", category.getCleverTapName());
        data.put("CategoryCode", category.getCleverTapCategoryCode());
        data.put("Source", source);
        data.put("BillerId", biller.getBillerId());
        data.put("BillerName", biller.getBillerName());
        data.put("Type", staticIdpel);
        data.put("ProductId", product.getpId());
        data.put("ProductName", product.getProductName());
        // Compares with equals, which is case-sensitive. The other IsSamePhone checks use
        // equalsIgnoreCase. Throws if no user data is stored.
        data.put("IsSamePhone", AppPreferences.getUserData().getUserPhone().equals(idpel));
        data.put("IsSuccess", isSuccess);
        data.put("Idpel", idpel);
        // The cast keeps only the low 32 bits. An amount up to 2,147,483,647 passes through
        // unchanged, but 2,147,483,648 arrives as -2,147,483,648. The same cast is used for Amount
        // in the cart, bill and promo events.
        data.put("Amount", (int) amount);
        sendEvent("Product Selected", data);
    }

    /**
     * Track Add to cart event
     *
     * @param transactionData information related to transaction
     * @param amount          product amount
     */
    public void trackAddedToCart(TransactionData transactionData, long amount) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("CategoryCode", transactionData.getRechargeCategory().getCleverTapCategoryCode());
        data.put("CategoryName", transactionData.getRechargeCategory().getCleverTapName());
        data.put("BillerId", transactionData.getNetwork().getBillerId());
        data.put("BillerName", transactionData.getNetwork().getBillerName());
        data.put("ProductId", transactionData.getNetwork().getProductDetails().get(0).getpId());
        data.put("ProductName", transactionData.getNetwork().getProductDetails().get(0).getProductName());
        data.put("Amount", (int) amount);
        data.put("Idpel", transactionData.getUserPhone());
        data.put("BillName", transactionData.getBillName());
        // An empty or null source is sent as "Default". The same rule applies in
        // trackPromoInputted.
        data.put("Source", TextUtils.isEmpty(transactionData.getSource()) ? "Default" : transactionData.getSource());
        // Compares the transaction phone with the stored user phone, ignoring case. Throws if the
        // transaction phone is null.
        data.put("IsSamePhone", transactionData.getUserPhone().equalsIgnoreCase(AppPreferences.getUserData().getUserPhone()));
        sendEvent("Added To Cart", data);
    }

    /**
     * Track product bill viewed event
     *
     * @param rechargeCategory  category of the product that user selected
     * @param idpel             phone number or account number
     * @param biller            biller information
     * @param amount            product amount
     * @param billName          bill name
     * @param source            source of the category
     * @param staticIdpelType   Static idpel type
     */
    public void trackProductBillViewed(RechargeCategory rechargeCategory, String idpel, Biller biller, long amount, String billName, String source, String staticIdpelType) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("CategoryCode", rechargeCategory.getCleverTapCategoryCode());
        data.put("CategoryName", rechargeCategory.getCleverTapName());
        data.put("BillerId", biller.getBillerId());
        data.put("BillerName", biller.getBillerName());
        data.put("ProductId", biller.getProductDetails().get(0).getpId());
        data.put("ProductName", biller.getProductDetails().get(0).getProductName());
        data.put("Type", staticIdpelType);
        data.put("Amount", (int) amount);
        data.put("Idpel", idpel);
        data.put("BillName", billName);
        data.put("Source", source);
        // Throws if idpel is null.
        data.put("IsSamePhone", idpel.equalsIgnoreCase(AppPreferences.getUserData().getUserPhone()));

        sendEvent("Product Bill Viewed", data);
    }

    /**
     * Tracks a promo code entry, success or not. The promo fields come from the response, while
     * PromoCode is the code as the user typed it. The network must hold at least one product
     * detail, and the response must not be null.
     */
    public void trackPromoInputted(TransactionData transactionData, PromoCodeResponse promoCodeResponse, String promoCode, long amount, boolean isSuccess) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("CategoryCode", transactionData.getRechargeCategory().getCleverTapCategoryCode());
        data.put("CategoryName", transactionData.getRechargeCategory().getCleverTapName());
        data.put("BillerId", transactionData.getNetwork().getBillerId());
        data.put("BillerName", transactionData.getNetwork().getBillerName());
        data.put("ProductId", transactionData.getNetwork().getProductDetails().get(0).getpId());
        data.put("ProductName", transactionData.getNetwork().getProductDetails().get(0).getProductName());
        data.put("Amount", (int) amount);
        data.put("Idpel", transactionData.getUserPhone());
        data.put("BillName", transactionData.getBillName());
        data.put("PromoName", promoCodeResponse.getName());
        data.put("PromoCode", promoCode);
        data.put("PromoType", promoCodeResponse.getType());
        data.put("PromoValue", promoCodeResponse.getValue());
        data.put("PromoCampaign", promoCodeResponse.getPromoCampaign());
        data.put("IsSuccess", isSuccess);
        data.put("IsSamePhone", transactionData.getUserPhone().equalsIgnoreCase(AppPreferences.getUserData().getUserPhone()));
        data.put("Source", TextUtils.isEmpty(transactionData.getSource()) ? "Default" : transactionData.getSource());

        sendEvent("Promo Inputted", data);
    }

    /**
     * Track Top up initiated event
     *
     * @param source source of topup event
     * @param amount amount of the transaction
     */
    public void trackTopupInitiated(String source, long amount) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("Source", source);
        // A zero or negative amount leaves out the Amount key entirely, rather than sending 0.
        if (amount > 0)
            data.put("Amount", (int) amount);
        sendEvent("Topup Initiated", data);
    }

    /**
     * Event which is sent when onboarding is initiated
     *
     * @param phone phone number of user
     */
    public void onBoardingInitiated(String phone) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("Phone", phone);
        sendEvent("Onboarding Initiated", data);
    }

    /**
     * Event which is triggered when user lands on new intro screen; nothing is sent for an empty source
     *
     * @param activityName source screen name
     */
    public void onIntroScreenOpened(String activityName) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("Source", activityName);
        if (TextUtils.isEmpty(activityName)) {
            return;
        }
        sendEvent("Intro Screen Opened", data);
    }

    /**
     * Event which is triggered when user logs out
     *
     * @param flow logged out type
     */
    public void onUserLoggedOut(String flow) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("Type", flow);
        sendEvent("User Logged Out", data);
    }

    /**
     * Event which is triggered when user changes language
     *
     * @param languageCode  language selected by user
     * @param source        screen where the language was selected
     */
    public void trackLanguageChanged(String source, String languageCode) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("Source", source);
        data.put("Language", languageCode);
        sendEvent("Language Changed", data);
    }

    /**
     * Event which sends user favorite category to CleverTap server
     *
     * @param code category code
     */
    public void onUserFavoriteCategorySubmitted(String code) {
        String categoryName = AppController.getInstance().getString(R.string.onboarding_category_other);
        HashMap<String, Object> data = new HashMap<>();
        if (!TextUtils.isEmpty(code)) {
            RechargeCategory rechargeCategory = RechargeDataHelper.getInstance().getRechargeCategoryByCode(code);
            if(rechargeCategory != null) {
                categoryName = rechargeCategory.getCleverTapName();
            } else {
                categoryName = RechargeDataHelper.getOnBoardingCategoryName(code);
            }
        }

        data.put("CategoryName", categoryName);
        data.put("CategoryCode", code);

        sendEvent("Onboarding Fav Category Submitted", data);
    }

    /**
     * Event which is sent to CleverTap when user selects type
     *
     * @param userType user type selected during onboarding
     */
    public void onUserTypeSubmitted(String userType) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("UserType", userType);
        sendEvent("Onboarding User Type Submitted", data);
    }

    /**
     * Event which is sent to CleverTap when user taps on a promotion
     *
     * @param source        source of the banner
     * @param promoName     name of the promotion
     * @param code          promocode name
     * @param category      which category promotion belongs to
     * @param tags          promotion tag name
     * @param bannerUrl     banner url
     * @param expiryDate    expiry date of the banner
     * @param position      position of the promotion card
     */
    public void trackPromotionClicked(String source, String promoName, String code, String category, String tags, String bannerUrl, Date expiryDate, int position) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("Source", source);
        data.put("PromotionName", promoName);
        data.put("PromotionCode", code);
        data.put("PromotionCategory", category);
        data.put("Tags", tags);
        data.put("PromotionBannerUrl", bannerUrl);
        // The expiry is sent as a Date object, not as formatted text.
        data.put("PromotionExpiry", expiryDate);
        // Position is sent only when it is above zero, so position 0 and negative values leave out
        // the key. The same rule applies in trackPromotionViewed.
        if (position > 0) {
            data.put("Position", position);
        }

        sendEvent("Promotion Clicked", data);
    }

    /**
     * Event which is sent to CleverTap when user views a promotion
     *
     * @param source        source of the banner
     * @param promoName     name of the promotion
     * @param code          promocode name
     * @param category      which category promotion belongs to
     * @param tags          promotion tag name
     * @param bannerUrl     banner url
     * @param expiryDate    expiry date of the banner
     * @param position      position of the promotion card
     */
    public void trackPromotionViewed(String source, String promoName, String code, String category, String tags, String bannerUrl, Date expiryDate, int position) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("Source", source);
        data.put("PromotionName", promoName);
        data.put("PromotionCode", code);
        data.put("PromotionCategory", category);
        data.put("Tags", tags);
        data.put("PromotionBannerUrl", bannerUrl);
        data.put("PromotionExpiry", expiryDate);
        if (position > 0) {
            data.put("Position", position);
        }

        sendEvent("Promotion Viewed", data);
    }

    /**
     * Event which is sent to CleverTap when user selects any tab
     *
     * @param source source of the tab
     * @param type   category for which tab was selected
     */
    public void trackTabSelected(String source, String type) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("Source", source);
        data.put("Type", type);
        sendEvent("Tab Selected", data);
    }

    /**
     * Event which is sent to CleverTap when user opens pre flash sale
     */
    public void trackPreFlashSaleViewed() {
        sendEvent("Pre FlashSale Viewed", new HashMap<String, Object>());
    }

    /**
     * Event which is sent to CleverTap when user opens post flash sale
     */
    public void trackPostFlashSaleViewed() {
        sendEvent("Post FlashSale Viewed", new HashMap<String, Object>());
    }

    /**
     * Event which is sent to CleverTap when user selects product from flash sale
     *
     * @param product       flash sale product
     * @param rechargeCategory product category
     * @param biller        product biller
     * @param regularProduct product which is regular product
     */
    public void trackFlashSaleProductSelected(FlashSaleResponse.FlashProduct product, RechargeCategory rechargeCategory, Biller biller, Product regularProduct) {
        HashMap<String, Object> data = new HashMap<>();
        // The sale price is passed without the int cast that the other Amount fields use.
        data.put("Amount", product.getSalePrice());
        data.put("BillerId", product.getBillerId());
        data.put("BillerName", biller.getBillerName());
        data.put("CategoryCode", rechargeCategory.getCode());
        data.put("CategoryName", rechargeCategory.getCleverTapName());
        data.put("ProductId", regularProduct.getpId());
        data.put("ProductName", regularProduct.getProductName());
        data.put("Type", "Prepaid");
        sendEvent("FlashSale Product Selected", data);
    }

    /**
     * Event which is sent to CleverTap when user clicks on quick links from home screen
     */
    public void trackHomeQuickLinksClicked(String title, String deeplink, String position) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("Title", title);
        data.put("DeepLink", deeplink);
        // Position is a string here, unlike the int positions used elsewhere.
        data.put("Position", position);
        sendEvent("Home QuickLinks Clicked", data);
    }

    /**
     * Event which is sent to CleverTap when user opens phone view from any screen
     */
    public void trackPhoneViewOpened(String source) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("Source", source);
        sendEvent("Phone View Opened", data);
    }

    /**
     * Event which is sent to CleverTap when user initialize setup pin event
     *
     * @param phone             phone number
     * @param sourceStatusCode  source status code
     */
    public void trackSetupPinInitiated(String phone, int sourceStatusCode) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("SourceStatusCode", sourceStatusCode);
        data.put("Phone", phone);
        sendEvent("Setup PIN Initiated", data);
    }

    /**
     * Event which is sent to CleverTap when user initialise authentication event; nothing is sent for an empty source
     *
     * @param phone             phone number
     * @param entity            entity
     * @param authType          authentication type
     * @param sourceStatusCode  source status code
     * @param source            source of the event
     */
    public void trackAuthenticationInitiated(String phone, String entity, String authType, int sourceStatusCode, String source) {
        HashMap<String, Object> data = new HashMap<>();
        // An empty or null source ends the call before anything is added, so no event is sent.
        if (TextUtils.isEmpty(source))
            return;

        data.put("Phone", phone);
        data.put("Entity", entity);
        data.put("AuthType", authType);
        data.put("SourceStatusCode", sourceStatusCode);
        data.put("Source", source);
        sendEvent("Authentication Initiated", data);
    }

    /**
     * Event which is sent to CleverTap when user logs in
     *
     * @param phone             phone number
     * @param entity            entity
     * @param authType          authentication type
     * @param sourceStatusCode  source status code
     */
    public void trackUserLoggedIn(String phone, String entity, String authType, int sourceStatusCode) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("Phone", phone);
        data.put("Entity", entity);
        data.put("AuthType", authType);
        data.put("SourceStatusCode", sourceStatusCode);
        sendEvent("User LoggedIn", data);
    }

    /**
     * Track setup biometric viewed event
     *
     * @param phone     phone number
     * @param authType  authentication type
     */
    public void trackSetupBiometricViewed(String phone, String authType) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("Phone", phone);
        data.put("AuthType", authType);
        sendEvent("Setup Biometric Viewed", data);
    }

    /**
     * Event which is sent to CleverTap when user submits biometric setup
     *
     * @param phone     phone number
     * @param authType  authentication type
     * @param action    action taken by user
     *
     */
    public void trackSetupBiometricSubmitted(String phone, String action, String authType) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("Phone", phone);
        data.put("Action", action);
        data.put("AuthType", authType);
        sendEvent("Setup Biometric Submitted", data);
    }

    /**
     * Event which is sent to CleverTap when biometric switch is clicked in switch popup
     *
     * @param phone     phone number
     * @param authType  authentication type
     * @param action    action taken by user
     *
     */
    public void trackBiometricSwitchClicked(String phone, String authType, String action) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("Phone", phone);
        data.put("Action", action);
        data.put("AuthType", authType);
        sendEvent("Biometric Switch Clicked", data);
    }

    /**
     * Event which is sent to CleverTap when biometric switch is changed in switch popup
     *
     * @param phone     phone number
     * @param authType  authentication type
     * @param action    action taken by user
     *
     */
    public void trackBiometricSwitchChanged(String phone, String authType, String action) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("Phone", phone);
        data.put("Action", action);
        data.put("AuthType", authType);
        sendEvent("Biometric Switch Changed", data);
    }

    /**
     * Event which is sent to CleverTap when user setup biometric
     *
     * @param phone     phone number
     * @param authType  authentication type
     */
    public void trackSetupBiometricCompleted(String phone, String authType) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("Phone", phone);
        data.put("AuthType", authType);
        sendEvent("Setup Biometric Completed ", data);
    }

    /**
     * Event which is sent to CleverTap when a device change is detected
     *
     * @param source    phone number
     */
    public void trackDeviceChangeDetected(String source) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("Phone", source);
        sendEvent("Device Change Detected", data);
    }

    /**
     * Event which is sent to CleverTap when user session times out
     *
     * @param source    phone number
     */
    public void trackUserSessionTimedOut(String source) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("Phone", source);
        sendEvent("User Session Timed Out ", data);
    }

    /**
     * Event which is sent to CleverTap when user clicks on register button
     */
    public void trackRegistrationButtonClicked() {
        sendEvent("Registration Button Clicked", new HashMap<String, Object>());
    }

    /**
     * Event which is sent to CleverTap when user initialise registration event
     *
     * @param phone             phone number
     * @param sourceStatusCode  source status code
     */
    public void trackRegistrationInitiated(String phone, int sourceStatusCode) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("Phone", phone);
        data.put("SourceStatusCode", sourceStatusCode);
        sendEvent("Registration Initiated", data);
    }

    /**
     * Event which is sent to CleverTap when user initialise verification event
     *
     * @param phone             phone number
     * @param sourceStatusCode  source status code
     */
    public void trackVerificationInitiated(String phone, int sourceStatusCode) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("Phone", phone);
        data.put("SourceStatusCode", sourceStatusCode);
        sendEvent("Verification Initiated", data);
    }

    /**
     * Event which is sent to CleverTap when user initialise forget PIN event
     *
     * @param phone phone number
     */
    public void trackForgetPinInitiated(String phone) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("Phone", phone);
        sendEvent("Forget PIN Initiated", data);
    }

    /**
     * Event which is tracked when application is update to latest version
     *
     * @param source            phone number
     * @param oldVersionCode    old release app version code
     * @param newVersionCode    new release app version code
     * @param oldVersionName    old release app version name
     * @param newVersionName    new release app version name
     */
    public void trackAppUpdated(String source, int oldVersionCode, int newVersionCode, String oldVersionName, String newVersionName) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("Phone", source);
        data.put("OldVersionCode", oldVersionCode);
        data.put("NewVersionCode", newVersionCode);
        data.put("OldVersionName", oldVersionName);
        data.put("NewVersionName", newVersionName);
        sendEvent("App Updated", data);
    }

    /**
     * Get clevertap id of user, or null when CleverTap is not initialised
     */
    public String getCleverTapId() {
        String clevertapId = null;
        if(cleverTapApi != null) {
            clevertapId = cleverTapApi.getCleverTapAttributionIdentifier();
        }
        return clevertapId;
    }

    /**
     * Track program card clicked event
     */
    public void trackProgramCardClicked(String source, String programCode, String programName, String cardType) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("ProgramCode", programCode);
        data.put("ProgramName", programName);
        data.put("CardType", cardType);
        data.put("Source", source);
        sendEvent("Program Card Clicked", data);
    }

    /**
     * Track program detail viewed event
     */
    public void trackProgramDetailViewed(String source, String programCode, String programName, String cardType) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("ProgramCode", programCode);
        data.put("ProgramName", programName);
        data.put("CardType", cardType);
        data.put("Source", source);
        sendEvent("Program Detail Viewed", data);
    }

    /**
     * Track program price comparison viewed event
     */
    public void trackProgramPriceComparisonViewed(String programCode, String programName) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("ProgramCode", programCode);
        data.put("ProgramName", programName);
        sendEvent("Program Price Comparison Viewed", data);
    }

    /**
     * Track program buy button clicked event
     */
    public void trackProgramBuyButtonClicked(String programCode, String programName, int productId, String productName) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("ProgramCode", programCode);
        data.put("ProgramName", programName);
        data.put("ProgramProductId", productId);
        data.put("ProgramProductName", productName);
        sendEvent("Program Buy Button Clicked", data);
    }

    /**
     * Track program renew button clicked event
     */
    public void trackProgramRenewButtonClicked(String source, String programCode, String programName, String remainingDays, int productId, String productName) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("ProgramCode", programCode);
        data.put("ProgramName", programName);
        data.put("RemainingDays", remainingDays);
        data.put("ProgramProductId", productId);
        data.put("ProgramProductName", productName);
        data.put("Source", source);
        sendEvent("Program Renew Button Clicked", data);
    }

    public void trackProductOnboardingInitiated(){
        sendEvent("Product Onboarding Initiated", new HashMap<String, Object>());
    }

    public void trackProductOnboardingSkipped(){
        sendEvent("Product Onboarding Skipped", new HashMap<String, Object>());
    }

    /**
     * Event which is triggered when product discovery page is opened
     * @param source source from where Product Discovery page is opened
     */
    public void onProductDiscoveryViewed(String source) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("Source", source);
        sendEvent("Product Discovery Viewed", data);
    }

    /**
     * Event which is triggered when any category item is clicked
     * @param collectionName name of the collection
     * @param collectionCode code of the collection
     * @param source source from where the item is clicked e.g. Home Personalisation
     * @param position index of the item
     * @param productType type of category display
     * @param itemName recharge category name
     * @param itemCode recharge category code
     * @param clickType click type
     */
    public void trackProductItemClicked(String itemName, String itemCode, String collectionName, String collectionCode, String productType, String clickType, String source, int position) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("ItemName", itemName);
        data.put("ItemCode", itemCode);
        data.put("CollectionName", collectionName);
        data.put("CollectionCode", collectionCode);
        data.put("ProductType", productType);
        data.put("ClickType", clickType);
        data.put("Source", source);
        // The lowercase "position" key is added only for the "Home Personalisation" source,
        // ignoring case, together with the "Single" click type. In that case clickType must not be
        // null.
        if (!TextUtils.isEmpty(source) && source.equalsIgnoreCase("Home Personalisation") &&
                clickType.equalsIgnoreCase("Single")) {
            data.put("position", position);
        }

        sendEvent("Product Item Clicked", data);
    }

    /**
     * Event which is triggered when collection is clicked
     *
     * @param collectionName name of the collection
     * @param collectionCode code of the collection
     * @param source source from where the collection is clicked e.g. Home Personalisation
     * @param position index of the item
     * @param productType type of category display
     */
    public void trackProductCollectionClicked(String collectionName, String collectionCode, String productType, String source, int position) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("CollectionName", collectionName);
        data.put("CollectionCode", collectionCode);
        data.put("ProductType", productType);
        data.put("Source", source);
        // Position is added for the "Home Personalisation" source, ignoring case, under the
        // lowercase "position" key. Every other source leaves it out.
        if (!TextUtils.isEmpty(source)) {
            if (source.equalsIgnoreCase("Home Personalisation")) {
                data.put("position", position);
            }
        }
        sendEvent("Product Collection Clicked", data);
    }

    /**
     * Event which is triggered when category tag is clicked
     *
     * @param tagName tag name which user has clicked
     * @param categoryName category name of user selected screens
     * @param categoryCode category code of user selected screens
     */
    public void trackCategoryTagSelected(String tagName, String categoryName, String categoryCode) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("TagName", tagName);
        data.put("CategoryName", categoryName);
        data.put("CategoryCode", categoryCode);
        sendEvent("Category Tag Selected", data);
    }

    /**
     * Event which is triggered when Rate Dialog is shown
     *
     * @param triggerActivity activity from where Rate Dialog appeared
     * @param noOfTimesShown counter to check Rate dialog shown times
     */
    public void trackRateDialogShown(String triggerActivity, int noOfTimesShown) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("TriggerActivity", triggerActivity);
        data.put("NoOfTimesShown", noOfTimesShown);
        sendEvent("Rate Dialog Shown", data);
    }

    /**
     * Event which is triggered when any action is performed on Rate Dialog
     *
     * @param triggerActivity activity from where Rate Dialog appeared
     * @param noOfTimesShown counter to check Rate dialog shown times
     * @param action action taken by user on Rate Dialog
     */
    public void trackRateDialogActionTaken(String triggerActivity, int noOfTimesShown, String action) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("TriggerActivity", triggerActivity);
        data.put("NoOfTimesShown", noOfTimesShown);
        data.put("Action", action);
        sendEvent("Rate Dialog Action Taken", data);
    }

    /**
     * Event which is triggered when App Update Dialog is shown
     *
     * @param isSkippable flag to differentiate update dialog is skippable or not skippable
     * @param isUserLoggedIn flag to differentiate user logged in status
     * @param dialogType App Update dialog type
     */
    public void trackAppUpdateDialogShown(boolean isSkippable, boolean isUserLoggedIn, String dialogType) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("IsSkippable", isSkippable);
        data.put("IsUserLoggedIn", isUserLoggedIn);
        data.put("DialogType", dialogType);
        sendEvent("App Update Dialog Shown", data);
    }

    /**
     * Event which is triggered when any action is performed on App Update Dialog
     *
     * @param isSkippable flag to differentiate update dialog is skippable or not skippable
     * @param isUserLoggedIn flag to differentiate user logged in status
     * @param isCancelled whether the dialog was cancelled
     * @param dialogType App Update dialog type
     */
    public void trackAppUpdateDialogActionTaken(boolean isSkippable, boolean isUserLoggedIn, boolean isCancelled, String dialogType) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("IsSkippable", isSkippable);
        data.put("IsUserLoggedIn", isUserLoggedIn);
        data.put("IsCancelled", isCancelled);
        data.put("DialogType", dialogType);
        sendEvent("App Update Dialog Action Taken", data);
    }

    /**
     * Clear clevertap instance
     */
    public void clearInstance() {
        instance = null;
    }
}
