/*
 * Holds one recharge category: its code and display texts, payment channels to exclude, and its
 * list of billers, each carrying its own products. The sort methods reorder these lists in place,
 * so any caller holding a reference to a list sees the new order. All the biller sorts work on the
 * same list, so a later call can partly undo an earlier one; for instance,
 * sortOperatorsByIsFeatured run after sortOperatorsByfavourite moves a favourite biller that has
 * no products behind every biller that has some.
 */
package com.rentebex.model.rechargedata;

import com.rentebex.model.category.ExcludePaymentChannelDetail;
import com.rentebex.model.firebase.rechargenumberhistory.FavouriteData;
import com.rentebex.model.firebase.rechargenumberhistory.UserRechargeHistoryData;
import com.rentebex.utils.AppPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class AyoCategory {
    private String categoryCode;
    private String categoryName;
    private String displayName;
    private boolean showOnlyOneBiller;
    private String trustText;
    private String trustIcon;
    private boolean trustCountIsPercent;
    private String navBarTitleName;
    private String categoryLogo;
    private String categoryEventName;
    private String warningMessage;


    private boolean showOnHomeCategory;
    private boolean hasTag ;
    private ArrayList<ExcludePaymentChannelDetail> excludePaymentChannelDetails = new ArrayList<>();
    /**
     * Billers of this category; every sort method below reorders this list or the product lists
     * inside it.
     */
    private ArrayList< Biller > RechargeData = new ArrayList<>();


    public String getCategoryCode() {
        return categoryCode;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getDisplayName() {
        return categoryName;
    }

    public boolean getShowOnlyOneBiller() {
        return showOnlyOneBiller;
    }

    public String getTrustIcon() {
        return trustIcon;
    }

    public String getTrustText() {
        return trustText;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setShowOnlyOneBiller(boolean showOnlyOneBiller) {
        this.showOnlyOneBiller = showOnlyOneBiller;
    }

    public void setTrustIcon(String trustIcon) {
        this.trustIcon = trustIcon;
    }

    public void setTrustText(String trustText) {
        this.trustText = trustText;
    }

    public boolean isShowOnHomeCategory() {
        return showOnHomeCategory;
    }

    public void setShowOnHomeCategory(boolean showOnHomeCategory) {
        this.showOnHomeCategory = showOnHomeCategory;
    }

    public boolean isHasTag() {
        return hasTag;
    }

    public void setHasTag(boolean hasTag) {
        this.hasTag = hasTag;
    }

    public String getCategoryLogo() {
        return categoryLogo;
    }

    public void setCategoryLogo(String categoryLogo) {
        this.categoryLogo = categoryLogo;
    }

    public ArrayList<Biller> getRechargeData() {
        return RechargeData;
    }

    public void setRechargeData(ArrayList<Biller> rechargeData) {
        RechargeData = rechargeData;
    }

    public ArrayList<ExcludePaymentChannelDetail> getExcludePaymentChannelDetails() {
        return excludePaymentChannelDetails;
    }

    public void setExcludePaymentChannelDetails(ArrayList<ExcludePaymentChannelDetail> excludePaymentChannelDetails) {
        this.excludePaymentChannelDetails = excludePaymentChannelDetails;
    }

    public void sortOperatorsByIsFeatured() {
        // Groups billers with products ahead of those without, using FeaturedComparator; the
        // isFeatured flag plays no part.
        Collections.sort(getRechargeData(), new FeaturedComparator());
    }

    public void sortProductsByPrice() {
        // Sorts each biller's products by numeric price, lowest first, skipping billers whose
        // product list is null or empty.
        for (com.rentebex.model.rechargedata.Biller biller : RechargeData)
            if (biller.getProductDetails() != null) {
                if (biller.getProductDetails().size() > 0) {
                    Collections.sort(biller.getProductDetails(), new PriceComparator());
                }
            }
    }

    public void sortProductsByPriority() {
        for (com.rentebex.model.rechargedata.Biller biller : RechargeData){
            if (biller.getProductDetails() != null && biller.getProductDetails().size() > 0) {
                // Same pass as sortProductsByPrice, but orders products by ascending priority
                // value.
                Collections.sort(biller.getProductDetails(), new PriorityComparator());
            }
        }
    }

    public void sortOperatorsByfavourite() {
        // Favourite billers are looked up by category code in the saved recharge history; without
        // saved history an empty map is used, so nothing moves.
        UserRechargeHistoryData userData = AppPreferences.getUserRechargeHistoryData();
        FavouriteData favouriteData = null;
        HashMap<String,FavouriteData> favouriteCategoryMap = null;

        if (userData != null){
           favouriteCategoryMap =  userData.getFavouriteCategoryData();
        }else {
            favouriteCategoryMap = new HashMap<>();
        }

        if (favouriteCategoryMap.containsKey(categoryCode))
            favouriteData = favouriteCategoryMap.get(categoryCode);

        // No favourite for this category leaves the order unchanged.
        if (favouriteData==null){}else {

            // Index 0 also means "not found", which needs no special case because a favourite
            // already at position 0 needs no move.
            int index = 0;
            for (int j = 0 ; j<RechargeData.size();j++){
                if (RechargeData.get(j).getBillerId().equals(favouriteData.getFavBiller())){
                    index = j;
                    break;
                }
            }
            // Moves the favourite to the front and keeps the rest in order: with billers A, B, C
            // and C as favourite, index is 2 and the list becomes C, A, B.
            if (index>0){
                Biller favouritesBiller = RechargeData.get(index);
                RechargeData.remove(index);
                RechargeData.add(0,favouritesBiller);
            }
        }
    }

    public String getNavBarTitleName() {
        return navBarTitleName;
    }

    public void setNavBarTitleName(String navBarTitleName) {
        this.navBarTitleName = navBarTitleName;
    }

    public String getWarningMessage() {
        return warningMessage;
    }

    public void setWarningMessage(String warningMessage) {
        this.warningMessage = warningMessage;
    }

    /**
     * Orders products by ascending priority, e.g. priority 1 before 3; equal priorities compare as
     * 0 and keep their order under the stable sort.
     */
    class PriorityComparator implements Comparator<Product> {

        @Override
        public int compare(Product product, Product t1) {
	        if ((product.getPriority() - t1.getPriority()) == 0)
            {
                return 0;
            } else if (product.getPriority() > t1.getPriority())
            {
                return 1;
            } else {
                return -1;
            }
        }
    }
    /**
     * Orders products by price parsed as a long, lowest first, so "5000" comes before "10000" even
     * though text order would put "10000" first. Long.parseLong throws NumberFormatException on a
     * null or non-numeric price, which aborts the whole sort.
     */
    class PriceComparator implements Comparator<Product> {

        @Override
        public int compare(Product product, Product t1) {
	        if (Long.parseLong(product.getRentebexPrice()) - Long.parseLong(t1.getRentebexPrice()) == 0)
            {
                return 0;
            } else if (Long.parseLong(product.getRentebexPrice()) > Long.parseLong(t1.getRentebexPrice()))
            {
                return 1;
            } else {
                return -1;
            }
        }
    }

    /**
     * Orders billers that have products before billers with a null or empty product list; billers
     * in the same group compare as equal, so the stable sort keeps their relative order.
     */
    class FeaturedComparator implements Comparator<Biller> {
        @Override
        public int compare(Biller s, Biller t1) {
            boolean sHasProducts = s.getProductDetails() != null && s.getProductDetails().size() > 0;
            boolean tHasProducts = t1.getProductDetails() != null && t1.getProductDetails().size() > 0;
            // Arguments are swapped so true sorts first: if s has products and t1 has none,
            // Boolean.compare(false, true) gives -1 and s goes ahead.
            return Boolean.compare(tHasProducts, sHasProducts);
        }
    }
}
