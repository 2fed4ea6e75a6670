/*
 * Lists documents from the Firestore "RequestedJobs" collection whose admin_id matches the
 * signed-in user's uid, filtered by one status value and an inclusive jDate range, newest first.
 * onCreate sets a default range from fifteen days ago to now, wires the views and runs the first
 * query with status 0. A tap in the horizontal status strip reloads at once through onStatus,
 * while a date pick only changes fromDate or toDate and its label until Submit reloads. One
 * DatePickerDialog serves both ends, so the two selecting flags record which end the next pick
 * sets.
 */
package com.solteto.meoraemp.activities;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solteto.meoraemp.R;
import com.solteto.meoraemp.beans.Employee;
import com.solteto.meoraemp.beans.JobBean;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.adapter.RequestedJobListAdapter;
import app.adapter.StatusAdapter;

import app.util.AppConstants;
import app.util.JobClickListener;
import app.util.ProgressHelper;
import app.util.StatusCallback;

public class ViewRequestedJobs extends AppCompatActivity
        implements StatusCallback, View.OnClickListener, DatePickerDialog.OnDateSetListener, JobClickListener {

    RecyclerView jobsRecycler;
    RecyclerView statusRecycler;

    /**
     * Handed to jobsAdapter once in onCreate, then cleared and refilled in place, so the adapter
     * always reads this same list.
     */
    ArrayList<JobBean> jobs;
    RequestedJobListAdapter jobsAdapter;

    ArrayList<String> statusLabels;
    StatusAdapter statusAdapter;

    TextView fromDateText;
    TextView toDateText;
    Button submitButton;
    LinearLayout fromDateLayout;
    LinearLayout toDateLayout;
    TextView totalText;

    /**
     * Both bounds are inclusive in the jDate filter of loadRequestedJobs.
     */
    Date fromDate;
    Date toDate;

    DatePickerDialog datePickerDialog;
    SimpleDateFormat dateFormat;
    /**
     * Status used by the query; 0 until onStatus stores another value.
     */
    int status = 0;

    /**
     * Set by onClick before the shared dialog opens and cleared by onDateSet or Cancel, so at most
     * one is true at a time.
     */
    boolean fromDateSelecting = false;
    boolean toDateSelecting = false;

    /**
     * onCreate moves this back fifteen days, so after onCreate it no longer holds the current
     * moment.
     */
    Calendar calendar = Calendar.getInstance();

    /**
     * Each call replaces the whole list with a fresh query on the current status, uid and date
     * range, so it serves the first load, status taps and Submit alike.
     */
    private void loadRequestedJobs() {
        ProgressHelper.show(this);

        FirebaseFirestore.getInstance()
                .collection("RequestedJobs")
                .whereEqualTo("status", status)
                .whereEqualTo("admin_id", FirebaseAuth.getInstance().getUid())
                .whereGreaterThanOrEqualTo("jDate", fromDate)
                .whereLessThanOrEqualTo("jDate", toDate)
                .orderBy("jDate", Query.Direction.DESCENDING)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // The progress indicator closes first so both the error and the success
                        // path dismiss it.
                        ProgressHelper.dismiss();
                        // Rows from the previous filter are dropped before either branch, so an
                        // error leaves an empty list and "Total: 0".
                        jobs.clear();
                        totalText.setText("Total: 0");
                        if (task.getException() != null) {
                            Toast.makeText(getApplicationContext(), "Some Error Please Try Again Later", Toast.LENGTH_LONG).show();
                            task.getException().printStackTrace();
                            jobsAdapter.notifyDataSetChanged();
                            return;
                        } else if (task.isSuccessful()) {
                            for (DocumentSnapshot ds : task.getResult().getDocuments()) {
                                // Each document becomes a JobBean through Firestore's field
                                // mapping, kept in the query's descending jDate order.
                                JobBean jobBean = ds.toObject(JobBean.class);
                                jobs.add(jobBean);
                            }
                        }

                        // The total is the document count, so it always equals the rows just
                        // added.
                        totalText.setText("Total: " + task.getResult().getDocuments().size());
                        jobsAdapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onJobClicked(JobBean jobBean) {
        // currentEmployee is loaded elsewhere; until it is set, the tap only shows a message and
        // this screen stays open.
        Employee emp = AppConstants.currentEmployee;
        if (emp != null) {
            startActivity(new Intent(this.getApplicationContext(), AddJobActivity.class)
                    .putExtra("empBean", AppConstants.currentEmployee)
                    .putExtra("jobBean", jobBean));
            // Closes the list after starting the editor.
            finish();

        } else {
            Toast.makeText(getApplicationContext(), "Kindly wait till your Name is Loaded or Open app Again", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onStatus(int status) {
        // The new status is stored before the reload so the query uses it; the adapter is
        // refreshed so the strip redraws.
        this.status = status;
        statusAdapter.notifyDataSetChanged();
        loadRequestedJobs();
    }

    @Override
    public void onClick(View v) {

        // Views are matched by identity with the fields set in onCreate; the back view is matched
        // by id because no field holds it.
        if (v == fromDateLayout) {
            fromDateSelecting = true;
            toDateSelecting = false;
            // The dialog opens on the date it was built with, not on the bound being edited.
            datePickerDialog.show();
        } else if (v == toDateLayout) {
            toDateSelecting = true;
            fromDateSelecting = false;
            datePickerDialog.show();
        } else if (v == submitButton) {
            loadRequestedJobs();
        }else if(v.getId() == R.id.back){
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_requested_jobs);

        dateFormat = new SimpleDateFormat("dd MMM yyyy");

        // Taken before the calendar is shifted, so the To bound starts as the current moment.
        toDate = calendar.getTime();

        // Built before the fifteen-day shift, so the dialog starts at today.
        datePickerDialog = new DatePickerDialog(this, this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        // default range: the last 15 days
        calendar.add(Calendar.DATE, -15);
        // The time of day is kept, so unlike a picked From date this bound is not the start of a
        // day.
        fromDate = calendar.getTime();

        findViewById(R.id.back).setOnClickListener(this);
        // Cancel clears both flags so no end is marked as being edited.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    fromDateSelecting = false;
                    toDateSelecting = false;
                }
            }
        });

        fromDateLayout = findViewById(R.id.fromDate);
        fromDateText = findViewById(R.id.fromDateText);
        toDateLayout = findViewById(R.id.toDate);
        toDateText = findViewById(R.id.toDateText);
        submitButton = findViewById(R.id.submit);
        totalText = findViewById(R.id.total);

        // Labels show the default range before any pick.
        fromDateText.setText(dateFormat.format(fromDate));
        toDateText.setText(dateFormat.format(toDate));

        fromDateLayout.setOnClickListener(this);
        toDateLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        jobs = new ArrayList<>();
        // The activity is passed as the job click listener, so row taps arrive in onJobClicked.
        jobsAdapter = new RequestedJobListAdapter(this, jobs, this);
        jobsRecycler = findViewById(R.id.requestedJobsRecycler);
        jobsRecycler.setAdapter(jobsAdapter);
        jobsRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        statusLabels = new ArrayList<>();
        // These three labels go to StatusAdapter in this order; the activity is its
        // StatusCallback, so taps arrive in onStatus.
        statusLabels.add("Added");
        statusLabels.add("Accepted");
        statusLabels.add("Rejected");

        statusAdapter = new StatusAdapter(statusLabels, this);
        statusRecycler = findViewById(R.id.statusRecycler);
        statusRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        statusRecycler.setAdapter(statusAdapter);

        // First load uses status 0 and the default fifteen-day range.
        loadRequestedJobs();
    }

    /**
     * A picked From date is that day's start and a To date its end. The from flag is checked
     * first, and nothing reloads here.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        if (fromDateSelecting) {
            fromDate = AppConstants.pickedDay(year, month, dayOfMonth, false);
            fromDateText.setText(dateFormat.format(fromDate));
            // The flag is cleared so each later pick needs a new tap on a date field.
            fromDateSelecting = false;
        } else if (toDateSelecting) {
            toDate = AppConstants.pickedDay(year, month, dayOfMonth, true);
            toDateText.setText(dateFormat.format(toDate));
            toDateSelecting = false;
        }
    }

}
