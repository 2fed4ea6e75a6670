// Stand-in for Firebase Auth's AuthResult (the sign-in service): the user a sign-in gave.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
