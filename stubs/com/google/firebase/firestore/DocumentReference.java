// Stand-in for Firebase Firestore, an in-memory document database: the address of one document.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore db;
    private final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(db, path + "/" + collectionPath);
    }

    /** Replaces the whole document with a Map or a bean. */
    @SuppressWarnings("unchecked")
    public Task<Void> set(Object data) {
        FirebaseFirestoreException refused = FirebaseFirestore.refusal(path);
        if (refused != null) {
            return Tasks.forException(refused);
        }
        db.put(path, (Map<String, Object>) Values.store(data));
        return Tasks.forResult(null);
    }

    /** Sets the given fields; fails with NOT_FOUND when the document does not exist. */
    @SuppressWarnings("unchecked")
    public Task<Void> update(Map<String, Object> fields) {
        FirebaseFirestoreException refused = FirebaseFirestore.refusal(path);
        if (refused != null) {
            return Tasks.forException(refused);
        }
        if (db.update(path, (Map<String, Object>) Values.store(fields))) {
            return Tasks.forResult(null);
        }
        return Tasks.forException(new FirebaseFirestoreException("No document to update: " + path,
                FirebaseFirestoreException.Code.NOT_FOUND));
    }

    /** update(field, value, field2, value2, ...) */
    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        Map<String, Object> fields = new HashMap<>();
        fields.put(field, value);
        // A trailing unpaired key is dropped, while Firestore throws IllegalArgumentException for
        // an odd argument count.
        for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) {
            fields.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        }
        return update(fields);
    }

    public Task<DocumentSnapshot> get() {
        FirebaseFirestoreException refused = FirebaseFirestore.refusal(path);
        if (refused != null) {
            return Tasks.forException(refused);
        }
        return Tasks.forResult(db.snapshot(path));
    }
}
