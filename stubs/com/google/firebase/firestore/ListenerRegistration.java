// Stand-in for Firebase Firestore, an in-memory document database: stops a snapshot listener.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
