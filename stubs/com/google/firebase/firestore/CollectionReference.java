// Stand-in for Firebase Firestore, an in-memory document database: the address of a collection, and the query of all of it.
package com.google.firebase.firestore;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore db, String path) {
        super(db, path, null);
    }

    /** A new document with a random id; nothing is written until it is set. */
    public DocumentReference document() {
        return document(FirebaseFirestore.newId());
    }

    public DocumentReference document(String id) {
        return new DocumentReference(db, path + "/" + id);
    }
}
