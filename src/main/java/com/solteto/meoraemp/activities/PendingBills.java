/*
 * Shows one employee's outstanding bills, meaning jobs whose status field is 3, in pages of ten.
 * onCreate builds the two tabs and the bill list, then calls loadEmployees, which fetches every
 * employee with a type above zero into an id map and calls loadBills for the first page. Scrolling
 * to the end calls loadMoreBills, which continues after lastDocument. For each job the bank name
 * is upper-cased and the executive and procurer names are looked up in employeesById. The bills
 * list is shared with BillAdapter and refreshed after every change, and filteredBills is kept as a
 * copy of it.
 */
package com.solteto.meoraemp.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solteto.meoraemp.R;
import app.adapter.BillAdapter;
import app.adapter.EmpTypeAdapter;
import app.util.AppConstants;
import app.util.ProgressHelper;
import app.util.RecyclerItemClickDetector;
import com.solteto.meoraemp.beans.Employee;
import com.solteto.meoraemp.beans.JobBean;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.HashMap;

public class PendingBills extends AppCompatActivity {

    /**
     * Employee from the empBean extra; its Firestore id is matched against the executive or
     * procurer field of every job queried.
     */
    Employee employee;
    RecyclerView billsRecycler;
    RecyclerView empTypeRecycler;
    EmpTypeAdapter empTypeAdapter;

    BillAdapter billsAdapter;
    ArrayList<JobBean> bills,filteredBills;
    /**
     * Last document of the latest page received, which loadMoreBills starts after; a page with no
     * documents leaves it unchanged.
     */
    DocumentSnapshot lastDocument;
    ProgressBar progressBar;
    /**
     * Set when the user starts dragging and cleared once that drag reaches the end, so one drag
     * asks for at most one more page.
     */
    private boolean loadMorePending;
    private LinearLayoutManager layoutManager;
    private int firstVisibleItem;
    private int visibleItemCount;
    private int totalItemCount;
    /**
     * True while loadMoreBills waits for its answer, which keeps the scroll listener from asking
     * for the same page twice.
     */
    boolean loading = false;

    HashMap<String,Employee> employeesById;
    ArrayList<Employee> employees;
    ArrayList<String> typeLabels;
    final String procuredLabel = "Jobs Procured";
    final String executiveLabel = "As an Executive";

    /**
     * Sets the vDate direction for both queries, so later pages follow the same order that
     * startAfter depends on.
     */
    boolean newestFirst = false;
    // Counts the first-page loads; a response to an older one than the last is dropped.
    int billsRequest = 0;

    /**
     * Appends the employees whose type field is above zero to employees, rebuilds employeesById
     * keyed by Firestore id, and then starts the first bill load. A failed or empty result calls
     * nothing further, so no bills are requested.
     */
    void loadEmployees(){
        FirebaseFirestore.getInstance().collection(AppConstants.EMPLOYEES_COLLECTION)
                .whereGreaterThan(AppConstants.EMP_TYPE_FIELD, 0)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if(task.isSuccessful() && task.getResult() != null) {

                            if(task.getResult().getDocuments().size()>0) {

                                if(employees==null) {
                                    employees = new ArrayList<Employee>();
                                }

                                for(DocumentSnapshot ds : task.getResult().getDocuments()){
                                    Employee emp = ds.toObject(Employee.class);
                                    employees.add(emp);
                                }

                                // An id that appears twice maps to the last employee read with it.
                                employeesById = new HashMap<String, Employee>();
                                for (Employee emp: employees){
                                    employeesById.put(emp.getFirestore_id(),emp);
                                }
                                loadBills();

                            }

                        }

                    }
                });
    }

    /**
     * Reloads the first page for the selected tab. Clearing bills first, and dropping the answers
     * to earlier loads, means a tab switch does not mix results from both tabs.
     */
    void loadBills() {
        ProgressHelper.show(this);
        // The number is taken before the query is sent so the callback can compare it with
        // billsRequest. For example, two quick tab taps make requests 1 and 2, and the answer to
        // request 1 returns early.
        final int request = ++billsRequest;

        if(bills!=null) {
            bills.clear();
        }

        Query query = FirebaseFirestore.getInstance().collection(AppConstants.JOBS_COLLECTION)
                .whereEqualTo(AppConstants.STATUS_FIELD,3);

        // Position 0 filters the email field and position 1 filters jobProcId, both against the
        // employee's Firestore id.
        if(empTypeAdapter.getSelectedPosition() == 0) { // as an executive
            query = query.whereEqualTo(AppConstants.EMPLOYEE_EMAIL_FIELD,employee.getFirestore_id());
        } else { // as procurement
            query = query.whereEqualTo("jobProcId",employee.getFirestore_id());
        }

        // Only the first ten matches by vDate come back; later ones arrive through loadMoreBills.
        query = query.orderBy("vDate", newestFirst? Query.Direction.DESCENDING:Query.Direction.ASCENDING)
                .limit(10);
        query.get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {

                        if(request != billsRequest)
                            return;
                        ProgressHelper.dismiss();

                        // Saves the cursor for loadMoreBills; with no documents the old cursor
                        // stays.
                        if(task.isSuccessful() && task.getResult() != null && task.getResult().getDocuments().size() > 0)
                            lastDocument = task.getResult().getDocuments().get(task.getResult().getDocuments().size() - 1);

                        if (task.isSuccessful() && task.getResult() != null && task.getResult().getDocuments().size() > 0) {

                            for(DocumentSnapshot ds : task.getResult().getDocuments()){
                                JobBean job = ds.toObject(JobBean.class);

                                if(job.getBankName() != null) {
                                    job.setBankName(job.getBankName().toUpperCase());
                                }

                                // A name is filled only when its id is in the map; a missing or
                                // unknown id leaves empName or jPName as the bean gave it.
                                if(job.getEmpId() != null && employeesById.containsKey(job.getEmpId())) {
                                    job.empName = employeesById.get(job.getEmpId()).getEmpName();
                                }

                                if(job.getJobProcId() != null && employeesById.containsKey(job.getJobProcId())) {
                                    job.jPName = employeesById.get(job.getJobProcId()).getEmpName();
                                }

                                bills.add(job);
                            }

                        } else {
                            // Both a failed query and an empty result show this toast.
                            Toast.makeText(getApplicationContext(), "No Outstanding bills found", Toast.LENGTH_LONG).show();
                        }
                        // Runs even when nothing was added, so the cleared list also empties the
                        // screen.
                        billsAdapter.refresh();
                        filteredBills.clear();
                        filteredBills.addAll(bills);
                    }
                });
    }


    /**
     * Fetches the next ten jobs after lastDocument, using the same status, tab filter and vDate
     * order as loadBills, and appends them to bills. It copies billsRequest without raising it, so
     * a first-page load started in the meantime makes this answer stale.
     */
    void loadMoreBills() {
        progressBar.setVisibility(View.VISIBLE);
        loading = true;
        final int request = billsRequest;
        Query query = FirebaseFirestore.getInstance().collection(AppConstants.JOBS_COLLECTION)
                .whereEqualTo(AppConstants.STATUS_FIELD,3)
                .orderBy("vDate", newestFirst? Query.Direction.DESCENDING:Query.Direction.ASCENDING);

        if(empTypeAdapter.getSelectedPosition() == 0) { // as an executive
            query = query.whereEqualTo(AppConstants.EMPLOYEE_EMAIL_FIELD,employee.getFirestore_id());
        } else { // as procurement
            query = query.whereEqualTo("jobProcId",employee.getFirestore_id());
        }

        query.startAfter(lastDocument).limit(10).get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {

                        // These are reset before the staleness check, so a dropped page still lets
                        // the next scroll ask again.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                        // A page of a list that has been loaded again meanwhile is not its own.
                        if (request != billsRequest)
                            return;
                        if (task.isSuccessful()) {

                            // An empty page keeps the cursor, so the next scroll repeats the same
                            // query.
                            if (task.getResult().getDocuments().size() > 0)
                                lastDocument = task.getResult().getDocuments().get(task.getResult().getDocuments().size() - 1);

                            for (DocumentSnapshot ds : task.getResult().getDocuments()) {

                                JobBean job = ds.toObject(JobBean.class);

                                if (job.getBankName() != null) {
                                    job.setBankName(job.getBankName().toUpperCase());
                                }

                                if (job.getEmpId() != null && employeesById.containsKey(job.getEmpId())) {
                                    job.empName = employeesById.get(job.getEmpId()).getEmpName();
                                }

                                if (job.getJobProcId() != null && employeesById.containsKey(job.getJobProcId())) {
                                    job.jPName = employeesById.get(job.getJobProcId()).getEmpName();
                                }

                                bills.add(job);
                            }
                            // Refreshes the adapter first, then copies the grown list into
                            // filteredBills, the same steps loadBills takes.
                            billsAdapter.refresh();
                            filteredBills.clear();
                            filteredBills.addAll(bills);
                        } else {
                            // Only a failed query lands here; an empty page counts as a success
                            // that adds nothing.
                            Toast.makeText(getApplicationContext(), "No Jobs of given category present", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_by_employee_bills);

        // Every query uses this employee's id, so without it the activity closes before any view
        // is set up.
        employee = (Employee) getIntent().getSerializableExtra("empBean");

        if(employee==null) {
            Toast.makeText(getApplicationContext(), "Some Error Please Try again", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Outstanding Bills");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The label order makes position 0 the executive tab and position 1 the procured tab,
        // which is what both queries test.
        typeLabels = new ArrayList<String>();
        typeLabels.add(executiveLabel);
        typeLabels.add(procuredLabel);
        empTypeAdapter = new EmpTypeAdapter(typeLabels);

        // Employee type 4 opens on the procured tab; every other type opens on the executive tab.
        if(employee.getEmpType() == 4)
            empTypeAdapter.setSelectedPosition(1);
        else
            empTypeAdapter.setSelectedPosition(0);

        // for tab views
        empTypeRecycler = findViewById(R.id.empTypeRecycler);
        empTypeRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false));
        empTypeRecycler.setAdapter(empTypeAdapter);
        // A tab tap stores the position, passes it to BillAdapter as the user type and reloads
        // page one; loadBills clears bills itself.
        empTypeRecycler.addOnItemTouchListener(new RecyclerItemClickDetector(this, new RecyclerItemClickDetector.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // when clicked
                empTypeAdapter.setSelectedPosition(position);
                billsAdapter.setUserType(position);
                loadBills();
            }
        }));

        // The adapter below gets this same list object, so adding to it and calling refresh
        // updates the screen.
        bills = new ArrayList<JobBean>();
        filteredBills = new ArrayList<JobBean>();

        billsRecycler = findViewById(R.id.rv_outstandingBills);
        progressBar = findViewById(R.id.progressBar);

        billsRecycler.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        billsRecycler.setLayoutManager(layoutManager);
        // The tab position is the adapter's user type; a tab change sets it again.
        billsAdapter = new BillAdapter(bills,empTypeAdapter.getSelectedPosition());
        billsRecycler.setAdapter(billsAdapter);

        billsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    loadMorePending = true;
                }

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                totalItemCount = layoutManager.getItemCount();
                visibleItemCount = layoutManager.getChildCount();

                // The last item is in view when the first visible index plus the visible count
                // equals the item count. For example, with 10 items, first visible 6 and 4
                // visible, 6 + 4 = 10.
                if (loadMorePending && firstVisibleItem + visibleItemCount == totalItemCount){
                    loadMorePending = false;
                    if(!loading)
                        loadMoreBills();

                }
            }
        });

        // Bills are requested only from inside loadEmployees, once the id map is built.
        loadEmployees();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
