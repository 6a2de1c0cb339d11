/*
 * Reports recharge shopping steps (item list, single item, cart) to Branch as standard commerce
 * events and ties Branch to the signed-in user's phone number. A lazily created singleton keeps
 * one Branch reference. Each log method builds a BranchUniversalObject that describes the content
 * and a BranchEvent whose custom properties repeat that data, attaches the object, and logs it
 * against the AppController application instance. Every log method reads the phone from
 * AppPreferences for the canonical identifier, so user data must already be stored. Only the two
 * view-item methods catch failures.
 */
package com.rentebex.analytics.recharge;

import android.text.TextUtils;

import com.rentebex.analytics.CleverTapManager;
import com.rentebex.controller.AppController;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.model.TransactionData;
import com.rentebex.model.rechargedata.Biller;
import com.rentebex.model.rechargedata.Product;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;
import com.crashlytics.android.Crashlytics;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.util.BRANCH_STANDARD_EVENT;
import io.branch.referral.util.BranchContentSchema;
import io.branch.referral.util.BranchEvent;
import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.CurrencyType;
import io.branch.referral.util.ProductCategory;

import java.util.ArrayList;
import java.util.Arrays;

public class BranchTracker {
    /**
     * Read once, when the tracker is constructed, so it keeps the same Branch reference until
     * clearInstance drops this tracker.
     */
    private Branch branch = Branch.getInstance();
    /**
     * Created on the first getInstance call and set back to null by clearInstance.
     */
    private static BranchTracker instance;

    private BranchTracker() {
    }

    public static BranchTracker getInstance() {
        if (instance == null) {
            instance = new BranchTracker();
        }
        return instance;
    }

    public void identifyUser() {
        // Identity is set only when user data exists and its phone is non-empty; otherwise the
        // Branch identity is left as it was.
        if (AppPreferences.getUserData() != null) {
            if (!TextUtils.isEmpty(AppPreferences.getUserData().getUserPhone())) {
                branch.setIdentity(AppPreferences.getUserData().getUserPhone());
            }
        }
    }

    public void logout() {
        // Goes through Branch.getInstance() rather than the cached field.
        Branch.getInstance().logout();
    }

    /*
    Add to cart
      */
    private void logAddToCart(long prodPrice, TransactionData transactionData) {
        // The title joins the first product's name, the biller name and the category's CleverTap
        // name with spaces, e.g. "X10 NetA Pulsa". get(0) requires at least one product detail,
        // and nothing here catches exceptions, so a null network, null user data or an empty
        // product list throws to the caller.
        String productTitle = transactionData.getNetwork().getProductDetails().get(0).getProductName() + " " + transactionData.getNetwork().getBillerName() + " " + transactionData.getRechargeCategory().getCleverTapName();
        BranchUniversalObject branchUniversalObject = new BranchUniversalObject().setCanonicalIdentifier(AppPreferences.getUserData().getUserPhone())
                .setTitle(productTitle)
                .setCanonicalUrl("exampleapp://category?name=" + transactionData.getRechargeCategory().getCleverTapName() + "&billerId=" + transactionData.getNetwork().getBillerId())
                .setContentDescription(transactionData.getRechargeCategory().getCategoryType())
                .setContentImageUrl(transactionData.getNetwork().getLogo())
                .setContentMetadata(new ContentMetadata().setPrice(Double.parseDouble(String.valueOf(prodPrice)), CurrencyType.IDR)
                        .setProductBrand(transactionData.getNetwork().getBillerName())
                        .setProductCategory(ProductCategory.MEDIA)
                        .setProductName(transactionData.getNetwork().getProductDetails().get(0).getProductName())
                        .setSku(String.valueOf(transactionData.getNetwork().getProductDetails().get(0).getpId()))
                        .setQuantity(1.0)
                        .setContentSchema(BranchContentSchema.COMMERCE_PRODUCT));


        // Revenue is the product price with zero shipping and tax. ProductPrice is sent as the
        // string from AyoUtils.formatLongAmount rather than as the raw number.
        new BranchEvent(BRANCH_STANDARD_EVENT.ADD_TO_CART)
                .setCurrency(CurrencyType.IDR)
                .setRevenue(prodPrice)
                .setDescription("added to cart")
                .setShipping(0)
                .setTax(0)
                .setSearchQuery(productTitle)

                .addCustomDataProperty("ProductPrice", AyoUtils.formatLongAmount(prodPrice))
                .addCustomDataProperty("Biller", transactionData.getNetwork().getBillerName())
                .addCustomDataProperty("Product", transactionData.getNetwork().getProductDetails().get(0).getProductName())
                .addCustomDataProperty("Category", transactionData.getRechargeCategory().getCleverTapName())
                .addContentItems(branchUniversalObject)
                .logEvent(AppController.getInstance());
    }

    /*
    View cart
     */
    public void logViewCart(long prodPrice, TransactionData transactionData) {
        // The content object is built exactly as in logAddToCart; only the event type and
        // description below differ.
        String productTitle = transactionData.getNetwork().getProductDetails().get(0).getProductName() + " " + transactionData.getNetwork().getBillerName() + " " + transactionData.getRechargeCategory().getCleverTapName();
        BranchUniversalObject branchUniversalObject = new BranchUniversalObject().setCanonicalIdentifier(AppPreferences.getUserData().getUserPhone())
                .setTitle(productTitle)
                .setCanonicalUrl("exampleapp://category?name=" + transactionData.getRechargeCategory().getCleverTapName() + "&billerId=" + transactionData.getNetwork().getBillerId())
                .setContentDescription(transactionData.getRechargeCategory().getCategoryType())
                .setContentImageUrl(transactionData.getNetwork().getLogo())
                .setContentMetadata(new ContentMetadata().setPrice(Double.parseDouble(String.valueOf(prodPrice)), CurrencyType.IDR)
                        .setProductBrand(transactionData.getNetwork().getBillerName())
                        .setProductCategory(ProductCategory.MEDIA)
                        .setProductName(transactionData.getNetwork().getProductDetails().get(0).getProductName())
                        .setSku(String.valueOf(transactionData.getNetwork().getProductDetails().get(0).getpId()))
                        .setQuantity(1.0)
                        .setContentSchema(BranchContentSchema.COMMERCE_PRODUCT));

        new BranchEvent(BRANCH_STANDARD_EVENT.VIEW_CART)
                .setCurrency(CurrencyType.IDR)
                .setRevenue(prodPrice)
                .setDescription("view cart")
                .setShipping(0)
                .setTax(0)
                .setSearchQuery(productTitle)

                .addCustomDataProperty("ProductPrice", AyoUtils.formatLongAmount(prodPrice))
                .addCustomDataProperty("Biller", transactionData.getNetwork().getBillerName())
                .addCustomDataProperty("Product", transactionData.getNetwork().getProductDetails().get(0).getProductName())
                .addCustomDataProperty("Category", transactionData.getRechargeCategory().getCleverTapName())
                .addContentItems(branchUniversalObject)
                .logEvent(AppController.getInstance());
    }

    /**
     * Sends add-to-cart first, then view-cart, with the same data. If the first call throws, the
     * view-cart event is never logged.
     */
    public void logCart(long prodPrice, TransactionData transactionData) {
        logAddToCart(prodPrice, transactionData);
        logViewCart(prodPrice, transactionData);
    }

    public void logViewItems(RechargeCategory rechargeCategory, Biller biller) {
        ArrayList<String> productIDs = new ArrayList<String>();
        // Empty defaults let a category without a biller still be logged.
        String billerName = "";
        String billerId = "";
        try {
            // Biller values are copied only when the biller is non-null and has a name. The id is
            // copied even if it is empty.
            if (biller != null && !TextUtils.isEmpty(biller.getBillerName())) {
                billerName = biller.getBillerName();
                billerId = biller.getBillerId();
            }
            // Suggested product ids come from AyoUtils for this category and biller; the biller
            // may be null here.
            productIDs = AyoUtils.getSuggestedProducts(rechargeCategory, biller);

            // Arrays.toString turns the id list into a single string such as "[12, 34]". The same
            // string goes into both the metadata and the event.
            BranchUniversalObject object = new BranchUniversalObject().setCanonicalIdentifier(AppPreferences.getUserData().getUserPhone())
                    .setContentMetadata(new ContentMetadata()
                            .setProductCategory(ProductCategory.MEDIA)
                            .setQuantity(1.0)
                            .setContentSchema(BranchContentSchema.COMMERCE_PRODUCT)
                            .addCustomMetadata("CategoryName", rechargeCategory.getCleverTapName())
                            .addCustomMetadata("CategoryCode", rechargeCategory.getCode())
                            .addCustomMetadata("ProductIds", Arrays.toString(productIDs.toArray())));
            BranchEvent branchEvent = new BranchEvent(BRANCH_STANDARD_EVENT.VIEW_ITEMS);
            branchEvent.setDescription("view items")
                    .addCustomDataProperty("CategoryName", rechargeCategory.getCleverTapName())
                    .addCustomDataProperty("ProductIds", Arrays.toString(productIDs.toArray()))
                    .addCustomDataProperty("CategoryCode", rechargeCategory.getCode());
            // Biller fields are added to both the event and the content metadata only when the id
            // is non-empty. A named biller with an empty id therefore gets no biller properties at
            // all.
            if (!TextUtils.isEmpty(billerId)) {
                branchEvent.addCustomDataProperty("BillerId", billerId)
                        .addCustomDataProperty("BillerName", billerName);

                // getContentMetadata returns the metadata object set above, so these entries land
                // in the same metadata.
                object.getContentMetadata().addCustomMetadata("BillerId", billerId);
                object.getContentMetadata().addCustomMetadata("BillerName", billerName);
            }

            branchEvent.addContentItems(object);
            branchEvent.logEvent(AppController.getInstance());
        } catch (Exception e) {
            // Any failure, such as missing user data or a null category, is reported to
            // Crashlytics and the event is dropped.
            Crashlytics.logException(e);
        }
    }

    /**
     * Category, biller, product and stored user data must all be non-null, or the exception is
     * caught below and nothing is sent.
     */
    public void logViewItem(RechargeCategory rechargeCategory, Biller biller, Product product, String idpel, long amount, String type) {
        try {
            BranchUniversalObject object = new BranchUniversalObject().setCanonicalIdentifier(AppPreferences.getUserData().getUserPhone())
                    .setContentMetadata(new ContentMetadata()
                            .setProductCategory(ProductCategory.MEDIA)
                            .setQuantity(1.0)
                            .setContentSchema(BranchContentSchema.COMMERCE_PRODUCT)
                            .addCustomMetadata("CategoryName", rechargeCategory.getCleverTapName())
                            .addCustomMetadata("CategoryCode", rechargeCategory.getCode())
                            .addCustomMetadata("BillerId", biller.getBillerId())
                            .addCustomMetadata("BillerName", biller.getBillerName())
                            .addCustomMetadata("Type", type)
                            .addCustomMetadata("ProductId", String.valueOf(product.getpId()))
                            .addCustomMetadata("ProductName", product.getProductName())
                            .addCustomMetadata("IsSamePhone", String.valueOf(AppPreferences.getUserData().getUserPhone().equals(idpel)))
                            .addCustomMetadata("Idpel", idpel)
                            .addCustomMetadata("Amount", String.valueOf(amount)));

            // The event properties mirror the content metadata entry for entry, so a key added to
            // one should be added to the other.
            BranchEvent branchEvent = new BranchEvent(BRANCH_STANDARD_EVENT.VIEW_ITEM);
            branchEvent.setDescription("view item")
                    .addCustomDataProperty("CategoryName", rechargeCategory.getCleverTapName())
                    .addCustomDataProperty("CategoryCode", rechargeCategory.getCode())
                    .addCustomDataProperty("BillerId", biller.getBillerId())
                    .addCustomDataProperty("BillerName", biller.getBillerName())
                    .addCustomDataProperty("Type", type)
                    .addCustomDataProperty("ProductId", String.valueOf(product.getpId()))
                    .addCustomDataProperty("ProductName", product.getProductName())
                    .addCustomDataProperty("IsSamePhone", String.valueOf(AppPreferences.getUserData().getUserPhone().equals(idpel)))
                    .addCustomDataProperty("Idpel", idpel)
                    .addCustomDataProperty("Amount", String.valueOf(amount));

            branchEvent.addContentItems(object);
            branchEvent.logEvent(AppController.getInstance());
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    public void setUserPhone(String phoneNumber) {
        // Only stores the number in AppPreferences; Branch itself is not called here.
        AppPreferences.setInitialBranchData(phoneNumber);
    }

    public void sendAttribution() {
        // The CleverTap id is attached as request metadata before initSession, so it travels with
        // the session request that follows.
        branch.setRequestMetadata("$clevertap_attribution_id",
                CleverTapManager.getInstance().getCleverTapId());
        branch.initSession();
    }

    public void clearInstance() {
        // The next getInstance call builds a new tracker, which reads Branch.getInstance() again.
        instance = null;
    }
}
