/*
 * Keeps a cached copy of the program catalogue and answers program questions from it together with
 * the stored user's segmentation. checkForUpdate compares the remote lastUpdatedTime with the
 * cached one and answers one DataUpdateListener. fetchSegmentationData downloads the whole
 * catalogue, saves it and tells every registered SegmentationListener. The lookup methods never
 * touch the database: on each call they read the catalogue and the user from AppPreferences, so
 * they reflect the latest saved fetch and user data.
 */
package com.rentebex.controller.firebase;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.rentebex.model.User;
import com.rentebex.model.others.extradata.segmentation.BaseSegmentationData;
import com.rentebex.model.others.extradata.segmentation.Program;
import com.rentebex.model.others.extradata.segmentation.SegmentationData;
import com.rentebex.model.user.segment.CurrentProgram;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.DebugLogger;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the program (segmentation) catalogue from segmentationData/android cached in the
 * preferences, and matches it against the user's own segmentation: the current program, the
 * segments the user belongs to (an upselling program is one of those), and the program product
 * ids. A program's productId holds its product ids in priority order, comma-separated, e.g.
 * "101,102,103".
 */
public class SegmentationManager {

    /**
     * Both the update check and the fetch use this path; lastUpdatedTime is read as its child.
     */
    private static final String SEGMENTATION_PATH = "segmentationData/android";
    /**
     * Compared case-insensitively against the current program code.
     */
    private static final String PROGRAM_BROAYOUN = "BROAYOUN";
    /**
     * Looked up among the user's segment programs, not in the catalogue.
     */
    private static final String SEGMENT_BRODEF = "BRODEF";

    private static SegmentationManager instance;
    private List<SegmentationListener> listeners;
    /**
     * Held in fields because the shared listener objects remove themselves through them once their
     * read finishes.
     */
    private DatabaseReference lastUpdatedRef;
    private DatabaseReference segmentationRef;
    /**
     * Only the latest checkForUpdate caller is kept and answered.
     */
    private FirebaseManager.DataUpdateListener listener;

    public interface SegmentationListener {
        void onSegmentationDataUpdated(BaseSegmentationData data, boolean updatesAvailable);
    }

    public SegmentationManager() {
        listeners = new CopyOnWriteArrayList<>();
    }

    public static SegmentationManager getInstance() {
        if (instance == null) {
            instance = new SegmentationManager();
        }
        return instance;
    }

    public void checkForUpdate(FirebaseManager.DataUpdateListener listener) {
        User userData = AppPreferences.getUserData();
        FirebaseDatabase database = FirebaseManager.getInstance().getDatabase();
        if (userData == null || database == null) {
            return;
        }
        lastUpdatedRef = database.getReference(SEGMENTATION_PATH + "/lastUpdatedTime");
        // goOnline reconnects the database if it was put offline, so the read can reach the
        // server.
        database.goOnline();
        lastUpdatedRef.keepSynced(true);
        // Removing first ensures the shared listener is registered only once, even if an earlier
        // check is still pending.
        lastUpdatedRef.removeEventListener(lastUpdatedListener);
        this.listener = listener;
        lastUpdatedRef.addListenerForSingleValueEvent(lastUpdatedListener);
    }

    private ValueEventListener lastUpdatedListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            DebugLogger.logWarning(SegmentationManager.class, "SegmentationManager onDataChange isSegmentationDataUpdated");
            // getSegmentationData never returns null; a cache that was never filled has time 0.
            long cachedTime = AppPreferences.getSegmentationData().getLastUpdatedTime();
            if (cachedTime == 0 || dataSnapshot.getValue() == null) {
                notifyUpdateAvailable(true);
                return;
            }
            try {
                Long updatedTime = dataSnapshot.getValue(Long.class);
                // Example: cached 1700 and remote 1700 give false; remote 1800 gives true; a
                // non-numeric value throws and gives true.
                notifyUpdateAvailable(updatedTime == null || updatedTime.longValue() != cachedTime);
            } catch (Exception e) {
                e.printStackTrace();
                notifyUpdateAvailable(true);
            } finally {
                if (lastUpdatedRef != null) {
                    lastUpdatedRef.removeEventListener(this);
                }
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {
            // A cancelled check reports an update, the same as a missing time.
            notifyUpdateAvailable(true);
        }
    };

    private void notifyUpdateAvailable(boolean isUpdateAvailable) {
        if (listener != null) {
            listener.dataUpdateAvailable(isUpdateAvailable);
        }
    }

    private ValueEventListener segmentationListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            try {
                DebugLogger.logWarning(SegmentationManager.class, "SegmentationManager onDataChange fetchSegmentationData");
                // The snapshot value is serialized once, and that same string is both parsed and
                // stored, so the cache holds exactly the server's JSON.
                String segmentationString = new Gson().toJson(dataSnapshot.getValue());
                BaseSegmentationData segmentationData = new Gson().fromJson(segmentationString, BaseSegmentationData.class);
                // The raw JSON is stored only after it parsed.
                AppPreferences.setSegmentationData(segmentationString);
                for (SegmentationListener segmentationListener : listeners) {
                    // Listeners get true here; an empty node parses to null, so they then receive
                    // null with true.
                    segmentationListener.onSegmentationDataUpdated(segmentationData, true);
                }
            } catch (Exception e) {
                // Listeners are told of the failure with null and false before the error is
                // logged.
                onCancelled(null);
                e.printStackTrace();
                Crashlytics.logException(e);
            } finally {
                if (segmentationRef != null) {
                    // Removal runs in finally, so the listener is unregistered after success and
                    // after a parse error alike.
                    segmentationRef.removeEventListener(this);
                }
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {
            for (SegmentationListener segmentationListener : listeners) {
                segmentationListener.onSegmentationDataUpdated(null, false);
            }
            if (segmentationRef != null) {
                segmentationRef.removeEventListener(this);
            }
        }
    };

    public void fetchSegmentationData() {
        User userData = AppPreferences.getUserData();
        FirebaseDatabase database = FirebaseManager.getInstance().getDatabase();
        if (userData == null || database == null) {
            return;
        }
        database.goOnline();
        segmentationRef = database.getReference(SEGMENTATION_PATH);
        // The shared listener is removed before adding, so overlapping fetches do not deliver
        // twice.
        segmentationRef.removeEventListener(segmentationListener);
        segmentationRef.keepSynced(true);
        segmentationRef.addListenerForSingleValueEvent(segmentationListener);
    }

    /**
     * Tells the listeners about the cached data without reading the database.
     */
    public void notifySegmentationListeners(boolean isChanged) {
        for (SegmentationListener segmentationListener : listeners) {
            // Unlike the fetch path, listeners here receive the caller's flag rather than always
            // true.
            segmentationListener.onSegmentationDataUpdated(AppPreferences.getSegmentationData(), isChanged);
        }
    }

    public void addListener(SegmentationListener segmentationListener) {
        // Duplicate registrations are ignored.
        if (!listeners.contains(segmentationListener)) {
            listeners.add(segmentationListener);
        }
    }

    public void removeListener(SegmentationListener segmentationListener) {
        listeners.remove(segmentationListener);
    }

    /**
     * The catalogue entry of the user's current program, or null.
     */
    public Program getCurrentProgramData() {
        CurrentProgram currentProgram = getUserCurrentProgram();
        // Null when the user has no current program or when its code is not in the catalogue.
        return currentProgram != null ? findProgram(currentProgram.getProgramCode()) : null;
    }

    /**
     * The current program while it still has days remaining, or null.
     */
    public Program getActiveProgram() {
        CurrentProgram currentProgram = getUserCurrentProgram();
        // Zero or negative remaining days means the program has ended.
        if (currentProgram == null || currentProgram.getRemainingDays() <= 0) {
            return null;
        }
        return findProgram(currentProgram.getProgramCode());
    }

    /**
     * The first catalogue program, other than the current one, whose code is one of the user's
     * segments; null when there is none.
     */
    public Program getMatchedUpSellingProgram() {
        User user = AppPreferences.getUserData();
        List<Program> programs = getPrograms();
        if (user == null || user.getSegmentation() == null || programs == null) {
            return null;
        }
        CurrentProgram currentProgram = getUserCurrentProgram();
        String currentCode = currentProgram != null ? currentProgram.getProgramCode() : null;
        // The catalogue's order decides which program wins when several of the user's segments
        // match.
        for (Program program : programs) {
            // Programs with an empty code are skipped and the current code is excluded
            // case-insensitively; equalsIgnoreCase with null is false, so without a current
            // program every coded program may match.
            if (!TextUtils.isEmpty(program.getProgramCode()) && !program.getProgramCode().equalsIgnoreCase(currentCode)
                    && user.getSegmentation().getSegmentProgram(program.getProgramCode()) != null) {
                return program;
            }
        }
        return null;
    }

    /**
     * The first product id of the current program, or 0 when it has none.
     */
    public int getProductId() {
        ArrayList<Integer> productIds = parseProductIds(getCurrentProgramData());
        // Example: productId "101,102" gives 101; no current program, or an empty productId, gives
        // 0.
        return productIds.size() > 0 ? productIds.get(0) : 0;
    }

    /**
     * Product ids in priority order: those of the upselling program, then those of the current
     * program. Each program's products belong to its own biller, so a buy page keeps only its own.
     */
    public ArrayList<Integer> getProductsPriority() {
        ArrayList<Integer> productIds = parseProductIds(getMatchedUpSellingProgram());
        // Example: upselling "201,202" and current "101" give [201, 202, 101]; with no upselling
        // program only the current ids remain. Duplicates are not removed.
        productIds.addAll(parseProductIds(getCurrentProgramData()));
        return productIds;
    }

    public boolean isBroaYoun() {
        CurrentProgram currentProgram = getUserCurrentProgram();
        return currentProgram != null && PROGRAM_BROAYOUN.equalsIgnoreCase(currentProgram.getProgramCode());
    }

    /**
     * In the BROAYOUN program, or in the default broker segment BRODEF.
     */
    public boolean isBroaYounOrDefault() {
        if (isBroaYoun()) {
            return true;
        }
        User user = AppPreferences.getUserData();
        // Membership is tested through getSegmentProgram on the user's segmentation, which is
        // separate from the catalogue.
        return user != null && user.getSegmentation() != null && user.getSegmentation().getSegmentProgram(SEGMENT_BRODEF) != null;
    }

    public void clearInstance() {
        // Only the static reference is dropped; registered listeners stay with the old instance.
        instance = null;
    }

    private List<Program> getPrograms() {
        // getSegmentationData is relied on never to return null, so only the inner data is
        // checked.
        SegmentationData segmentationData = AppPreferences.getSegmentationData().getSegmentationData();
        return segmentationData != null ? segmentationData.getPrograms() : null;
    }

    private CurrentProgram getUserCurrentProgram() {
        User user = AppPreferences.getUserData();
        // Each level of the user's segmentation may be missing, and any gap means no current
        // program.
        if (user == null || user.getSegmentation() == null || user.getSegmentation().getPrograms() == null) {
            return null;
        }
        return user.getSegmentation().getPrograms().getCurrentProgram();
    }

    private Program findProgram(String programCode) {
        List<Program> programs = getPrograms();
        if (TextUtils.isEmpty(programCode) || programs == null) {
            return null;
        }
        for (Program program : programs) {
            // Matching is case-insensitive, and the first match in catalogue order wins.
            if (programCode.equalsIgnoreCase(program.getProgramCode())) {
                return program;
            }
        }
        return null;
    }

    private ArrayList<Integer> parseProductIds(Program program) {
        ArrayList<Integer> productIds = new ArrayList<>();
        if (program == null || TextUtils.isEmpty(program.getProductId())) {
            return productIds;
        }
        // Example: " 101, x,103 " gives [101, 103]. The "x" fails to parse and is logged rather
        // than thrown; an empty piece, as in "101,,102", also fails this way.
        for (String productId : program.getProductId().split(",")) {
            try {
                productIds.add(Integer.parseInt(productId.trim()));
            } catch (NumberFormatException e) {
                Crashlytics.logException(e);
            }
        }
        return productIds;
    }
}
