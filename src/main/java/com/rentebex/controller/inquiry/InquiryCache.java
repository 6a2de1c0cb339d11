/*
 * Keeps the app's stored inquiries, held through AppPreferences, in step with the server and
 * answers lookups over them. fetchInquiries runs an InquiryFetchTask and, on success or error,
 * rewrites the stored list and calls every registered InquiryUpdateListener. updateInquiry moves a
 * changed inquiry to the front of the stored list or drops it, and queues cancelled inquiries that
 * carry a message in an in-memory pending list. Two static maps index the stored inquiries by
 * category code and by biller ID and are filled only by rebuildIndexes. Shown and read inquiries
 * are remembered in separate preference maps keyed by inquiry ID.
 */
package com.rentebex.controller.inquiry;

import android.app.Activity;
import android.text.TextUtils;

import com.rentebex.api.request.inquiry.InquiryFetchTask;
import com.rentebex.controller.ActivityLifecycleTracker;
import com.rentebex.controller.AppController;
import com.rentebex.enums.InquiryStatus;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.listeners.AppStateChangedListener;
import com.rentebex.listeners.InquiryListener;
import com.rentebex.model.inquiry.Inquiry;
import com.rentebex.model.inquiry.InquiryData;
import com.rentebex.model.inquiry.InquiryResponse;
import com.rentebex.utils.AppPreferences;
import com.crashlytics.android.Crashlytics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class InquiryCache implements AppStateChangedListener {
    private static InquiryCache instance = null;

    /**
     * Static, so both maps outlive clearInstance and onAppMaximized. A later entry with the same
     * key overwrites an earlier one, so each key maps to the last stored inquiry with that code or
     * biller ID.
     */
    private static HashMap<String, Inquiry> inquiriesByCategory = new HashMap<>();
    private static HashMap<String, Inquiry> inquiriesByBiller = new HashMap<>();

    /**
     * Lives only in memory and is lost whenever the instance is replaced.
     */
    private List<Inquiry> pendingInquiries = new CopyOnWriteArrayList<>();

    /**
     * Copy-on-write, so the fetch callbacks can iterate the listeners while others are added or
     * removed.
     */
    private List<InquiryUpdateListener> updateListeners = new CopyOnWriteArrayList<>();

    /**
     * Registers for app state callbacks as soon as the instance is built, which is what lets
     * onAppMaximized reset it.
     */
    private InquiryCache() {
        ActivityLifecycleTracker.getInstance().addListener(this);
    }

    public static InquiryCache getInstance() {
        if (instance == null) {
            instance = new InquiryCache();
        }

        return instance;
    }

    public void clearInstance() {
        instance = null;
    }

    /**
     * Refills both maps from the stored list. The category map is cleared only when that list is
     * non-null, while the biller map is always cleared.
     */
    public static void rebuildIndexes() {
        if (AppPreferences.getInquiries() != null) {
            inquiriesByCategory.clear();
        }
        inquiriesByBiller.clear();

        for (Inquiry inquiry : AppPreferences.getInquiries()) {
            inquiriesByCategory.put(inquiry.getCategoryCode(), inquiry);
            inquiriesByBiller.put(inquiry.getBillerId(), inquiry);
        }
    }

    /**
     * Returns the live static map, so callers see later rebuilds and any changes they make reach
     * the index.
     */
    public static HashMap<String, Inquiry> getCategoryIndex() {
        return inquiriesByCategory;
    }

    /**
     * Ignores a listener that is already registered, so each one is called once per fetch.
     */
    public void addUpdateListener(InquiryUpdateListener listener) {
        if (!updateListeners.contains(listener)) {
            updateListeners.add(listener);
        }
    }

    public void removeUpdateListener(InquiryUpdateListener listener) {
        if (updateListeners.size() > 0) {
            if (updateListeners.contains(listener)) {
                updateListeners.remove(listener);
            }
        }
    }

    /**
     * Records the ID in the closed-inquiries preference map, which getFirstUnshownProcessed
     * checks; calling it again just rewrites true.
     */
    public void markShown(Inquiry inquiry) {
        HashMap<String, Boolean> closedInquiries = AppPreferences.getClosedInquiries();
        closedInquiries.put(inquiry.getId(), true);

        AppPreferences.setClosedInquiries(closedInquiries);
    }

    /**
     * Walks the stored list in order. Because updateInquiry inserts at index 0, the most recently
     * updated processed inquiry not yet passed to markShown wins.
     */
    public Inquiry getFirstUnshownProcessed() {
        List<Inquiry> inquiries = AppPreferences.getInquiries();
        HashMap<String, Boolean> closedInquiries = AppPreferences.getClosedInquiries();

        for (int i = 0; i < inquiries.size(); i++) {
            if (inquiries.get(i).getStatus() == InquiryStatus.PROCESSED) {
                if (!closedInquiries.containsKey(inquiries.get(i).getId())) {
                    return inquiries.get(i);
                }
            }
        }

        return null;
    }

    /**
     * Matches IDs without regard to case and counts only processed inquiries.
     */
    public boolean isProcessed(Inquiry target) {
        List<Inquiry> inquiries = AppPreferences.getInquiries();

        for (Inquiry inquiry : inquiries) {
            if (inquiry.getStatus() == InquiryStatus.PROCESSED) {
                if (inquiry.getId().equalsIgnoreCase(target.getId())) {
                    return true;
                }
            }
        }

        return false;
    }

    public Inquiry findById(String inquiryId) {
        List<Inquiry> inquiries = AppPreferences.getInquiries();

        for (Inquiry inquiry : inquiries) {
            if (inquiry.getId().equalsIgnoreCase(inquiryId)) {
                return inquiry;
            }
        }

        return null;
    }

    /**
     * Returns the first stored inquiry whose category code matches without regard to case, or null
     * when none matches or nothing is stored.
     */
    public Inquiry findByCategory(RechargeCategory category) {
        if (AppPreferences.getInquiries() != null) {
            for (Inquiry inquiry : AppPreferences.getInquiries()) {
                if (category.getCode().equalsIgnoreCase(inquiry.getCategoryCode())) {
                    return inquiry;
                }
            }
        }

        return null;
    }

    public Inquiry findByCategoryAndBiller(RechargeCategory category, String billerName) {
        // Folds the three BPJS subcategories into BPJS before matching, so BPJS_TK, for example,
        // finds an inquiry stored under the BPJS code. The biller match below is exact and
        // case-sensitive, unlike the category match.
        if (category == RechargeCategory.BPJS_KG || category == RechargeCategory.BPJS_JT || category == RechargeCategory.BPJS_TK) {
            category = RechargeCategory.BPJS;
        }

        for (Inquiry inquiry : AppPreferences.getInquiries()) {
            if (category.getCode().equalsIgnoreCase(inquiry.getCategoryCode())) {
                if (billerName.equals(inquiry.getBillerId())) {
                    return inquiry;
                }
            }
        }

        return null;
    }

    /**
     * Uses the read-inquiries map filled by recordProcessed, which is separate from the closed map
     * used by markShown.
     */
    public boolean isUnshownProcessed(Inquiry inquiry) {
        return inquiry.getStatus() == InquiryStatus.PROCESSED && !(AppPreferences.getReadInquiries().containsKey(inquiry.getId()));
    }

    public void recordProcessed(Inquiry inquiry) {
        HashMap<String, Inquiry> readInquiries = AppPreferences.getReadInquiries();

        readInquiries.put(inquiry.getId(), inquiry);
        AppPreferences.setReadInquiries(readInquiries);
    }

    /**
     * Removes at most the first entry with an equal ID and always writes the list back, even when
     * nothing matched.
     */
    public void removeFromStore(Inquiry inquiry) {
        List<Inquiry> inquiries = AppPreferences.getInquiries();

        for (int i = 0; i < inquiries.size(); i++) {
            if (inquiries.get(i).getId().equals(inquiry.getId())) {
                inquiries.remove(i);
                break;
            }
        }

        AppPreferences.setInquiries(inquiries);
    }

    public Inquiry getFirstPending() {
        if (pendingInquiries != null && pendingInquiries.size() > 0) {
            return pendingInquiries.get(0);
        } else {
            return null;
        }
    }

    /**
     * Removes the first pending entry that matches either by ID or by category code without regard
     * to case, so an update to one inquiry also clears a pending inquiry of the same category.
     */
    public void removeFromPending(Inquiry inquiry) {
        for (int i = 0; i < pendingInquiries.size(); i++) {
            if (inquiry.getId().equals(pendingInquiries.get(i).getId()) || inquiry.getCategoryCode().equalsIgnoreCase(pendingInquiries.get(i).getCategoryCode())) {
                pendingInquiries.remove(i);
                break;
            }
        }
    }

    /**
     * The order matters: removing first keeps one stored copy per ID, and re-adding at index 0
     * puts the latest update first. Inquiries in other states, such as CANCELLED, are left out of
     * the stored list. Example: a CANCELLED inquiry with message "x" is removed from the store and
     * from the pending list, then placed at the front of the pending list for getFirstPending.
     */
    public void updateInquiry(Inquiry inquiry) {
        removeFromStore(inquiry);

        if (inquiry.getStatus() == InquiryStatus.PROCESSED || inquiry.getStatus() == InquiryStatus.REQUESTED) {
            List<Inquiry> inquiries = AppPreferences.getInquiries();

            inquiries.add(0, inquiry);
            AppPreferences.setInquiries(inquiries);
        }

        removeFromPending(inquiry);

        if (inquiry.getStatus() == InquiryStatus.CANCELLED) {
            if (!TextUtils.isEmpty(inquiry.getMessage())) {
                pendingInquiries.add(0, inquiry);
            }
        }

    }

    public void fetchInquiries(Activity activity) {
        final InquiryFetchTask task = new InquiryFetchTask(activity, new InquiryListener() {
            @Override
            public void onSuccessListener(InquiryData inquiryData) {
                // A non-empty result starts the socket connection and stores the list, while an
                // empty result clears the stored, closed and read preferences together.
                if (inquiryData.getInquiry().size() > 0) {
                    AppController.getInstance().startSocketConnection();
                    AppPreferences.setInquiries(inquiryData.getInquiry());
                } else {
                    AppPreferences.setInquiries(null);
                    AppPreferences.setClosedInquiries(null);
                    AppPreferences.setReadInquiries(null);
                }

                InquiryCache.InquiryUpdateListener listener;
                // Every listener receives the same fetched list; the loop's update clause makes
                // the call after next() has assigned the listener.
                for (Iterator iterator = updateListeners.iterator(); iterator.hasNext(); listener.onCheckInquiryUpdate(inquiryData.getInquiry()))
                    listener = (InquiryCache.InquiryUpdateListener) iterator.next();
            }

            @Override
            public void onErrorListener(InquiryResponse response) {
                // On error, the stored inquiries are cleared and listeners receive null instead of
                // a list.
                AppPreferences.setInquiries(null);

                InquiryCache.InquiryUpdateListener listener;
                for (Iterator iterator = updateListeners.iterator(); iterator.hasNext(); listener.onCheckInquiryUpdate(null))
                    listener = (InquiryCache.InquiryUpdateListener) iterator.next();
            }
        });

        // Runs the task only when user data is stored; otherwise it logs an exception named after
        // this class to Crashlytics, and no listener is called.
        if (AppPreferences.getUserData() != null) {
            task.execute();
        } else {
            Crashlytics.logException(new Exception(getClass().getSimpleName()));
        }
    }

    @Override
    public void onAppMaximized() {
        // Unregisters and discards the shared instance, so the next getInstance builds one with
        // empty pending and listener lists, while the static indexes stay as they were.
        ActivityLifecycleTracker.getInstance().removeListener(this);
        instance = null;
    }

    @Override
    public void onAppMinimized() {

    }

    @Override
    public void onAppLaunched() {

    }

    public interface InquiryUpdateListener {
        void onCheckInquiryUpdate(List<Inquiry> inquiries);
    }

}
