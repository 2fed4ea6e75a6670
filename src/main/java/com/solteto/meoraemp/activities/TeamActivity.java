/*
 * Shows one job's team and lets the job's executive change it. The job arrives as a serialized
 * JobBean extra. loadTeam fetches the employee document for each of the five role ids and appends
 * it, tagged with its role, to the list behind the recycler. It also refills one shared options
 * list that backs all four role spinners. Tapping the team details text opens the edit card only
 * when the job's status and lock allow it and the signed-in email equals the job's empId; Save
 * writes the four selected ids to the job document and then clears and reloads the team.
 */
package com.solteto.meoraemp.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.EmployeeAdapter;
import app.adapter.EmployeeSpinnerAdapter;
import app.util.AppConstants;
import app.util.ProgressHelper;

import com.solteto.meoraemp.R;
import com.solteto.meoraemp.beans.Employee;
import com.solteto.meoraemp.beans.JobBean;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

public class TeamActivity extends AppCompatActivity implements View.OnClickListener {

    RecyclerView teamRecycler;
    EmployeeAdapter teamAdapter;
    Spinner helperSpinner;
    Spinner typistSpinner;
    Spinner jobProcSpinner;
    Spinner paymentSpinner;
    TextView teamDetailsText;
    /**
     * Filled by separate asynchronous fetches, so the order follows which fetch finishes first
     * rather than the role order in loadTeam.
     */
    ArrayList<Employee> teamMembers;
    Button saveButton;
    EmployeeSpinnerAdapter spinnerAdapter;
    /**
     * Shared by all four spinners, so a spinner position indexes this list directly: position 0 is
     * a placeholder whose ids are "0", then each employee with status 1 in empDate order.
     */
    ArrayList<Employee> memberOptions;
    JobBean job;
    /**
     * Firestore ids per role as Save writes them; "0" is the placeholder's id. They start from the
     * job in onCreate and change with spinner selections.
     */
    String helperId = "0", typistId = "0", jobProcId = "0", payProcId = "0";
    /**
     * From the isEdit extra; when true, onClick may open the edit card for jobs other than status
     * 3 with lock 1.
     */
    boolean isEdit;

    /**
     * On success with results the list is rebuilt with the placeholder first; on success with none
     * it is emptied, so the spinners show nothing; on failure the list is left unchanged. Either
     * success notifies the shared adapter, which refreshes all four spinners.
     */
    private void loadTeamMembers() {
        FirebaseFirestore.getInstance().collection(AppConstants.EMPLOYEES_COLLECTION).whereEqualTo("status", 1).orderBy("empDate").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    List<DocumentSnapshot> documentSnapshots = task.getResult().getDocuments();
                    if (documentSnapshots != null && !documentSnapshots.isEmpty()) {
                        memberOptions.clear();
                        Employee selectDefaultBean = new Employee();
                        selectDefaultBean.setEmp_id("0");
                        selectDefaultBean.setFirestore_id("0");
                        selectDefaultBean.setEmpName("Select Team Member");
                        memberOptions.add(selectDefaultBean);

                        for (DocumentSnapshot ds : documentSnapshots) {
                            Employee e = ds.toObject(Employee.class);
                            memberOptions.add(e);
                        }
                    } else {
                        memberOptions.clear();
                    }
                    spinnerAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Null or empty ids are skipped; "0" is looked up like any other id and adds a member only if
     * a document with that id exists. Each call appends at most one entry.
     */
    private void loadMemberDetails(String id, final String dept) {
        if (id == null || id.isEmpty()) {
            return;
        }

        FirebaseFirestore.getInstance().collection(AppConstants.EMPLOYEES_COLLECTION).document(id).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot ds = task.getResult();
                    if (ds != null && ds.exists()) {
                        Employee e = ds.toObject(Employee.class);
                        // The role label replaces empDept on this local copy only; nothing is
                        // written back.
                        e.setEmpDept(dept);
                        teamMembers.add(e);
                        teamAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Expects job already read in onCreate, since it reads getJobAddedBy; both lists and adapters
     * are created here before loadTeam starts the fetches that fill them.
     */
    private void setupViews() {
        teamDetailsText = findViewById(R.id.teamdetails);
        saveButton = findViewById(R.id.save);
        helperSpinner = findViewById(R.id.hspinner);
        typistSpinner = findViewById(R.id.tspinner);
        jobProcSpinner = findViewById(R.id.jspinner);
        paymentSpinner = findViewById(R.id.pspinner);
        teamMembers = new ArrayList<>();
        teamAdapter = new EmployeeAdapter(teamMembers);
        memberOptions = new ArrayList<>();
        spinnerAdapter = new EmployeeSpinnerAdapter(getApplicationContext(), R.layout.spinner, memberOptions);
        helperSpinner.setAdapter(spinnerAdapter);
        helperSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                helperId = memberOptions.get(i).getFirestore_id();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // An empty selection keeps the current id; only a null one, which the job's fields
                // can supply in onCreate, falls back to "0". The other three spinners follow the
                // same rule.
                if (helperId == null) {
                    helperId = "0";
                }
            }
        });

        typistSpinner.setAdapter(spinnerAdapter);
        typistSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                typistId = memberOptions.get(i).getFirestore_id();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                if (typistId == null) {
                    typistId = "0";
                }
            }
        });

        jobProcSpinner.setAdapter(spinnerAdapter);
        jobProcSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                jobProcId = memberOptions.get(i).getFirestore_id();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                if (jobProcId == null) {
                    jobProcId = "0";
                }
            }
        });

        paymentSpinner.setAdapter(spinnerAdapter);
        paymentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                payProcId = memberOptions.get(i).getFirestore_id();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                if (payProcId == null) {
                    payProcId = "0";
                }
            }
        });

        // A non-empty jobAddedBy fixes the job procurer: the spinner is disabled here, and Save
        // leaves the job's jobProcId unchanged whenever jobAddedBy is non-null, though it still
        // writes the jobProcId field.
        if (job.getJobAddedBy() != null && job.getJobAddedBy().length() > 0) {
            jobProcSpinner.setEnabled(false);
        }

        teamRecycler = findViewById(R.id.recyclerview);
        teamRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        teamRecycler.setAdapter(teamAdapter);
        loadTeam();
    }

    @Override
    public void onClick(View view) {
        if (view == teamDetailsText) {
            // The card opens only when isEdit was passed or the job has status 3 with lock 1, and
            // then only for the user whose email equals the job's empId.
            if (isEdit || (job.getStatus() == 3 && job.getLock() == 1)) {
                if (job.getEmpId().equals(FirebaseAuth.getInstance().getCurrentUser().getEmail())) {
                    // Status 3 with lock 1 freezes the three team roles and leaves payment
                    // editable; status 0 with lock 0, reachable only through isEdit, freezes
                    // payment instead. Any other pair passes the checks above but opens nothing.
                    if (job.getStatus() == 3 && job.getLock() == 1) {
                        // indexOfMember turns each stored id into a spinner position, giving the
                        // placeholder at 0 when the id is missing or the options are not yet
                        // loaded.
                        helperSpinner.setSelection(indexOfMember(job.getHelperId()));
                        typistSpinner.setSelection(indexOfMember(job.getTypistId()));
                        jobProcSpinner.setSelection(indexOfMember(job.getJobProcId()));
                        paymentSpinner.setSelection(indexOfMember(job.getPayProcId()));
                        helperSpinner.setEnabled(false);
                        typistSpinner.setEnabled(false);
                        jobProcSpinner.setEnabled(false);
                        findViewById(R.id.editcard).setVisibility(View.VISIBLE);
                        teamRecycler.setVisibility(View.GONE);
                    }
                    if (job.getStatus() == 0 && job.getLock() == 0) {
                        helperSpinner.setSelection(indexOfMember(job.getHelperId()));
                        typistSpinner.setSelection(indexOfMember(job.getTypistId()));
                        jobProcSpinner.setSelection(indexOfMember(job.getJobProcId()));
                        paymentSpinner.setSelection(indexOfMember(job.getPayProcId()));
                        paymentSpinner.setEnabled(false);
                        findViewById(R.id.editcard).setVisibility(View.VISIBLE);
                        teamRecycler.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Only Executive can edit this", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Can not be done for this job", Toast.LENGTH_LONG).show();
            }
        }
        // The chosen ids are copied into the in-memory job first so the reload below fetches the
        // new team; the same four ids are then written to the job document.
        if (view == saveButton) {
            ProgressHelper.show(this);
            job.setHelperId(helperId);
            job.setTypistId(typistId);
            if (job.getJobAddedBy() == null) {
                job.setJobProcId(jobProcId);
            }
            job.setPayProcId(payProcId);
            FirebaseFirestore.getInstance().collection(AppConstants.JOBS_COLLECTION).document(job.getFirestore_id()).update(AppConstants.helperIdField, this.helperId, "jobProcId", this.jobProcId, AppConstants.typistIdField, this.typistId, AppConstants.payProcIdField, this.payProcId).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    ProgressHelper.dismiss();
                    if (task.isSuccessful()) {
                        // Cleared before loadTeam because that method only appends; the card then
                        // closes and the list shows again.
                        teamMembers.clear();
                        loadTeam();
                        findViewById(R.id.editcard).setVisibility(View.GONE);
                        teamRecycler.setVisibility(View.VISIBLE);
                    } else {
                        // On failure the card stays open and the in-memory job already holds the
                        // new ids, while the document keeps the old ones.
                        Toast.makeText(getApplicationContext(), "Sorry Some Error Occurred", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team);
        job = (JobBean) getIntent().getSerializableExtra("job");
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (job != null) {
            setTitle("Job Id: " + job.getJob_id());
            // These become the starting ids that Save writes if no spinner selection changes them.
            jobProcId = job.getJobProcId();
            helperId = job.getHelperId();
            typistId = job.getTypistId();
            payProcId = job.getPayProcId();
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        setupViews();
    }

    /**
     * Linear search of the shared options by Firestore id. Example: with [placeholder, A, B] and
     * B's id it returns 2; a null, empty or unknown id returns 0, the placeholder.
     */
    public int indexOfMember(String firestoreId) {
        if (firestoreId == null || firestoreId.isEmpty()) {
            return 0;
        }

        for (int i = 0; i < memberOptions.size(); i++) {
            if (memberOptions.get(i).getFirestore_id() != null && memberOptions.get(i).getFirestore_id().equals(firestoreId)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Starts five independent fetches, the executive in empId first, then attaches the two click
     * listeners and reloads the spinner options. Does nothing when no job was passed.
     */
    public void loadTeam() {
        if (job != null) {
            loadMemberDetails(job.getEmpId(), "Executive");
            loadMemberDetails(job.getHelperId(), "Helper");
            loadMemberDetails(job.getTypistId(), "Typist");
            loadMemberDetails(job.getJobProcId(), "Job Procurer");
            loadMemberDetails(job.getPayProcId(), "Payment Procurer");
            teamDetailsText.setOnClickListener(this);
            saveButton.setOnClickListener(this);
            loadTeamMembers();
        }
    }
}
