/*
 * Shows a signed-in employee's home screen: it checks the Firebase session, loads the employee
 * document and verifies this device's instance id and the account status before anything else
 * runs. After that check, a live Firestore listener keeps the open-jobs list and stat chips
 * current, and the pay settings and admin company info are read once. The stats button fetches
 * billed, closed jobs for a saved period (7 days, 30 days, or a custom range picked in two date
 * dialogs). It then works out per-role slab pay in showStatsDialog through calculateSlabPay. The
 * rupee icon chains loadEmployeeJobs, countRequestedJobs and showExpensesDialog for the current
 * week. Location results come back through onLocationFetched, which either opens the camera screen
 * or writes presence fields to the employee document.
 */
package com.solteto.meoraemp.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solteto.meoraemp.R;
import com.solteto.meoraemp.beans.Employee;
import com.solteto.meoraemp.beans.EmployeeReportBean;
import com.solteto.meoraemp.beans.FieldVisitBean;
import com.solteto.meoraemp.beans.JobBean;
import com.solteto.meoraemp.beans.SlabBean;
import com.solteto.meoraemp.beans.StatBean;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.gdacciaro.iOSDialog.iOSDialog;
import com.gdacciaro.iOSDialog.iOSDialogClickListener;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.adapter.JobCountAdapter;
import app.adapter.JobListAdapter;
import app.adapter.JobOptionsAdapter;

import app.util.AppConstants;
import app.util.LocationFetchListener;
import app.util.LocationHelper;
import app.util.ProgressHelper;

/**
 * Every view registered with setOnClickListener(this) lands in onClick; date picks for a custom
 * range come back through onDateSet; LocationHelper reports back through onLocationFetched.
 */
public class Dashboard extends AppCompatActivity implements View.OnClickListener,DatePickerDialog.OnDateSetListener, LocationFetchListener {

    // Static Object so accesible with out instance
    public static SlabBean companySettings;

    /**
     * Editor over the "JobPeriod" preferences; every write through it is followed by commit, so
     * the period is stored before the next read of SCount.
     */
    SharedPreferences.Editor prefsEditor;

    FirebaseAuth auth;
    /**
     * Null until loadEmployee maps the document, so click handlers that need a name, category or
     * id check it first.
     */
    Employee employee;
    /**
     * The signed-in user's email, used as the employee document id and compared against the role
     * ids stored on each job.
     */
    String userEmail;

    /**
     * Filled from the admin document, or set to "MEO" when that read fails; it is null until then
     * and is passed to the camera screen as is.
     */
    private String companyName;
    /**
     * Starts from the "lat"/"lng" intent extras (0.0 when absent) and is overwritten with
     * LocationHelper's values in onLocationFetched.
     */
    double latitude;
    double longitude;

    /**
     * Stays true until a presence update succeeds, so each open-jobs snapshot keeps requesting a
     * location until one write lands.
     */
    boolean locationPending = true;
    /**
     * Kept so onDestroy can detach the snapshot listener.
     */
    ListenerRegistration openJobsListener;

    TextView typeView;
    ImageView profileImage,cameraIcon,rupeeIcon,messageIcon;
    TextView welcomeView,welcomeMessageView,categoryView;
    LinearLayout addJobButton,viewJobsButton;
    LinearLayout attendanceButton;
    CardView outstandingBillsCard;

    /**
     * Seven fixed labels added in setupOptions; the options adapter reads this same list.
     */
    ArrayList<String> optionNames;
    JobOptionsAdapter optionsAdapter;
    RecyclerView optionsView;

    RecyclerView jobsView;
    /**
     * Jobs processed by this employee after the cutoff, rebuilt on every showStatsDialog call and
     * handed to the report details screen.
     */
    ArrayList<JobBean> jobsNoIncentive;
    /**
     * openJobs backs jobsAdapter and is refilled by the live listener; statsJobs holds the jobs of
     * the chosen stats period and is refilled by both period loaders.
     */
    ArrayList<JobBean> openJobs,statsJobs;
    JobListAdapter jobsAdapter;


    RecyclerView statsView;
    /**
     * Backs statsAdapter; updateStats clears and refills it in place.
     */
    ArrayList<StatBean> statsItems;
    JobCountAdapter statsAdapter;
    ImageView downloadIcon;

    Button statsButton;
    /**
     * Set by the camera icon so the next location result opens the camera instead of updating
     * presence; reset once the camera screen starts.
     */
    boolean capturePhoto = false;

    /**
     * Empty until the admin document supplies the download link used by the download icon.
     */
    String apkUrl = "";

    DatePickerDialog datePicker;
    /**
     * Bounds of the custom stats range; loaded from preferences or set in onDateSet.
     */
    Date fromDate,toDate;
    /**
     * False while the next picked date is the start of the range, true while it is the end.
     */
    boolean selectingToDate = false;


    //Bottom Sheet
    BottomSheetLayout bottomSheet;
    ImageView settingsIcon;
    ImageView logoutIcon,infoIcon;
    /**
     * This installation's id, read before loadEmployee so the stored one can be compared with it.
     */
    String instanceId;

    /**
     * Holds SCount (7, 30, or -1 for a custom range; 7 when unset) and the custom range bounds
     * under fromMilliseconds and toMilliseconds.
     */
    SharedPreferences jobPeriodPrefs;

    /**
     * Mirrors openJobs.size() after each snapshot; shown as the "Open" stat and written to the
     * employee document with presence data.
     */
    int openJobCount = 0;
    TextView dateView;

    /**
     * Formats every amount in the dialogs as Indian-locale currency.
     */
    NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(new Locale("en", "IN"));

    /**
     * Takes any location handed over by the launching screen, then lets checkLogin decide between
     * signing out and building the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        latitude = getIntent().getDoubleExtra("lat",0.0);
        longitude = getIntent().getDoubleExtra("lng",0.0);
        checkLogin();
    }

    /**
     * Builds the views only when a Firebase user exists, because initViews starts the instance id
     * lookup and the Firestore reads that need the user's email.
     */
    private void checkLogin() {
        // Initialize Firebase Auth
        auth = FirebaseAuth.getInstance();
        if(auth.getCurrentUser()==null){
            logout();
        }else{
            userEmail = auth.getCurrentUser().getEmail();
            initViews();
        }
    }

    /**
     * Signs out, reopens SplashActivity and finishes this activity so it is not left behind on the
     * back stack.
     */
    private void logout(){
        auth.signOut();
        startActivity(new Intent(getApplicationContext(), SplashActivity.class));
        finish();
    }


    /**
     * Binds views and adapters, then starts the load chain through fetchInstanceId. Each adapter
     * is built over a list field that is later cleared and refilled in place, so those fields must
     * not be reassigned, or the adapters would keep showing the old lists.
     */
    private void initViews() {
        messageIcon = findViewById(R.id.message);
        statsButton = findViewById(R.id.Stats);
        dateView = findViewById(R.id.date);
        typeView = findViewById(R.id.type);
        welcomeView = findViewById(R.id.welcome);
        welcomeMessageView = findViewById(R.id.welcomeMessage);
        categoryView = findViewById(R.id.empCategory);
        outstandingBillsCard = findViewById(R.id.outstandingBills);
        profileImage = findViewById(R.id.imageProfile);
        cameraIcon = findViewById(R.id.camera);
        rupeeIcon = findViewById(R.id.rupee);
        addJobButton = findViewById(R.id.addJob);
        viewJobsButton = findViewById(R.id.viewJobs);
        attendanceButton = findViewById(R.id.markAttendace);
        bottomSheet = findViewById(R.id.bottomsheet);

        // The editor is created once and reused by the radio group, the date picker and the stats
        // button.
        jobPeriodPrefs = getSharedPreferences("JobPeriod",MODE_PRIVATE);
        prefsEditor = jobPeriodPrefs.edit();

        // Options
        optionNames = new ArrayList<>();
        optionsAdapter = new JobOptionsAdapter(optionNames);
        optionsView = findViewById(R.id.optionsView);
        optionsView.setLayoutManager(new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.HORIZONTAL,false));
        optionsView.setAdapter(optionsAdapter);

        jobsNoIncentive = new ArrayList<>();

        openJobs = new ArrayList<>();
        statsJobs = new ArrayList<>();
        // The adapter holds the openJobs reference itself; the snapshot listener mutates that list
        // and then calls notifyDataSetChanged.
        jobsAdapter = new JobListAdapter(openJobs);

        jobsView = findViewById(R.id.jobsView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        jobsView.setLayoutManager(mLayoutManager);
        // Scrolling is left to the enclosing layout rather than this list.
        jobsView.setNestedScrollingEnabled(false);
        jobsView.setAdapter(jobsAdapter);

        settingsIcon = findViewById(R.id.settings);

        statsView = findViewById(R.id.recyclerviewstats);
        statsItems = new ArrayList<>();
        statsAdapter = new JobCountAdapter(statsItems);
        statsView.setLayoutManager(new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.HORIZONTAL,false));
        statsView.setAdapter(statsAdapter);

        // All of these share onClick, which tells them apart by comparing view references.
        settingsIcon.setOnClickListener(this);
        statsButton.setOnClickListener(this);
        profileImage.setOnClickListener(this);
        cameraIcon.setOnClickListener(this);
        rupeeIcon.setOnClickListener(this);
        addJobButton.setOnClickListener(this);
        viewJobsButton.setOnClickListener(this);
        attendanceButton.setOnClickListener(this);
        outstandingBillsCard.setOnClickListener(this);

        // The chat screen needs the employee's name and phone, so the tap is refused with a toast
        // until the employee document has loaded.
        messageIcon.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(employee==null){
                            Toast.makeText(getApplicationContext(),"Kindly wait till your Name is Loaded",Toast.LENGTH_LONG).show();
                            return;
                        }
                        startActivity(new Intent(getApplicationContext(), ChatActivity.class)
                                .putExtra("empName", employee.getEmpName())
                                .putExtra("phone", employee.getEmpPhone())
                        );
                    }
                }
        );

        // Starts the chain: instance id, then the employee document, then listeners and settings.
        fetchInstanceId();

        setupOptions();

        // Show Today Date
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
        dateView.setText("Today , " + sdf.format(new Date()));

    }


    /**
     * The id must be known before loadEmployee compares it with the stored one; a failed lookup or
     * a null result signs the user out.
     */
    private void fetchInstanceId() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            instanceId = task.getResult().getId();
                            loadEmployee();
                        } else {
                            logout();
                        }
                    }
                });
    }

    /**
     * Reads the document keyed by the user's email, with the progress indicator dismissed on every
     * completion. A missing document, a different stored instance id or a status of 0 each sign
     * the user out. A failed read only shows a toast and leaves employee null.
     */
    private void loadEmployee() {
        ProgressHelper.show(this);
        FirebaseFirestore.getInstance()
                .collection(AppConstants.EMPLOYEES_COLLECTION)
                .document(userEmail)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        ProgressHelper.dismiss();
                        if (task.isSuccessful()) {
                            DocumentSnapshot documentSnapshot = task.getResult();
                            if(documentSnapshot==null || !documentSnapshot.exists()){
                                Toast.makeText(getApplicationContext(), "Error : Please Login Again", Toast.LENGTH_SHORT).show();
                                logout();
                            }else{
                                employee = documentSnapshot.toObject(Employee.class);

                                // The session is valid only when the stored instance id equals
                                // this device's id; any other login on another device replaces
                                // that stored id and ends this session here.
                                if(employee.getInstanceId()!=null && employee.getInstanceId().equals(instanceId)){
                                    if(employee.getStatus()!=0) {
                                        // Published globally for other screens before the
                                        // dependent loads start; the three loads that follow are
                                        // asynchronous, while showEmployeeDetails runs at once
                                        // with the data already in hand.
                                        AppConstants.currentEmployee = employee;
                                        listenOpenJobs();
                                        loadCompanySettings();
                                        loadCompanyInfo();
                                        showEmployeeDetails();
                                    }else{
                                        Toast.makeText(getApplicationContext(), "Employee Login Blocked. Kindly Contact Admin", Toast.LENGTH_LONG).show();
                                        logout();
                                    }
                                }else{
                                    Toast.makeText(getApplicationContext(), "Your Session Expired. Kindly Login Again to Continue.", Toast.LENGTH_LONG).show();
                                    logout();
                                }

                            }
                        }else{
                            // No sign-out here: the screen stays up with employee null, and the
                            // handlers that check it keep refusing.
                            Toast.makeText(getApplicationContext(), "Some Error Please Try Again Later", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }


    /**
     * Reads the admin document named by the employee's admin_id for the company name and the
     * download link. The name is written to the "Company Name" preferences only when none is
     * stored yet, so the first stored name is kept. On failure only the field falls back to "MEO";
     * the header is not updated.
     */
    private void loadCompanyInfo() {
        FirebaseFirestore.getInstance()
                .collection(AppConstants.ADMINS_COLLECTION)
                .document(employee.getAdmin_id())
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            companyName = task.getResult().getString("companyN");
                            apkUrl = task.getResult().getString("employeeApkUrl");
                            welcomeView.setText(companyName.toUpperCase());
                            if(getSharedPreferences("Company Name",MODE_PRIVATE).getString("companyName",null)==null) {
                                getSharedPreferences("Company Name", MODE_PRIVATE)
                                        .edit()
                                        .putString("companyName", companyName)
                                        .commit();
                            }
                        }else{
                            companyName = "MEO";
                        }
                    }
                });
    }


    /**
     * Live query for this employee's jobs with status 0. Each event rebuilds openJobs from
     * scratch, refreshes the stat chips and header count, and asks for a location while a presence
     * update is still pending.
     */
    private void listenOpenJobs() {
        openJobsListener = FirebaseFirestore.getInstance().collection(AppConstants.JOBS_COLLECTION)
                    .whereEqualTo(AppConstants.EMPLOYEE_EMAIL_FIELD, userEmail)
                    .whereEqualTo(AppConstants.STATUS_FIELD, 0)
                    .addSnapshotListener(new EventListener<QuerySnapshot>() {
                        @Override
                        public void onEvent(@Nullable QuerySnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                            // An error event carries a null snapshot, so errors and empty results
                            // both clear the list and show zero open jobs.
                            if (snapshot != null && !snapshot.isEmpty()) {
                                openJobs.clear();
                                for (DocumentSnapshot document : snapshot) {
                                    JobBean jobBean = document.toObject(JobBean.class);
                                    openJobs.add(jobBean);
                                }

                            } else {
                                openJobs.clear();
                            }

                            openJobCount = openJobs.size();
                            jobsAdapter.notifyDataSetChanged();
                            updateStats();
                            // With capturePhoto false, the resulting onLocationFetched writes
                            // presence data and clears locationPending on success, which stops
                            // these repeated requests.
                            if(locationPending){
                                LocationHelper.getInstance(Dashboard.this).fetchLocation(Dashboard.this);
                            }

                            typeView.setText("Open Jobs: " + openJobs.size());
                        }
                    });

    }

    /**
     * Fills the horizontal options row with seven fixed labels and refreshes its adapter once.
     */
    private void setupOptions() {
        optionNames.add("Requested Jobs");
        optionNames.add("Validated Jobs");
        optionNames.add("Closed Jobs");
        optionNames.add("Helper Jobs");
        optionNames.add("Typist Jobs");
        optionNames.add("Job Proc Jobs");
        optionNames.add("Pay Proc Jobs");
        optionsAdapter.notifyDataSetChanged();
    }

    /**
     * Loads the shared pay settings into the static companySettings. A missing document gives a
     * default SlabBean; a failed read leaves the previous value, which is null on a fresh start,
     * and the stats and expenses dialogs then refuse to open.
     */
    private void loadCompanySettings() {
        FirebaseFirestore.getInstance()
                .collection(AppConstants.SETTINGS_COLLECTION)
                .document(AppConstants.SETTINGS_DOCUMENT)
                .get()
                .addOnCompleteListener( new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if(task.isSuccessful()){
                            DocumentSnapshot doc = task.getResult();

                            if(doc==null || !doc.exists()){
                                // No settings stored, fall back to defaults
                                companySettings = new SlabBean();
                            }else{
                                companySettings = doc.toObject(SlabBean.class);
                            }
                        }
                    }
                });

    }

    /**
     * Rebuilds the chips in the order All, Open, Closed, Hours, Target. Before the employee loads
     * only Open and Target appear. Target is working days times 8, so a month with 26 working days
     * gives 208.
     */
    private void updateStats() {
        statsItems.clear();

        if(employee!=null){
            statsItems.add(new StatBean("All", employee.getAllJobs() + ""));
        }

        statsItems.add(new StatBean("Open", openJobCount + ""));

        if(employee!=null) {
            statsItems.add(new StatBean("Closed",employee.getClosedJobs()+""));
            statsItems.add(new StatBean("Hours", employee.getWorkingHours() + ""));
        }

        int targetHours = countWorkingDays()*8;
        statsItems.add(new StatBean("Target", targetHours + ""));

        statsAdapter.notifyDataSetChanged();

    }

    /**
     * Fills the welcome and category text, loads the profile picture when a URL is stored, and
     * redraws the stat chips now that employee data exists.
     */
    private void showEmployeeDetails() {
        if (employee != null) {
            welcomeMessageView.setText("Welcome: " + employee.getEmpName());
            categoryView.setText("Emp Category : " + employee.getEmpCategory());
            if(employee.getPicUrl()!=null) {
                Picasso.get().load(employee.getPicUrl()).fit().centerCrop().into(profileImage);
            }

            updateStats();

        }
    }


    /**
     * Computes the pay summary for the jobs in statsJobs. It first sums job pay per role where the
     * role's id equals the user's email, and one job can count toward several roles. Each role
     * total is then turned into slab pay by calculateSlabPay, job-processing work is added per
     * item, and a category factor and the adjustments are applied before the dialog is shown.
     */
    private void showStatsDialog() {

        if(companySettings==null || employee==null){
            Toast.makeText(getApplicationContext(), "Something went wrong Please reopen the app and try again.", Toast.LENGTH_LONG).show();
            return;
        }

        // Every role field on the job is compared with the email, so jobs are matched by the
        // signed-in account rather than by a document id.
        String empEmail = userEmail;
        jobsNoIncentive.clear();
        int countOfJobsWithNoIncentive = 0;
        double totalPriceA=0,totalPriceH = 0,totalPriceT = 0 , totalPriceJ = 0,totalPriceP = 0,totalPriceR = 0;
        double totalPriceJBefore = 0;
        double totalAdjustments = 0;

        for(JobBean job : statsJobs){
            if(job.getEmpId()!=null && job.getEmpId().equals(empEmail)){

                totalPriceA += job.getPay();
                // Adjustments are taken only from jobs where this employee is the main assignee,
                // using the employee's category.
                totalAdjustments += job.fetchTotalAdjustment(employee.getEmpCategory());
            }
            if(job.getHelperId()!=null && job.getHelperId().equals(empEmail)){
                totalPriceH += job.getPay();
            }
            if(job.getJobProcId()!=null && job.getJobProcId().equals(empEmail)){
                // Job-processing work is split in two. Jobs with no jobAddedBy, or with a jDate
                // before the fixed cutoff, go into totalPriceJBefore and are paid through slab type
                // 4. All other jobs are paid per item further down.
                if(job.getJobAddedBy()==null || (job.getjDate()!=null && job.getjDate().before(new Date(1576866600000L)))){
                    totalPriceJBefore += job.getPay();
                }else{
                    jobsNoIncentive.add(job);
                    countOfJobsWithNoIncentive++;
                    totalPriceJ += job.getPay();

                }
            }
            if(job.getPayProcId()!=null && job.getPayProcId().equals(empEmail)){
                totalPriceP += job.getPay();
            }
            if(job.getTypistId()!=null && job.getTypistId().equals(empEmail)){
                totalPriceT += job.getPay();
            }
            if(job.getjRefId()!=null && job.getjRefId().equals(empEmail)){
                totalPriceR += job.getPay();
            }
        }

        // The type numbers pick the slab list in calculateSlabPay: 1 main assignee, 2 typist, 3
        // helper, 4 job processing before the cutoff, 5 pay processing, 6 references.
        double slabPayH = calculateSlabPay(totalPriceH, 3);
        double slabPayA = calculateSlabPay(totalPriceA, 1);
        double slabPayR = calculateSlabPay(totalPriceR, 6);
        double slabPayT = calculateSlabPay(totalPriceT, 2);
        double slabPayJBefore = calculateSlabPay(totalPriceJBefore, 4);
        double slabPayP = calculateSlabPay(totalPriceP, 5);

        final Dialog dialog = new Dialog(Dashboard.this);
        dialog.setContentView(R.layout.statsdialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final TextView tvTimePeriod = dialog.findViewById(R.id.timePeriod);

        final TextView tvEPrice = dialog.findViewById(R.id.ePrice);
        final TextView tvHPrice = dialog.findViewById(R.id.hPrice);
        final TextView tvTPrice = dialog.findViewById(R.id.tPrice);
        final TextView tvJPrice = dialog.findViewById(R.id.jPrice);
        final TextView tvPPrice = dialog.findViewById(R.id.pPrice);
        final TextView totalPrice = dialog.findViewById(R.id.totalPrice);
        final TextView tvRPrice = dialog.findViewById(R.id.rPrice);
        final TextView totalAddition = dialog.findViewById(R.id.totalAddition);
        final TextView totalAdjustmentsView = dialog.findViewById(R.id.totalAdjustments);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy");

        // The period label follows SCount; a custom range shows its saved dates, and an unknown
        // value leaves the label blank.
        int scount = jobPeriodPrefs.getInt("SCount",7);
        switch (scount){
            case 7:
                tvTimePeriod.setText("Last 7 Days");
                break;
            case 30:
                tvTimePeriod.setText("Last 30 Days");
                break;
            case -1:
                if(fromDate!=null && toDate!=null)
                    tvTimePeriod.setText(simpleDateFormat.format(fromDate)+" to "+simpleDateFormat.format(toDate));
                else
                    tvTimePeriod.setText("");
                break;
                default:
                    tvTimePeriod.setText("");
        }


        // Each role line shows the computed pay first and the raw job total in parentheses.
        tvEPrice.setText(currencyFormat.format(slabPayA) + " (" + currencyFormat.format(totalPriceA) + ")");
        tvHPrice.setText(currencyFormat.format(slabPayH) + " (" + currencyFormat.format(totalPriceH) + ")");
        tvTPrice.setText(currencyFormat.format(slabPayT) + " (" + currencyFormat.format(totalPriceT) + ")");
        tvRPrice.setText(currencyFormat.format(slabPayR) + " (" + currencyFormat.format(totalPriceR) + ")");

        double jobProcPay = 0.0;

        double costPerCertificate = 0.0;
        double costPerReport = 0.0;
        double costPerEstimate = 0.0;
        double maxReportCost = 0.0;

        // Category 1 reads getCerSlabls1 and category 2 reads getCerSlabls; for any other
        // category, or a list with fewer than four entries, all four rates stay 0. The four
        // entries are the certificate rate, the estimate rate, the report rate and the report cap.
        if(companySettings!=null) {
            ArrayList<Double> cerSlabs = new ArrayList<>();
            if(employee.getEmpCategory()==1){
                cerSlabs = companySettings.getCerSlabls1();
            }else if(employee.getEmpCategory() == 2){
                cerSlabs = companySettings.getCerSlabls();
            }
            if(cerSlabs!=null && cerSlabs.size() >= 4) {
                costPerCertificate = cerSlabs.get(0);
                costPerEstimate = cerSlabs.get(1);
                costPerReport = cerSlabs.get(2);
                maxReportCost = cerSlabs.get(3);
            }
        }

        // The per-item pay is added on top of the slab pay for the jobs before the cutoff, so
        // jobProcPay ends up as the whole job-processing pay.
        jobProcPay = slabPayJBefore;
        // Per job, reports times the report rate is capped, and then certificates and estimates
        // are added at their rates. For example, 3 reports at 50 capped at 120 give 120, plus 2
        // certificates at 30 and 1 estimate at 40 give 220. The amount counts only when the job's
        // pay is above zero.
        for(JobBean jobBean : jobsNoIncentive){
            double newPriceJ = 0.0;
            double reportSlabPay = jobBean.getReportsCount() * costPerReport;

            if(reportSlabPay > maxReportCost )
                reportSlabPay = maxReportCost;

            reportSlabPay = reportSlabPay + (jobBean.getCertificates() * costPerCertificate) + (jobBean.getEstimates() * costPerEstimate);

            if(jobBean.getPay() > 0){
                newPriceJ = reportSlabPay;
            }

            jobProcPay += newPriceJ;
        }


        // The job-processing line shows the total pay, the pre-cutoff raw total, then on a second
        // line the raw total of the per-item jobs and how many there were.
        tvJPrice.setText(currencyFormat.format(jobProcPay) + " (" + currencyFormat.format(totalPriceJBefore) + ")" + "\n" + "(" + currencyFormat.format(totalPriceJ) + ") - (" + countOfJobsWithNoIncentive +")");
        tvPPrice.setText(currencyFormat.format(slabPayP) + " (" + currencyFormat.format(totalPriceP) + ")");

        double additionAmount = 0;
        // This factor is the multiplier for every category other than 2, and for the non-main
        // roles of a category-2 employee of type 1.
        double finalFactor = employee.calculateFinalFactor(1.0, 3);

        double slabsTotal = (slabPayA + slabPayH + slabPayT + slabPayR + slabPayP + jobProcPay);

        // For category 2, the loop count comes from category2Slabs[2] when the list has at least
        // three entries (else 3), and the factor base from category2Slabs[0]. For type 1 the
        // category factor applies only to main-assignee pay. With a factor of 0.1, main pay of
        // 1000, a finalFactor of 0.05 and 400 of other pay, that gives 100 + 20 = 120.
        if(employee.getEmpCategory()==2){
            // CHeck for Emp type
            int loop = 0;
            if(companySettings.getCategory2Slabs().size() >= 3){
                loop = (int) companySettings.getCategory2Slabs().get(2).doubleValue();
            }else{
                loop = 3;
            }

            double categoryFactor = employee.calculateFinalFactor(companySettings.getCategory2Slabs().get(0),loop);
            if (employee.getEmpType()==1) {
                additionAmount = (categoryFactor * slabPayA);

                additionAmount = additionAmount + finalFactor * (slabPayH + slabPayT + slabPayR + slabPayP + jobProcPay);
            }else{
                additionAmount = categoryFactor * slabsTotal;
            }

        }else{
            additionAmount = finalFactor * slabsTotal;
        }

        totalAddition.setText(currencyFormat.format(additionAmount));
        totalAdjustmentsView.setText(currencyFormat.format(totalAdjustments));
        // The total is every slab amount plus the addition plus the adjustments; adjustments are
        // not scaled by any factor.
        double totalAmount = (slabsTotal + additionAmount + totalAdjustments);
        totalPrice.setText("" + currencyFormat.format(totalAmount));

        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The details screen gets the same job list and the category so it can lay out the
        // per-item pay; the bean travels as an intent extra.
        dialog.findViewById(R.id.viewDetails).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmployeeReportBean bean = new EmployeeReportBean();
                bean.jobsNoIncentive = jobsNoIncentive;
                bean.empCategory = employee.getEmpCategory();
                Intent i = new Intent(getApplicationContext(), ReportDetailsActivity.class);
                i.putExtra("reportBean",bean);
                startActivity(i);
            }
        });

        // The dialog is shown only while the activity is not finishing, since the Firestore
        // callback that leads here can arrive after the user has left.
        if(!isFinishing()){
            dialog.show();
        }

    }


    /**
     * Turns a role's job total into pay. Category 2 uses one flat percentage from category2Slabs
     * chosen by type (1→3, 2→4, 3→5, 6→1, 4→6, 5→7), so that list needs at least eight entries; a
     * rate of 5 on 2000 gives 100. Other categories split the total into bands of getSlabAmount(),
     * each paid at its own percentage.
     */
    double calculateSlabPay(double totalPrice, int type) {

        Double[] slabs = null;
        double totalPriceWithSlab = 0;

        switch (type){
            case 1:
                slabs = companySettings.getEmpSlabs().toArray(new Double[companySettings.getEmpSlabs().size()]);
                break;
            case 2:
                slabs = companySettings.getTypistSlabs().toArray(new Double[companySettings.getTypistSlabs().size()]);
                break;
            case 3:
                slabs = companySettings.getHelperSlabs().toArray(new Double[companySettings.getHelperSlabs().size()]);
                break;
            case 6:
                slabs = companySettings.getReferencesSlabs().toArray(new Double[companySettings.getReferencesSlabs().size()]);
                break;
            case 4:
                slabs = companySettings.getJobProcsSlabs().toArray(new Double[companySettings.getJobProcsSlabs().size()]);
                break;
            case 5:
                slabs = companySettings.getPayProcSlabs().toArray(new Double[companySettings.getPayProcSlabs().size()]);
                break;
        }

        int category = employee.getEmpCategory();

        if(category==2){
            switch (type){
                case 1:
                    totalPriceWithSlab = companySettings.getCategory2Slabs().get(3) * totalPrice * 0.01;
                    break;
                case 2:
                    totalPriceWithSlab = companySettings.getCategory2Slabs().get(4) * totalPrice * 0.01;
                    break;
                case 3:
                    totalPriceWithSlab = companySettings.getCategory2Slabs().get(5) * totalPrice * 0.01;
                    break;
                case 6:
                    totalPriceWithSlab = companySettings.getCategory2Slabs().get(1) * totalPrice * 0.01;
                    break;
                case 4:
                    totalPriceWithSlab = companySettings.getCategory2Slabs().get(6) * totalPrice * 0.01;
                    break;
                case 5:
                    totalPriceWithSlab = companySettings.getCategory2Slabs().get(7) * totalPrice * 0.01;
                    break;
            }
        }else{
            // The band count is rounded up: 2500 over a slab amount of 1000 is 2.5, which becomes
            // 3 bands, while exactly 2000 stays at 2.
            double countSlabs = totalPrice/companySettings.getSlabAmount();

            int intCountSlabs = (int)countSlabs;

            if(countSlabs-intCountSlabs != 0){
                intCountSlabs = intCountSlabs + 1;
            }

            // A total of 0 makes no bands and lands in this branch, which adds 1% of 0.
            if(intCountSlabs==0) {
                totalPriceWithSlab = totalPriceWithSlab + (totalPrice*1)/100;
            }else{
                // Band i is paid at slabs[i], so slabs[0] is never read here; bands past the list's
                // end are paid at its last rate. For example, with a slab amount of 1000,
                // slabs {x, 10, 8, 6} and a total of 2500: band 1 pays 100, band 2 pays 80, and
                // band 3 pays 6% of 500, which is 30, for a total of 210.
                for(int i=1;i<=intCountSlabs;i++){

                    // Only the last band may be partial, so it is paid on what remains after the
                    // full bands, not on a whole slab amount.
                    if(i==intCountSlabs){
                        // Check the Rate while total price not contain proper amount in slab
                        totalPriceWithSlab = totalPriceWithSlab + (slabs[Math.min(i, slabs.length-1)] * (totalPrice - (i-1) * companySettings.getSlabAmount()))/100;
                    }else{
                        totalPriceWithSlab = totalPriceWithSlab + (slabs[Math.min(i, slabs.length-1)] * companySettings.getSlabAmount())/100;
                    }
                }
            }
        }

        return totalPriceWithSlab;
    }
    /**
     * Compares the clicked view with each field. The logout and stats checks are standalone ifs,
     * and the rest form one else-if chain. The logout, info and download icons stay null until the
     * settings sheet has been opened, so they cannot match before that.
     */
    @Override
    public void onClick(View v) {
        if(v == logoutIcon){
            // Logout
            iOSDialog dialog = new iOSDialog(Dashboard.this,"","",false,null,true);
            dialog.setTitle("Are you sure to Logout ?");
            dialog.setSubtitle("You can login again using password");
            dialog.setPositive("Yes", new iOSDialogClickListener() {
                @Override
                public void onClick(iOSDialog iosDialog) {
                    iosDialog.dismiss();
                    logout();
                }
            });
            dialog.setNegative("No", new iOSDialogClickListener() {
                @Override
                public void onClick(iOSDialog iosDialog) {
                    iosDialog.dismiss();
                }
            });
            dialog.show();
        }

        // A custom range (SCount -1) reuses saved bounds when both are non-zero; otherwise the
        // from-date picker starts the two-step pick finished in onDateSet. A stored 0 is read as 7
        // days.
        if(v == statsButton){
            // stats button
            int scount = jobPeriodPrefs.getInt("SCount",7);
            if(scount==-1){
                // Custom range: reuse the saved dates or ask for them
                long fromTimeMillis = jobPeriodPrefs.getLong("fromMilliseconds",0);
                long toTimeMillis = jobPeriodPrefs.getLong("toMilliseconds",0);
                if(fromTimeMillis!=0 && toTimeMillis!=0){
                    fromDate = new Date();
                    fromDate.setTime(fromTimeMillis);
                    toDate   = new Date();
                    toDate.setTime(toTimeMillis);
                    loadBillsInRange();
                }else{
                    // Show the Bill Range
                    Calendar calendar = Calendar.getInstance();
                    datePicker = new DatePickerDialog(Dashboard.this,Dashboard.this,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
                    datePicker.setTitle("Select From Date");
                    datePicker.show();
                }
            }else{
                // Show the past days
                if(scount==0)
                    scount=7;
                loadJobsForDays(scount);
            }



        }


        // Opens the system picker for any image; the result returns to onActivityResult under the
        // same request code, which must stay in step with the check there.
        if(v == profileImage){
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, 7567);
        } else if (v == cameraIcon){
            if(!capturePhoto){
                LocationHelper.getInstance(Dashboard.this).fetchLocation(Dashboard.this);
                capturePhoto = true;
            }
        }else if (v == rupeeIcon){
            if(employee!=null) {
                Calendar calendar = Calendar.getInstance();
                int day = calendar.get(Calendar.DAY_OF_WEEK);
                if(day == Calendar.SUNDAY)
                    day = 8;
                calendar.add(Calendar.DAY_OF_WEEK, Calendar.MONDAY - day);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                // Show Expenses Dialog from Date last Monday
                loadEmployeeJobs(calendar.getTime());
            }
        } else if (v == downloadIcon){
            // Prefer opening the link in Chrome
            Uri webpage = Uri.parse("googlechrome://navigate?url="+apkUrl);
            Intent openBrowser = new Intent(Intent.ACTION_VIEW, webpage);
            if (openBrowser.resolveActivity(getPackageManager()) == null) {
                // Open in other browser if chrome app is not found
                openBrowser.setData(Uri.parse(apkUrl));
            }
            startActivity(openBrowser);
        }else if(v == settingsIcon){

            View sheetView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.my_sheet_layout, bottomSheet, false);
            bottomSheet.showWithSheetView(sheetView);
            logoutIcon = bottomSheet.findViewById(R.id.logout);
            infoIcon = bottomSheet.findViewById(R.id.info);
            downloadIcon = bottomSheet.findViewById(R.id.download);

            logoutIcon.setOnClickListener(this);
            infoIcon.setOnClickListener(this);
            downloadIcon.setOnClickListener(this);

            RadioGroup radioGroup = bottomSheet.findViewById(R.id.statusperiod);
            int scount = jobPeriodPrefs.getInt("SCount",7);
            switch (scount){
                case 7:
                    radioGroup.check(R.id.sevenS);
                    break;
                case 30:
                    radioGroup.check(R.id.thirtyS);
                    break;
                default:
                    radioGroup.check(R.id.sixtyS);
            }

            // Choosing 7 or 30 saves SCount and loads that period at once. Choosing the custom
            // option saves -1 and starts the date picks. Any other id returns without saving.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    int days;
                    if (checkedId == R.id.sevenS) {
                        days = 7;
                    } else if (checkedId == R.id.thirtyS) {
                        days = 30;
                    } else {
                        if (checkedId == R.id.sixtyS) {
                            prefsEditor.putInt("SCount",-1);
                            prefsEditor.commit();
                            // Show the Bill Range
                            Calendar calendar = Calendar.getInstance();
                            datePicker = new DatePickerDialog(Dashboard.this,Dashboard.this,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
                            datePicker.setTitle("Select From Date");
                            datePicker.show();
                        }
                        return;
                    }
                    prefsEditor.putInt("SCount",days);
                    prefsEditor.commit();
                    loadJobsForDays(days);
                }
            });

        }else if (v== infoIcon){
            final Dialog dialog = new Dialog(Dashboard.this);
            dialog.setContentView(R.layout.info_dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if(!isFinishing())
            dialog.show();

        } else if (v == addJobButton){
            // Add a New Job
            if(employee==null){
                Toast.makeText(getApplicationContext(),"Kindly wait till your Name is Loaded",Toast.LENGTH_LONG).show();
                return;
            }
            Intent intent = new Intent(getApplicationContext(), AddJobActivity.class);
            intent.putExtra("empBean",employee);
            startActivity(intent);
        } else if (v == viewJobsButton){
            startActivity(new Intent(getApplicationContext(), ViewRequestedJobs.class));
        }
        else if (v == attendanceButton){
            startActivity(new Intent(getApplicationContext(), MarkAttendanceActivity.class));
        } else if(v == outstandingBillsCard){
            // Show Pending Jobs Option
            showBillsViewDialog();
        }
    }


    /**
     * The dialog's positive and negative buttons serve as the two view choices; both screens
     * receive the current employee object.
     */
    private void showBillsViewDialog() {
        iOSDialog dialog = new iOSDialog(Dashboard.this,"","",false,null,true);
        dialog.setTitle("Bills View Mode");
        dialog.setSubtitle("You want to view ");
        dialog.setPositive("All Bills", new iOSDialogClickListener() {
            @Override
            public void onClick(iOSDialog iosDialog) {
                iosDialog.dismiss();
                startActivity(new Intent(getApplicationContext(),PendingBills.class).putExtra("empBean",employee));
            }
        });
        dialog.setNegative("Bank Wise", new iOSDialogClickListener() {
            @Override
            public void onClick(iOSDialog iosDialog) {
                iosDialog.dismiss();
                startActivity(new Intent(getApplicationContext(),BankWiseBillsActivity.class).putExtra("empBean",employee));
            }
        });
        dialog.show();
    }

    /**
     * A picked image is previewed at once from its local URI and then uploaded; cancelling shows a
     * toast and changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==7567){
            if(resultCode == RESULT_OK){
                // Image Uri
                if(data!=null && data.getData()!=null){
                    Picasso.get().load(data.getData()).fit().centerCrop().into(profileImage);
                    uploadProfilePic(data.getData().toString());

                }
            }else{
                Toast.makeText(getApplicationContext(),"No Image Selected",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Uploads the image to Employees/<email>/ProfilePic and chains the download URL lookup onto a
     * successful upload. It then writes that URL to the picUrl field of the document named by the
     * employee's firestore_id and toasts the outcome of that write.
     */
    private void uploadProfilePic(String filePath){
        final StorageReference storageRef = FirebaseStorage.getInstance().getReference("Employees/"+ FirebaseAuth.getInstance().getCurrentUser().getEmail()+"/ProfilePic");
        storageRef.putFile(Uri.parse(filePath)).continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                if(task.isSuccessful()){
                    return storageRef.getDownloadUrl();
                }
                return null;
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                if(task.isSuccessful()){
                    employee.setPicUrl(task.getResult().toString());
                    // Only the picture changes, so what was written since loadEmployee stays.
                    FirebaseFirestore.getInstance()
                            .collection(AppConstants.EMPLOYEES_COLLECTION)
                            .document(employee.getFirestore_id())
                            .update("picUrl", employee.getPicUrl())
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    String message = "Display Picture Not Updated";
                                    if(task.isSuccessful()){
                                        message = "Display Picture Updated ";
                                    }
                                    Toast.makeText(Dashboard.this,message,Toast.LENGTH_LONG).show();
                                }
                            });
                }else {
                    Toast.makeText(getApplicationContext(),"Pic Update error",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Counts the days of the current month that are not Sundays, walking from the 1st at 00:00:00
     * to the last day at 23:59:59. A 30-day month that starts on a Monday has Sundays on the 7th,
     * 14th, 21st and 28th, giving 26.
     */
    private int countWorkingDays() {

        Calendar startCal = Calendar.getInstance();
        startCal.set(Calendar.DAY_OF_MONTH,1);
        startCal.set(Calendar.HOUR_OF_DAY, 0);
        startCal.set(Calendar.MINUTE,0);
        startCal.set(Calendar.SECOND,0);

        Calendar endCal = Calendar.getInstance();
        endCal.set(Calendar.DAY_OF_MONTH, endCal.getActualMaximum(Calendar.DAY_OF_MONTH));
        endCal.set(Calendar.HOUR_OF_DAY, 23);
        endCal.set(Calendar.MINUTE,59);
        endCal.set(Calendar.SECOND,59);

        int workDays = 0;

        if(startCal.getTimeInMillis() == endCal.getTimeInMillis()){
            return 0;
        }

        // The loop steps one day at a time and includes the last day because its start time is
        // still before 23:59:59.
        do{
            if(startCal.get(Calendar.DAY_OF_WEEK)!=Calendar.SUNDAY){
                workDays++;
            }
            startCal.add(Calendar.DAY_OF_MONTH,1);
        }while(startCal.getTimeInMillis()<=endCal.getTimeInMillis());


        return workDays;
    }

    /**
     * Fetches closed (status 1), billed jobs with cDate inside the custom range, across all
     * employees; role matching happens later in showStatsDialog. A failed read shows no dialog.
     */
    private void loadBillsInRange() {
        ProgressHelper.show(this);
        FirebaseFirestore.getInstance().collection(AppConstants.JOBS_COLLECTION)
                .whereEqualTo("status",1)
                .whereEqualTo(AppConstants.BILL_FLAG_FIELD, 1)
                .whereLessThanOrEqualTo("cDate", toDate)
                .whereGreaterThanOrEqualTo("cDate", fromDate)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        ProgressHelper.dismiss();
                        if(task.isSuccessful()){
                            List<DocumentSnapshot> docs = task.getResult().getDocuments();

                            if(docs==null || docs.isEmpty()){
                                statsJobs.clear();
                            }else{
                                statsJobs.clear();
                                for(DocumentSnapshot document : docs){
                                    JobBean job = document.toObject(JobBean.class);
                                    statsJobs.add(job);
                                }
                            }
                            showStatsDialog();
                        }
                    }
                });
    }

    /**
     * Same query as the range load, with the window running from now minus the given days up to
     * now; 7 covers the same clock time one week ago up to this moment.
     */
    public void loadJobsForDays(int days) {
        Calendar startCal = Calendar.getInstance();
        startCal.add(Calendar.DAY_OF_MONTH,-days);
        ProgressHelper.show(this);

        FirebaseFirestore.getInstance().collection(AppConstants.JOBS_COLLECTION)
                .whereEqualTo("status",1)
                .whereEqualTo(AppConstants.BILL_FLAG_FIELD, 1)
                .whereLessThanOrEqualTo("cDate", new Date())
                .whereGreaterThanOrEqualTo("cDate", startCal.getTime())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        ProgressHelper.dismiss();

                        // After an error the toast is shown and the dialog still opens, built from
                        // whatever statsJobs already held.
                        if (task.getException() != null) {
                            Toast.makeText(getApplicationContext(), task.getException().getMessage(), Toast.LENGTH_LONG).show();
                        }

                        if (task.isSuccessful()) {
                            List<DocumentSnapshot> docs = task.getResult().getDocuments();
                            if (docs == null || docs.isEmpty()) {
                                statsJobs.clear();
                            } else {
                                statsJobs.clear();
                                for (DocumentSnapshot document : docs) {
                                    JobBean job = document.toObject(JobBean.class);
                                    statsJobs.add(job);
                                }
                            }
                        }

                        showStatsDialog();

                    }
                });
    }

    /**
     * Queries every site-visit subcollection at once for this user's visits since the given date.
     * Documents that fail to map are skipped, and the job count is fetched next for the same start
     * date.
     */
    private void loadEmployeeJobs(Date date) {
        if(date==null || userEmail ==null){
            Toast.makeText(getApplicationContext(), "Some Error please try again later", Toast.LENGTH_LONG).show();
            return;
        }

        FirebaseFirestore.getInstance().collectionGroup(AppConstants.SITE_VISITS_COLLECTION)
                .whereEqualTo(AppConstants.EMPLOYEE_EMAIL_FIELD, userEmail)
                .whereGreaterThanOrEqualTo(AppConstants.VISIT_DATE_FIELD, date)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        ArrayList<FieldVisitBean> fieldVisitBeans = new ArrayList<>();
                        if(task.isSuccessful()){
                            if(task.getResult()!=null && task.getResult().getDocuments().size()>0){
                                List<DocumentSnapshot> docs = task.getResult().getDocuments();
                                for(DocumentSnapshot dSnap : docs){
                                    try{
                                        FieldVisitBean bean = dSnap.toObject(FieldVisitBean.class);
                                        fieldVisitBeans.add(bean);
                                    }catch (Exception e){
                                    }
                                }
                            }
                            // Count the requested jobs in the range for the expenses dialog
                            countRequestedJobs(date,fieldVisitBeans);

                        }else{
                            Toast.makeText(getApplicationContext(), "Some Error please try again later", Toast.LENGTH_LONG).show();
                        }
                    }
                });

    }

    // Count Requested Jobs
    private void countRequestedJobs(Date fromTime,ArrayList<FieldVisitBean> fieldVisits) {
        ProgressHelper.show(this);
        FirebaseFirestore.getInstance().collection("RequestedJobs")
                .whereEqualTo("status", 1)
                .whereEqualTo("jobProcId", employee.getFirestore_id())
                .whereGreaterThanOrEqualTo("jDate", fromTime)
                .whereLessThanOrEqualTo("jDate", new Date())
                .orderBy("jDate", Query.Direction.DESCENDING)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        ProgressHelper.dismiss();
                        if(task.getException()!=null){
                            Toast.makeText(getApplicationContext(), "Some Error Please Try Again Later", Toast.LENGTH_LONG).show();
                            task.getException().printStackTrace();
                        }else if (task.isSuccessful()) {
                            if (task.getResult() != null) {
                                showExpensesDialog(fromTime,fieldVisits,task.getResult().getDocuments().size());
                            }
                        }else{
                            Toast.makeText(getApplicationContext(), "No Jobs Added", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Needs at least five petrol rates: indexes 0 and 2 for vehicle group 1, 1 and 3 for group 2
     * (the latter of each pair for category 2), and 4 as the per-case rate. Only visits with
     * expensesVerified equal to 1 add their cash and their kilometres times the rate.
     */
    private void showExpensesDialog(Date fromTime,ArrayList<FieldVisitBean> jobVisits,int totalJobCount) {
        if(companySettings==null || companySettings.getPetrolSlabs()==null || companySettings.getPetrolSlabs().size()<5){
            Toast.makeText(getApplicationContext(),"Some error,please try again later",Toast.LENGTH_LONG).show();
            return;
        }

        // Show the Expenses Dialog
        double fourGRate = companySettings.getPetrolSlabs().get(1);
        double fourGRateConductor = companySettings.getPetrolSlabs().get(3);
        double twoGRate = companySettings.getPetrolSlabs().get(0);
        double twoGRateConductor = companySettings.getPetrolSlabs().get(2);
        double dummyCaseRate = companySettings.getPetrolSlabs().get(4);
        double rate = 0.0;

        final Dialog dialog = new Dialog(Dashboard.this);
        dialog.setContentView(R.layout.expensesdialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final TextView tvTimePeriod = dialog.findViewById(R.id.timePeriod);
        final TextView tvVerifiedCash = dialog.findViewById(R.id.verifiedCash);
        final TextView tvVerifiedKM = dialog.findViewById(R.id.verifiedKM);

        final TextView tvTotalCases = dialog.findViewById(R.id.totalCases);

        final TextView tvDummyCases = dialog.findViewById(R.id.dummyCases);
        final TextView tvDummyCasesString = dialog.findViewById(R.id.dummyCasesString);
        final TextView tvDummyCasesPayment = dialog.findViewById(R.id.totalCasesPayment);

        double totalCash = 0;
        double totalKM = 0;

        if(fromTime != null)
            tvTimePeriod.setText("From: " + SimpleDateFormat.getDateInstance().format(fromTime));

        if(jobVisits != null){
            for(FieldVisitBean bean : jobVisits){
                int vehicleType = bean.getVehicleGroup();

                // Vehicle groups other than 1 and 2 get a rate of 0, so their kilometres add
                // nothing, while their cash still counts once verified.
                switch (vehicleType){
                    case 1:
                        if(employee.getEmpCategory()==2)
                            rate = twoGRateConductor;
                        else
                            rate = twoGRate;
                        break;
                    case 2:
                        if(employee.getEmpCategory()==2)
                            rate = fourGRateConductor;
                        else
                            rate = fourGRate;
                        break;
                    default:
                        rate = 0.0;
                        break;
                }
                int status = bean.getExpensesVerified();

                try{

                    if(status==1){
                        // Is Verified Add to Total
                        totalCash += bean.getCashExp();
                        // For example, 40 km at a rate of 3 adds 120 to the kilometre total.
                        totalKM += (bean.getKmExp() * rate);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        tvVerifiedCash.setText(currencyFormat.format(totalCash) + "");
        tvVerifiedKM.setText(currencyFormat.format(totalKM) + "");

        // Dummy Cases Counting
        int dummyCasesCount = 0;

        // The dummy count is capped at the job count, and payment goes to the jobs left over: 10
        // jobs with 3 dummy cases at a rate of 50 pay 350.
        dummyCasesCount = employee.dummyCasesCount;

        // Dummy cases cannot exceed the total job count
        if(totalJobCount<=dummyCasesCount){
            dummyCasesCount = totalJobCount;
        }

        if(employee.getDummyCases()!=null){
            // List the names of the counted dummy cases
            StringBuilder dummyCases = new StringBuilder();
            // Reads the first dummyCasesCount names, so the list must hold at least that many
            // entries whenever it is non-null.
            for(int i = 0;i<dummyCasesCount;i++){
                dummyCases.append(employee.dummyCases.get(i) + ",");
            }

            tvDummyCasesString.setText(dummyCases.toString());
        }

        double dummyCasesPayment =  (totalJobCount - dummyCasesCount) * dummyCaseRate;

        tvDummyCasesPayment.setText("" + currencyFormat.format(dummyCasesPayment));
        tvTotalCases.setText(totalJobCount + "");
        tvDummyCases.setText(dummyCasesCount + "");

        double finalTotal = totalCash + totalKM + dummyCasesPayment;

        ((Button)dialog.findViewById(R.id.close)).setText("Total: "+ currencyFormat.format(finalTotal));
        dialog.findViewById(R.id.close).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

        if(!isFinishing())
            dialog.show();

    }

    /**
     * After a camera tap this opens the camera screen with the coordinates and company name.
     * Otherwise it writes the location, messaging token, server-side lastSeen time, instance id,
     * manufacturer and open-job count to the employee document keyed by email. locationPending is
     * cleared only when that write succeeds.
     */
    @Override
    public void onLocationFetched() {
        ProgressHelper.dismiss();
        // Both the camera and the presence update take the location just fetched.
        latitude = LocationHelper.latitude;
        longitude = LocationHelper.longitude;
        if(capturePhoto){
            // Camera Condition
            startActivity(
                    new Intent(getApplicationContext(),ImageViewCameraActivity.class)
                            .putExtra("latlng","Location: "+latitude + "," + longitude)
                            .putExtra("companyname",companyName)
            );
            capturePhoto = false;
        }else {
            // Updation Condition

            final HashMap<String, Object> map = new HashMap<>();
            map.put("latitude", latitude);
            map.put("longitude", longitude);

            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> iTask) {
                            if(iTask.isSuccessful()){
                                map.put("token",iTask.getResult().getToken());
                                map.put("lastSeen", FieldValue.serverTimestamp());
                                map.put("instanceId",iTask.getResult().getId());
                                map.put("deviceManufacturer",Build.MANUFACTURER);
                                map.put("openJobs",openJobCount);
                                FirebaseFirestore.getInstance()
                                        .collection(AppConstants.EMPLOYEES_COLLECTION)
                                        .document(userEmail)
                                        .update(map)
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if(task.isSuccessful()){
                                                    locationPending = false;
                                                    Toast.makeText(getApplicationContext(), "Location Updated", Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        });
                            }
                        }
                    });

        }

    }

    /**
     * The first pick saves the range start and opens the to-date picker; the second saves the end
     * and loads jobs for the range. Both are committed as milliseconds so a later stats tap can
     * reuse them.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        if(selectingToDate){
            // The range runs from the start of the from day to the end of the to day.
            toDate = AppConstants.pickedDay(year, month, dayOfMonth, true);
            prefsEditor.putLong("toMilliseconds",toDate.getTime());
            prefsEditor.commit();
            loadBillsInRange();
            selectingToDate = false;
        }else {
            // It is from Date
            fromDate = AppConstants.pickedDay(year, month, dayOfMonth, false);
            prefsEditor.putLong("fromMilliseconds",fromDate.getTime());
            prefsEditor.commit();
            selectingToDate = true;
            Calendar calendar = Calendar.getInstance();
            datePicker = new DatePickerDialog(Dashboard.this,Dashboard.this,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
            datePicker.setTitle("Select To Date");
            datePicker.show();
        }
    }

    /**
     * Detaching the listener stops snapshot events from updating views and lists after the
     * activity is gone.
     */
    @Override
    protected void onDestroy() {

        if(openJobsListener!=null)
            openJobsListener.remove();

        super.onDestroy();
    }
}
