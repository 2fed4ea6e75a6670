// Stand-in for Firebase Firestore, an in-memory document database: receives a query's results as they change.
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
