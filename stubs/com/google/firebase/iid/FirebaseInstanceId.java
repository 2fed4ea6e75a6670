// Stand-in for Firebase Instance ID (device identity): one id and token per install, kept in the app's preferences.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;
import java.util.concurrent.Callable;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.call(TaskExecutors.MAIN_THREAD, new Callable<InstanceIdResult>() {
            @Override
            public InstanceIdResult call() throws Exception {
                Context application = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                SharedPreferences preferences = application.getSharedPreferences("firebase-iid", Context.MODE_PRIVATE);
                // The id and token are random UUIDs made on the first call and kept in
                // preferences, whereas the library gets them from Firebase's servers, so this
                // token is not registered with any messaging service.
                if (!preferences.contains("id"))
                    preferences.edit().putString("id", UUID.randomUUID().toString())
                            .putString("token", UUID.randomUUID() + ":" + UUID.randomUUID()).commit();
                final String id = preferences.getString("id", null);
                final String token = preferences.getString("token", null);
                return new InstanceIdResult() {
                    @Override
                    public String getId() {
                        return id;
                    }

                    @Override
                    public String getToken() {
                        return token;
                    }
                };
            }
        });
    }
}
