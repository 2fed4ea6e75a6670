// Stand-in for Firebase Storage's StorageReference (a file server): one stored file.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

public class StorageReference {
    private final String path;
    private final File file;

    StorageReference(String path, File file) {
        this.path = path;
        this.file = file;
    }

    /** Copies the bytes behind the Uri (read through the app's ContentResolver) into the file. */
    public Task<UploadTask.TaskSnapshot> putFile(final Uri uri) {
        // Unlike Firebase, whose putFile returns an UploadTask and uploads in the background, this
        // stub gives a plain Task and copies the bytes on the main thread.
        return Tasks.call(TaskExecutors.MAIN_THREAD, new Callable<UploadTask.TaskSnapshot>() {
            @Override
            public UploadTask.TaskSnapshot call() throws Exception {
                if (FirebaseStorage.denied.stream().anyMatch(rule -> path.equals(rule) || path.startsWith(rule + "/")))
                    throw new StorageException("User does not have permission to access this object: " + path);
                try (InputStream in = FirebaseStorage.application().getContentResolver().openInputStream(uri)) {
                    if (in == null)
                        throw new FileNotFoundException(uri.toString());
                    file.getParentFile().mkdirs();
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                return new UploadTask.TaskSnapshot();
            }
        });
    }

    /** A file: Uri that serves the stored bytes; fails if nothing is stored here. */
    public Task<Uri> getDownloadUrl() {
        return Tasks.call(TaskExecutors.MAIN_THREAD, new Callable<Uri>() {
            @Override
            public Uri call() throws Exception {
                if (!file.isFile())
                    throw new FileNotFoundException("Object does not exist at location: " + file);
                return Uri.fromFile(file);
            }
        });
    }
}
