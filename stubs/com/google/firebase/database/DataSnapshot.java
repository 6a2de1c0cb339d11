// Stand-in for Firebase Realtime Database (not served on Maven Central): an immutable copy of the
// data at one location of the in-memory tree, readable as plain values or mapped onto a model class.
package com.google.firebase.database;

public class DataSnapshot {

    private final DatabaseReference reference;
    private final Object treeValue;

    DataSnapshot(DatabaseReference reference, Object treeValue) {
        this.reference = reference;
        this.treeValue = treeValue;
    }

    /**
     * The data as String, Long, Double, Boolean, Map&lt;String, Object&gt; or List&lt;Object&gt;
     * (a node whose keys are mostly the indexes 0..n), or null when nothing is stored here.
     */
    public Object getValue() {
        return ObjectMapping.toPlain(treeValue);
    }

    /** The data mapped onto valueType: a boxed primitive, String, Map, List or model class. */
    public <T> T getValue(Class<T> valueType) {
        return ObjectMapping.toObject(ObjectMapping.toPlain(treeValue), valueType);
    }

    @Override
    public String toString() {
        // The key shown is the whole path, such as "/a/b", where Firebase shows only the last
        // segment, "b".
        return "DataSnapshot { key = " + reference + ", value = " + getValue() + " }";
    }
}
