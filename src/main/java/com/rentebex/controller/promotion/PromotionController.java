/*
 * Builds the data for a promotions screen. A background load reads referral promotions from the
 * user's referral data and regular promotions from the stored extra data. It groups them by their
 * comma-separated tags, splits them into active and expired buckets, and adds an All list and a
 * tag list for display. The results stay in this shared instance's map and list, which callers
 * read after onDataPromotionDataPrepared. Each load first clears what the previous one built, and
 * the new flags compare update times with the last time stored in AppPreferences.
 */
package com.rentebex.controller.promotion;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.controller.firebase.SegmentationManager;
import com.rentebex.listeners.PromotionDataListener;
import com.rentebex.model.others.extradata.Promotion;
import com.rentebex.model.others.extradata.segmentation.Program;
import com.rentebex.model.promotion.PromotionTag;
import com.rentebex.model.user.ReferralData;
import com.rentebex.model.user.referralprpomo.UserReferralPromoDiscountData;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.DebugLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.StringTokenizer;

public class PromotionController {

    private static PromotionController instance;
    private PromotionLoadTask loadTask;
    private boolean loading = false;
    /**
     * Keys are tag names in first-seen order, which sets the tab order for anything iterating
     * keySet. The All key is added last, by addAllPromotionsTab.
     */
    private LinkedHashMap<String, ArrayList<Promotion>> promotionsByTag = new LinkedHashMap<String, ArrayList<Promotion>>();
    private ArrayList<PromotionTag> tags = new ArrayList<PromotionTag>();
    /**
     * Regular promotions split into active and expired, used for the All list and for marking new
     * ones. referralBuckets holds the referral promotions the same way.
     */
    private PromotionBucket activeBuckets = new PromotionBucket();
    private PromotionBucket referralBuckets = new PromotionBucket();

    public static PromotionController getInstance() {
        if (instance == null) {
            instance = new PromotionController();
        }
        return instance;
    }

    /**
     * While a load is running, this returns without ever calling the listener. Otherwise it
     * cancels any earlier task and starts a new one; loading turns true only when the new task
     * begins its background work.
     */
    public void loadPromotions(final PromotionDataListener listener) {
        if (loading) {
            return;
        }
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new PromotionLoadTask(listener);
        loadTask.execute();
    }

    private void clearData() {
        promotionsByTag.clear();
        tags.clear();
        activeBuckets.clear();
        referralBuckets.clear();
    }

    private void addPromotionsFromExtraData() {

        if (AppPreferences.getBaseExtraData().getExtraData().getPromotions() != null) {
            for (Promotion promotion : AppPreferences.getBaseExtraData().getExtraData().getPromotions()) {
                indexTags(promotion);
                bucketActivePromotion(promotion);
            }
            sortPromotionsByActive();
        }

    }

    /**
     * Moves active promotions ahead of inactive ones in each tag. Collections.sort is stable, so
     * each group keeps its insertion order, and referral promotions, indexed first, stay ahead of
     * regular ones in the same state.
     */
    private void sortPromotionsByActive() {

        for (String tag : promotionsByTag.keySet()) {
            ArrayList<Promotion> tagPromotions = promotionsByTag.get(tag);
            if (tagPromotions != null && tagPromotions.size() > 1) {
                Collections.sort(tagPromotions, (o1, o2) -> compareByActive(o1, o2));
            }
        }
    }

    private static int compareByActive(Promotion promotion, Promotion promotion2) {
        if (promotion.isActive() == promotion2.isActive()) return 0;
        else return (promotion.isActive() ? -1 : 1);
    }

    private void addReferralPromotions() {
        UserReferralPromoDiscountData referralData = AppPreferences.getUserReferralPromoDiscountData();
        if (referralData != null && referralData.getReferralPromoCode().size() > 0) {
            // Sorting before indexing makes active referral promotions enter each tag oldest
            // first, followed by the rest.
            sortByTimestamp(referralData.getReferralPromoCode());
            for (Promotion promotion : referralData.getReferralPromoCode()) {
                promotion.setReferralPromo(true);
                indexTags(promotion);
                bucketReferralPromotion(promotion);
            }
        }
    }

    private void indexTags(Promotion promotion) {
        // Splits on commas and trims, so "Data, Voice,," gives the tags "Data" and "Voice". A tag
        // that appears twice in one string adds the promotion to that tag twice.
        StringTokenizer tagTokenizer = new StringTokenizer(promotion.getTags(), ",");
        while (tagTokenizer.hasMoreTokens()) {
            String tag = tagTokenizer.nextToken().trim();
            if (!TextUtils.isEmpty(tag)) {
                addToTag(tag, promotion);
            }
        }
    }

    public HashMap<String, ArrayList<Promotion>> getPromotionsByTag() {
        return promotionsByTag;
    }

    /**
     * Clears the new flag on every promotion in every list, including the All list, and returns
     * the same live map.
     */
    public HashMap<String, ArrayList<Promotion>> getPromotionsMarkingRead() {
        for (String key : promotionsByTag.keySet()) {
            for (Promotion promotion : promotionsByTag.get(key)) {
                promotion.setNew(false);
            }
        }
        return promotionsByTag;
    }

    /**
     * A promotion that is neither active nor expired goes into neither bucket.
     */
    private void bucketActivePromotion(Promotion promotion) {
        if (promotion.isActive()) {
            activeBuckets.getActive().add(promotion);
        } else if (promotion.isExpired() || promotion.isActive()) {
            activeBuckets.getExpired().add(promotion);
        }
    }

    private void bucketReferralPromotion(Promotion promotion) {
        if (promotion.isActive()) {
            referralBuckets.getActive().add(promotion);
        } else if (promotion.isExpired() || promotion.isActive()) {
            referralBuckets.getExpired().add(promotion);
        }
    }

    /**
     * Only active or expired promotions are indexed. An existing key keeps its same list object,
     * so the put on that branch leaves the map unchanged.
     */
    private void addToTag(String tag, Promotion promotion) {
        if (promotion.isActive() || promotion.isExpired()) {
            if (promotionsByTag.containsKey(tag)) {
                ArrayList<Promotion> existingPromotions = promotionsByTag.get(tag);
                existingPromotions.add(promotion);
                promotionsByTag.put(tag, existingPromotions);

            } else {
                ArrayList<Promotion> newTagPromotions = new ArrayList<Promotion>();
                newTagPromotions.add(promotion);
                promotionsByTag.put(tag, newTagPromotions);
            }
        }
    }

    /**
     * Puts the All tab first, marked selected, then one tag per map key. It runs before
     * addAllPromotionsTab, so the All key is not in the map yet and appears only once.
     */
    private void buildTagList() {
        tags.add(new PromotionTag(AppController.getInstance().getResources().getString(R.string.referral_tag_all), true));

        for (String tag : promotionsByTag.keySet()) {
            tags.add(new PromotionTag(tag, false));
        }
    }

    /**
     * The All list runs: active referral, active regular, expired referral, expired regular. If an
     * upselling program matched, a placeholder built with (false, true) goes on top. Otherwise an
     * acquired user with an active referral gets a (true, false) placeholder on top of both the
     * All list and the Referral list, and that list is created if it is missing.
     */
    private void addAllPromotionsTab() {
        ArrayList<Promotion> allPromotions = new ArrayList<>();
        ArrayList<Promotion> newPromotionsOuter = new ArrayList<>();
        allPromotions.addAll(referralBuckets.getActive());
        allPromotions.addAll(activeBuckets.getActive());
        allPromotions.addAll(referralBuckets.getExpired());
        allPromotions.addAll(activeBuckets.getExpired());

        ReferralData referralData = AppPreferences.getUserData() != null ? AppPreferences.getUserData().getReferral() : null;
        Program program = SegmentationManager.getInstance().getMatchedUpSellingProgram();

        if ((AppPreferences.getUserDefault().getIsAcquired() && referralData != null && referralData.isActive()) || program != null) {
            if (program != null) {
                allPromotions.add(0, new Promotion(false, true));
            } else {
                allPromotions.add(0, new Promotion(true, false));
                if (promotionsByTag.containsKey("Referral")) {
                    newPromotionsOuter = promotionsByTag.get("Referral");
                }

                newPromotionsOuter.add(0, new Promotion(true, false));
                promotionsByTag.put("Referral", newPromotionsOuter);
                tags.add(new PromotionTag("Referral", false));
            }
        }
        promotionsByTag.put(AppController.getInstance().getResources().getString(R.string.referral_tag_all), allPromotions);
    }


    /**
     * Rebuilds the tag list from the map: All first and selected, then every other non-empty tag
     * with at least one promotion that is not expired. This replaces the tags added by
     * buildTagList and addAllPromotionsTab.
     */
    public void buildWithoutExpiredTags() {
        tags.clear();
        ArrayList<PromotionTag> withoutExpiredPromoTags = new ArrayList<>();
        withoutExpiredPromoTags.add(new PromotionTag(AppController.getInstance().getResources().getString(R.string.referral_tag_all), true));

        for (String tag : promotionsByTag.keySet()) {
            ArrayList<Promotion> filteredList = promotionsByTag.get(tag);

            if (filteredList != null && filteredList.size() > 0) {

                if (!tag.equals(AppController.getInstance().getResources().getString(R.string.referral_tag_all)) &&
                        !isAllExpired(filteredList)) {
                    withoutExpiredPromoTags.add(new PromotionTag(tag, false));
                }
            }
        }
        DebugLogger.logWarning(PromotionController.class, "WithoutExpiredPromoTags: " + String.valueOf(withoutExpiredPromoTags));
        tags.addAll(withoutExpiredPromoTags);
    }



    public ArrayList<PromotionTag> getTags() {
        return tags;
    }

    /**
     * An empty list counts as all expired.
     */
    public boolean isAllExpired(ArrayList<Promotion> items) {
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isExpired()) {
                return false;
            }
        }
        return true;
    }

    @SuppressLint("StaticFieldLeak")
    private class PromotionLoadTask extends AsyncTask<Void, Void, Integer> {
        private PromotionDataListener listener;

        private PromotionLoadTask(PromotionDataListener listener) {
            this.listener = listener;
        }

        @Override
        protected Integer doInBackground(Void... args) {
            return runPromotionLoad(args);
        }

        protected Integer runPromotionLoad(Void... args) {
            // Runs a little above plain background priority.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND + android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);
            if (this.isCancelled()) {
                return 3;
            }
            // The order matters. Clearing comes first. Referral promotions are indexed before
            // regular ones, so their tags come first. New flags need the filled active bucket, the
            // All list needs every bucket, and the tag filter needs the finished map.
            loading = true;
            clearData();
            addReferralPromotions();
            addPromotionsFromExtraData();
            buildTagList();
            markNewPromotions();
            addAllPromotionsTab();
            buildWithoutExpiredTags();
            // 4 marks a full build and 3 a cancel before any work. onResult notifies the listener
            // for both, and clears the data first on 3.
            return 4;
        }

        @Override
        protected void onPostExecute(Integer result) {
            onResult(result);
        }

        protected void onResult(Integer result) {
            loading = false;
            if (result == 4) {
                if (listener != null) {
                    listener.onDataPromotionDataPrepared();
                }
            } else if (result == 3) {
                clearData();
                if (listener != null) {
                    listener.onDataPromotionDataPrepared();
                }
            }
        }

        @Override
        protected void onCancelled(Integer result) {
            onCancelledResult(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            clearData();
        }

        /**
         * Any data built by a cancelled task is discarded, unless a newer load has replaced the
         * task and is building its own.
         */
        protected void onCancelledResult(Integer result) {
            if (loadTask != this)
                return;
            super.onCancelled(result);
            loading = false;
            clearData();
        }
    }

    private class PromotionBucket {
        private ArrayList<Promotion> activeList = new ArrayList<Promotion>();
        private ArrayList<Promotion> expiredList = new ArrayList<Promotion>();

        private ArrayList<Promotion> getActive() {
            return this.activeList;
        }

        private ArrayList<Promotion> getExpired() {
            return this.expiredList;
        }

        /**
         * Empties the lists in place, so the same list objects stay in use.
         */
        private void clear() {
            if (this.activeList != null && this.activeList.size() > 0) {
                this.activeList.clear();
            }
            if (this.expiredList != null && this.expiredList.size() > 0) {
                this.expiredList.clear();
            }
        }
    }

    private static void sortByTimestamp(ArrayList<Promotion> items) {
        if (items != null) {
            Collections.sort(items, (o1, o2) -> compareByTimestamp(o1, o2));
        }
    }

    /**
     * Two active promotions compare by timestamp in whole seconds, older first. Active promotions
     * go before inactive ones, and two inactive promotions compare equal.
     */
    private static int compareByTimestamp(Promotion a1, Promotion a2) {
        // Example: timestamps 1500 and 1999 both become 1 and compare equal, while 999 (0) sorts
        // before 1000 (1).
        if (a1.isActive() && a2.isActive()) {
            return Long.compare(a1.getUniqueTimeStamp() / 1000, a2.getUniqueTimeStamp() / 1000);
        }
        if (a1.isActive() != a2.isActive()) {
            return a1.isActive() ? -1 : 1;
        }
        return 0;
    }

    /**
     * Returns a new list with only the active entries, in input order. A null input gives an empty
     * list, and the input itself is not changed.
     */
    public static List<Promotion> filterActive(List<Promotion> promotionList) {
        ArrayList<Promotion> promotions = new ArrayList<>();

        if (promotionList == null) return new ArrayList<>();
        for (int i = 0; i < promotionList.size(); i++) {
            if (promotionList.get(i).isActive()) {
                promotions.add(promotionList.get(i));
            }
        }

        return promotions;
    }

    /**
     * Marks an active regular promotion new when a previous time is stored and the promotion was
     * updated later, then stores the latest update time seen. Example: stored 100 with updates 90
     * and 150 marks only the 150 one and stores 150. With nothing stored, nothing is marked; with
     * no active promotions, 0 is stored.
     */
    private void markNewPromotions() {
        long latestTime = 0;
        for (Promotion promotion : activeBuckets.getActive()) {
            promotion.setNew(AppPreferences.getLastPromoUpdateTime() > 0 && (AppPreferences.getLastPromoUpdateTime() < promotion.getUpdatedTimeStamp()));
            if (latestTime < promotion.getUpdatedTimeStamp()) {
                latestTime = promotion.getUpdatedTimeStamp();
            }
        }
        AppPreferences.setLastPromoUpdateTime(latestTime);
    }

    /**
     * Drops only the shared reference; a caller that kept the old instance still holds it.
     */
    public void reset() {
        instance = null;
    }
}
