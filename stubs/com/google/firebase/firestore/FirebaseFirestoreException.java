// Stand-in for Firebase Firestore, an in-memory document database: the error a failed read or write reports.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {

    /**
     * Only two codes, while Firestore's Code has many more.
     */
    public enum Code { NOT_FOUND, PERMISSION_DENIED }

    private final Code code;

    public FirebaseFirestoreException(String message, Code code) {
        super(message);
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
