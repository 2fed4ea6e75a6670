// Stand-in for Firebase Auth (the sign-in service): the signed-in e-mail is kept in the app's preferences.
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Callable;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /** Null until a sign-in. */
    public FirebaseUser getCurrentUser() {
        String email = preferences().getString("email", null);
        return email == null ? null : new FirebaseUser(email);
    }

    public String getUid() {
        FirebaseUser user = getCurrentUser();
        return user == null ? null : user.getUid();
    }

    public void signOut() {
        preferences().edit().remove("email").apply();
    }

    /** Any non-empty e-mail and password sign in; empty ones fail. */
    public Task<AuthResult> signInWithEmailAndPassword(final String email, final String password) {
        return Tasks.call(TaskExecutors.MAIN_THREAD, new Callable<AuthResult>() {
            @Override
            public AuthResult call() {
                if (email == null || email.isEmpty() || password == null || password.isEmpty())
                    throw new IllegalArgumentException("Given String is empty or null");
                // Even an unknown e-mail signs in, while Firebase fails unless such an account
                // exists with that password.
                preferences().edit().putString("email", email).apply();
                final FirebaseUser user = new FirebaseUser(email);
                return new AuthResult() {
                    @Override
                    public FirebaseUser getUser() {
                        return user;
                    }
                };
            }
        });
    }

    private static SharedPreferences preferences() {
        try {
            Context application = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return application.getSharedPreferences("firebase-auth", Context.MODE_PRIVATE);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
