// Stand-in for Firebase Firestore, an in-memory document database: a value that the write turns into the current time.
package com.google.firebase.firestore;

public final class FieldValue {

    private FieldValue() {
    }

    /**
     * Only serverTimestamp, while Firestore also has delete and increment.
     */
    public static FieldValue serverTimestamp() {
        return new FieldValue();
    }
}
