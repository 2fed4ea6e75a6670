// Stand-in for Firebase Storage's StorageException (a file server): a refused upload.
package com.google.firebase.storage;

import com.google.firebase.FirebaseException;

public class StorageException extends FirebaseException {
    StorageException(String message) {
        super(message);
    }
}
