// Stand-in for Firebase Storage (a file server): keeps the files in the app's files folder.
package com.google.firebase.storage;

import android.content.Context;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class FirebaseStorage {
    private static final FirebaseStorage instance = new FirebaseStorage();
    /** Paths (and the folders under them) that the server's rules refuse: a test's own setting. */
    public static final Set<String> denied = new HashSet<>();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    /** Each path names a file under files/firebase-storage of the running app. */
    public StorageReference getReference(String path) {
        return new StorageReference(path, new File(new File(application().getFilesDir(), "firebase-storage"), path));
    }

    static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
