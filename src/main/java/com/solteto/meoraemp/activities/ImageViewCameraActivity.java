/*
 * Takes photos with the device camera, stamps each one with the date, location text, job id and
 * company name, and lets the user save it and shoot again. onCreate reads the intent extras into
 * fields, and initViews wires the buttons and starts the first capture. dispatchCameraIntent
 * points the camera at a new file whose path is kept in photoPath, and onActivityResult decodes
 * that file, watermarks it into the shared bitmap field and shows it. The OK button hands bitmap
 * to SaveImageTask, which writes it off the main thread through AppConstants.saveImage, reports
 * the result on the main thread and reopens the camera.
 */
package com.solteto.meoraemp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.solteto.meoraemp.R;

import app.util.AppConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageViewCameraActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code that onActivityResult matches to tell the camera result apart from any other
     * result.
     */
    final int CAMERA_REQUEST_CODE = 1;

    /**
     * Absolute path of the file the camera is told to write; createImageFile sets it and
     * onActivityResult reads it back.
     */
    String photoPath;
    ImageView imageView;
    TextView closeButton, okButton;
    ImageView finishButton;
    Context context;
    /**
     * Watermarked copy of the last photo; it is shown in imageView and is what saveImageToGallery
     * writes.
     */
    Bitmap bitmap;
    /**
     * Path returned by the last save, or null when that save failed; SaveImageTask and
     * scanSavedFile both check it.
     */
    private String savedImagePath;
    String latLng;
    String companyName;
    String jobId;
    int code = 0;


    /**
     * Below API 29 this broadcast makes the saved file known to the media scanner. Nothing is sent
     * when the last save set no path.
     */
    private void scanSavedFile() {
        if (savedImagePath == null)
            return;
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(new File(savedImagePath)));
        sendBroadcast(scanIntent);
    }

    private void initViews() {
        imageView = findViewById(R.id.imageView);
        closeButton = findViewById(R.id.close);
        okButton = findViewById(R.id.okimage);
        finishButton = findViewById(R.id.finish);
        closeButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        // The camera opens as soon as the views are wired, so the screen starts with a capture
        // rather than an empty image.
        takePicture();
    }

    private void takePicture() {
        try {
            dispatchCameraIntent();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions above the requested size.
     * For a 4000x3000 image and 100x100, the halves are 2000x1500 and the loop doubles 1, 2, 4, 8
     * to 16, stopping because 1500/16 is 93. An image already within the request returns 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // createTempFile adds a unique part after the prefix, so two calls in the same second
        // still give different files in the app's external Pictures directory.
        File file = File.createTempFile(imageFileName, ".jpg", context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        photoPath = file.getAbsolutePath();
        return file;
    }

    private void dispatchCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra("android.intent.extras.CAMERA_FACING", 0);
        // On a device with no camera nothing is launched and the screen stays as it is.
        if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            try {
                if (createImageFile() != null) {
                    // Each createImageFile call makes a new empty file and overwrites photoPath,
                    // so the URI given to the camera and the path read back later both belong to
                    // this second call. The authority must match a FileProvider declared for the
                    // app, or getUriForFile throws IllegalArgumentException.
                    Uri imageUri = FileProvider.getUriForFile(getApplicationContext(), "com.solteto.meoraemp.fileprovider", createImageFile());
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE);
                }
            } catch (IOException excep) {
                Toast.makeText(getApplicationContext(), "Something went wrong. Please click the Picture again", Toast.LENGTH_LONG).show();
            }
        }
    }

    public Bitmap addTextWatermark(Bitmap photo) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        int length = 100;
        options.inSampleSize = calculateInSampleSize(options, length, length);
        options.inJustDecodeBounds = false;

        // A Canvas can only draw into a mutable bitmap, so the photo is copied as mutable, using
        // ARGB_8888 when the source reports no config.
        final Bitmap mutableBitmap = photo.copy(photo.getConfig()!=null?photo.getConfig():Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(mutableBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        paint.setShadowLayer(1f, 0f, 1f, Color.WHITE);
        Rect bounds = new Rect();
        // bounds is still empty here, so y equals the photo height and each line is drawn a fixed
        // distance above the bottom edge. On a 3000 px tall photo the date sits at 2860, the
        // location at 2720, the job id at 2580 and the company name at 2440.
        int y = photo.getHeight() - bounds.height();

        String dateTime = new SimpleDateFormat("EEE dd MMM yyyy hh:mm:ss").format(new Date());
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSizeP));
        paint.getTextBounds(dateTime, 0, dateTime.length(), bounds);
        // length / 2 is 50, which lines the date up with the x of 50 used for the other lines.
        canvas.drawText(dateTime, length / 2, y - 140, paint);

        // latLng is drawn unconditionally, unlike the job id and company name below, which are
        // left off when their extras were absent.
        paint.getTextBounds(latLng, 0, latLng.length(), bounds);
        canvas.drawText(latLng, 50, y - 280, paint);

        if (jobId != null) {
            paint.getTextBounds("Job Id: " + jobId, 0, ("Job Id: " + jobId).length(), bounds);
            canvas.drawText("Job Id: " + jobId, 50, y - 420, paint);
        }

        if (companyName != null) {
            paint.getTextBounds(companyName, 0, companyName.length(), bounds);
            canvas.drawText(companyName, 50, y - 560, paint);
        }
        return mutableBitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // photoPath is a plain absolute path, so parsing it as a Uri and taking getPath gives
            // the same path back.
            Uri uri = Uri.parse(photoPath);
            File file = new File(uri.getPath());
            try {
                // Fails with FileNotFoundException when the camera wrote no file
                new FileInputStream(file).close();
                // decodeFile returns null when the file holds no decodable image; that case closes
                // the screen just like an I/O failure.
                Bitmap photo = BitmapFactory.decodeFile(photoPath);
                if (photo != null) {
                    imageView.setVisibility(View.VISIBLE);
                    bitmap = addTextWatermark(photo);
                    imageView.setImageBitmap(bitmap);
                } else {
                    Toast.makeText(getApplicationContext(), "Something went wrong. Please click the Picture again", Toast.LENGTH_LONG).show();
                    finish();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Something went wrong. Please click the Picture again", Toast.LENGTH_LONG).show();
                finish();
            }

        } else if (requestCode == CAMERA_REQUEST_CODE && resultCode != Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == okButton) {
            new SaveImageTask().execute();
            // Save the current picture and open the camera for the next one
            takePicture();
        } else if (v == closeButton) {
            // Close discards the shown picture without saving it and starts a new capture.
            takePicture();
        } else if (v == finishButton) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view_camera);
        context = this;
        // These extras feed the watermark; companyName and jobId may be missing and are then
        // simply not drawn.
        latLng = getIntent().getStringExtra("latlng");
        companyName = getIntent().getStringExtra("companyname");
        jobId = getIntent().getStringExtra("jobId");
        code = getIntent().getIntExtra("code", 0);
        initViews();
    }

    /**
     * doInBackground runs the save off the main thread, and onPostExecute runs afterwards on the
     * main thread, so the toasts and the scan broadcast happen there.
     */
    class SaveImageTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            saveImageToGallery();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (savedImagePath == null) {
                Toast.makeText(context, "Image not saved", Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(context, "Image Saved", Toast.LENGTH_LONG).show();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                scanSavedFile();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void saveImageToGallery() {

        try {
            // When companyName is null, both the file name and the last argument carry "null". On
            // IOException savedImagePath is null, so no earlier file is reported or rescanned.
            savedImagePath = AppConstants.saveImage(context, bitmap, Bitmap.CompressFormat.JPEG, "image/jpeg", companyName + "-" + System.currentTimeMillis() + ".jpg", companyName);
        } catch (IOException e) {
            savedImagePath = null;
            e.printStackTrace();
        }
    }
}
