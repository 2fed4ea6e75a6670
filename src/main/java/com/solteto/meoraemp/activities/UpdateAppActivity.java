/*
 * Builds the update screen from the starting Intent's extras. It shows the required version and
 * package name, and its button passes the "url" extra to whichever app handles ACTION_VIEW for it.
 * Nothing here checks the installed version or closes the screen.
 */
package com.solteto.meoraemp.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.solteto.meoraemp.R;

/**
 * Shown by the splash when a newer version is required. The button opens the "url" extra, the
 * new APK's address.
 */
public class UpdateAppActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_app);
        final String url = getIntent().getStringExtra("url");
        TextView messageText = findViewById(R.id.updateMessage);
        // When the extras are missing this reads "Version 0 of null": getLongExtra falls back to
        // 0, and string joining turns a null package name into "null".
        messageText.setText("Version " + getIntent().getLongExtra("versionCode", 0) + " of "
                + getIntent().getStringExtra("appPackageName") + " is required. Kindly update the app to continue.");
        findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // url is read once in onCreate and captured here, so with no "url" extra a tap
                // only shows the toast.
                if (url == null) {
                    Toast.makeText(getApplicationContext(), "Update link not available", Toast.LENGTH_LONG).show();
                    return;
                }
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
    }
}
