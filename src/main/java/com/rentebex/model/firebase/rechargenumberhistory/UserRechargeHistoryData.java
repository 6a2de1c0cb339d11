/*
 * Keeps a user's recharge history in two maps, one of numbers keyed by phone and one of
 * per-category usage records keyed by category then phone, plus the favourite categories, and
 * builds from them the number lists shown for each recharge category.
 * saveNumberDataToRechargeHistory is the write path: it updates both maps and then passes the
 * whole object to AppPreferences. getRecentlyRechargedNumbers and getAllRechargeCountData are the
 * read paths. They gather records from one or more categories, order them newest first, lift the
 * most used record to the front, cap the length and add placeholder rows for the user's own number
 * and an add-number entry. Several readers fetch the instance held by AppPreferences rather than
 * using this one.
 */
package com.rentebex.model.firebase.rechargenumberhistory;

import android.text.TextUtils;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.controller.biller.RechargeDataHelper;
import com.rentebex.model.rechargedata.Biller;
import com.rentebex.model.user.UserDefault;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;
import com.crashlytics.android.Crashlytics;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class UserRechargeHistoryData {

    /**
     * Saved numbers keyed by phone number; each RechargeNo carries the name, count, last biller id
     * and last category code used by the favourite logic.
     */
    private HashMap<String, RechargeNo> rechargeNumbers;
    /**
     * Usage records keyed first by category name, then by phone number; each RechargeCountData
     * holds a count and a last-updated time, which drive the most-used and most-recent ordering.
     */
    private HashMap<String, HashMap<String, RechargeCountData>> rechargeNumberData;
    /**
     * Gson reads and writes this field under the JSON name given in the annotation.
     */
    @SerializedName("rechargedCategories")
    private FavoriteRechargeCategories rechargedCategories;
    private HashMap<String, FavouriteData> favouriteCategoryData;

    /**
     * Every map starts non-null, so the methods below can call containsKey and get on the outer
     * maps without null checks. Gson uses this no-argument constructor and keeps these defaults
     * for fields missing from the JSON; the setters can still replace them.
     */
    public UserRechargeHistoryData() {
        rechargeNumbers = new HashMap<>();
        rechargeNumberData = new HashMap<>();
        rechargedCategories = new FavoriteRechargeCategories();
        favouriteCategoryData = new HashMap<>();
    }

    public HashMap<String, FavouriteData> getFavouriteCategoryData() {
        return favouriteCategoryData;
    }

    public void setFavouriteCategoryData(HashMap<String, FavouriteData> favouriteCategoryData) {
        this.favouriteCategoryData = favouriteCategoryData;
    }

    public HashMap<String, RechargeNo> getRechargeNumbers() {
        return rechargeNumbers;
    }

    public void setRechargeNumbers(HashMap<String, RechargeNo> rechargeNumbers) {
        this.rechargeNumbers = rechargeNumbers;
    }

    public HashMap<String, HashMap<String, RechargeCountData>> getRechargeNumberData() {
        return rechargeNumberData;
    }

    public void setRechargeNumberData(HashMap<String, HashMap<String, RechargeCountData>> rechargeNumberData) {
        this.rechargeNumberData = rechargeNumberData;
    }

    /**
     * Checks only the number map, not the per-category records; the private two-argument overload
     * below checks those.
     */
    public boolean isNumberExist(String phoneNumber){
        if(rechargeNumbers.containsKey(phoneNumber)){
            return true;
        }
        return false;
    }

    /**
     * Replaces any stored entry with a fresh RechargeNo, which drops its count and last biller and
     * category; this is the same as addNumberToRechargeHistory.
     */
    public void updateExistingNumber(String phoneNumber, String name){
        rechargeNumbers.put(phoneNumber, new RechargeNo(phoneNumber, name));
    }

    /**
     * A known number is updated in place and keeps its stored count, while the name, biller and
     * category are overwritten. An unknown number is created with the given count and a false
     * flag.
     */
    public void updateExistingNumber(String phoneNumber, String name, int count, String rechargeCategory, String billerId){
        if(rechargeNumbers.containsKey(phoneNumber)){
            RechargeNo rechargeNo = rechargeNumbers.get(phoneNumber);
            rechargeNo.setCount(rechargeNo.getCount());
            rechargeNo.setLastRechargedBillerId(billerId);
            rechargeNo.setLastRechargedCategoryCode(rechargeCategory);
            rechargeNo.setRechargeName(name);
            rechargeNo.setRechargeNo(phoneNumber);
            rechargeNumbers.put(phoneNumber, rechargeNo);
        } else {
            rechargeNumbers.put(phoneNumber, new RechargeNo(phoneNumber, name, count, rechargeCategory,billerId, false));
        }
    }

    /**
     * Stores the given object as it is under the key, so later changes to that object show up in
     * the map.
     */
    public void updateExistingNumber(String phoneNumber,  RechargeNo rechargeNo){
        rechargeNumbers.put(phoneNumber, rechargeNo);
    }

    public void addNumberToRechargeHistory(String phoneNumber, String name){
        rechargeNumbers.put(phoneNumber, new RechargeNo(phoneNumber, name));
    }

    private boolean isRechargeCategoryExist(String category){
        return rechargeNumberData.containsKey(category);
    }

    /**
     * Creates a new inner map for the category, so it must be called only when the category is
     * absent, or any records already in it are lost.
     */
    private void addCategoryWithNumberAndCount(String category, long count, String phoneNumber) {
        HashMap<String, RechargeCountData> rechargeHistoryMap =  new HashMap<>();
        rechargeHistoryMap.put(phoneNumber, new RechargeCountData(System.currentTimeMillis(), count, phoneNumber));
        rechargeNumberData.put(category, rechargeHistoryMap);
    }

    private void addCategoryWithNumberAndCount(String category, long count, String phoneNumber, String billerId) {
        HashMap<String, RechargeCountData> rechargeHistoryMap =  new HashMap<>();
        rechargeHistoryMap.put(phoneNumber, new RechargeCountData(System.currentTimeMillis(), count, phoneNumber,billerId));
        rechargeNumberData.put(category, rechargeHistoryMap);
    }

    /**
     * Requires the category to exist already, since the inner map is fetched and written without a
     * null check. It replaces the phone's record with a new object rather than mutating the old
     * one.
     */
    private void updateNumberCountWithCategory(String category, long time,long count, String phoneNumber, String billerId) {
        RechargeCountData rechargeCountData = new RechargeCountData(time, count, phoneNumber,billerId);
        HashMap<String, RechargeCountData> rechargeHistoryMap =  rechargeNumberData.get(category);
        rechargeHistoryMap.put(phoneNumber, rechargeCountData);
        rechargeNumberData.put(category, rechargeHistoryMap);
    }

    /**
     * Precondition: the category key exists, or get returns null and this throws; callers check
     * isRechargeCategoryExist first.
     */
    private boolean isNumberExist(String category, String phoneNumber){
        return rechargeNumberData.get(category).containsKey(phoneNumber);
    }

    private RechargeCountData getRechargeCountData(String category, String phoneNumber){
        return rechargeNumberData.get(category).get(phoneNumber);
    }

    public RechargeNo getRechargeNoData(String phoneNumber){
        return rechargeNumbers.get(phoneNumber);
    }

    /**
     * Returns an empty list when the category is absent. Otherwise it returns that category's
     * records newest first, sorted by descending getLastUpdatedTime. The map and list are copies,
     * but the records in them are the same objects held in rechargeNumberData.
     */
    private ArrayList<RechargeCountData> getAllRecentlyUsedNumber(String category) {
        ArrayList<RechargeCountData> recentlyUsedNumberList = new ArrayList<>();
        if(rechargeNumberData.containsKey(category)){
            HashMap<String, RechargeCountData> rechargeCountDataHashMap = new HashMap<>(rechargeNumberData.get(category));
            ArrayList<RechargeCountData> rechargeCountDataList =  new ArrayList<>(rechargeCountDataHashMap.values());
            Collections.sort(rechargeCountDataList,(lhs, rhs) -> {
                if (lhs.getLastUpdatedTime() > rhs.getLastUpdatedTime()) {
                    return -1;
                } else if (lhs.getLastUpdatedTime() < rhs.getLastUpdatedTime()) {
                    return 1;
                } else {
                    return 0;
                }
            });
            recentlyUsedNumberList = rechargeCountDataList;
        }
        return recentlyUsedNumberList;
    }


    /**
     * Sorts a copy so the caller's list keeps its order; the ordering is newest first by
     * last-updated time.
     */
    private ArrayList<RechargeCountData> getSortedNumberOnRecentlyUsed(List<RechargeCountData> rechargeCountDataList) {
        ArrayList<RechargeCountData> sortedRechargeCountData = new ArrayList<>(rechargeCountDataList);
        Collections.sort(sortedRechargeCountData,(lhs, rhs) -> {
            if (lhs.getLastUpdatedTime() > rhs.getLastUpdatedTime()) {
                return -1;
            } else if (lhs.getLastUpdatedTime() < rhs.getLastUpdatedTime()) {
                return 1;
            } else {
                return 0;
            }
        });
        return sortedRechargeCountData;

    }

    /**
     * Merges the records of four fixed categories into one list, newest first. The keys come
     * straight from getFireBaseName without AyoUtils.capitalize, unlike the category-specific
     * readers below. A phone used in several categories appears once per category.
     */
    private ArrayList<RechargeCountData> getAllRecentlyUsedNumber(){
        ArrayList<RechargeCountData> recentlyUsedNumberList = new ArrayList<>();
        ArrayList<String> listOfRechargeCategory = new ArrayList<>();
        listOfRechargeCategory.add(com.rentebex.enums.RechargeCategory.PULSA.getFireBaseName());
        listOfRechargeCategory.add(com.rentebex.enums.RechargeCategory.ANDROMAX.getFireBaseName());
        listOfRechargeCategory.add(com.rentebex.enums.RechargeCategory.PAKET_DATA.getFireBaseName());
        listOfRechargeCategory.add(com.rentebex.enums.RechargeCategory.BOLT.getFireBaseName());
        for(String category: listOfRechargeCategory) {
            if (rechargeNumberData.containsKey(category)) {
                HashMap<String, RechargeCountData> rechargeCountDataHashMap = new HashMap<>(rechargeNumberData.get(category));
                ArrayList<RechargeCountData> rechargeCountDataList = new ArrayList<>(rechargeCountDataHashMap.values());
                recentlyUsedNumberList.addAll(rechargeCountDataList);
            }
        }
        Collections.sort(recentlyUsedNumberList,(lhs, rhs) -> {
            if (lhs.getLastUpdatedTime() > rhs.getLastUpdatedTime()) {
                return -1;
            } else if (lhs.getLastUpdatedTime() < rhs.getLastUpdatedTime()) {
                return 1;
            } else {
                return 0;
            }
        });
        return recentlyUsedNumberList;
    }

    /**
     * Keeps only numbers with both a last biller id and a last category code, then orders them by
     * count, highest first. Equal counts keep the HashMap iteration order, which is unspecified.
     */
    public ArrayList<RechargeNo> getFavoriteRechargeNumbers(){
        Collection<RechargeNo> rechargeNosList = getRechargeNumbers().values();
        ArrayList<RechargeNo> finalList = getFavoriteContactList(new ArrayList<>(rechargeNosList));
        Collections.sort(finalList, new Comparator<RechargeNo>() {
            @Override
            public int compare(RechargeNo lhs, RechargeNo rhs) {
                if (lhs.getCount() > rhs.getCount()) {
                    return -1;
                } else if (lhs.getCount() < rhs.getCount()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        return finalList;
    }

    /**
     * An entry passes only if both fields are non-empty; TextUtils.isEmpty treats null and ""
     * alike.
     */
    private ArrayList<RechargeNo> getFavoriteContactList(ArrayList<RechargeNo> allRecentlyUsedNumberList) {
        ArrayList<RechargeNo> filterdRechargeNoList = new ArrayList<>();
        for(RechargeNo rechargeNo: allRecentlyUsedNumberList) {
           if(!TextUtils.isEmpty(rechargeNo.getLastRechargedBillerId()) && !TextUtils.isEmpty(rechargeNo.getLastRechargedCategoryCode())){
               filterdRechargeNoList.add(rechargeNo);
           }
        }
        return filterdRechargeNoList;
    }

    /**
     * Picks the record with the highest count, ties broken by most recent. Collections.sort is
     * stable, so the second sort by count keeps the time order among equal counts. For example,
     * A(count 3, time 100), B(3, 200) and C(5, 50) give C. Without C, B wins over A. When
     * shouldIncludeLoginNumber is false, the logged-in user's phone is removed from the copy
     * first. Returns null when the category is absent or nothing is left.
     */
    private RechargeCountData getMostUsedNumber(String category, boolean shouldIncludeLoginNumber){
        ArrayList<RechargeCountData> recentlyUsedNumberList = new ArrayList<>();
        if(rechargeNumberData.containsKey(category)){
            HashMap<String, RechargeCountData> rechargeCountDataHashMap = new HashMap<>(rechargeNumberData.get(category));
            String userPhoneNumber = AppPreferences.getUserData().getUserPhone();
            if(!shouldIncludeLoginNumber && rechargeCountDataHashMap.containsKey(userPhoneNumber)){
                rechargeCountDataHashMap.remove(userPhoneNumber);
            }
            ArrayList<RechargeCountData> rechargeCountDataList =  new ArrayList<>(rechargeCountDataHashMap.values());
            Collections.sort(rechargeCountDataList,new Comparator<RechargeCountData>() {
                @Override
                public int compare(RechargeCountData lhs, RechargeCountData rhs) {
                    if (lhs.getLastUpdatedTime() > rhs.getLastUpdatedTime()) {
                        return -1;
                    } else if (lhs.getLastUpdatedTime() < rhs.getLastUpdatedTime()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
            Collections.sort(rechargeCountDataList, new Comparator<RechargeCountData>() {
                @Override
                public int compare(RechargeCountData lhs, RechargeCountData rhs) {
                    if (lhs.getCount() > rhs.getCount()) {
                        return -1;
                    } else if (lhs.getCount() < rhs.getCount()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
            recentlyUsedNumberList = rechargeCountDataList;
        }
        if(recentlyUsedNumberList.size() > 0) {
            return recentlyUsedNumberList.get(0);
        } else {
            return null;
        }
    }

    /**
     * Uses the same two stable sorts as getMostUsedNumber, but sorts the passed list in place and
     * never excludes the user's own number. Callers pass a copy when their order matters. Returns
     * null for an empty list.
     */
    private RechargeCountData getMostUsedNumberFromList(ArrayList<RechargeCountData> rechargeCountDataList){
        Collections.sort(rechargeCountDataList,new Comparator<RechargeCountData>() {
            @Override
            public int compare(RechargeCountData lhs, RechargeCountData rhs) {
                if (lhs.getLastUpdatedTime() > rhs.getLastUpdatedTime()) {
                    return -1;
                } else if (lhs.getLastUpdatedTime() < rhs.getLastUpdatedTime()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        Collections.sort(rechargeCountDataList, new Comparator<RechargeCountData>() {
            @Override
            public int compare(RechargeCountData lhs, RechargeCountData rhs) {
                if (lhs.getCount() > rhs.getCount()) {
                    return -1;
                } else if (lhs.getCount() < rhs.getCount()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        if(rechargeCountDataList.size() > 0) {
            return rechargeCountDataList.get(0);
        } else {
            return null;
        }
    }


    /**
     * Write path for one completed recharge. A new number is stored with an empty name. A known
     * number's count goes up only if it is already a favourite in its last recharged category.
     * Then the per-category record is created with count 1, or its count is incremented and its
     * time refreshed. For example, two recharges of X in one category leave {X: count 2, time of
     * the second call}.
     */
    public void saveNumberDataToRechargeHistory(String phoneNumber, String category, String billerId) {
        if(!isNumberExist(phoneNumber)){
            addNumberToRechargeHistory(phoneNumber, "");
        } else {
            RechargeNo rechargeNo = rechargeNumbers.get(phoneNumber);
            boolean isAddedToFavorite = isNumberAddedToFavorite(rechargeNo.getLastRechargedCategoryCode(), rechargeNo);
            if(isAddedToFavorite) {
                rechargeNo.setCount(rechargeNo.getCount()+1);
            }
            rechargeNumbers.put(phoneNumber, rechargeNo);
        }
        if(!isRechargeCategoryExist(category)){
            addCategoryWithNumberAndCount(category, 1, phoneNumber, billerId);
        } else {
            if(isNumberExist(category, phoneNumber)){
                // This mutates the stored record, but updateNumberCountWithCategory then replaces
                // it with a new object carrying the same count, the current time and the biller
                // id.
                RechargeCountData rechargeCountData = getRechargeCountData(category, phoneNumber);
                rechargeCountData.setCount(rechargeCountData.getCount() + 1);
                rechargeCountData.setLastUpdatedTime(System.currentTimeMillis());
                rechargeCountData.setPhoneNumber(phoneNumber);
                rechargeCountData.setLastRechargedBillerId(billerId);
                updateNumberCountWithCategory(category, System.currentTimeMillis(),rechargeCountData.getCount(), phoneNumber, billerId);
            } else {
                updateNumberCountWithCategory(category, System.currentTimeMillis(), 1, phoneNumber, billerId);
            }
        }
        // Runs after both maps are updated, so AppPreferences receives the complete new state.
        AppPreferences.setUserRechargeHistoryData(this);
    }

    /**
     * The null check is on the instance held by AppPreferences, but the PULSA group is built from
     * this instance's maps. E_MONEY, PAKET_DATA and PULSA share one merged list under capitalized
     * keys. The four prepaid-style categories get own-number and add-number rows, and the bill
     * categories get neither. Any other category gives an empty list.
     */
    public List<RechargeCountData> getRecentlyRechargedNumbers(com.rentebex.enums.RechargeCategory rechargeCategory, Biller selectedRechargeBiller) {
        List<RechargeCountData> rechargeCountDataList = new ArrayList<>();
        UserRechargeHistoryData userRechargeHistoryData = AppPreferences.getUserRechargeHistoryData();
        if (null != userRechargeHistoryData && null != userRechargeHistoryData.getRechargeNumbers()) {
            switch (rechargeCategory) {
                case PAKET_DATA:
                case PULSA:
                case E_MONEY:
                    // Lists are joined E_MONEY, then PAKET_DATA, then PULSA, each newest first;
                    // removeDuplicates later keeps the first entry per phone, so the earlier
                    // category wins.
                    List<RechargeCountData> allRecentNumberList = getAllRecentlyUsedNumber(AyoUtils.capitalize(com.rentebex.enums.RechargeCategory.E_MONEY.getFireBaseName()));
                    allRecentNumberList.addAll(getAllRecentlyUsedNumber(AyoUtils.capitalize(com.rentebex.enums.RechargeCategory.PAKET_DATA.getFireBaseName())));
                    allRecentNumberList.addAll(getAllRecentlyUsedNumber(AyoUtils.capitalize(com.rentebex.enums.RechargeCategory.PULSA.getFireBaseName())));
                    rechargeCountDataList = new ArrayList<>(getRechargeCountDataFromList(allRecentNumberList, selectedRechargeBiller));
                    break;
                case ANDROMAX:
                case BOLT:
                case MOBILE_POSTPAID:
                case TELKOM:
                    rechargeCountDataList = getRechargeCountDataWithAddNo(rechargeCategory.getFireBaseName(), selectedRechargeBiller);
                    break;
                case LISTRIK_PREPAID:
                case LISTRIK_POSTPAID:
                case BPJS:
                case BPJS_KG:
                case BPJS_JT:
                case BPJS_TK:
                case PDAM:
                case PAY_TV:
                case MULTI_FINANCE:
                case GAS:
                case INSURANCE:
                case EDUKASI:
                    rechargeCountDataList = getRechargeCountDataWithoutAddNumber(rechargeCategory.getFireBaseName());
                    break;
                default:
                    break;
            }
        }
        return rechargeCountDataList;
    }

    public FavoriteRechargeCategories getRechargedCategories() {
        return rechargedCategories;
    }

    public void setRechargedCategories(FavoriteRechargeCategories rechargedCategories) {
        this.rechargedCategories = rechargedCategories;
    }

    /**
     * Builds the list for a prepaid-style category. With no history for it, the list is the
     * add-number row, preceded by the user's own number when a biller is selected. Otherwise it
     * takes the newest records and adds the rows described below.
     */
    private List<RechargeCountData> getRechargeCountDataWithAddNo(String rechargecategory , Biller selectedBiller) {
        String category = AyoUtils.capitalize(rechargecategory);
        List<RechargeCountData> rechargeCountDataList = new ArrayList<>();
        // Placeholder for the user's own number with zero time and count; it gets the biller last
        // used for that number in this category when one is stored.
        RechargeCountData myNumberRechargeCountData = new RechargeCountData(0,0,AppPreferences.getUserData().getUserPhone());
        // Add-number row, whose phone field holds the add_number string resource, so the UI can
        // tell it apart from real numbers.
        RechargeCountData addNumberRechargeCountData = new RechargeCountData(0,0, AppController.getInstance().getString(R.string.add_number));
        UserRechargeHistoryData userRechargeHistoryData = AppPreferences.getUserRechargeHistoryData();
        String selectedMyNumberBillerId = getMyNumberFavouriteBiller(category,AppPreferences.getUserData().getUserPhone());
        if (!TextUtils.isEmpty(selectedMyNumberBillerId)) {
            myNumberRechargeCountData.setLastRechargedBillerId(selectedMyNumberBillerId);
        }
        if (null != userRechargeHistoryData && null != userRechargeHistoryData.getRechargeNumbers()) {
            if(!userRechargeHistoryData.isRechargeCategoryExist(category)){
                if (selectedBiller != null) {
                    rechargeCountDataList.add(myNumberRechargeCountData);
                    rechargeCountDataList.add(addNumberRechargeCountData);
                } else {
                    rechargeCountDataList.add(addNumberRechargeCountData);
                }
            } else {
                RechargeCountData mostUsedRechargeCountData = userRechargeHistoryData.getMostUsedNumber(category, false);
                rechargeCountDataList = userRechargeHistoryData.getAllRecentlyUsedNumber(category);
                // Removes a stored record only when RechargeCountData's equals treats it as equal
                // to this new placeholder.
                rechargeCountDataList.remove(myNumberRechargeCountData);
                // Caps real entries at 4, or at 5 with a biller selected. For example, 7 records
                // with no biller become 4. The most used record is then moved to the front; if it
                // was not among the 4, the list becomes 5. The add-number row makes it 6.
                int bound = 4;
                if (selectedBiller != null) {
                    bound = 5;
                }
                if (rechargeCountDataList.size() > bound) {
                    rechargeCountDataList = new ArrayList<>(rechargeCountDataList.subList(0, bound));
                }
                if (selectedBiller == null) {
                    // the most used number is missing when only the user's own number was recharged
                    if (mostUsedRechargeCountData != null) {
                        // Both lists hold the same record objects from rechargeNumberData, so
                        // remove finds the most used entry even under identity equality; it is
                        // then reinserted at index 0.
                        rechargeCountDataList.remove(mostUsedRechargeCountData);
                        rechargeCountDataList.add(0, mostUsedRechargeCountData);
                    }
                } else {
                    // With a biller selected, the own-number placeholder always leads, and the
                    // most used record keeps its place in time order.
                    rechargeCountDataList.add(0, myNumberRechargeCountData);
                }
                rechargeCountDataList.add(rechargeCountDataList.size(), addNumberRechargeCountData);
            }
        }
        return rechargeCountDataList;
    }


    /**
     * Builds the merged list for the PULSA group. Records are deduplicated by phone. The most used
     * record is found on a copy so the working order is untouched, then the list is sorted newest
     * first and capped at 19, or 20 with a biller selected.
     */
    private List<RechargeCountData> getRechargeCountDataFromList(List<RechargeCountData> rechargeCountDataList, Biller selectedRechargeBiller) {

        rechargeCountDataList = new ArrayList<>(removeDuplicates(rechargeCountDataList));
        RechargeCountData myNumberRechargeCountData = new RechargeCountData(0, 0, AppPreferences.getUserData().getUserPhone());
        RechargeCountData addNumberRechargeCountData = new RechargeCountData(0, 0, AppController.getInstance().getString(R.string.add_number));
        // Unlike getMostUsedNumber, this does not exclude the user's own number, so the own number
        // can be lifted to the front.
        RechargeCountData mostUsedNumbercount = getMostUsedNumberFromList(new ArrayList<>(rechargeCountDataList));
        List<RechargeCountData> sortedList = getSortedNumberOnRecentlyUsed(rechargeCountDataList);
        sortedList.remove(myNumberRechargeCountData);
        int bound = 19;
        if(selectedRechargeBiller!= null) {
            bound = 20;
        }
        if (sortedList.size() > bound) {
            sortedList = new ArrayList<>(sortedList.subList(0, bound));
        }
        // The else branch also runs when no biller is selected and the list is empty. In that case
        // the own-number placeholder leads, followed only by the add-number row.
        if(selectedRechargeBiller == null && mostUsedNumbercount != null) {
            sortedList.remove(mostUsedNumbercount);
            sortedList.add(0, mostUsedNumbercount);
        } else {
            sortedList.add(0, myNumberRechargeCountData);
        }
        sortedList.add(sortedList.size(), addNumberRechargeCountData);
        return sortedList;
    }

    /**
     * Gives every recent number across the four fixed categories, newest first, with the user's
     * own number first. The placeholder is inserted before deduplication, so it displaces any
     * stored record for that phone.
     */
    public List<RechargeCountData> getAllRechargeCountData() {
        List<RechargeCountData> rechargeCountDataList = new ArrayList<>();
        RechargeCountData myNumberRechargeCountData = new RechargeCountData(0, 0, AppPreferences.getUserData().getUserPhone());
        UserRechargeHistoryData userRechargeHistoryData = AppPreferences.getUserRechargeHistoryData();
        if (null != userRechargeHistoryData && null != userRechargeHistoryData.getRechargeNumbers()) {
            rechargeCountDataList.addAll(userRechargeHistoryData.getAllRecentlyUsedNumber());
            rechargeCountDataList.add(0, myNumberRechargeCountData);
            rechargeCountDataList = removeDuplicates(rechargeCountDataList);
        }
        return rechargeCountDataList;
    }

    /**
     * Keeps the first record for each phone number and drops later ones, comparing phone strings
     * by equals. For example, [A(t=5), B, A(t=9)] becomes [A(t=5), B]. The nested scan costs time
     * proportional to the square of the list size.
     */
    private List<RechargeCountData> removeDuplicates(List<RechargeCountData> rechargeCountDataList) {
        ArrayList<RechargeCountData> newList = new ArrayList<>();
        for (RechargeCountData element : rechargeCountDataList) {
            boolean shouldadd = true;
            for (RechargeCountData uniqueElement : newList) {
                if (uniqueElement.getPhoneNumber().equals(element.getPhoneNumber())) {
                    shouldadd = false;
                    break;
                }
            }
            if (shouldadd) {
                newList.add(element);
            }
        }
        return newList;
    }

    /**
     * Used for bill categories: the most used number, excluding the user's own, goes to the front,
     * then the list is cut to 20. There is no own-number or add-number row. Both calls read the
     * instance held by AppPreferences.
     */
    private ArrayList<RechargeCountData> getRechargeCountDataWithoutAddNumber(String rechargecategory) {
        String category = AyoUtils.capitalize(rechargecategory);
        RechargeCountData mostUsedRechargeCountData = AppPreferences.getUserRechargeHistoryData().getMostUsedNumber(category, false);
        ArrayList<RechargeCountData> rechargeCountDataList = AppPreferences.getUserRechargeHistoryData().getAllRecentlyUsedNumber(category);
        if (mostUsedRechargeCountData != null) {
            rechargeCountDataList.remove(mostUsedRechargeCountData);
            rechargeCountDataList.add(0, mostUsedRechargeCountData);
        }
        if (rechargeCountDataList.size() > 20) {
            rechargeCountDataList = new ArrayList<>(rechargeCountDataList.subList(0, 20));
        }
        return rechargeCountDataList;
    }

    /**
     * The dialog is offered only when the favourite module is on, the user is not a reseller and
     * the category is neither TOP_UP_RENTEBEX nor PAKET_WOW.
     */
    public boolean shouldDisplayFavoriteDialog(String currentRechargeCategoryCode, RechargeNo rechargeNo) {
        UserDefault userDefaultData = AppPreferences.getUserDefault();
        boolean favouriteModule = AppPreferences.getBaseExtraData().getExtraData().getModuleStatus().isEnableFavourite();
        boolean isResellerUser = !TextUtils.isEmpty(userDefaultData.getUserType()) && userDefaultData.getUserType().equalsIgnoreCase("reseller");
        boolean isTopUpRentebex = (RechargeDataHelper.getInstance().getRechargeCategoryByCode(currentRechargeCategoryCode) == com.rentebex.enums.RechargeCategory.TOP_UP_RENTEBEX);
        boolean isPaketWOW = (RechargeDataHelper.getInstance().getRechargeCategoryByCode(currentRechargeCategoryCode) == com.rentebex.enums.RechargeCategory.PAKET_WOW);

        if (favouriteModule && !isResellerUser && !isTopUpRentebex && !isPaketWOW) {
            // A number with no last biller id has never been saved as a favourite, so the dialog
            // is offered without checking its categories.
            if (TextUtils.isEmpty(rechargeNo.getLastRechargedBillerId())) {
                return true;
            }
            // Otherwise the dialog is offered only when the number is not yet a favourite in the
            // current category code.
            boolean isNumberAdded = isNumberAddedToFavorite(currentRechargeCategoryCode, rechargeNo);
            if (!favouriteModule || isNumberAdded || isResellerUser || isTopUpRentebex || isPaketWOW) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Looks up the category code among the keys of the my-number categories held in
     * rechargedCategories.
     */
    public boolean isMyNumberPresentInCategory(String categoryCode) {
        return rechargedCategories.getMyNumberCategories().containsKey(categoryCode);
    }

    /**
     * The loop type RechargeCategory is the model class from this package, not the enum used
     * elsewhere. Codes match ignoring case. A null number or null category list counts as not
     * added.
     */
    private boolean isNumberAddedToFavorite(String currentRechargeCategoryCode, RechargeNo rechargeNo) {
        boolean isPresent = false;
        if (rechargeNo != null && rechargeNo.getRechargeCategories() != null) {
            for (RechargeCategory rechargeCategory : rechargeNo.getRechargeCategories()) {
                if (rechargeCategory.getCategoryCode().equalsIgnoreCase(currentRechargeCategoryCode)) {
                    isPresent = true;
                    break;
                }
            }
        }
        return isPresent;
    }

    /**
     * Iterates over a copy of the values so removing from the live map does not trigger
     * ConcurrentModificationException. Each entry whose number matches is removed by its
     * getCategoryCode, which must be its map key for the removal to take effect.
     */
    public void removeCategoryFromRechargeNumber(RechargeNo rechargeNo) {
        ArrayList<MyNumberCategory> categories = new ArrayList<>(getRechargedCategories().getMyNumberCategories().values());
        for (MyNumberCategory category:categories) {
            if (category.getRechargeNumber().equals(rechargeNo.getRechargeNo())) {
                getRechargedCategories().getMyNumberCategories().remove(category.getCategoryCode());
            }
        }
    }

    /**
     * Returns the saved name, the html_dot string resource and the number, joined by spaces. This
     * happens only when the number has both a name and a last biller id. Otherwise, or if any call
     * throws, the input phone number is returned unchanged.
     */
    public String getUserFavoriteContactName(String phoneNumber) {
        try {
            UserRechargeHistoryData userRechargeHistoryData = AppPreferences.getUserRechargeHistoryData();
            RechargeNo rechargeNo = userRechargeHistoryData.getRechargeNoData(phoneNumber);
            if (rechargeNo != null && !TextUtils.isEmpty(rechargeNo.getRechargeName()) && !TextUtils.isEmpty(rechargeNo.getLastRechargedBillerId())) {
                return rechargeNo.getRechargeName() +" "+AppController.getInstance().getString(R.string.html_dot) +" "+ rechargeNo.getRechargeNo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phoneNumber;
    }

    /**
     * Same rule as getUserFavoriteContactName, but it returns only the saved name, or the input
     * phone number as a fallback.
     */
    public String getUserFavoriteContactNameWithoutNumber(String phoneNumber) {
        try {
            UserRechargeHistoryData userRechargeHistoryData = AppPreferences.getUserRechargeHistoryData();
            RechargeNo rechargeNo = userRechargeHistoryData.getRechargeNoData(phoneNumber);
            if (rechargeNo != null && !TextUtils.isEmpty(rechargeNo.getRechargeName()) && !TextUtils.isEmpty(rechargeNo.getLastRechargedBillerId())) {
                return rechargeNo.getRechargeName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phoneNumber;
    }

    /**
     * Returns the last biller id stored for this phone in the category of the AppPreferences
     * instance. It returns "" when either key is missing or a call throws, and any exception is
     * reported to Crashlytics.
     */
    private String getMyNumberFavouriteBiller(String category, String phoneNumber) {
        try {
            UserRechargeHistoryData userRechargeHistoryData = AppPreferences.getUserRechargeHistoryData();
            if (userRechargeHistoryData.getRechargeNumberData().containsKey(category)) {
                if (userRechargeHistoryData.getRechargeNumberData().get(category).containsKey(phoneNumber)) {
                    return userRechargeHistoryData.getRechargeNumberData().get(category).get(phoneNumber).getLastRechargedBillerId();
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return  "";
    }
}
