/*
 * Lists one employee's outstanding bills grouped by bank. onCreate sets up a horizontal bank strip
 * and a bill list that share the banks and bills lists, then starts loadEmployees. loadEmployees
 * maps every employee by firestore id and always goes on to loadBills, even if it fails. loadBills
 * groups the jobs into billsByBank, fills banks from its sorted keys and shows the first bank.
 * Tapping a bank calls showBank, which swaps that bank's jobs into the shared bills list.
 */
package com.solteto.meoraemp.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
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
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * The outstanding bills (jobs with status 3) of the employee passed as "empBean", one bank at a
 * time: a tab for each bank, in name order. Like PendingBills, an employee of type 4 sees the jobs
 * procured, any other the jobs done as the executive.
 */
public class BankWiseBillsActivity extends AppCompatActivity {

    Employee employee;
    /**
     * True for type-4 employees; it picks the query field in loadBills and the row mode of
     * BillAdapter.
     */
    boolean procurer;
    RecyclerView bankRecycler, billsRecycler;
    EmpTypeAdapter bankAdapter;
    BillAdapter billsAdapter;
    /**
     * Tab labels; index i here is the tab at position i, and showBank relies on that match.
     */
    ArrayList<String> banks = new ArrayList<>();
    /**
     * The list BillAdapter shows; showBank refills this same instance rather than replacing it, so
     * the adapter keeps its reference.
     */
    ArrayList<JobBean> bills = new ArrayList<>();
    /**
     * A TreeMap, so its keys, and therefore the tabs, come out in ascending name order.
     */
    TreeMap<String, ArrayList<JobBean>> billsByBank = new TreeMap<>();
    HashMap<String, Employee> employeesById = new HashMap<>();

    /** Like PendingBills, maps the employees by firestore id first, so that each bill shows names. */
    void loadEmployees() {
        FirebaseFirestore.getInstance().collection(AppConstants.EMPLOYEES_COLLECTION)
                .whereGreaterThan(AppConstants.EMP_TYPE_FIELD, 0)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            for (DocumentSnapshot ds : task.getResult().getDocuments()) {
                                Employee emp = ds.toObject(Employee.class);
                                // Keyed by firestore id, the value that jobs store in empId and
                                // jobProcId.
                                employeesById.put(emp.getFirestore_id(), emp);
                            }
                        }
                        // Called whether or not the query succeeded, so bills still load, just
                        // without names, if the employee lookup fails.
                        loadBills();
                    }
                });
    }

    void loadBills() {
        ProgressHelper.show(this);
        FirebaseFirestore.getInstance().collection(AppConstants.JOBS_COLLECTION)
                .whereEqualTo(AppConstants.STATUS_FIELD, 3)
                .whereEqualTo(procurer ? "jobProcId" : AppConstants.EMPLOYEE_EMAIL_FIELD, employee.getFirestore_id())
                .orderBy("vDate")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        ProgressHelper.dismiss();
                        // An empty result toasts and returns before banks is filled, so
                        // showBank(0) is never reached with no tabs.
                        if (!task.isSuccessful() || task.getResult() == null || task.getResult().getDocuments().isEmpty()) {
                            Toast.makeText(getApplicationContext(), "No Outstanding bills found", Toast.LENGTH_LONG).show();
                            return;
                        }
                        for (DocumentSnapshot ds : task.getResult().getDocuments()) {
                            JobBean job = ds.toObject(JobBean.class);
                            // Bank names are upper-cased so that "sbi" and "SBI" share one tab; a
                            // null or empty name goes under "N/A", which sorts with the rest.
                            String bank = job.getBankName() != null && !job.getBankName().isEmpty() ? job.getBankName().toUpperCase() : "N/A";
                            if (job.getEmpId() != null && employeesById.containsKey(job.getEmpId())) {
                                job.empName = employeesById.get(job.getEmpId()).getEmpName();
                            }
                            if (job.getJobProcId() != null && employeesById.containsKey(job.getJobProcId())) {
                                job.jPName = employeesById.get(job.getJobProcId()).getEmpName();
                            }
                            if (!billsByBank.containsKey(bank)) {
                                billsByBank.put(bank, new ArrayList<JobBean>());
                            }
                            billsByBank.get(bank).add(job);
                        }
                        // addAll appends, so banks holds the keys in TreeMap order, which is the
                        // order billsByBank will be looked up in.
                        banks.addAll(billsByBank.keySet());
                        showBank(0);
                    }
                });
    }

    void showBank(int position) {
        // position must be a valid index into banks; it comes from the tab that was tapped, or 0
        // after loading.
        bankAdapter.setSelectedPosition(position);
        bills.clear();
        // Copies the bank's list into bills, leaving billsByBank unchanged, so switching tabs back
        // and forth is repeatable.
        bills.addAll(billsByBank.get(banks.get(position)));
        billsAdapter.refresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_by_employee_bills);

        // Without the employee bean, nothing can be queried, so the screen closes at once.
        employee = (Employee) getIntent().getSerializableExtra("empBean");
        if (employee == null) {
            Toast.makeText(getApplicationContext(), "Some Error Please Try again", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        procurer = employee.getEmpType() == 4;

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Bank Wise Bills");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The employee-type tab adapter is reused as-is, with bank names as its labels.
        bankAdapter = new EmpTypeAdapter(banks);
        bankRecycler = findViewById(R.id.empTypeRecycler);
        bankRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false));
        bankRecycler.setAdapter(bankAdapter);
        bankRecycler.addOnItemTouchListener(new RecyclerItemClickDetector(this, new RecyclerItemClickDetector.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                showBank(position);
            }
        }));

        billsRecycler = findViewById(R.id.rv_outstandingBills);
        billsRecycler.setLayoutManager(new LinearLayoutManager(this));
        // As in PendingBills, the tab position (1 for the jobs procured) is the user type, so a row
        // shows the other party: the executive of a job procured, else the job's procurer.
        billsAdapter = new BillAdapter(bills, procurer ? 1 : 0);
        billsRecycler.setAdapter(billsAdapter);
        // Starts the chain employees → bills → first tab.
        loadEmployees();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
