/*
 * Lists the signed-in user's attendance records whose entry time lies between two dates and shows
 * their summed time in whole hours. The range opens as the first of the current month at midnight
 * up to the moment the screen opened, and is loaded immediately. The From and To layouts share one
 * date picker to change either bound, and Submit reruns the query. Records are matched on uid
 * equal to the user's email, with both bounds inclusive.
 */
package com.solteto.meoraemp.activities;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.AttendanceAdapter;
import app.util.AppConstants;
import app.util.ProgressHelper;

import com.solteto.meoraemp.R;
import com.solteto.meoraemp.beans.Attendance;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ViewAttendanceActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener, View.OnClickListener {

    ArrayList<Attendance> attendanceList;
    AttendanceAdapter attendanceAdapter;
    RecyclerView attendanceRecycler;
    TextView fromDateText, toDateText, totalHoursText;
    LinearLayout fromDateLayout, toDateLayout;
    Button submitButton;
    SimpleDateFormat timeFormat, dateFormat;
    /**
     * Used only in onCreate: its current time becomes toDate and seeds the picker, then it is
     * rewound to day 1 at 00:00:00 for fromDate.
     */
    Calendar calendar = Calendar.getInstance();
    Date fromDate, toDate;
    /**
     * One picker serves both ends. These flags record which end it was opened for; opening it
     * for one end clears the other's, and Cancel clears both.
     */
    boolean pickingFromDate = false, pickingToDate = false;
    DatePickerDialog datePicker;
    /**
     * Holds milliseconds while records are summed and whole hours after the division in
     * loadAttendance.
     */
    long totalHours = 0;

    /**
     * Clears the list and total before each query, so a rerun replaces the shown records instead
     * of appending to them.
     */
    private void loadAttendance() {
        ProgressHelper.show(this);
        attendanceList.clear();
        totalHours = 0;
        FirebaseFirestore.getInstance().collection("AttendanceRecords").whereEqualTo("uid", FirebaseAuth.getInstance().getCurrentUser().getEmail()).whereGreaterThanOrEqualTo("entry", fromDate).whereLessThanOrEqualTo("entry", toDate).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                ProgressHelper.dismiss();
                // On failure a toast is shown and the emptied list with it; the total text is not
                // updated.
                if (task.getException() != null) {
                    Toast.makeText(getApplicationContext(), "Some Error Please Try Again Later", Toast.LENGTH_LONG).show();
                    task.getException().printStackTrace();
                } else {
                    // A range with no records is still a success: it shows the toast and the total
                    // becomes 0.
                    if (task.isSuccessful() && task.getResult() != null && task.getResult().getDocuments().size() > 0) {
                        for (DocumentSnapshot ds : task.getResult().getDocuments()) {
                            attendanceList.add(ds.toObject(Attendance.class));
                            totalHours += ds.toObject(Attendance.class).getDifference();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "No Attendance marked", Toast.LENGTH_LONG).show();
                    }
                    // milliseconds to whole hours
                    totalHours = totalHours / 3600000;
                    // Example: three records of 8 h 30 min each sum to 91,800,000 ms, which is
                    // 25.5 hours and shows as 25, since the integer division truncates.
                    totalHoursText.setText(totalHours + "");
                }
                // The emptied list is shown too after a failure or when the range has no records.
                attendanceAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == fromDateLayout) {
            pickingFromDate = true;
            pickingToDate = false;
            datePicker.show();
        } else if (view == toDateLayout) {
            pickingToDate = true;
            pickingFromDate = false;
            datePicker.show();
        } else if (view == submitButton) {
            // Submit uses the bounds as they stand; a From date later than the To date matches
            // nothing and shows the "No Attendance marked" toast.
            loadAttendance();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_attendance);
        timeFormat = new SimpleDateFormat("hh:mm:ss a");
        dateFormat = new SimpleDateFormat("dd MMM yyyy");
        attendanceList = new ArrayList<>();
        attendanceAdapter = new AttendanceAdapter(attendanceList);
        // toDate is the opening moment rather than the day's end, so records entered later today
        // fall outside the first load until a To date is picked.
        toDate = calendar.getTime();
        // Built before the calendar is rewound, so the picker opens on today's date for both ends.
        datePicker = new DatePickerDialog(this, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        fromDate = calendar.getTime();

        datePicker.setButton(DatePickerDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DatePickerDialog.BUTTON_NEGATIVE) {
                    pickingFromDate = false;
                    pickingToDate = false;
                }
            }
        });
        fromDateLayout = findViewById(R.id.fromDate);
        fromDateText = findViewById(R.id.fromDateText);
        totalHoursText = findViewById(R.id.totalHoursText);
        toDateLayout = findViewById(R.id.toDate);
        toDateText = findViewById(R.id.toDateText);
        submitButton = findViewById(R.id.submit);
        attendanceRecycler = findViewById(R.id.attendanceRecycler);
        attendanceRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        attendanceRecycler.setAdapter(attendanceAdapter);
        // The labels show only the day; the time parts of the bounds are not displayed.
        fromDateText.setText(dateFormat.format(fromDate));
        toDateText.setText(dateFormat.format(toDate));
        fromDateLayout.setOnClickListener(this);
        toDateLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Loads the default range at once, so the list is filled before any tap.
        loadAttendance();
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int date) {

        // A picked From date is that day's start and a To date its end. Picking only updates the
        // bound; the query runs on Submit.
        if (pickingFromDate) {
            fromDate = AppConstants.pickedDay(year, month, date, false);
            fromDateText.setText(dateFormat.format(fromDate));
            pickingFromDate = false;
        } else if (pickingToDate) {
            toDate = AppConstants.pickedDay(year, month, date, true);
            toDateText.setText(dateFormat.format(toDate));
            pickingToDate = false;
        }
    }
}
