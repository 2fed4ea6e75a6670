// Stand-in for Firebase Storage's UploadTask (a file server): putFile answers a Task of its TaskSnapshot.
package com.google.firebase.storage;

public class UploadTask {
    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
