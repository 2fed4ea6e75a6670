/*
 * Email-password login for employees. onClick checks the fields and signs in. On success,
 * saveInstanceId fetches this device's instance id and writes it to the employee document named by
 * the user's email. Only when that write succeeds does the Dashboard open with the received
 * coordinates. Every failure after sign-in goes through loginFailed, which also signs the user
 * out, and the shared progress dialog spans the whole chain.
 */
package com.solteto.meoraemp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.solteto.meoraemp.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.util.AppConstants;
import app.util.ProgressHelper;

/**
 * Signs the employee in, then stores this device's instance id on the employee document, which
 * the Dashboard requires before it lets the session stay. The "lat" and "lng" extras are handed on
 * to the Dashboard.
 */
public class EmpLoginActivity extends AppCompatActivity implements View.OnClickListener {
    MaterialEditText emailField, passwordField;
    Button loginButton;
    /**
     * 0.0 when the launching intent had no "lat" or "lng" extra; passed on unchanged.
     */
    double latitude, longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emp_login);
        latitude = getIntent().getDoubleExtra("lat", 0.0);
        longitude = getIntent().getDoubleExtra("lng", 0.0);
        emailField = findViewById(R.id.email);
        passwordField = findViewById(R.id.password);
        loginButton = findViewById(R.id.login);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The email is trimmed but the password is not, so spaces in a password count.
        String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString();
        if (email.isEmpty()) {
            emailField.setError("Email is required");
            emailField.requestFocus();
            return;
        }
        if (password.isEmpty()) {
            passwordField.setError("Password is required");
            passwordField.requestFocus();
            return;
        }
        // The dialog stays up across all three async steps and is dismissed on whichever path ends
        // the chain.
        ProgressHelper.show(this);
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign-in alone is not enough; the chain goes on to the instance id
                            // before anything is opened.
                            saveInstanceId();
                        } else {
                            ProgressHelper.dismiss();
                            Toast.makeText(getApplicationContext(), "Login Failed: " + task.getException().getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * An employee without an employee document cannot be updated, and is signed out again.
     */
    private void saveInstanceId() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> iTask) {
                        if (!iTask.isSuccessful()) {
                            // Sign-in has already succeeded at this point, so loginFailed signs
                            // out again rather than leaving a session without an instance id.
                            loginFailed("Login Failed. Please try again");
                            return;
                        }
                        FirebaseFirestore.getInstance()
                                .collection(AppConstants.EMPLOYEES_COLLECTION)
                                .document(FirebaseAuth.getInstance().getCurrentUser().getEmail())
                                .update("instanceId", iTask.getResult().getId())
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful()) {
                                            ProgressHelper.dismiss();
                                            // Only the coordinates are handed on; the Dashboard
                                            // gets the employee from the current user.
                                            startActivity(new Intent(getApplicationContext(), Dashboard.class)
                                                    .putExtra("lat", latitude).putExtra("lng", longitude));
                                            // finish removes the login screen, so Back from the
                                            // Dashboard does not return to it.
                                            finish();
                                        } else {
                                            loginFailed("Employee not registered. Kindly Contact Admin");
                                        }
                                    }
                                });
                    }
                });
    }

    private void loginFailed(String message) {
        ProgressHelper.dismiss();
        // Signing out here means a failed chain leaves no current user behind for later screens to
        // pick up.
        FirebaseAuth.getInstance().signOut();
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }
}
