/*
 * A form screen that saves a named land rate, with an optional camera photo, under the job in the
 * "firestoreId" extra. Tapping the picture starts the camera, which writes into a temp file.
 * onActivityResult stamps that file in place and marks the picture as taken. On save, the fields
 * are checked, then either the record is written at once, or the file is uploaded first and its
 * download URL is stored with the record. The shared progress dialog stays up from save until the
 * write or upload ends.
 */
package com.solteto.meoraemp.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.solteto.meoraemp.R;
import com.solteto.meoraemp.beans.LandRateRecord;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.util.AppConstants;
import app.util.ProgressHelper;

/**
 * Adds a land-rate reference (a name, a rate and, if one was taken, a picture) to the job whose
 * document id is the "firestoreId" extra. The picture is taken with the camera and stamped, like
 * the geotagged camera's, with the time, the "latlng" extra, the job id and the company name.
 */
public class AddLandRateRefrenceActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code that lets onActivityResult tell the camera's result apart from any other.
     */
    static final int CAMERA_REQUEST_CODE = 1;

    MaterialEditText nameField, landRateField;
    ImageView pictureView;
    Button saveButton;
    /**
     * Read once from the intent extras in onCreate; any of them may be null, and a null stamp line
     * is skipped when drawing.
     */
    String latLng, jobId, companyName, firestoreId;
    /**
     * Path of the temp file the camera writes to. The result intent carries no image, so this path
     * is the only way back to the photo.
     */
    String photoPath;
    /**
     * Set only after a stamped photo has been written back to photoPath; save uploads a file only
     * when this is true.
     */
    boolean pictureTaken = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_land_rate_refrence);
        latLng = getIntent().getStringExtra("latlng");
        jobId = getIntent().getStringExtra("jobId");
        companyName = getIntent().getStringExtra("companyname");
        firestoreId = getIntent().getStringExtra("firestoreId");

        nameField = findViewById(R.id.name);
        landRateField = findViewById(R.id.landRate);
        pictureView = findViewById(R.id.picture);
        saveButton = findViewById(R.id.save);
        pictureView.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    private void takePicture() {
        try {
            // The timestamp prefix plus createTempFile's random suffix gives each shot its own
            // file in the app's external pictures directory; that file name is later reused in the
            // storage path.
            File file = File.createTempFile("LR_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_", ".jpg",
                    getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            photoPath = file.getAbsolutePath();
            // The camera app gets a content URI rather than a file path. This authority string
            // must match the FileProvider declared for the app, or getUriForFile throws and the
            // catch shows the toast.
            Uri imageUri = FileProvider.getUriForFile(getApplicationContext(), "com.solteto.meoraemp.fileprovider", file);
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, imageUri), CAMERA_REQUEST_CODE);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Camera not available", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or foreign result returns early, leaving the view and pictureTaken as they
        // were.
        if (requestCode != CAMERA_REQUEST_CODE || resultCode != RESULT_OK) {
            return;
        }
        Bitmap photo = BitmapFactory.decodeFile(photoPath);
        if (photo == null) {
            Toast.makeText(getApplicationContext(), "Something went wrong. Please click the Picture again", Toast.LENGTH_LONG).show();
            return;
        }
        // The stamp lines sit above the bottom edge, as on the geotagged camera's photos.
        Bitmap stamped = photo.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(stamped);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        paint.setShadowLayer(1f, 0f, 1f, Color.WHITE);
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSizeP));
        String[] lines = {new SimpleDateFormat("EEE dd MMM yyyy hh:mm:ss").format(new Date()), latLng, "Job Id: " + jobId, companyName};
        for (int i = 0; i < lines.length; i++) {
            if (lines[i] != null) {
                // Line i sits 140·(i+1) px above the bottom, so the date is lowest and the company
                // name highest. For a 3000 px tall photo, the baselines are 2860, 2720, 2580 and
                // 2440. A null line leaves its slot empty rather than moving the others.
                canvas.drawText(lines[i], 50, stamped.getHeight() - 140 * (i + 1), paint);
            }
        }
        try {
            // The stamped JPEG at quality 90 overwrites the camera's file, so the later upload of
            // photoPath sends the stamped version.
            FileOutputStream out = new FileOutputStream(photoPath);
            stamped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), "Something went wrong. Please click the Picture again", Toast.LENGTH_LONG).show();
            return;
        }
        pictureView.setImageBitmap(stamped);
        // Set only once the file write has succeeded; a failed write returns before this point, so
        // the flag is not set on that path.
        pictureTaken = true;
    }

    private void save() {
        // The name is checked before the rate, so only the first empty field gets the error and
        // focus.
        if (nameField.getText().toString().trim().isEmpty()) {
            nameField.setError("Name is required");
            nameField.requestFocus();
            return;
        }
        if (landRateField.getText().toString().trim().isEmpty()) {
            landRateField.setError("Land Rate is required");
            landRateField.requestFocus();
            return;
        }
        // Shown before the branch. Every path after this ends in ProgressHelper.dismiss, either in
        // saveRecord's listener or on upload failure.
        ProgressHelper.show(this);
        if (!pictureTaken) {
            saveRecord(null, null);
            return;
        }
        final String picFileName = new File(photoPath).getName();
        // Pictures are stored as LandRateReferences/<firestoreId>/<temp file name>, the same name
        // that is saved in picFileName.
        final StorageReference reference = FirebaseStorage.getInstance().getReference("LandRateReferences/" + firestoreId + "/" + picFileName);
        reference.putFile(Uri.fromFile(new File(photoPath))).continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                if (!task.isSuccessful()) {
                    // Rethrowing the upload's own exception fails the chained task, so the single
                    // complete listener below handles both upload and URL failures.
                    throw task.getException();
                }
                return reference.getDownloadUrl();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                if (task.isSuccessful()) {
                    // The record is written only after the download URL is known, so a saved
                    // record with a picture always has both picFileName and picUrl.
                    saveRecord(picFileName, task.getResult().toString());
                } else {
                    ProgressHelper.dismiss();
                    Toast.makeText(getApplicationContext(), "Picture upload failed. Please try again", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * The record's uid is its document id; creationDate is left to the server's timestamp.
     */
    private void saveRecord(String picFileName, String picUrl) {
        // The record lives in the land-rate subcollection of the job document firestoreId, for
        // example JOBS_COLLECTION/<firestoreId>/LAND_RATE_REFERENCES_COLLECTION.
        String collectionPath = AppConstants.JOBS_COLLECTION + "/" + firestoreId + "/" + AppConstants.LAND_RATE_REFERENCES_COLLECTION;
        LandRateRecord record = new LandRateRecord();
        // document() with no argument makes a new random id on the client without writing
        // anything; the same id is used for the set below.
        record.setUid(FirebaseFirestore.getInstance().collection(collectionPath).document().getId());
        record.setName(nameField.getText().toString().trim());
        record.setLandRate(landRateField.getText().toString().trim());
        record.setPicFileName(picFileName);
        record.setPicUrl(picUrl);
        // set writes the whole bean as the document at that id.
        FirebaseFirestore.getInstance().collection(collectionPath).document(record.getUid()).set(record)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        ProgressHelper.dismiss();
                        if (task.isSuccessful()) {
                            Toast.makeText(getApplicationContext(), "Land Rate Reference Added", Toast.LENGTH_LONG).show();
                            // The screen closes only on success; on failure the form stays filled
                            // so save can be pressed again.
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), "Some error. Please try again", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity, since the activity is the shared listener for both.
        if (v == pictureView) {
            takePicture();
        } else if (v == saveButton) {
            save();
        }
    }
}
