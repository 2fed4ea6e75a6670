// Stand-in for Firebase Functions' HttpsCallableReference (the project's cloud functions): one function by name.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Callable;

public class HttpsCallableReference {
    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    public Task<HttpsCallableResult> call(final Object data) {
        // The function runs on the main thread here, whereas the library makes a network call.
        return Tasks.call(TaskExecutors.MAIN_THREAD, new Callable<HttpsCallableResult>() {
            @Override
            public HttpsCallableResult call() throws Exception {
                return new HttpsCallableResult(FirebaseFunctions.run(name, data));
            }
        });
    }
}
