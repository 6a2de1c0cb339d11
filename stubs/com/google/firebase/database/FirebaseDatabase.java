// Stand-in for Firebase Realtime Database (not served on Maven Central): the hosted database is
// not rebuilt, so this keeps an in-memory tree of maps and plain values (String, Long, Double,
// Boolean), seeded at first use from the class-path resource "firebase-data.json" (a JSON export
// of the database). References read and write paths of the tree; value listeners get the current
// snapshot and again after every change under (or over) their path, on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {

    static final String TAG = "FirebaseDatabase";
    private static final String SEED_RESOURCE = "firebase-data.json";

    private static FirebaseDatabase instance;

    private final Object lock = new Object();
    private Map<String, Object> root = new HashMap<>();
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase() {
        loadSeed();
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            // Works without FirebaseApp.initializeApp, where Firebase throws IllegalStateException
            // when the default app was never initialized.
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** Writes already stay in memory for the life of the process; nothing else to turn on. */
    public void setPersistenceEnabled(boolean isEnabled) {
    }

    /** There is no server to connect to: reads and writes always go to the in-memory tree. */
    public void goOnline() {
    }

    public void goOffline() {
    }

    // ---- tree access used by DatabaseReference ----

    Object read(List<String> path) {
        synchronized (lock) {
            return ObjectMapping.copyTree(nodeAt(path));
        }
    }

    void write(List<String> path, Object treeValue) {
        synchronized (lock) {
            if (path.isEmpty()) {
                // A value that is not a map written at the root empties the whole tree, where
                // Firebase stores the plain value at the root.
                root = treeValue instanceof Map ? castMap(treeValue) : new HashMap<String, Object>();
            } else if (treeValue == null) {
                remove(path);
            } else {
                Map<String, Object> parent = root;
                for (int i = 0; i < path.size() - 1; i++) {
                    Object next = parent.get(path.get(i));
                    if (!(next instanceof Map)) {
                        next = new HashMap<String, Object>();
                        parent.put(path.get(i), next);
                    }
                    parent = castMap(next);
                }
                parent.put(path.get(path.size() - 1), treeValue);
            }
            dispatchChanges(path);
        }
    }

    void addListener(List<String> path, ValueEventListener listener, boolean single, DatabaseReference reference) {
        synchronized (lock) {
            Registration registration = new Registration(path, listener, single, reference);
            registrations.add(registration);
            schedule(registration, read(path));
        }
    }

    void removeListener(List<String> path, ValueEventListener listener) {
        synchronized (lock) {
            for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
                Registration registration = it.next();
                if (registration.listener == listener && registration.path.equals(path)) {
                    registration.active = false;
                    it.remove();
                }
            }
        }
    }

    // ---- internals ----

    private Object nodeAt(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** Removes the node and then every parent left empty, as an empty node does not exist. */
    private void remove(List<String> path) {
        List<Map<String, Object>> parents = new ArrayList<>();
        Map<String, Object> parent = root;
        for (int i = 0; i < path.size() - 1; i++) {
            Object next = parent.get(path.get(i));
            if (!(next instanceof Map)) {
                return;
            }
            parents.add(parent);
            parent = castMap(next);
        }
        parent.remove(path.get(path.size() - 1));
        for (int i = parents.size() - 1; i >= 0 && parent.isEmpty(); i--) {
            parents.get(i).remove(path.get(i));
            parent = parents.get(i);
        }
    }

    /** Tells every listener whose path is at, under or over the changed path, if its value changed. */
    private void dispatchChanges(List<String> changedPath) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.scheduledOnce || !related(registration.path, changedPath)) {
                continue;
            }
            Object value = read(registration.path);
            if (!Objects.equals(value, registration.lastValue)) {
                schedule(registration, value);
            }
        }
    }

    private void schedule(final Registration registration, Object value) {
        registration.lastValue = value;
        if (registration.single) {
            registration.scheduledOnce = true;
        }
        final DataSnapshot snapshot = new DataSnapshot(registration.reference, ObjectMapping.copyTree(value));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (!registration.active) {
                        return;
                    }
                    if (registration.single) {
                        registration.active = false;
                        registrations.remove(registration);
                    }
                }
                registration.listener.onDataChange(snapshot);
            }
        });
    }

    private static boolean related(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        return a.subList(0, n).equals(b.subList(0, n));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object map) {
        return (Map<String, Object>) map;
    }

    private void loadSeed() {
        try {
            InputStream in = FirebaseDatabase.class.getClassLoader().getResourceAsStream(SEED_RESOURCE);
            if (in == null) {
                Log.w(TAG, SEED_RESOURCE + " not found on the class path: the database starts empty");
                return;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            Object seed = fromJson(new JSONObject(out.toString("UTF-8")));
            root = seed instanceof Map ? castMap(seed) : new HashMap<String, Object>();
        } catch (Exception e) {
            Log.e(TAG, "could not read " + SEED_RESOURCE, e);
        }
    }

    /** JSON objects become maps, arrays become maps keyed "0", "1", ... as the database stores them. */
    private static Object fromJson(Object json) throws Exception {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = fromJson(object.get(key));
                if (value != null) {
                    map.put(key, value);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            Map<String, Object> map = new HashMap<>();
            for (int i = 0; i < array.length(); i++) {
                Object value = fromJson(array.get(i));
                if (value != null) {
                    map.put(String.valueOf(i), value);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (json == JSONObject.NULL) {
            return null;
        }
        return ObjectMapping.toTree(json);
    }

    private static class Registration {
        final List<String> path;
        final ValueEventListener listener;
        final boolean single;
        final DatabaseReference reference;
        Object lastValue;
        boolean scheduledOnce;
        boolean active = true;

        Registration(List<String> path, ValueEventListener listener, boolean single, DatabaseReference reference) {
            this.path = path;
            this.listener = listener;
            this.single = single;
            this.reference = reference;
        }
    }
}
