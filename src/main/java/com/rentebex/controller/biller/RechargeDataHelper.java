/*
 * Answers lookups over the recharge catalogue: which RechargeCategory matches a code, server name,
 * tracking name or biller id, which Biller or Product matches an id, and what display name a
 * transaction gets. Lookups read category and biller maps from AppPreferences on every call. The
 * biller map read by most biller lookups is written by cacheCategories, which also stamps each
 * biller and product with its category code. Home-screen category lists are built from stored
 * categories, with the user's favourite category given priority 1 before sorting. CategoryLoadTask
 * drops categories named by discovery products in the background, stores what is left as the
 * labeled list and hands HomeCategory items to a listener on completion.
 */
package com.rentebex.controller.biller;

import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.listeners.HomeCategoryDataListener;
import com.rentebex.model.TransactionData;
import com.rentebex.model.category.HomeCategory;
import com.rentebex.model.others.extradata.OnBoardingCategory;
import com.rentebex.model.productdiscovery.ProductDiscoveryProducts;
import com.rentebex.model.products.ProductBill;
import com.rentebex.model.rechargedata.AyoCategory;
import com.rentebex.model.rechargedata.Biller;
import com.rentebex.model.rechargedata.Product;
import com.rentebex.model.user.UserDefault;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Repository to work with all biller categories and un-categorised billers list
 */
public class RechargeDataHelper {

    /**
     * Lazily created on the first getInstance call and dropped again by clearInstance; the helper
     * keeps no other state of its own.
     */
    private static RechargeDataHelper instance;

    public static RechargeDataHelper getInstance() {
        if (instance == null) {
            instance = new RechargeDataHelper();
        }
        return instance;
    }

    /**
     * Reads the hashed category map from preferences on every call and returns null when the code
     * is not a key.
     */
    public AyoCategory getAyoCategory(String categoryCode) {
        return AppPreferences.getHashedCategoryData().get(categoryCode);
    }

    /**
     * Returns the local RechargeCategory enum item by the category code.
     *
     * @param categoryCode category code of selected type
     * @return Specific enumeration object
     */
    public RechargeCategory getRechargeCategoryByCode(String categoryCode) {
        // Linear scan in enum declaration order; the first case-insensitive code match wins, and
        // no match returns null.
        List<RechargeCategory> categoryList = new ArrayList<>(EnumSet.allOf(RechargeCategory.class));
        for (RechargeCategory rechargeCategoryObj : categoryList) {
            if (rechargeCategoryObj.getCode().equalsIgnoreCase(categoryCode))
                return rechargeCategoryObj;
        }

        return null;
    }

    /**
     * Tries three rules per constant before moving on: a case-insensitive match of the server
     * name, the same match with whitespace removed from the enum's server name only (not from the
     * argument), and the "GameVouchers" alias for GAME_VOUCHER. For example, an enum server name
     * "A B" matches the argument "ab" but not "a  b". The argument must not be null once the alias
     * check is reached.
     */
    private RechargeCategory getRechargeCategoryByServerName(String serverName) {
        List<RechargeCategory> categoryList = new ArrayList<>(EnumSet.allOf(RechargeCategory.class));
        for (RechargeCategory rechargeCategoryObj : categoryList) {
            if (rechargeCategoryObj.getServerName().equalsIgnoreCase(serverName)) {
                return rechargeCategoryObj;
            } else {
                if (AyoUtils.removeWhitespace(rechargeCategoryObj.getServerName()).equalsIgnoreCase(serverName)) {
                    return rechargeCategoryObj;
                } else if (rechargeCategoryObj == RechargeCategory.GAME_VOUCHER && serverName.equalsIgnoreCase("GameVouchers")) {
                    return rechargeCategoryObj;
                }
            }
        }

        return null;
    }

    /**
     * Biller id is unique across each category or so assumed. In other words, for one biller id (say, Pulsa)
     * There will be only one category (say, Pulsa)
     *
     * @param billerId This is the unique id for one recharge item (say, Pulsa)
     * @return Category of the corresponding biller id
     */
    public RechargeCategory getRechargeCategoryByBillerId(@NonNull String billerId) {
        // The hashed biller map is exact-key and case-sensitive; its entries carry a category code
        // set by cacheCategories, which makes this the fast path.
        Biller billerData = AppPreferences.getHashedBillersData().get(billerId);
        if (billerData != null && !TextUtils.isEmpty(billerData.getCategoryCode())) {
            return getRechargeCategoryByCode(billerData.getCategoryCode());
        } else {
            // Fallback: search the billers of every category
            List<RechargeCategory> categoryList = new ArrayList<>(EnumSet.allOf(RechargeCategory.class));
            // Fallback compares ids exactly against each enum constant's category data, so the
            // first category in declaration order that lists the id wins.
            for (RechargeCategory rechargeCategoryObj : categoryList) {
                List<Biller> billersInCategory = rechargeCategoryObj.getCategoryData().getRechargeData();
                for (Biller singleBillerObj : billersInCategory) {
                    if (billerId.equals(singleBillerObj.getBillerId())) {
                        return rechargeCategoryObj;
                    }
                }
            }
        }
        return null;
    }

    public RechargeCategory getRechargeCategoryByCleverTapName(String cleverTapName) {
        List<RechargeCategory> categoryList = new ArrayList<>(EnumSet.allOf(RechargeCategory.class));
        for (RechargeCategory rechargeCategoryObj : categoryList) {
            if (rechargeCategoryObj.getCleverTapName().equalsIgnoreCase(cleverTapName))
                return rechargeCategoryObj;
        }
        // A name that matches no tracking name is tried again with the wider server-name rules,
        // including the whitespace and alias matches.
        return getRechargeCategoryByServerName(cleverTapName);
    }

    /**
     * Unlike getRechargeCategoryByServerName, only a plain case-insensitive match counts here,
     * with no whitespace stripping or alias.
     */
    public RechargeCategory getRechargeCategoryByServerNameOnly(String serverName) {
        List<RechargeCategory> categoryList = new ArrayList<>(EnumSet.allOf(RechargeCategory.class));
        for (RechargeCategory rechargeCategoryObj : categoryList) {
            if (rechargeCategoryObj.getServerName().equalsIgnoreCase(serverName))
                return rechargeCategoryObj;
        }
        return null;
    }

    /**
     * Several constants may share a server name and be told apart by biller id. The first constant
     * with that server name is returned if the caller passes no biller id, or if the constant
     * itself has no biller id, so such a constant placed earlier in the enum catches every biller
     * id.
     */
    public RechargeCategory getRechargeCategoryByServerNameAndBiller(String serverName, String billerId) {
        List<RechargeCategory> categoryList = new ArrayList<>(EnumSet.allOf(RechargeCategory.class));
        for (RechargeCategory rechargeCategoryObj : categoryList) {
            if (rechargeCategoryObj.getServerName().equalsIgnoreCase(serverName)) {
                if (TextUtils.isEmpty(billerId)) {
                    return rechargeCategoryObj;
                } else if (TextUtils.isEmpty(rechargeCategoryObj.getBillerId())) {
                    return rechargeCategoryObj;
                } else {
                    if (billerId.equals(rechargeCategoryObj.getBillerId()))
                        return rechargeCategoryObj;
                }
            }
        }
        return null;
    }

    /**
     * Matches the biller name case-insensitively, first as stored and then with whitespace removed
     * from the stored name.
     */
    public String getBillerId(RechargeCategory rechargeCategory, String billerName) {
        AyoCategory rechargeData = rechargeCategory.getCategoryData();
        List<Biller> billers = rechargeData.getRechargeData();

        for (Biller singleBiller : billers) {
            if (singleBiller.getBillerName().equalsIgnoreCase(billerName)) {
                return singleBiller.getBillerId();
            } else {
                if (AyoUtils.removeWhitespace(singleBiller.getBillerName()).equalsIgnoreCase(billerName)) {
                    return singleBiller.getBillerId();
                }
            }
        }
        // Not found yields an empty string, not null, so callers should test with
        // TextUtils.isEmpty.
        return "";
    }

    /**
     * Searches the enum's category data rather than the hashed biller map; both an empty id and no
     * match give null.
     */
    public String getBillerNameById(String billerId) {
        if (TextUtils.isEmpty(billerId)) {
            return null;
        } else {
            List<RechargeCategory> categoryList = new ArrayList<>(EnumSet.allOf(RechargeCategory.class));
            for (RechargeCategory rechargeCategoryObj : categoryList) {
                List<Biller> billersInCategory = rechargeCategoryObj.getCategoryData().getRechargeData();
                for (Biller singleBillerObj : billersInCategory) {
                    if (billerId.equals(singleBillerObj.getBillerId())) {
                        return singleBillerObj.getBillerName();
                    }
                }
            }
        }
        return null;
    }

    public String getBillerNameByCodes(String categoryCode, String billerId) {
        Biller searchedBiller = findBiller(categoryCode, billerId);

        // Returns an empty string when findBiller finds nothing.
        return searchedBiller != null ? searchedBiller.getBillerName() : "";
    }

    /*
     * Find biller data across cache categories
     */
    @Deprecated
    private Biller findBillerInCache(String billerId) {
        // Categories with a null biller list are skipped; throws if any biller has a null id.
        HashMap<String, AyoCategory> cachedCategories = AppPreferences.getHashedCategoryData();
        Set<String> cachedKeys = cachedCategories.keySet();
        // Categories are visited in HashMap key order, so when the same id sits in two categories,
        // which biller comes back is not fixed; ids compare case-insensitively.
        for (String s : cachedKeys) {
            List<Biller> billerList = cachedCategories.get(s).getRechargeData();
            if (billerList == null) {
                continue;
            }
            for (Biller biller : billerList) {
                if (biller.getBillerId().equalsIgnoreCase(billerId)) {
                    return biller;
                }
            }
        }
        return null;
    }

    /**
     * Find biller across category data.
     *
     * @param billerId ID of the Biller
     * @return Instance of Biller if found in cache, otherwise null
     */
    public Biller findBillerAcrossCategories(String billerId) {
        // An empty id skips both lookups and returns null. The cache lookup is exact; the category
        // scan after it ignores case, so "ab12" can still find a biller stored as "AB12".
        if (!TextUtils.isEmpty(billerId)) {
            Biller cachedBiller = getBillerFromCache(billerId);
            if (cachedBiller != null) {
                return cachedBiller;
            }

            for (Map.Entry<String, AyoCategory> singleTab : AppPreferences.getHashedCategoryData().entrySet()) {
                ArrayList<Biller> rechargeData = singleTab.getValue().getRechargeData();
                if (rechargeData != null) {
                    for (Biller singleBiller : rechargeData) {
                        if (singleBiller.getBillerId().equalsIgnoreCase(billerId)) {
                            return singleBiller;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Exact-key lookup in the biller map written by cacheCategories; null when the id is absent.
     */
    public Biller getBillerFromCache(String billerId) {
        Biller cachedBiller = AppPreferences.getHashedBillersData().get(billerId);
        if (cachedBiller != null) {
            return cachedBiller;
        }
        return null;
    }

    /**
     * Order of lookups: the biller map, then a check that the category exists and has a biller
     * list, then a search over every category.
     */
    public Biller findBiller(String categoryCode, String billerId) {
        Biller cachedBiller = AppPreferences.getHashedBillersData().get(billerId);
        if (cachedBiller != null) {
            return cachedBiller;
        }

        // When the category is missing, its JSON in the log is "null", and the search moves on to
        // all cached categories.
        AyoCategory tabData = getAyoCategory(categoryCode);
        if (tabData == null) {
            Crashlytics.log("AyoCategory categoryCode=" + categoryCode + " , billerId=" + billerId + " , tabData=" + new Gson().toJson(tabData));
            Crashlytics.logException(new Exception("Category or Billers not available:"));
            return findBillerInCache(billerId);
        }

        List<Biller> rechargeData = tabData.getRechargeData();
        if (rechargeData == null) {
            Crashlytics.log("AyoCategory categoryCode=" + categoryCode + " , billerId=" + billerId + " , tabData=" + new Gson().toJson(tabData));
            Crashlytics.logException(new Exception("Category or Billers not available:"));
            return findBillerInCache(billerId);
        }

        // The category check above only guards logging; this search covers every category, not
        // just the one named by categoryCode.
        return findBillerAcrossCategories(billerId);
    }

    /**
     * @param tabData   Category data that has billers list corresponding to one category
     * @param productId Product id matched against the first product of each biller
     * @return Biller whose first product has the given id, otherwise null
     */
    public Biller findBillerByProductId(AyoCategory tabData, String productId) {
        // Only the first product of each biller is compared, so every biller in the list needs at
        // least one product or get(0) throws; ids compare case-insensitively after String.valueOf.
        for (Biller biller : tabData.getRechargeData()) {
            if (String.valueOf(biller.getProductDetails().get(0).getpId()).equalsIgnoreCase(productId)) {
                return biller;
            }
        }

        return null;
    }

    /**
     * Lookup order is the biller map, then tabData's own list (case-insensitive), then every
     * cached category; tabData and its biller list must not be null.
     */
    public Biller getBillerOrDefault(AyoCategory tabData, String billerId) {
        Biller cachedBiller = AppPreferences.getHashedBillersData().get(billerId);
        if (cachedBiller != null) {
            return cachedBiller;
        }

        for (Biller biller : tabData.getRechargeData()) {
            if (biller.getBillerId().equalsIgnoreCase(billerId)) {
                return biller;
            }
        }
        return findBillerInCache(billerId);
    }

    public Product findProductById(Biller biller, String productId) {
        for (Product singleProduct : biller.getProductDetails()) {
            // Unlike findBillerByProductId, this compares every product and matches
            // case-sensitively.
            if (String.valueOf(singleProduct.getpId()).equals(productId)) {
                return singleProduct;
            }
        }

        return null;
    }

    /**
     * Builds the text shown for a transaction from its category. For example, LISTRIK_PREPAID with
     * biller "X" and product "Y" gives "X Y", MOVIES always gives an empty string, and any
     * category not listed falls to the default case.
     */
    public String buildBillerDisplayName(
            Biller biller,
            RechargeCategory rechargeCategory,
            String billerName, ProductBill productBill, String productName) {
        String name;
        // Read before the switch although only the default case uses it; a null rechargeCategory
        // throws at the switch.
        AyoCategory categoryData = rechargeCategory.getCategoryData();

        switch (rechargeCategory) {
            case PDAM:
            case PAY_TV:
            case TELKOM:
            case MULTI_FINANCE:
            case INSURANCE:
            case PROPERTY:
            case MOBILE_POSTPAID:
            case GAS:
            case TOP_UP_RENTEBEX:
            case LISTRIK_POSTPAID:
            case BPJS:
            case BPJS_KG:
            case BPJS_JT:
            case BPJS_TK:
                // Bill-style categories show only the biller name and ignore productName.
                name = billerName;
                break;
            case LISTRIK_PREPAID:
            case AYO_PROGRAM:
                // billerName and productName joined with one space.
                name = billerName + " " + productName;
                break;
            case DIGITAL_VOUCHER:
            case GIFT_CARD:
            case GOOGLE_PLAY:
                name = productName;
                break;
            case MOVIES:
                // An empty name, whatever the inputs.
                name = "";
                break;
            case EDUKASI:
                // With a bill, for example biller "X", branch "B" and name "N", the result is "X B
                // N"; without one it is the biller name alone.
                if (productBill != null) {
                    name = billerName + " " + productBill.getBranchName() + " " + productBill.getName();
                } else {
                    name = billerName;
                }
                break;
            case ZAKAT:
                // The only case that reads biller, so biller may be null for every other category.
                name = biller.getBillerInfo() + " " + billerName;
                break;
            default:
                // Prefers the category name from server data and falls back to the enum's own name
                // when that data is absent.
                if (categoryData != null) {
                    name = categoryData.getCategoryName() + " " + productName;
                } else {
                    name = rechargeCategory.getCategoryName() + " " + productName;
                }
                break;
        }
        return name;
    }

    public String getTransactionDescription(TransactionData transactionData) {
        Biller biller = transactionData.getNetwork();
        RechargeCategory rechargeCategory;
        rechargeCategory = transactionData.getRechargeCategory();
        String billerName = biller.getBillerName();
        // Uses the first product's name, so the transaction's network must be set and have at
        // least one product.
        String productName = biller.getProductDetails().get(0).getProductName();

        String name;
        name = buildBillerDisplayName(biller, rechargeCategory, billerName, transactionData.getProductBill(), productName);

        return name;
    }

    public ArrayList<HomeCategory> getHomeCategories() {
        ArrayList<HomeCategory> homeCategories = new ArrayList<>();

        // Only categories flagged for home and whose code maps to a RechargeCategory are kept;
        // unknown codes are dropped.
        ArrayList<AyoCategory> tempCategoryList = new ArrayList<>(AppPreferences.getAyoCategories());
        if (tempCategoryList.size() > 0) {
            for (AyoCategory singleCategory : tempCategoryList) {
                boolean show = singleCategory.isShowOnHomeCategory();
                if (show) {
                    RechargeCategory rechargeCategory = getRechargeCategoryByCode(singleCategory.getCategoryCode());
                    if (rechargeCategory != null) {
                        homeCategories.add(new HomeCategory(rechargeCategory, singleCategory.getCategoryLogo(), singleCategory.getCategoryName()));
                    }
                }
            }
        }

        // At most one item gets priority 1, the first whose code equals the favourite code
        // ignoring case; user defaults must be non-null.
        for (HomeCategory homeCategory : homeCategories) {
            UserDefault mUserDefaultData = AppPreferences.getUserDefault();

            if (!TextUtils.isEmpty(mUserDefaultData.getFavCategoryCode())) {
                if (homeCategory.getRechargeCategory().getCode().equalsIgnoreCase(mUserDefaultData.getFavCategoryCode())) {
                    homeCategory.setPriority(1);
                    break;
                }
            }
        }

        // Ordering after this step comes entirely from HomeCategory.PriorityComparator.
        Collections.sort(homeCategories, new HomeCategory.PriorityComparator());
        return homeCategories;
    }

    /**
     * Same steps as getHomeCategories but on the labeled list saved by CategoryLoadTask; if none
     * has been saved yet the list comes back empty.
     */
    public ArrayList<HomeCategory> getHomeCategoriesOrEmpty() {
        ArrayList<HomeCategory> homeCategories = new ArrayList<>();
        if (AppPreferences.getLabeledAyoCategories() != null) {
            ArrayList<AyoCategory> tempCategoryList = new ArrayList<>(AppPreferences.getLabeledAyoCategories());

            if (tempCategoryList.size() > 0) {
                for (AyoCategory singleCategory : tempCategoryList) {
                    boolean show = singleCategory.isShowOnHomeCategory();
                    if (show) {
                        RechargeCategory rechargeCategory = getRechargeCategoryByCode(singleCategory.getCategoryCode());
                        if (rechargeCategory != null) {
                            homeCategories.add(new HomeCategory(rechargeCategory, singleCategory.getCategoryLogo(), singleCategory.getCategoryName()));
                        }
                    }
                }
            }

            for (HomeCategory homeCategory : homeCategories) {
                UserDefault mUserDefaultData = AppPreferences.getUserDefault();

                if (!TextUtils.isEmpty(mUserDefaultData.getFavCategoryCode())) {
                    if (homeCategory.getRechargeCategory().getCode().equalsIgnoreCase(mUserDefaultData.getFavCategoryCode())) {
                        homeCategory.setPriority(1);
                        break;
                    }
                }
            }

            Collections.sort(homeCategories, new HomeCategory.PriorityComparator());
        }

        return homeCategories;
    }

    public void refreshCategoriesFromDiscovery(ArrayList<ProductDiscoveryProducts> products,
                                               HomeCategoryDataListener dataListener) {
        // Uses AsyncTask.execute, so the task runs on the default executor and the listener is
        // called on the main thread once it finishes.
        new CategoryLoadTask(products, dataListener).execute();
    }

    /**
     * Filters the category map in the background and keeps the HomeCategory result in a field that
     * onPostExecute hands to the listener.
     */
    private class CategoryLoadTask extends AsyncTask<Void, Integer, Integer> {

        private ArrayList<ProductDiscoveryProducts> products;
        private HomeCategoryDataListener listener;

        /**
         * Fetched when the task is constructed, on the caller's thread; every removal below acts
         * on this map.
         */
        private HashMap<String, AyoCategory> categoryMap = AppPreferences.getHashedCategoryData();
        private ArrayList<HomeCategory> homeCategories;

        private CategoryLoadTask(ArrayList<ProductDiscoveryProducts> products,
                                 HomeCategoryDataListener dataListener) {
            this.products = products;
            this.listener = dataListener;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            android.os.Process.setThreadPriority(9);

            if (this.isCancelled()) {
                return 3;
            }

            // Each product code is turned into a category code and that category is removed; codes
            // that resolve to an empty string are skipped.
            for (int i = 0; i < products.size(); i++) {
                if (!TextUtils.isEmpty(products.get(i).getCode())) {
                    String toBeRemoveKey = resolveProductCode(products.get(i));
                    if (!TextUtils.isEmpty(toBeRemoveKey)) {
                        this.categoryMap.remove(toBeRemoveKey);
                    }
                }
            }

            // Without PULSA, PAKET_DATA is removed as well.
            if (!this.categoryMap.containsKey(RechargeCategory.PULSA.getCode())) {
                this.categoryMap.remove(RechargeCategory.PAKET_DATA.getCode());
            }

            // getCategoryList also saves the remaining categories as the labeled list, which
            // getHomeCategoriesOrEmpty reads later.
            this.homeCategories = toHomeCategories(this.getCategoryList());

            return 4;
        }

        /**
         * Runs on the main thread; no listener means the result is dropped.
         */
        @Override
        protected void onPostExecute(Integer result) {
            HomeCategoryDataListener listener = this.listener;
            if (listener != null) {
                listener.onCategoryDataPrepared(this.homeCategories);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onCancelled(Integer result) {
            super.onCancelled(result);
        }

        private ArrayList<AyoCategory> getCategoryList() {
            Collection<AyoCategory> categoryListValues = this.categoryMap.values();
            ArrayList<AyoCategory> values = new ArrayList<>(categoryListValues);
            // Saved as JSON in the map's value order before the home list is built.
            AppPreferences.setLabeledAyoCategories(new Gson().toJson(values));

            return values;
        }

        /**
         * Same filtering as getHomeCategories, but with no favourite priority and no sorting.
         */
        private ArrayList<HomeCategory> toHomeCategories(ArrayList<AyoCategory> categoryList) {
            ArrayList<HomeCategory> homeCategories = new ArrayList<>();
            if (categoryList != null && categoryList.size() > 0) {
                for (AyoCategory singleCategory : categoryList) {
                    boolean show = singleCategory.isShowOnHomeCategory();
                    if (show) {
                        RechargeCategory rechargeCategory = getRechargeCategoryByCode(singleCategory.getCategoryCode());
                        if (rechargeCategory != null) {
                            homeCategories.add(new HomeCategory(rechargeCategory, singleCategory.getCategoryLogo(), singleCategory.getCategoryName()));
                        }
                    }
                }
            }

            return homeCategories;
        }

        /**
         * Type 1 products carry a category code, and type 2 products carry a biller id that is
         * mapped to its category. Any other type, or any exception, gives an empty string.
         */
        private String resolveProductCode(ProductDiscoveryProducts product) {
            String code = "";

            try {
                if (product.getType() == 1) {
                    code = product.getCode();
                } else if (product.getType() == 2) {
                    // Throws when no category owns the biller id, since getCode is then called on
                    // null; the catch below turns that into a logged exception and an empty code.
                    code = RechargeDataHelper.getInstance().getRechargeCategoryByBillerId(product.getCode()).getCode();
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }

            return code;
        }
    }

    /**
     * Falls back to the "other" string resource for an empty code, missing extra data or no match;
     * when extra data exists, getOnBoarding must not be null.
     */
    public static String getOnBoardingCategoryName(String categoryCode) {
        if (AppPreferences.getBaseExtraData().getExtraData() != null &&
                !TextUtils.isEmpty(categoryCode)) {
            // Codes compare ignoring case, and the first match wins.
            List<OnBoardingCategory> onBoardingCategories = AppPreferences.getBaseExtraData().getExtraData().getOnBoarding().getCategories();
            if (onBoardingCategories != null && onBoardingCategories.size() > 0) {
                for (OnBoardingCategory onBoardingCategory : onBoardingCategories) {
                    if (onBoardingCategory.getCategoryCode().equalsIgnoreCase(categoryCode)) {
                        return onBoardingCategory.getName();
                    }
                }
            }
        }
        return AppController.getInstance().getString(R.string.onboarding_category_other);
    }

    /**
     * Returns categories keyed by code in input order, and saves a biller map keyed by biller id
     * that the biller lookups above read first. Each category needs non-null biller and product
     * lists.
     */
    public LinkedHashMap<String, AyoCategory> cacheCategories(List<AyoCategory> categories) {
        LinkedHashMap<String, AyoCategory> map = new LinkedHashMap<>();
        LinkedHashMap<String, Biller> billerMap = new LinkedHashMap<>();
        for (AyoCategory category : categories) {
            // For duplicate category codes the first category is kept in the map, but the billers
            // of later duplicates are still processed.
            if (!map.containsKey(category.getCategoryCode())) {
                map.put(category.getCategoryCode(), category);
            }

            for (Biller biller : category.getRechargeData()) {
                // Stamped before the duplicate check, so a biller object seen again under a later
                // category takes that category's code.
                biller.setCategoryCode(category.getCategoryCode());
                // For duplicate biller ids the first biller is kept.
                if (!billerMap.containsKey(biller.getBillerId())) {
                    billerMap.put(biller.getBillerId(), biller);
                }

                // Every product learns its biller and category, so it can be traced back without
                // walking the tree.
                for (Product product : biller.getProductDetails()) {
                    product.setBillerId(biller.getBillerId());
                    product.setCategoryCode(category.getCategoryCode());
                }
            }
        }

        // Only the biller map is saved here; the returned category map is left for the caller to
        // store.
        AppPreferences.setHashedBillersData(new Gson().toJson(billerMap));

        return map;
    }

    // Supported categories are matched by their position in RechargeCategory
    public boolean isSupportedCategory(RechargeCategory category) {
        // Reordering or inserting constants in RechargeCategory changes which categories pass.
        switch (category.ordinal()) {
            case 0:
            case 1:
            case 2:
            case 14:
            case 15:
                return true;
            default:
                return false;
        }
    }

    /**
     * The next getInstance call creates a fresh helper.
     */
    public void clearInstance() {
        instance = null;
    }
}
