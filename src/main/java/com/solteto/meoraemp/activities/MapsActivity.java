/*
 * Marks a field visit for one job on a Google map. Once location permission is held, it fetches
 * the device position through LocationHelper with a fixed number of repeats, then plots it with
 * its coordinates and a geocoded address. After a position is plotted, locationReady allows a
 * visit record to be written into the job's site-visit subcollection in Firestore, either from
 * onSubmitRequested with a description or from the capture button. Capturing merges a map snapshot
 * into a drawing of the screen layout, saves it as a JPEG named after the job and visit, and
 * records that file name. The LocationTracker runs only between onResume and onPause.
 */
package com.solteto.meoraemp.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.solteto.meoraemp.R;
import com.solteto.meoraemp.beans.FieldVisitBean;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import location.LocationTracker;
import app.util.AppConstants;
import app.util.LocationFetchListener;
import app.util.LocationHelper;
import app.util.ProgressHelper;

/**
 * Passes itself to LocationHelper.fetchLocation and to LocationTracker, and receives the map
 * through getMapAsync.
 */
public class MapsActivity extends FragmentActivity implements LocationFetchListener, OnMapReadyCallback, LocationTracker.Listener {

    /**
     * Null until onMapReady. captureScreenshot, the refresh row and loadMapAsync test it to know
     * whether the map exists yet.
     */
    private GoogleMap map;
    /**
     * Ids from the launching intent. siteVisitId must be present, because it names both the image
     * file and the Firestore visit document.
     */
    String jobFirestoreId, jobId, siteVisitId;
    String customerName, customerPhone;
    String companyName;
    Date jobDate;
    /**
     * Timestamp taken when the screen opens and fixed for its lifetime. It appears in the header
     * and in the marker title.
     */
    String visitTime;
    TextView locationText;
    TextView companyNameText;
    TextView jobIdText;
    LinearLayout fetchLocationLayout;
    LinearLayout changeMapTypeLayout;
    FloatingActionButton captureButton;

    LocationTracker locationTracker;
    /**
     * Set only after a location is plotted, and cleared by every fetchLocation. Both save paths
     * check it.
     */
    boolean locationReady = false;

    /**
     * Each callback before fetchAttempts reaches MAX_FETCH_ATTEMPTS requests another fix, and only
     * the next callback plots the static LocationHelper coordinates. With a limit of 3, callbacks
     * 1 to 3 each start a new fetch and raise the count to 3, and callback 4 plots.
     */
    @Override
    public void onLocationFetched() {
        if(fetchAttempts < AppConstants.MAX_FETCH_ATTEMPTS){
            LocationHelper.getInstance(this).fetchLocation(this);
            fetchAttempts++;
        }else {
            double lat = LocationHelper.latitude;
            double lon = LocationHelper.longitude;

            // A latitude of exactly 0.0 is treated as no fix: the user is told to check GPS and
            // the screen closes.
            if(lat == 0.0){
                Toast.makeText(getApplicationContext(), "Location Fetch failed Kindly Check GPS", Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            Marker locationMarker = map.addMarker(new MarkerOptions().position(new LatLng(lat, lon)).title("JobId : " + jobId + "," + visitTime)
                    .snippet("Location: " + lat + " , " + lon));
            locationMarker.showInfoWindow();

            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 15));
            // getAddress can return null, in which case the label reads "Address : null".
            locationText.setText("Location: " + lat + " , " + lon + "\n\nAddress : " + getAddress(lat, lon));

            // Only from this point can a visit be saved. The spinner shown by fetchLocation is
            // dismissed here.
            locationReady = true;
            ProgressHelper.dismiss();
        }
    }

    /**
     * Saves a visit with desc stored where a capture file name would go, but only after a location
     * has been plotted.
     */
    @Override
    public void onSubmitRequested(String desc) {
        if(locationReady) {
            saveSiteVisit(desc);
        }else{
            Toast.makeText(getApplicationContext(), "Please wait loading location", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLocationFailed() {

    }

    /**
     * Number of repeat fetches since fetchLocation last reset it.
     */
    int fetchAttempts = 0;


    /**
     * Asks the media scanner to index the saved image by broadcasting its file URI. A null path
     * does nothing.
     */
    private void scanMediaFile(String mediaFilePath) {
        if (mediaFilePath == null)
            return;

        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(mediaFilePath));
        scanIntent.setData(contentUri);
        sendBroadcast(scanIntent);
    }

    /**
     * Returns the first address line of the first geocoder match. It returns null when there is no
     * match or the lookup throws IOException.
     */
    private String getAddress(double lat, double lng) {
        String address = null;
        Geocoder geo = new Geocoder(getApplicationContext(), Locale.getDefault());
        try {
            List<Address> addresses = geo.getFromLocation(lat, lng, 1);
            if (addresses != null && addresses.size() > 0) {
                address = addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
        }
        return address;
    }

    /**
     * Starts a fresh round: resets the repeat counter, requests a fix, marks the location as not
     * ready so saves wait, and shows the spinner.
     */
    private void fetchLocation() {
        fetchAttempts = 0;
        LocationHelper.getInstance(this).fetchLocation(this);
        locationReady = false;
        ProgressHelper.show(MapsActivity.this);
    }

    /**
     * Stores the map before the permission check, so onRequestPermissionsResult can call this
     * again with the same map.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        // If neither fine nor coarse permission is held, both are requested (the fetch needs fine)
        // and the map setup below is skipped. The answer comes back in onRequestPermissionsResult
        // under the same code 7567.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MapsActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 7567);
            return;
        }
        map.getUiSettings().setCompassEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(true);
        map.setPadding(0, 600, 0, 0);

        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
            }
        });
        // Switches between hybrid and normal. Any type other than hybrid switches to hybrid.
        changeMapTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentType = map.getMapType();
                if(currentType == GoogleMap.MAP_TYPE_HYBRID){
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }else{
                    map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                }
            }
        });

        // Reached only once permission is held, either directly or after
        // onRequestPermissionsResult reruns this method.
        fetchLocation();
    }

    /**
     * Asks the map fragment for its map only while none is held. The map arrives in onMapReady.
     */
    private void loadMapAsync() {
        if (map == null) {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        jobId = getIntent().getStringExtra("jobId");
        jobFirestoreId = getIntent().getStringExtra("jobFirestoreId");
        siteVisitId = getIntent().getStringExtra("siteVisitId");
        companyName = getIntent().getStringExtra("companyName");
        customerName = getIntent().getStringExtra("jName");
        customerPhone = getIntent().getStringExtra("jPhone");
        jobDate = (Date) getIntent().getSerializableExtra("jDate");

        locationText = findViewById(R.id.location);
        companyNameText = findViewById(R.id.companyname);
        jobIdText = findViewById(R.id.jobId);

        changeMapTypeLayout = findViewById(R.id.change);
        fetchLocationLayout = findViewById(R.id.fetchLocation);
        captureButton = findViewById(R.id.fab);

        visitTime = (new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss")).format(new Date());
        companyNameText.setText(companyName);
        jobIdText.setText("JobId : " + jobId + "," + visitTime);
        fetchLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before the map is ready there is nothing to mark; onMapReady fetches then.
                if (map != null) {
                    fetchLocation();
                }
            }
        });

        // Created before the employee check because onPause and onResume call it without a null
        // check.
        locationTracker = new LocationTracker(this, this);
        // saveSiteVisit reads the current employee, so without one the screen closes before the
        // capture button and the map are set up.
        if(AppConstants.currentEmployee==null){
            Toast.makeText(getApplicationContext(),"Some error Try Reopen app again",Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                captureScreenshot();
            }
        });
        loadMapAsync();
    }

    /**
     * Filled with the map view's on-screen x and y by each snapshot, and used as the point where
     * the map image is drawn.
     */
    int[] screenOffset = new int[2];

    /**
     * Takes an asynchronous map snapshot. The callback does the merging, the file save and the
     * visit record.
     */
    public void captureScreenshot() {
        if (map == null) {
            Toast.makeText(getApplicationContext(), "Please wait loading location", Toast.LENGTH_LONG).show();
            return;
        }
        GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                View mapView = findViewById(R.id.map);
                mapView.getLocationOnScreen(screenOffset);

                // Hidden before the drawing cache is read so the button itself is left out of the
                // picture.
                captureButton.setVisibility(View.GONE);
                View v = findViewById(R.id.mainmtc);
                v.setDrawingCacheEnabled(true);


                Bitmap merge = v.getDrawingCache();
                Canvas originalCanvas = new Canvas(merge);
                Paint mergePaint = new Paint();

                // DST_ATOP keeps the layout's own pixels wherever they are opaque. The map
                // snapshot shows through only where the cached layout is transparent.
                mergePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));

                originalCanvas.drawBitmap(bitmap, screenOffset[0], screenOffset[1], mergePaint);

                // For jobId "J12", siteVisitId "0" gives "J12.jpg" and siteVisitId "2" gives
                // "J12-2.jpg".
                String imageName = jobId + (siteVisitId.equals("0") ? "" : "-"+siteVisitId) + ".jpg";

                String savedImagePath = null;
                try {
                    savedImagePath = AppConstants.saveImage(getApplicationContext(), merge,
                            Bitmap.CompressFormat.JPEG, "image/jpeg", imageName, "Acme Surveyors");
                    scanMediaFile(savedImagePath);
                    // The button reappears and the user is told only when the save returns without
                    // an IOException.
                    captureButton.setVisibility(View.VISIBLE);
                    Toast.makeText(getApplicationContext(), "Screenshot Captured", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The visit is recorded with the image name even if the file save threw, provided
                // a location has been plotted.
                if (locationReady) {
                    saveSiteVisit(imageName);
                }else{
                    Toast.makeText(getApplicationContext(), "Please wait loading location", Toast.LENGTH_LONG).show();
                }
            }
        };
        map.snapshot(callback);
    }

    /**
     * Builds a visit record from the location label, the current employee and the job data from
     * the intent, and writes it to Firestore with a spinner shown.
     */
    private void saveSiteVisit(String captureFile){
        ProgressHelper.show(this);


        FieldVisitBean siteVisitBean = new FieldVisitBean();
        // Stored as the on-screen label followed by "~" and the capture name, for example
        // "...~J12-2.jpg".
        siteVisitBean.setLocationText(locationText.getText().toString()+"~"+captureFile);

        siteVisitBean.setFirestoreId(siteVisitId);
        siteVisitBean.setEmpId(AppConstants.currentEmployee.getEmpEmail());
        siteVisitBean.setEmpName(AppConstants.currentEmployee.getEmpName());
        siteVisitBean.setEmpRollNo(AppConstants.currentEmployee.getEmp_id());

        siteVisitBean.setJobId(jobId);
        siteVisitBean.setJobFirestoreId(jobFirestoreId);
        siteVisitBean.setjDate(jobDate);
        siteVisitBean.setjName(customerName);
        siteVisitBean.setjPhone(customerPhone);

        // set() writes the whole document named siteVisitId under the job document jobFirestoreId.
        // A later capture with the same visit id replaces the earlier record.
        FirebaseFirestore.getInstance().collection(AppConstants.JOBS_COLLECTION)
                .document(jobFirestoreId)
                .collection(AppConstants.SITE_VISITS_COLLECTION)
                .document(siteVisitBean.getFirestoreId())
                .set(siteVisitBean).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // Dismisses the spinner from the start of the save whether the write succeeded or
                // failed.
                ProgressHelper.dismiss();
                if(task.isSuccessful()){
                    Toast.makeText(getApplicationContext(),"Visit Marked", Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(getApplicationContext(),"Some error. Please try again", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * On a result for request code 123, RESULT_OK restarts the fetch without resetting
     * fetchAttempts. Any other result reports failure and dismisses the spinner.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 123) {
            if (resultCode == Activity.RESULT_OK) {
                LocationHelper.getInstance(this).fetchLocation(this);
            } else {
                Toast.makeText(getApplicationContext(), "Location Fetch Failed", Toast.LENGTH_SHORT).show();
                ProgressHelper.dismiss();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Stops the tracker while the screen is not in the foreground. onResume starts it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        locationTracker.stop();
    }

    /**
     * Only fine location counts here. If it is granted, onMapReady reruns with the stored map to
     * finish setup and start the fetch. Otherwise the user is asked to grant permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 7567) {
            if (ActivityCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                onMapReady(map);
            }else{
                Toast.makeText(getApplicationContext(),"Please grant Permissions",Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        locationTracker.start();
    }
}
