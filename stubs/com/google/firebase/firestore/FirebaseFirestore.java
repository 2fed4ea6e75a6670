// Stand-in for Firebase Firestore, an in-memory document database: one database for the whole process.
package com.google.firebase.firestore;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class FirebaseFirestore {
    private static final FirebaseFirestore instance = new FirebaseFirestore();
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final Random random = new SecureRandom();

    /** Each document's fields by its path ("Jobs/42" or "Jobs/42/Visits/1"), in stored form. */
    final Map<String, Map<String, Object>> documents = new HashMap<>();
    final List<Query.Watch> watches = new ArrayList<>();
    /** Paths (documents, collections or collection ids) that the server's rules refuse: a test's own setting. */
    public static final Set<String> denied = new HashSet<>();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    /** Empties the database and drops its snapshot listeners, so that each test starts afresh. */
    public static void reset() {
        synchronized (instance) {
            instance.documents.clear();
            instance.watches.clear();
            denied.clear();
        }
    }

    public CollectionReference collection(String path) {
        // No path check, while Firestore throws IllegalArgumentException for a path with an even
        // number of segments.
        return new CollectionReference(this, path);
    }

    /** Every collection with this id, at any depth. */
    public Query collectionGroup(String collectionId) {
        // No id check, while Firestore throws IllegalArgumentException for an id containing a
        // slash.
        return new Query(this, null, collectionId);
    }

    static String newId() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
        }
        return id.toString();
    }

    /** The PERMISSION_DENIED error for a path at or under a denied one, else null. */
    static FirebaseFirestoreException refusal(String path) {
        for (String rule : denied) {
            if (path.equals(rule) || path.startsWith(rule + "/")) {
                return new FirebaseFirestoreException("PERMISSION_DENIED: " + path,
                        FirebaseFirestoreException.Code.PERMISSION_DENIED);
            }
        }
        return null;
    }

    synchronized DocumentSnapshot snapshot(String path) {
        return new DocumentSnapshot(path, documents.get(path));
    }

    /** Replaces the document, then tells each listener whose results this changes. */
    synchronized void put(String path, Map<String, Object> fields) {
        documents.put(path, fields);
        for (Query.Watch watch : new ArrayList<>(watches)) {
            watch.refresh();
        }
    }

    /** Sets the given fields of an existing document; false when there is no such document. */
    synchronized boolean update(String path, Map<String, Object> fields) {
        Map<String, Object> old = documents.get(path);
        if (old == null) {
            return false;
        }
        Map<String, Object> merged = new HashMap<>(old);
        merged.putAll(fields);
        put(path, merged);
        return true;
    }
}
