/*
 * Lets a signed-in user record a daily entry and then an exit, but only from inside an office
 * area. Each resume calls a cloud function for the server's current time, which seeds a clock that
 * a Handler advances every second and then triggers a Firestore read of today's record. When the
 * map is ready, the office corner points are read and drawn. A button press fetches the device
 * location, and onLocationFetched checks it against the box around those points before
 * markAttendance writes the record. The button gets its listener only after the record has loaded,
 * so attendance and currentTime are set before any mark.
 */
package com.solteto.meoraemp.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.solteto.meoraemp.R;
import com.solteto.meoraemp.beans.Attendance;
import com.gdacciaro.iOSDialog.iOSDialog;
import com.gdacciaro.iOSDialog.iOSDialogClickListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.GeoPoint;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppConstants;
import app.util.LocationFetchListener;
import app.util.LocationHelper;
import app.util.ProgressHelper;

public class MarkAttendanceActivity extends AppCompatActivity
        implements LocationFetchListener, View.OnClickListener, OnMapReadyCallback{
    /**
     * Re-posts itself each second through scheduleNextTick, so the clock keeps running until
     * onPause or onDestroy removes it from the handler.
     */
    Runnable clockTicker;
    TextView dateView, timeView; Button markButton;
    SimpleDateFormat dateFormat, timeFormat; Date currentTime;
    /**
     * Server time in milliseconds, set by fetchServerTime and raised by 1000 on every tick; the
     * device clock is never read.
     */
    Long currentMillis;
    android.os.Handler handler;
    /**
     * Shared by the ticker and fetchServerTime to turn currentMillis into the Date held in
     * currentTime.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * attendance stays null until loadAttendance succeeds; markAttendance and
     * refreshAttendanceViews read it without a null check.
     */
    private GoogleMap map; Attendance attendance;
    TextView entryView, exitView; LinearLayout entryLayout, exitLayout;
    LinearLayout viewAttendanceLayout;
    /**
     * bounds are the office corner points in drawing order; currentLocation is set on every
     * location fetch and saved with the entry or exit.
     */
    ArrayList<GeoPoint> bounds; GeoPoint currentLocation;
    private String title = "Mark Attendance";

    /**
     * Posts one delayed run only; the ticker calls this again at the end of each run to keep the
     * loop going.
     */
    private void scheduleNextTick(){
        handler.postDelayed(clockTicker,1000);
    }

    /**
     * The key is the formatted date, a space and the user's email, so each user has one record per
     * day; markAttendance builds the same key for a new record.
     */
    private void loadAttendance(){
        String docId = dateFormat.format(currentTime)+" "+FirebaseAuth.getInstance().getCurrentUser().getEmail();
        FirebaseFirestore.getInstance().collection("AttendanceRecords")
                .document(docId).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        // Closes the progress dialog that fetchServerTime opened.
                        ProgressHelper.dismiss();
                        // On failure attendance stays null and the button gets no listener, so
                        // nothing can be marked until the next resume retries.
                        if (!task.isSuccessful()){
                            Toast.makeText(getApplicationContext(),"Some Error Please try again later",Toast.LENGTH_LONG).show();
                            return;
                        }
                        // A missing document means nothing is marked yet today, so an empty
                        // Attendance leads to the Mark Entry state.
                        if (task.isSuccessful() && task.getResult() != null && task.getResult().exists()){
                            attendance = task.getResult().toObject(Attendance.class);
                        }else {
                            attendance = new Attendance();
                        }
                        refreshAttendanceViews();
                    }
                });
    }

    /**
     * Called from onMapReady because the results are drawn straight onto the map.
     */
    private void loadBounds(){
        FirebaseFirestore.getInstance().collection("Bounds")
                .document("Bounds").get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if(task.isSuccessful() && task.getResult() != null && task.getResult().exists()){
                            // The stored array of geo points is cast to a list of GeoPoint.
                            bounds = (ArrayList<GeoPoint>) task.getResult().get("bounds");
                            if (bounds != null && bounds.size() > 0){
                                // The first point doubles as the office marker and the camera
                                // target at zoom 20.
                                LatLng officeLocation = new LatLng(bounds.get(0).getLatitude(), bounds.get(0).getLongitude());
                                map.addMarker(new MarkerOptions().position(officeLocation).title("Main Office")).showInfoWindow();
                                map.moveCamera(CameraUpdateFactory.newLatLngZoom(officeLocation, 20));
                               int polyStrokeColor = getResources().getColor(R.color.polyStrokeColorBlue);
                               int polyColor = getResources().getColor(R.color.polyColorBlue);
                                PolygonOptions polygonOptions =  new PolygonOptions()
                                        .strokeColor(polyStrokeColor)
                                        .strokeWidth(1)
                                        .strokeJointType(JointType.BEVEL)
                                        .zIndex(5)
                                        .fillColor(polyColor);
                                        for(GeoPoint bound:bounds){
                                            polygonOptions.add(new LatLng(bound.getLatitude(), bound.getLongitude()));
                                        }
                                        // These setters run after the ones above and replace them,
                                        // so the outline ends up with round joints.
                                        polygonOptions.strokeJointType(JointType.ROUND);
                                        polygonOptions.zIndex(5);
                                        // Adding the first point again closes the outline back to
                                        // where it started.
                                        polygonOptions.add(new LatLng(bounds.get(0).getLatitude(), bounds.get(0).getLongitude()));
                                map.addPolygon(polygonOptions);
                            }

                        }else {
                            // If the document is missing or the read fails, the screen closes,
                            // since no location check can be made without the points. If the
                            // document exists with no points, nothing is drawn and a later press
                            // only shows a toast.
                            Toast.makeText(getApplicationContext(),"Some Error Occured",Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                });
    }

    /**
     * fetchServerTime runs first, but its continuation only fires later on the main thread, after
     * clockTicker and handler below have been assigned and before the continuation uses them.
     */
    private void startClock(){
        fetchServerTime().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                // On failure the clock never starts and the record is never loaded, so the button
                // stays without a listener.
                if(!task.isSuccessful()){
                    ProgressHelper.dismiss();
                    Toast.makeText(getApplicationContext(),"Some Error Please try again later",Toast.LENGTH_LONG).show();
                }
            }
        });

        this.clockTicker = new Runnable() {
            @Override
            public void run() {
                currentMillis+=1000;
                calendar.setTimeInMillis(currentMillis);
                currentTime = calendar.getTime();
                timeView.setText(timeFormat.format(currentTime));
                scheduleNextTick();
            }
        };
        handler = new android.os.Handler();
    }

    /**
     * Shows a progress dialog that cannot be dismissed by the user. The dialog stays up until
     * loadAttendance finishes, or until startClock's listener handles a failure.
     */
    private Task<String> fetchServerTime() {
        Map<String, Object> data = new HashMap<>();
        ProgressHelper.show(this); ProgressHelper.dialog.setCancelable(false);
        return FirebaseFunctions.getInstance()
                .getHttpsCallable("getCurrentTimeStamp")
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, String>() {
                    @Override
                    public String then(@NonNull Task<HttpsCallableResult> task) throws JSONException {
                        // This continuation runs on either success or failure, but if the task
                        // has failed then getResult() will throw an Exception which will be
                        // propagated down.

                        JSONObject jsonObject = new JSONObject(task.getResult().getData().toString());
                        // The callable's data is read as JSON with a "milliseconds" field. A
                        // missing field or a failed call throws here, which fails the returned
                        // task.
                        currentMillis = jsonObject.getLong("milliseconds");
                        calendar.setTimeInMillis(currentMillis);
                        currentTime = calendar.getTime();
                        timeView.setText(timeFormat.format(currentTime));
                        // The date text is set only here, while the time text is also updated on
                        // every tick.
                        dateView.setText(dateFormat.format(currentTime));
                        loadAttendance();
                        scheduleNextTick();
                        // The string only completes the task; callers look at success or failure,
                        // not at the value.
                        return "1";
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                    }
                });
    }

    /**
     * Removing the listener first stops extra taps from starting a second write while this one is
     * in progress.
     */
    private void markAttendance(){
        markButton.setOnClickListener(null);
        ProgressHelper.show(this);
        if(attendance.getExit() != null){  //No More Mark Attendance
            ProgressHelper.dismiss();
            Toast.makeText(getApplicationContext(),"Attendance Marked for Today",Toast.LENGTH_LONG).show();
            return;
        }else if(attendance.getEntry()!= null){  //Mark Exit
            attendance.setExit(currentTime);
            attendance.setExitMarkedFrom(1);
            // Example: entry at 09:00:00 and an exit try at 09:03:00 gives 180000 ms, below the
            // 300000 ms (5 minute) limit. The screen then closes without a write, so the stored
            // record keeps no exit.
            long diff = currentTime.getTime() - attendance.getEntry().getTime();
            attendance.setDifference(diff);
            if (attendance.getDifference() < 300000){
                Toast.makeText(getApplicationContext(),"You have just marked your entry kindly wait for 5 minutes",Toast.LENGTH_LONG).show();
                finish(); return;
            }
            attendance.setExitLocation(currentLocation);
        }else if(attendance.getEntry() == null){ //Mark Entry
            attendance.setEntry(currentTime);
            attendance.setEntryMarkedFrom(1);
            attendance.setEntryLocation(currentLocation);
            attendance.setUid(FirebaseAuth.getInstance().getCurrentUser().getEmail());
            attendance.setDocId(dateFormat.format(currentTime)+" "+FirebaseAuth.getInstance().getCurrentUser().getEmail());
            if(AppConstants.currentEmployee != null){
                attendance.setEmpName(AppConstants.currentEmployee.getEmpName());
                attendance.setEmpRollNo(AppConstants.currentEmployee.getEmp_id());
                // Integer.parseInt throws on a non-numeric employee id. The try block in
                // onLocationFetched catches it, so the record is not written.
                attendance.setId(Integer.parseInt(AppConstants.currentEmployee.getEmp_id()));
            }
        }
        // set replaces the whole document with the current object. On failure, loadAttendance
        // restores the views and the button listener from what is stored.
        FirebaseFirestore.getInstance().collection("AttendanceRecords")
                .document(attendance.getDocId())
                .set(attendance)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        ProgressHelper.dismiss();
                        if(task.isSuccessful()){
                            Toast.makeText(getApplicationContext(),"Attendance Marked",Toast.LENGTH_LONG).show();
                            finish();
                        }else {
                            Toast.makeText(getApplicationContext(),"Some Error Please try again later",Toast.LENGTH_LONG).show();
                            loadAttendance();
                        }
                    }
                });
    }

    /**
     * getMapAsync calls onMapReady later with the map; the null check skips this if a map is
     * already held.
     */
    private void initMap() {
        if (map == null) {
            SupportMapFragment mapFragment =
                    (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        }
    }

    /**
     * Three states come from the record. With an exit, both times show and the button is disabled.
     * With only an entry, the button offers Mark Exit. With neither, it offers Mark Entry. Both
     * active states start a location fetch whose result comes back to onLocationFetched.
     */
    private void refreshAttendanceViews(){
        if(attendance.getExit() != null){
            markButton.setOnClickListener(null);
            markButton.setText("Attendace Marked");
            markButton.setEnabled(false);
            entryLayout.setVisibility(View.VISIBLE);
            exitLayout.setVisibility(View.VISIBLE);
            entryView.setText(dateFormat.format(attendance.getEntry())+" "+timeFormat.format(attendance.getEntry()));
            exitView.setText(dateFormat.format(attendance.getExit())+" "+timeFormat.format(attendance.getExit()));
        }else if(attendance.getEntry()!= null){
            markButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProgressHelper.show(MarkAttendanceActivity.this);
                    LocationHelper.getInstance(MarkAttendanceActivity.this).fetchLocation(MarkAttendanceActivity.this);
                }
            });
            markButton.setText("Mark Exit");
            entryLayout.setVisibility(View.VISIBLE);
            exitLayout.setVisibility(View.GONE);
            entryView.setText(dateFormat.format(attendance.getEntry())+" "+timeFormat.format(attendance.getEntry()));
        }else {
            markButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProgressHelper.show(MarkAttendanceActivity.this);
                    LocationHelper.getInstance(MarkAttendanceActivity.this).fetchLocation(MarkAttendanceActivity.this);
                }
            });
            markButton.setText("Mark Entry");
            entryLayout.setVisibility(View.GONE);
            exitLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLocationFetched() {
        ProgressHelper.dismiss();
        // Reads the coordinates that LocationHelper holds after the fetch. A marker is added on
        // every press, so repeated presses leave several markers.
        currentLocation = new GeoPoint(LocationHelper.getInstance(MarkAttendanceActivity.this).latitude,LocationHelper.getInstance(MarkAttendanceActivity.this).longitude);
        double latitude = currentLocation.getLatitude();
        double longitude = currentLocation.getLongitude();
        LatLng location = new LatLng(latitude, longitude);
        map.addMarker(new MarkerOptions().position(location));
        try {
            // The check uses the smallest lat/lng rectangle around all points, not the drawn
            // outline. Example: corners from 10.000 to 10.002 latitude and 20.000 to 20.003
            // longitude accept 10.001, 20.001 and reject 10.003, 20.001.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            if (bounds != null && bounds.size()> 0){
                for(GeoPoint bound:bounds) {
                    builder.include(new LatLng(bound.getLatitude(), bound.getLongitude()));
                }
                LatLngBounds limits = builder.build();
                if (bounds != null && limits.contains(location)) {
                    markAttendance();
                }else {
                    iOSDialog dialog = new iOSDialog(this,"Uh-Oh", "Kindly make sure you are inside office bounds, Your Location not matching.", false,null,true);
                    dialog.setPositive("Dismiss", new iOSDialogClickListener() {
                        @Override
                        public void onClick(iOSDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }else {
                // Shown when the office points were never loaded or the list is empty.
                Toast.makeText(getApplicationContext(),"Please press this button when you reach office",Toast.LENGTH_LONG).show();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only viewAttendanceLayout is given this activity as its listener.
        if(v == viewAttendanceLayout){
            startActivity(new Intent(getApplicationContext(), ViewAttendanceActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark_attendance);
        // The map is requested before the views are looked up; onMapReady arrives later, so the
        // views are set by then.
        initMap();
        // Both patterns use the default locale; dateFormat also builds the record key, so both key
        // builders must keep the same pattern.
        timeFormat = new SimpleDateFormat("hh:mm:ss a");
        dateFormat = new SimpleDateFormat("MMMM d, yyyy");
        dateView = findViewById(R.id.dateText); timeView = findViewById(R.id.timeText);
        markButton = findViewById(R.id.markAttendace);
        entryView = findViewById(R.id.entryText);
        entryLayout = findViewById(R.id.entry);
        exitLayout = findViewById(R.id.exit);
        exitView = findViewById(R.id.exitText);
        viewAttendanceLayout = findViewById(R.id.viewMyAttendance);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        viewAttendanceLayout.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // handler is null if startClock never ran.
        if(handler != null){
            handler.removeCallbacks(this.clockTicker);
        }
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;
        // The office bounds are drawn on the map, so they are read once it is ready.
        loadBounds();
       // If neither fine nor coarse location is granted, coarse location is requested and the
       // blue-dot layer stays off for this map. The office points are still loaded either way.
       if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 7567);
            return;
        }
        map.setMyLocationEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(true);
    }

    @Override
    protected void onPause() {
        // Stops the ticker while the screen is hidden; onResume restarts it from a new server time
        // instead of resuming the old count.
        if(handler != null){
            handler.removeCallbacks(this.clockTicker);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Each resume creates a new ticker and handler and reloads today's record through
        // fetchServerTime.
        startClock();
        super.onResume();
    }
}
