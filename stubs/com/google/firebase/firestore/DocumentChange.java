// Stand-in for Firebase Firestore, an in-memory document database: how one document of a query's results changed.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * No getOldIndex or getNewIndex here, unlike Firestore's DocumentChange.
 */
public class DocumentChange {

    public enum Type { ADDED, MODIFIED, REMOVED }

    private final Type type;
    private final QueryDocumentSnapshot document;

    private DocumentChange(Type type, QueryDocumentSnapshot document) {
        this.type = type;
        this.document = document;
    }

    public Type getType() {
        return type;
    }

    public QueryDocumentSnapshot getDocument() {
        return document;
    }

    /** The changes that turn the results before into the results now; none when they are the same. */
    static List<DocumentChange> between(List<QueryDocumentSnapshot> before, List<QueryDocumentSnapshot> now) {
        Map<String, QueryDocumentSnapshot> old = new HashMap<>();
        for (QueryDocumentSnapshot document : before) {
            old.put(document.path, document);
        }
        List<DocumentChange> changes = new ArrayList<>();
        for (QueryDocumentSnapshot document : now) {
            QueryDocumentSnapshot previous = old.remove(document.path);
            if (previous == null) {
                changes.add(new DocumentChange(Type.ADDED, document));
            } else if (!previous.data.equals(document.data)) {
                changes.add(new DocumentChange(Type.MODIFIED, document));
            }
        }
        for (QueryDocumentSnapshot document : before) {
            if (old.containsKey(document.path)) {
                changes.add(new DocumentChange(Type.REMOVED, document));
            }
        }
        return changes;
    }
}
