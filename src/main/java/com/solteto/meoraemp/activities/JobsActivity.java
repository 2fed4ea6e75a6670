/*
 * Lists the signed-in employee's jobs from the Firestore jobs collection for one of seven views.
 * The view is chosen by the "type" intent extra, and the list is limited to a jDate range that
 * starts as the last 15 days. loadJobs removes any live listener and registers a new snapshot
 * listener for the current type and range. Each snapshot refills the shared jobs list, passes it
 * to the JobListAdapter and rebuilds the total, closed and others counters. Both date rows share
 * one DatePickerDialog, and a new range takes effect only when submit calls loadJobs again.
 */
package com.solteto.meoraemp.activities;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solteto.meoraemp.R;
import com.solteto.meoraemp.beans.JobBean;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.adapter.JobListAdapter;
import app.util.AppConstants;
import app.util.ProgressHelper;

/**
 * Serves as its own click listener for the two date rows and the submit button, and as the
 * callback of the shared date dialog.
 */
public class JobsActivity extends AppCompatActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
    RecyclerView recyclerView;
    /**
     * This is the list given to the adapter's constructor in setupList. Snapshot callbacks clear
     * and refill this same object instead of assigning a new one.
     */
    ArrayList<JobBean> jobs;
    JobListAdapter adapter;
    FirebaseFirestore firestore;
    /**
     * Handle of the live snapshot listener. loadJobs removes it before registering a new one and
     * onDestroy removes it at the end, so at most one query feeds the list at a time.
     */
    ListenerRegistration listenerRegistration;
    Toolbar toolbar;
    String userEmail;
    SimpleDateFormat dateFormat;
    int type = 0; // 0 for requested, 1 for validated, 2 for closed
    /**
     * Indexed by type. loadJobs reads it only when type is 3 or more, so the first three entries
     * are never read. Entries 3 to 6 name the job field that is matched against userEmail.
     */
    String[] filterKeys = { "", "", "", "helperId" , "typistId" , "jobProcId", "payProcId" };
    /**
     * Action bar titles, also indexed by type, so type must be 0 to 6. For example, type 4 shows
     * "Typist Jobs" and lists jobs whose typistId equals the user's email.
     */
    String[] tabTitles = { "Requested Jobs" , "Validated Jobs" , "Closed Jobs" , "Helper Jobs" , "Typist Jobs" , "Job Proc Jobs" , "Pay Proc Jobs"};

    /**
     * Records which end of the range the shared dialog is filling. onClick sets one of the flags
     * and clears the other, and onDateSet or Cancel clears it again.
     */
    boolean pickingFromDate = false;
    boolean pickingToDate = false;

    LinearLayout fromDateLayout, toDateLayout;
    TextView fromDateText, toDateText;
    Button submitButton;
    /**
     * Bounds for the jDate filter of every query, both inclusive. onCreate starts them at the
     * current time and 15 days before it.
     */
    Date fromDate, toDate;
    DatePickerDialog datePicker;
    /**
     * onCreate moves this calendar 15 days back, so afterwards it no longer holds the current
     * time.
     */
    Calendar calendar = Calendar.getInstance();

    TextView totalText, othersText, closedText;
    /**
     * Rebuilt by every snapshot callback. closed counts jobs whose bean has status 1 and lock 1,
     * others counts every other job, and total is the snapshot size, so total equals closed plus
     * others.
     */
    int totalCount;
    int othersCount;
    int closedCount;

    /**
     * Listens for this employee's jobs with status 3 and lock field 0 whose jDate lies in the
     * range. The registration is stored so it can be removed later, and callers must remove the
     * previous one first, as loadJobs does.
     */
    private void loadRequestedJobs(){
        listenerRegistration = firestore.collection(AppConstants.JOBS_COLLECTION)
                .whereEqualTo("status",3)
                .whereEqualTo(AppConstants.LOCK_FIELD, 0)
                .whereEqualTo(AppConstants.EMPLOYEE_EMAIL_FIELD,userEmail)
                .whereGreaterThanOrEqualTo("jDate",fromDate)
                .whereLessThanOrEqualTo("jDate",toDate)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot snapshots, @Nullable FirebaseFirestoreException e) {
                        // The counters are zeroed and shown before the snapshot is checked. An
                        // empty result, or the null snapshot Firestore passes along with an error,
                        // therefore leaves all three labels at 0.
                        closedCount = 0;
                        totalCount = 0;
                        othersCount = 0;
                        updateCounts();

                        if (snapshots != null && !snapshots.isEmpty()) {
                            jobs.clear();

                            for (QueryDocumentSnapshot doc : snapshots) {
                                JobBean jobBean = doc.toObject(JobBean.class);
                                jobs.add(jobBean);

                                // A job counts as closed only when its bean reports both status 1
                                // and lock 1.
                                if(jobBean.getStatus() == 1 && jobBean.getLock() == 1){
                                    closedCount++;
                                }else{
                                    othersCount++;
                                }
                            }

                            // This matches the number of documents iterated above. For example, 5
                            // documents of which 2 are closed show total 5, closed 2 and others 3.
                            totalCount = snapshots.getDocuments().size();
                            updateCounts();

                            adapter.refresh();
                            if (jobs != null) {
                                adapter.allJobs.addAll(jobs);
                            } else {
                                adapter.allJobs.clear();
                            }
                        } else {
                            // With no documents, the list is emptied so it no longer holds jobs
                            // from an earlier snapshot.
                            jobs.clear();
                            adapter.refresh();
                        }
                    }
                });
    }

    /**
     * Writes the three counters as decimal text. Each snapshot calls it twice: once after zeroing
     * and once after counting.
     */
    private void updateCounts(){
        totalText.setText(totalCount+"");
        othersText.setText(othersCount+"");
        closedText.setText(closedCount+"");
    }


    /**
     * Same flow as loadRequestedJobs, but matches status 3 with lock field 1.
     */
    private void loadValidatedJobs(){
        listenerRegistration = firestore.collection(AppConstants.JOBS_COLLECTION)
                .whereEqualTo("status",3)
                .whereEqualTo(AppConstants.LOCK_FIELD, 1)
                .whereEqualTo(AppConstants.EMPLOYEE_EMAIL_FIELD,userEmail)
                .whereGreaterThanOrEqualTo("jDate",fromDate)
                .whereLessThanOrEqualTo("jDate",toDate)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot snapshots, @Nullable FirebaseFirestoreException e) {
                        closedCount = 0;
                        totalCount = 0;
                        othersCount = 0;
                        updateCounts();

                        if (snapshots != null && !snapshots.isEmpty()) {
                            jobs.clear();

                            for (QueryDocumentSnapshot doc : snapshots) {
                                JobBean jobBean = doc.toObject(JobBean.class);
                                jobs.add(jobBean);
                                if(jobBean.getStatus() == 1 && jobBean.getLock() == 1){
                                    closedCount++;
                                }else{
                                    othersCount++;
                                }
                            }

                            totalCount = snapshots.getDocuments().size();
                            updateCounts();


                            adapter.refresh();
                            if (jobs != null) {
                                adapter.allJobs.addAll(jobs);
                            } else {
                                adapter.allJobs.clear();
                            }
                        } else {
                            jobs.clear();
                            adapter.refresh();
                        }
                    }
                });
    }

    /**
     * Matches status 1 with the "lock" field equal to 1 for this employee within the range.
     */
    private void loadClosedJobs(){
        listenerRegistration = firestore.collection(AppConstants.JOBS_COLLECTION)
                .whereEqualTo("status",1)
                .whereEqualTo("lock", 1)
                .whereEqualTo(AppConstants.EMPLOYEE_EMAIL_FIELD,userEmail)
                .whereGreaterThanOrEqualTo("jDate",fromDate)
                .whereLessThanOrEqualTo("jDate",toDate)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot snapshots, @Nullable FirebaseFirestoreException e) {
                        closedCount = 0;
                        totalCount = 0;
                        othersCount = 0;
                        updateCounts();


                        if (snapshots != null && !snapshots.isEmpty()) {
                            jobs.clear();
                            // allJobs is cleared explicitly on both branches of this listener
                            // before the adapter is refilled.
                            adapter.allJobs.clear();

                            for (QueryDocumentSnapshot doc : snapshots) {
                                JobBean jobBean = doc.toObject(JobBean.class);

                                jobs.add(jobBean);
                                if(jobBean.getStatus() == 1 && jobBean.getLock() == 1){
                                    closedCount++;
                                }else{
                                    othersCount++;
                                }
                            }

                            totalCount = snapshots.getDocuments().size();
                            updateCounts();
                            adapter.refresh();

                            if (jobs != null) {
                                adapter.allJobs.addAll(jobs);
                            } else {
                                adapter.allJobs.clear();
                            }
                        } else {
                            jobs.clear();
                            adapter.allJobs.clear();
                            adapter.refresh();
                        }
                    }
                });
    }

    /**
     * Dispatches on type. Types 0 to 2 use the dedicated queries, while types 3 to 6 match
     * filterKeys[type] against userEmail within the same range. It reads fromDate, toDate,
     * userEmail and type as they are at call time, and runs once from setupList and again on each
     * submit.
     */
    private void loadJobs(){
        // stop listening to the previous query before a new one is registered
        if(listenerRegistration!=null){
            listenerRegistration.remove();
        }

        if(type < 3){

            switch(type){
                case 0: loadRequestedJobs(); break;
                case 1: loadValidatedJobs(); break;
                case 2: loadClosedJobs(); break;
            }

        }else{
            // For example, type 5 lists jobs whose jobProcId equals the user's email, with no
            // status or lock filter.
            listenerRegistration = firestore.collection(AppConstants.JOBS_COLLECTION)
                    .whereEqualTo(filterKeys[type],userEmail)
                    .whereGreaterThanOrEqualTo("jDate",fromDate)
                    .whereLessThanOrEqualTo("jDate",toDate)
                    .addSnapshotListener(new EventListener<QuerySnapshot>() {
                        @Override
                        public void onEvent(@Nullable QuerySnapshot snapshots, @Nullable FirebaseFirestoreException e) {
                            // On a query error this listener returns early, so the previous list
                            // and counts stay on screen.
                            if(e!=null){
                                return;
                            }

                            closedCount = 0;
                            totalCount = 0;
                            othersCount = 0;
                            updateCounts();

                            if(snapshots!=null && !snapshots.isEmpty()){
                                jobs.clear();

                                for(QueryDocumentSnapshot doc:snapshots){
                                    JobBean jobBean = doc.toObject(JobBean.class);
                                    jobs.add(jobBean);
                                    if(jobBean.getStatus() == 1 && jobBean.getLock() == 1){
                                        closedCount++;
                                    }else{
                                        othersCount++;
                                    }
                                }

                                totalCount = snapshots.getDocuments().size();
                                updateCounts();

                                adapter.refresh();
                                if (jobs != null) {
                                    adapter.allJobs.addAll(jobs);
                                } else {
                                    adapter.allJobs.clear();
                                }

                            }else{
                                jobs.clear();
                                adapter.refresh();
                            }
                        }
                    });
        }
    }

    /**
     * Creates the list and adapter before loadJobs because the snapshot callbacks write into both.
     * It must run after firestore, userEmail, the dates, type and the count views are set, which
     * is why onCreate calls it last.
     */
    private void setupList(){
        jobs  =  new ArrayList<>();
        adapter = new JobListAdapter(jobs);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(adapter);
        loadJobs();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jobs);


        toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Label format for the range rows: two-digit day, short month name and four-digit year.
        dateFormat = new SimpleDateFormat("dd MMM yyyy");

        firestore = FirebaseFirestore.getInstance();

        // toDate is read before the calendar moves, so it holds the current time and the dialog
        // below opens on today.
        toDate = calendar.getTime();
        // Calendar.Month = 0 based index
        datePicker = new DatePickerDialog(JobsActivity.this, this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        // Moving back only now makes fromDate exactly 15 days before toDate at the same time of
        // day, and leaves the dialog's initial date unchanged.
        calendar.add(Calendar.DAY_OF_MONTH, - 15);
        fromDate = calendar.getTime();
        // Cancel clears both flags, so a later onDateSet cannot land in a field left marked from
        // an abandoned pick.
        datePicker.setButton(DatePickerDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int selectedButton) {
                if(selectedButton == DatePickerDialog.BUTTON_NEGATIVE){
                    pickingFromDate = false;
                    pickingToDate = false;
                }
            }
        });

        fromDateLayout = findViewById(R.id.fromDate);
        fromDateText = findViewById(R.id.fromDateText);

        toDateLayout = findViewById(R.id.toDate);
        toDateText = findViewById(R.id.toDateText);

        submitButton = findViewById(R.id.submit);

        totalText = findViewById(R.id.total);
        othersText = findViewById(R.id.others);
        closedText = findViewById(R.id.closed);

        fromDateText.setText(dateFormat.format(fromDate));
        toDateText.setText(dateFormat.format(toDate));

        fromDateLayout.setOnClickListener(this);
        toDateLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // Requires a signed-in user. getCurrentUser returns null when nobody is signed in, and the
        // getEmail call would then throw.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        userEmail = user.getEmail();

        Intent switcher = getIntent();
        // Defaults to 0 when the extra is absent. A value outside 0 to 6 makes the tabTitles
        // lookup throw.
        type = switcher.getIntExtra("type",0);
        // The activity's title, which the action bar shows; the toolbar's own title is replaced by
        // it once onCreate ends.
        setTitle(tabTitles[type]);
        setupList();
    }

    //region SearchView

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Every change of the search text, including clearing it, goes straight to adapter.filter.
        // Returning false from both callbacks leaves the SearchView's default handling in place.
        try{
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.search_menu, menu);
            MenuItem menuItem = menu.findItem(R.id.search);
            SearchView searchView = (SearchView)  MenuItemCompat.getActionView(menuItem);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String s) {
                    adapter.filter(s);
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String s) {
                    return false;
                }
            });
        }catch (Exception e){

        }
        // Returns true so the menu is shown even when the search view setup threw.
        return true;
    }
    //endregion


    @Override
    public void onDateSet(DatePicker datePicker, int yy, int mm, int dd) {
        // mm is zero-based like Calendar.MONTH. A picked From date is that day's start and a To
        // date its end.
        // Picking a date only updates the field and its label. The query changes only when submit
        // calls loadJobs.
        if(pickingFromDate){
            fromDate = AppConstants.pickedDay(yy, mm, dd, false);
            fromDateText.setText(dateFormat.format(fromDate));
            // Clearing the flag after use means a further onDateSet, without a new tap on a row,
            // changes nothing.
            pickingFromDate = false;
        }else if(pickingToDate){
            toDate = AppConstants.pickedDay(yy, mm, dd, true);
            toDateText.setText(dateFormat.format(toDate));
            pickingToDate = false;
        }
    }


    /**
     * Setting one flag and clearing the other before the shared dialog opens decides which field
     * onDateSet fills. The isFinishing check keeps the dialog from being shown on a closing
     * activity.
     */
    @Override
    public void onClick(View view) {
        if(view == fromDateLayout){
            pickingFromDate = true;
            pickingToDate = false;
            if (!isFinishing()) {
                datePicker.show();
            }
        }else if(view == toDateLayout){
            pickingToDate = true;
            pickingFromDate = false;
            if (!isFinishing()) {
                datePicker.show();
            }
        }else if(view == submitButton){
            loadJobs();
        }
    }

    /**
     * Removes the live listener so no snapshot callback touches this activity's views after it is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        if(listenerRegistration!=null){
            listenerRegistration.remove();
        }
        super.onDestroy();
    }

    /**
     * Shows the shared progress indicator for this activity. hideLoader below dismisses it.
     */
    public void showLoader(){
        ProgressHelper.show(this);
    }


    public void hideLoader(){
        ProgressHelper.dismiss();
    }

}
