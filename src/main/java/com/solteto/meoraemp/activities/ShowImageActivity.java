/*
 * Loads the image at the picUrl extra with Picasso and shares its link as plain text from the
 * floating button; a missing or empty URL closes the activity with a toast.
 */
package com.solteto.meoraemp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.solteto.meoraemp.R;
import com.squareup.picasso.Picasso;

public class ShowImageActivity extends AppCompatActivity {

    ImageView imageView;
    String imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);

        imageUrl = getIntent().getStringExtra("picUrl");
        if(imageUrl==null || imageUrl.isEmpty()){
            Toast.makeText(getApplicationContext(),"Some Error Please Try Again Later",Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        imageView = findViewById(R.id.imageloaded);

        // Picasso loads the image asynchronously, so the view stays blank until the download
        // finishes.
        Picasso.get().load(imageUrl).into(imageView);

        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String shareText = "Tap to below link to view Image\n" + imageUrl;

                // The chooser offers every app that accepts plain text; the link goes in the
                // message body under a fixed subject.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, "Land Rate Reference");
                i.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(i, "Share Using"));
            }
        });

    }
}
