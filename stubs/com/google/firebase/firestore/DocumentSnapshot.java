// Stand-in for Firebase Firestore, an in-memory document database: one document as it was when read.
package com.google.firebase.firestore;

import java.util.Map;

/**
 * No getId or getReference here, unlike Firestore's DocumentSnapshot.
 */
public class DocumentSnapshot {
    final String path;
    /** The fields in stored form, or null when the document does not exist. */
    final Map<String, Object> data;

    DocumentSnapshot(String path, Map<String, Object> data) {
        this.path = path;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getData() {
        return (Map<String, Object>) Values.store(data);
    }

    /** The field's value: Long, Double, String, Boolean, Date, GeoPoint, ArrayList, HashMap or null. */
    public Object get(String field) {
        return data == null ? null : Values.store(data.get(field));
    }

    public String getString(String field) {
        return (String) get(field);
    }

    public Long getLong(String field) {
        Number value = (Number) get(field);
        return value == null ? null : value.longValue();
    }

    /** The document as a bean of this class, or null when the document does not exist. */
    public <T> T toObject(Class<T> type) {
        return data == null ? null : type.cast(Values.read(data, type));
    }
}
