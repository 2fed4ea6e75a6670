/*
 * Shows one job passed as a serialized extra and lets its executive, the user whose email matches
 * the job's empId, edit contact, payment and bank details, record site-visit expenses, add
 * land-rate references and open or build the performa. onCreate calls bindViews, which fills the
 * fields once the shared company-account list is available and starts two Firestore snapshot
 * listeners that feed the recyclers and push counts back to the job. Most saves write the
 * in-memory job whole, so that copy is kept in step with server values. Location actions set a
 * pending flag and finish in onLocationFetched.
 */
package com.solteto.meoraemp.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solteto.meoraemp.R;
import com.solteto.meoraemp.beans.BankAccount;
import com.solteto.meoraemp.beans.BankDetails;
import com.solteto.meoraemp.beans.FieldVisitBean;
import com.solteto.meoraemp.beans.JobBean;
import com.solteto.meoraemp.beans.LandRateRecord;
import com.solteto.meoraemp.beans.PropertyValuationBean;
import com.solteto.meoraemp.beans.Reminder;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.adapter.LandRateAdapter;
import app.adapter.SiteMeetingAdapter;
import app.adapter.SiteVisitAdapter;
import app.adapter.TextArrayAdapter;

import app.util.AppConstants;
import app.util.LocationFetchListener;
import app.util.LocationHelper;
import app.util.PdfGenerator;
import app.util.ProgressHelper;
import app.util.RecyclerItemClickDetector;

/**
 * Serves as the click handler for the screen's views, dispatching in onClick by view identity, and
 * as the LocationFetchListener that completes whichever location-based action is pending.
 */
public class JobDetailsActivity extends AppCompatActivity implements View.OnClickListener, LocationFetchListener {
    /**
     * The job being shown, read from the "job" extra in onCreate; edits change it in place, and
     * the full saves write this object over the job document.
     */
    JobBean job;
    MaterialEditText firstName, lastName, contactPersonNameEdit, contactPerson1Name, contactMobile, landline, contactMobile1, landline1, marketValue, certificates, estimates, reportsCount, jobPhoneEdit,
            jobEmailEdit, cDateEdit, jobIdEdit, jobOpenRemarksEdit, jobRemarksEdit, bankNameEdit, bankLandlineEdit, bankEmailEdit, bankAddressEdit, cashExpEdit, bankLandline1Edit,
            kmExpEdit, payEdit, payReceivedEdit, jobAddressEdit;
    TextView jobDateView, teamView, paymentDetailsView, bankDetailsView, addLrReferenceView, addSiteVisitView, accountNoView, accountNameView, ifscCodeView, companyBankDetailsView;
    LinearLayout virtualAccountLayout;
    RadioGroup jobTypeGroup;
    RadioButton directTypeButton, inDirectTypeButton;
    ImageView callIcon, editIcon;
    Button saveJobButton, messageAdminButton, fetchAddressButton;
    Spinner companyBankSpinner;
    /**
     * Holds the spinner choice until saveCompanyBankAccount writes it; null means the placeholder
     * was chosen or nothing was picked yet.
     */
    BankAccount selectedBankAccount;
    TextArrayAdapter bankAccountAdapter;
    // Which action is waiting for the next location fix
    boolean pendingLrLocation, pendingAddressLocation;
    /**
     * currentUserEmail is the signed-in user's email, compared with job.getEmpId() to decide who
     * counts as the executive. companyName and addressText come from loadAdminInfo and stay null
     * until its fetch succeeds or the defaults are set.
     */
    String currentUserEmail, companyName, addressText;
    /**
     * Set by loadAdminInfo's callback: true after a failed fetch, false after a successful one.
     * generatePerformaPdf refuses to build the PDF while it is true and starts another fetch.
     */
    boolean companyInfoFailed;
    /**
     * Reference id handed to PerformaActivity; it is set from the job only when jRefType is not
     * -1, and otherwise keeps its previous value, which starts as null.
     */
    String performaRefId = null;
    /**
     * The "isEdit" extra, false when absent. When false, most edit actions only show a toast, and
     * the performa menu item can at most produce the PDF.
     */
    boolean isEdit;
    /**
     * Bank document loaded by loadCompanyBank. saveBankDetails edits and writes this same object,
     * so the load must have succeeded before a bank save can go ahead.
     */
    BankDetails companyBank;
    /**
     * Filled by the land-rate snapshot listener and shown by landRateAdapter; the registration is
     * kept so onDestroy can remove it.
     */
    ArrayList<LandRateRecord> landRateList;
    LandRateAdapter landRateAdapter;
    RecyclerView landRateRecycler;
    ListenerRegistration landRateListener;
    /**
     * One list feeds both siteVisitAdapter and empMeetingAdapter, so each snapshot refreshes both
     * recyclers from the same data.
     */
    ArrayList<FieldVisitBean> siteVisitList;
    SiteVisitAdapter siteVisitAdapter;
    SiteMeetingAdapter empMeetingAdapter;
    ListenerRegistration siteVisitListener;
    RecyclerView siteVisitRecycler, empMeetingRecycler;
    /**
     * Locks or unlocks the five bank fields together; they are opened from the bank-details view
     * and locked again after a successful bank save.
     */
    private void setBankEditsEnabled(boolean enabled) {
        bankNameEdit.setEnabled(enabled);
        bankLandlineEdit.setEnabled(enabled);
        bankLandline1Edit.setEnabled(enabled);
        bankEmailEdit.setEnabled(enabled);
        bankAddressEdit.setEnabled(enabled);
    }

    /**
     * Toggles every field the edit icon opens, including the two job-type radio buttons; a
     * successful job save calls it with false.
     */
    private void setJobEditsEnabled(boolean enabled) {
        contactMobile.setEnabled(enabled);
        landline.setEnabled(enabled);
        contactMobile1.setEnabled(enabled);
        landline1.setEnabled(enabled);
        contactPersonNameEdit.setEnabled(enabled);
        contactPerson1Name.setEnabled(enabled);
        marketValue.setEnabled(enabled);
        certificates.setEnabled(enabled);
        estimates.setEnabled(enabled);
        reportsCount.setEnabled(enabled);
        firstName.setEnabled(enabled);
        lastName.setEnabled(enabled);
        jobAddressEdit.setEnabled(enabled);
        jobEmailEdit.setEnabled(enabled);
        jobPhoneEdit.setEnabled(enabled);
        directTypeButton.setEnabled(enabled);
        inDirectTypeButton.setEnabled(enabled);
        jobOpenRemarksEdit.setEnabled(enabled);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 is the storage request made for the performa, retried only once it is granted.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                openPerformaDocument();
        } else if (requestCode == 7567) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LocationHelper.getInstance(this).fetchLocation(this);
            } else
                Toast.makeText(getApplicationContext(), "Please grant Permissions", Toast.LENGTH_SHORT).show();
        }
        // Code 101 is a separate check and fetches a location without looking at the grant
        // results.
        if (requestCode == 101) {
            LocationHelper.getInstance(this).fetchLocation(this);
        }
    }

    /**
     * Builds the performa PDF. Storage permission is requested with code 1 when neither storage
     * permission is held, and onRequestPermissionsResult then re-enters through
     * openPerformaDocument rather than calling this directly.
     */
    private void generatePerformaPdf() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            Toast.makeText(getApplicationContext(), "Please Grant Permissions", Toast.LENGTH_LONG).show();
        } else if (companyInfoFailed) {
            Toast.makeText(getApplicationContext(), "Company details not loaded", Toast.LENGTH_LONG).show();
            // Starts another admin fetch so that a later tap can succeed; this tap produces no
            // PDF.
            loadAdminInfo();
        } else {
            ProgressHelper.show(this);
            Toast.makeText(getApplicationContext(), "Generating...", Toast.LENGTH_SHORT).show();
            // Reads the single performa document under the job. A missing document yields an empty
            // PropertyValuationBean, so a PDF is still built, from blank values.
            FirebaseFirestore.getInstance()
                    .collection(AppConstants.JOBS_COLLECTION).document(job.getFirestore_id()).collection("Performa").document("Performa Details")
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            // The progress indicator closes as soon as the read returns, before
                            // PdfGenerator runs.
                            ProgressHelper.dismiss();
                            if (task.isSuccessful()) {
                                PropertyValuationBean performaBean;
                                if (task.getResult() != null && task.getResult().exists()) {
                                    performaBean = task.getResult().toObject(PropertyValuationBean.class);
                                } else
                                    performaBean = new PropertyValuationBean();
                                PdfGenerator generator = new PdfGenerator();
                                // companyName and addressText hold whatever loadAdminInfo has set
                                // by the time this runs. After a failed load no PDF is made.
                                if (generator.generate(getApplicationContext(), performaBean, companyName, addressText)) {
                                    Toast.makeText(getApplicationContext(), "PDF Generated Successfully", Toast.LENGTH_LONG).show();
                                } else
                                    Toast.makeText(getApplicationContext(), "Error occured in PDF Creation", Toast.LENGTH_LONG).show();
                            } else
                                Toast.makeText(getApplicationContext(), "Error : " + task.getException().getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
        }
    }

    /**
     * Fetches the Admin document named by the job's admin id into companyName and addressText. A
     * job with no admin id gets fixed defaults at once and never marks the load as failed. A
     * successful read of a missing document leaves both values as they were.
     */
    private void loadAdminInfo() {
        if (job.getAdmin_id() == null || job.getAdmin_id().isEmpty()) {
            addressText = "Address";
            companyName = "MEO";
            return;
        }
        FirebaseFirestore.getInstance().collection("Admin").document(job.getAdmin_id())
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        // Recorded before the result is inspected, so a success clears an earlier
                        // failure even when the document does not exist.
                        companyInfoFailed = !task.isSuccessful();
                        if (task.isSuccessful()) {
                            DocumentSnapshot snapshot = task.getResult();
                            if (snapshot != null && snapshot.exists()) {
                                companyName = snapshot.getString("companyN");
                                addressText = snapshot.getString("address");
                            }
                        }
                    }
                });
    }

    /**
     * Loads the bank document whose id is job.getBankId() into companyBank and shows it in the
     * bank fields; a failed read or a missing document leaves companyBank and the fields
     * unchanged.
     */
    private void loadCompanyBank() {

        FirebaseFirestore.getInstance()
                .collection(AppConstants.BANKS_COLLECTION).document(job.getBankId())
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot result = task.getResult();
                            if (result != null && result.exists()) {
                                companyBank = result.toObject(BankDetails.class);
                                fillBankFields();
                            }
                        }
                    }
                });
    }

    /**
     * Loads every CompanyAccounts document into the shared static list
     * AppConstants.companyBankAccounts, then fills the job fields. The list is replaced by an
     * empty one before the read, so the adapter built in populateJobFields gets a list even when
     * the read fails.
     */
    private void loadCompanyAccounts() {
        ProgressHelper.show(this);
        AppConstants.companyBankAccounts = new ArrayList<>();
        FirebaseFirestore.getInstance()
                .collection("CompanyAccounts")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        ProgressHelper.dismiss();
                        if (task.isSuccessful() && task.getResult() != null) {
                            AppConstants.companyBankAccounts.clear();
                            // Index 0 is the placeholder: the spinner listener treats position 0
                            // as no account, and indexOfBankAccount falls back to it, so real
                            // accounts start at index 1.
                            AppConstants.companyBankAccounts.add(new BankAccount("", "Select Bank Account", "", "", "", ""));
                            for (DocumentSnapshot documentSnapshot : task.getResult().getDocuments()) {
                                AppConstants.companyBankAccounts.add(documentSnapshot.toObject(BankAccount.class));
                            }
                            populateJobFields();
                        } else {
                            if (task.getException() != null) {
                                String error = "Error " + task.getException().getLocalizedMessage();
                                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                            }
                            // The job is shown without accounts, and the next screen loads them
                            // again.
                            populateJobFields();
                            // Nulled only after populateJobFields has built its adapter from the
                            // empty list, so this screen's spinner keeps an empty list rather than
                            // null.
                            AppConstants.companyBankAccounts = null;
                        }
                    }
                });
    }

    /**
     * Finds the spinner position of a saved account by comparing account numbers, skipping entries
     * whose number is null. With no match it returns 0, the placeholder, so a job holding an
     * account no longer in CompanyAccounts shows the placeholder. It expects the shared list to be
     * non-null, which holds wherever populateJobFields calls it.
     */
    private int indexOfBankAccount(BankAccount bankAccount) {
        String accountNumber = bankAccount.getAccountNumber();
        for (int i = 0; i < AppConstants.companyBankAccounts.size(); i++) {
            if (AppConstants.companyBankAccounts.get(i).getAccountNumber() != null) {
                if (AppConstants.companyBankAccounts.get(i).getAccountNumber().equals(accountNumber))
                    return i;
            }
        }
        return 0;
    }

    /**
     * Keeps landRateList equal to the job's land-rate subcollection ordered by creationDate. Each
     * snapshot rebuilds the list and, when its size differs from the job's stored
     * landRateReferences, writes the new count; a job storing 2 with a snapshot of 3 records
     * writes 3. Snapshots with an error are ignored and leave the list as it was.
     */
    private void listenLandRateReferences() {
        landRateListener = FirebaseFirestore.getInstance()
                .collection(AppConstants.JOBS_COLLECTION + "/" + job.getFirestore_id() + "/" + AppConstants.LAND_RATE_REFERENCES_COLLECTION)
                .orderBy("creationDate")
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(QuerySnapshot queryDocumentSnapshots, FirebaseFirestoreException e) {
                        if (e == null && queryDocumentSnapshots != null) {
                            landRateList.clear();
                            for (DocumentSnapshot snapshot : queryDocumentSnapshots.getDocuments()) {
                                landRateList.add(snapshot.toObject(LandRateRecord.class));
                            }
                            landRateAdapter.notifyDataSetChanged();
                            // Unlike the site-visit listener, this also runs for an empty
                            // snapshot, so a count of 0 is written back as well.
                            if (job.getLandRateReferences() != landRateList.size()) {
                                updateVisitCounts(1);
                            }
                        }
                    }
                });
    }

    /**
     * Returns the first address line of the first geocoder match for the coordinates, or null when
     * there is no match or the lookup throws IOException; onLocationFetched puts the result
     * straight into the address field.
     */
    private String reverseGeocode(double lat, double lng) {
        Geocoder gcd = new Geocoder(getApplicationContext(), Locale.getDefault());
        String address = null;
        try {
            List<Address> addresses = gcd.getFromLocation(lat, lng, 1);
            if (addresses != null && addresses.size() > 0) {
                address = addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
        }
        return address;
    }

    /**
     * Joins five ids with "/" in a fixed order: helperId, typistId, empId, jobProcId, payProcId. A
     * null id is appended as the text null, so the string always has five slots; JobChatActivity
     * receives it as receiversString.
     */
    private String buildReceiversString() {
        StringBuilder builder = new StringBuilder();
        builder.append(job.getHelperId()).append("/").append(job.getTypistId()).append("/").append(job.getEmpId()).append("/").append(job.getJobProcId()).append("/").append(job.getPayProcId());
        return builder.toString();
    }

    /**
     * Binds every view and then starts all data loading. populateJobFields reads these views, so
     * the lookups above must finish before it runs, whether it is called directly here or from the
     * accounts callback.
     */
    private void bindViews() {
        firstName = findViewById(R.id.fName);
        lastName = findViewById(R.id.lName);
        contactPersonNameEdit = findViewById(R.id.contactPersonName);
        contactPerson1Name = findViewById(R.id.contactPersonName1);
        contactMobile = findViewById(R.id.contactPersonMobile);
        landline = findViewById(R.id.landline);
        contactMobile1 = findViewById(R.id.contactPersonMobile1);
        landline1 = findViewById(R.id.landline1);
        marketValue = findViewById(R.id.marketValue);
        companyBankSpinner = findViewById(R.id.companyBankAccount);
        virtualAccountLayout = findViewById(R.id.vAccountDetails);
        accountNoView = findViewById(R.id.vAccountNo);
        accountNameView = findViewById(R.id.vName);
        ifscCodeView = findViewById(R.id.vIfscCode);
        certificates = findViewById(R.id.certificates);
        estimates = findViewById(R.id.estimates);
        reportsCount = findViewById(R.id.reports);
        jobPhoneEdit = findViewById(R.id.jobphone);   //Job Phone
        jobEmailEdit = findViewById(R.id.jobEmail);          //Job Email
        jobDateView = findViewById(R.id.jobDate);
        cDateEdit = findViewById(R.id.cdate);
        jobIdEdit = findViewById(R.id.jobid);
        jobAddressEdit = findViewById(R.id.jobAddress);
        jobOpenRemarksEdit = findViewById(R.id.jobOpenremarks);
        jobRemarksEdit = findViewById(R.id.jobRemarks);
        saveJobButton = findViewById(R.id.savejob);
        fetchAddressButton = findViewById(R.id.fetchAddress);
        bankNameEdit = findViewById(R.id.bankName);
        bankLandlineEdit = findViewById(R.id.bankLanline);
        bankLandline1Edit = findViewById(R.id.bankLanline1);
        bankEmailEdit = findViewById(R.id.bankEmail);
        bankAddressEdit = findViewById(R.id.bankAddress);
        cashExpEdit = findViewById(R.id.cashExp);
        jobTypeGroup = findViewById(R.id.jobType);
        directTypeButton = findViewById(R.id.directType);
        inDirectTypeButton = findViewById(R.id.inDirectType);
        kmExpEdit = findViewById(R.id.kmExp);
        payEdit = findViewById(R.id.pay);
        payReceivedEdit = findViewById(R.id.payReceived);
        teamView = findViewById(R.id.team);
        paymentDetailsView = findViewById(R.id.paymentdetails);
        bankDetailsView = findViewById(R.id.bankDetails);
        companyBankDetailsView = findViewById(R.id.companyBankDetails);
        addLrReferenceView = findViewById(R.id.addLRRefernce);
        addSiteVisitView = findViewById(R.id.addSiteVisit);
        callIcon = findViewById(R.id.call);
        editIcon = findViewById(R.id.edit);
        messageAdminButton = findViewById(R.id.messageAdmin);

        callIcon.setOnClickListener(this);
        editIcon.setOnClickListener(this);
        messageAdminButton.setOnClickListener(this);

        // The position indexes straight into AppConstants.companyBankAccounts because the adapter
        // wraps that same list. Choosing position 0 also clears the job's account, but only in
        // memory.
        companyBankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    selectedBankAccount = null;
                    job.setCompanyBankAccount(null);
                } else {
                    selectedBankAccount = AppConstants.companyBankAccounts.get(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Only the remarks save button is wired here; the bank and company-account save buttons
        // get this listener when their sections are opened in onClick.
        findViewById(R.id.save).setOnClickListener(this);

        // A null list means the accounts were never loaded, or their load failed. In that case
        // populateJobFields runs from the load callback instead of here.
        if (AppConstants.companyBankAccounts == null) {
            loadCompanyAccounts();
        } else {
            populateJobFields();
        }
        // Runs alongside the accounts load; nothing waits for either callback, so companyName may
        // still be null when a later action reads it.
        loadAdminInfo();
        // The list must exist before the listener starts, because its first snapshot can arrive at
        // any time and clears and refills it.
        landRateList = new ArrayList<>();
        landRateAdapter = new LandRateAdapter(landRateList);
        landRateRecycler = findViewById(R.id.landRateReferences);
        landRateRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        landRateRecycler.setAdapter(landRateAdapter);
        listenLandRateReferences();

        siteVisitList = new ArrayList<>();
        siteVisitAdapter = new SiteVisitAdapter(siteVisitList);
        empMeetingAdapter = new SiteMeetingAdapter(siteVisitList);
        siteVisitRecycler = findViewById(R.id.siteVisitRecycler);
        siteVisitRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));

        siteVisitRecycler.setAdapter(siteVisitAdapter);
        // A tap on a visit opens its expense dialog with the list's own object, which the dialog
        // edits in place before saving.
        siteVisitRecycler.addOnItemTouchListener(
                new RecyclerItemClickDetector(this, new RecyclerItemClickDetector.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        showExpenseDialog(siteVisitList.get(position));
                    }
                })
        );

        empMeetingRecycler = findViewById(R.id.empMeetingRecycler);
        empMeetingRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        empMeetingRecycler.setAdapter(empMeetingAdapter);

        listenSiteVisits();
    }

    /**
     * Mirrors the site-visit subcollection, ordered by the visit date field, into siteVisitList.
     * An empty snapshot never writes a count, because updateVisitCounts(2) reads the last element
     * of the list.
     */
    private void listenSiteVisits() {
        siteVisitListener = FirebaseFirestore.getInstance().collection(AppConstants.JOBS_COLLECTION + "/" + job.getFirestore_id() + "/" + AppConstants.SITE_VISITS_COLLECTION).orderBy(AppConstants.VISIT_DATE_FIELD).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot queryDocumentSnapshots, FirebaseFirestoreException e) {
                if (e == null && queryDocumentSnapshots != null) {
                    siteVisitList.clear();
                    for (DocumentSnapshot snapshot : queryDocumentSnapshots.getDocuments()) {
                        siteVisitList.add(snapshot.toObject(FieldVisitBean.class));
                    }
                    siteVisitAdapter.notifyDataSetChanged();
                    empMeetingAdapter.notifyDataSetChanged();
                    // Example: the job stores 2 visits and the snapshot holds 3, so the count 3
                    // and the third visit's attDate are written to the job.
                    if (siteVisitList.size() > 0) if (job.getSiteVisitsCount() != siteVisitList.size()) {
                        updateVisitCounts(2);
                    }
                }
            }
        });
    }

    /**
     * Sends a reminder about this job to the Reminders collection. The message must be longer than
     * 3 characters, so "abc" is refused with an error on the field and "abcd" is sent.
     */
    private void showMessageDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.message_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final MaterialEditText messageInput = dialog.findViewById(R.id.message);
        final Button sendBtn = dialog.findViewById(R.id.send);

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageInput.getText().toString().length() > 3) {
                    // The click listener is removed on the first accepted send, so a second tap
                    // cannot queue another reminder while the write is in flight.
                    sendBtn.setOnClickListener(null);

                    Reminder reminder = new Reminder();
                    // The id is taken from a new document reference in Reminders and reused as the
                    // document id below, so the stored uid always equals the reminder's document
                    // id.
                    String uid = FirebaseFirestore.getInstance().collection("Reminders").document().getId();
                    reminder.setUid(uid);
                    if (AppConstants.currentEmployee != null) {
                        reminder.setSenderName(AppConstants.currentEmployee.getEmpName());
                    }
                    reminder.setJobBean(job);
                    // Sender id and email come from the signed-in user; onCreate finished the
                    // activity when there was none.
                    reminder.setSenderId(FirebaseAuth.getInstance().getCurrentUser().getUid());
                    reminder.setSenderEmail(FirebaseAuth.getInstance().getCurrentUser().getEmail());
                    reminder.setDescription(messageInput.getText().toString());
                    reminder.setStatus(0);


                    FirebaseFirestore.getInstance().collection("Reminders").document(reminder.getUid())
                            .set(reminder)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        // The dialog closes only on success; on failure it stays
                                        // open with the text still entered.
                                        dialog.dismiss();
                                        Toast.makeText(getApplicationContext(), "Notification Sent", Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(getApplicationContext(), "Error Kindly try again later", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });

                } else {
                    messageInput.setError("Enter some text");
                    messageInput.requestFocus();
                }
            }
        });
        if (dialog != null && !isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Decides what the performa menu item does. In view-only mode, or when the user is not the
     * job's executive, a prepared job gets its PDF and an unprepared one only a toast. The
     * executive in edit mode instead opens PerformaActivity with the stored performa, after the
     * same storage permission check used for the PDF.
     */
    private void openPerformaDocument() {
        if (!isEdit) {
            if (job.isPrepared())
                generatePerformaPdf();
            else {
                Toast.makeText(getApplicationContext(), "Not Prepared Yet", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (!job.getEmpId().equals(currentUserEmail)) {
            if (job.isPrepared())
                generatePerformaPdf();
            else {
                Toast.makeText(getApplicationContext(), "Not Prepared Yet", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                Toast.makeText(getApplicationContext(), "Please Grant Permissions", Toast.LENGTH_LONG).show();
            } else {
                ProgressHelper.show(this);
                Toast.makeText(getApplicationContext(), "Generating...", Toast.LENGTH_SHORT).show();
                FirebaseFirestore.getInstance()
                        .collection(AppConstants.JOBS_COLLECTION).document(job.getFirestore_id()).collection("Performa").document("Performa Details")
                        .get()
                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                ProgressHelper.dismiss();
                                if (task.isSuccessful()) {
                                    PropertyValuationBean performaBean;
                                    if (task.getResult() != null && task.getResult().exists()) {
                                        performaBean = task.getResult().toObject(PropertyValuationBean.class);
                                    } else
                                        performaBean = new PropertyValuationBean();
                                    // With a jRefType of -1, whatever performaRefId already holds
                                    // is sent, which is null unless an earlier open set it.
                                    if (job.getjRefType() != -1) {
                                        performaRefId = job.getjRefId();
                                    }
                                    // The performa bean travels as an extra, so
                                    // PropertyValuationBean must be Serializable or Parcelable for
                                    // putExtra to accept it.
                                    startActivity(new Intent(getApplicationContext(), PerformaActivity.class)
                                            .putExtra("performa", performaBean)
                                            .putExtra("jobId", job.getFirestore_id())
                                            .putExtra("refId", performaRefId)
                                            .putExtra("isPrepared", job.isPrepared())
                                            .putExtra("adminId", job.getAdmin_id())
                                            .putExtra("refno", job.getJob_id()));

                                } else
                                    Toast.makeText(getApplicationContext(), "Some Error", Toast.LENGTH_LONG).show();
                            }
                        });
            }
        }
    }

    /**
     * Validates the bank form from top to bottom and stops at the first bad field, which gets an
     * error and focus. Name and address must be non-empty, the email must pass
     * AppConstants.isValidEmail, and both landlines must be exactly 10 characters, so "0123456789"
     * passes and an empty second landline fails.
     */
    private void saveBankDetails() {
        if (bankNameEdit.getText().toString().isEmpty()) {
            bankNameEdit.setError("Valid Bank Name Required");
            bankNameEdit.requestFocus();
            return;
        }
        if (!AppConstants.isValidEmail(bankEmailEdit.getText().toString())) {
            bankEmailEdit.setError("Valid Bank Email Required");
            bankEmailEdit.requestFocus();
            return;
        }
        if (bankLandlineEdit.getText().toString().length() != 10) {
            bankLandlineEdit.setError("Valid Landline Number Required");
            bankLandlineEdit.requestFocus();
            return;
        }
        if (bankLandline1Edit.getText().toString().length() != 10) {
            bankLandline1Edit.setError("Valid Landline Number Required");
            bankLandline1Edit.requestFocus();
            return;
        }
        if (bankAddressEdit.getText().toString().isEmpty()) {
            bankAddressEdit.setError("Valid Branch Address Required");
            bankAddressEdit.requestFocus();
            return;
        }
        // companyBank stays null while the bank document is loading or missing.
        if (companyBank == null) {
            Toast.makeText(getApplicationContext(), "Bank details not loaded", Toast.LENGTH_LONG).show();
            return;
        }
        ProgressHelper.show(this);
        // Every value is trimmed and uppercased before writing, the email included, and the whole
        // bank document is then replaced with set.
        companyBank.setBank_name(bankNameEdit.getText().toString().trim().toUpperCase());
        companyBank.setBank_email(bankEmailEdit.getText().toString().trim().toUpperCase());
        companyBank.setLandline(bankLandlineEdit.getText().toString().trim().toUpperCase());
        companyBank.setLandline1(bankLandline1Edit.getText().toString().trim().toUpperCase());
        companyBank.setBank_address(bankAddressEdit.getText().toString().trim().toUpperCase());
        // updatedBy records the signed-in user's email on the bank document.
        companyBank.setUpdatedBy(FirebaseAuth.getInstance().getCurrentUser().getEmail());
        FirebaseFirestore.getInstance()
                .collection(AppConstants.BANKS_COLLECTION).document(companyBank.getFirestore_id())
                .set(companyBank)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        ProgressHelper.dismiss();
                        if (task.isSuccessful()) {
                            // On success the form is locked, its save button hidden, and the
                            // fields refilled from companyBank so they show the uppercased text
                            // that was stored.
                            setBankEditsEnabled(false);
                            findViewById(R.id.saveBank).setVisibility(View.GONE);
                            fillBankFields();
                        } else {
                            Toast.makeText(getApplicationContext(), "Some Error", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Writes only the companyBankAccount field of the job document with update, leaving the rest
     * of the document untouched, unlike the full set used by the job and remarks saves. The
     * in-memory job is changed before the write, so it holds the new account even when the write
     * fails.
     */
    private void saveCompanyBankAccount() {
        if (selectedBankAccount == null) {
            Toast.makeText(getApplicationContext(), "Please select company account first", Toast.LENGTH_LONG).show();
            return;
        }
        ProgressHelper.show(this);
        job.setCompanyBankAccount(selectedBankAccount);
        FirebaseFirestore.getInstance().collection(AppConstants.JOBS_COLLECTION).document(job.getFirestore_id())
                .update("companyBankAccount", job.getCompanyBankAccount())
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        ProgressHelper.dismiss();
                        if (task.isSuccessful()) {
                            // On success the spinner is locked again; changing it needs another
                            // tap on the company-bank view.
                            companyBankSpinner.setEnabled(false);
                            findViewById(R.id.saveCompanyBank).setVisibility(View.GONE);
                        } else {
                            Toast.makeText(getApplicationContext(), "Some Error", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Calls the sendMailFunction callable with the job's email, bill bank name, job id, bill
     * person name, visit date and a map of PDFs. The returned task yields the function's data cast
     * to String; a failed call or a non-String result reaches sendJobReport as a failed task.
     */
    private Task<String> sendJobEmail() {
        // Create the arguments to the callable function.
        Map<String, Object> data = new HashMap<>();
        data.put("email", job.getjEmail());
        data.put("bankName", job.getBillBankName());
        data.put("jobId", job.getJob_id());
        data.put("jobName", job.getBillPersonName());
        // The pattern gives the full month name, a two-digit day and a comma directly followed by
        // the year, in the default locale. A job without a vDate sends it empty.
        data.put("vDate", job.getvDate() != null ? new SimpleDateFormat("MMMM dd,yyyy").format(job.getvDate()) : "");
        HashMap<String, String> pdfs = job.getBills();
        // A non-empty bills map is sent as it is. Otherwise a new map holds just the bill PDF
        // string under a fixed key, or stays empty when the job has none.
        if (pdfs != null && pdfs.size() > 0) {

        } else {
            pdfs = new HashMap<>();
            if (job.getBillPDFString() != null) {
                pdfs.put("65", job.getBillPDFString());
            }
        }
        data.put("pdf", pdfs);
        return FirebaseFunctions.getInstance()
                .getHttpsCallable("sendMailFunction")
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, String>() {
                    @Override
                    public String then(@NonNull Task<HttpsCallableResult> task) {
                        // This continuation runs on either success or failure, but if the task
                        // has failed then getResult() will throw an Exception which will be
                        // propagated down.
                        String result = (String) task.getResult().getData();
                        result.toString();
                        return result;
                    }
                });

    }

    /**
     * Copies companyBank into the five bank fields and does nothing while it is null. An exception
     * from any setText stops the remaining fields and is not passed on to the caller.
     */
    private void fillBankFields() {
        if (companyBank != null) {
            try {
                bankNameEdit.setText(companyBank.getBank_name());
                bankLandlineEdit.setText(companyBank.getLandline());
                bankLandline1Edit.setText(companyBank.getLandline1());
                bankAddressEdit.setText(companyBank.getBank_address());
                bankEmailEdit.setText(companyBank.getBank_email());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Fills the screen from job, then loads the bank and wires the section click listeners. A null
     * job shows an error and finishes the activity. All field filling shares one try block, so the
     * first exception, such as a null jDate reaching the formatter, skips every later field and
     * shows its message in a toast.
     */
    private void populateJobFields() {
        if (job == null) {
            Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
            finish();
        } else {
            try {
                jobIdEdit.setText(job.getJob_id() + "");
                jobDateView.setText("Date : " + new SimpleDateFormat("dd MMM yyyy").format(job.getjDate()));
                jobRemarksEdit.setText(job.getJdRemarks());
                contactPersonNameEdit.setText(job.getContactPersonName());
                contactPerson1Name.setText(job.getContactPersonName1());
                contactMobile.setText(job.getContactPersonMobileNumber());
                landline.setText(job.getContactPersonLandline());
                contactMobile1.setText(job.getContactPersonMobileNumber1());
                landline1.setText(job.getContactPersonLandline1());
                marketValue.setText(job.getMarketValue());
                // The adapter wraps the shared account list itself, and the spinner starts
                // disabled until the executive opens the company-bank section.
                bankAccountAdapter = new TextArrayAdapter(getApplicationContext(), R.layout.spinner, AppConstants.companyBankAccounts);
                companyBankSpinner.setEnabled(false);
                companyBankSpinner.setAdapter(bankAccountAdapter);
                if (job.getCompanyBankAccount() != null) {
                    companyBankSpinner.setSelection(indexOfBankAccount(job.getCompanyBankAccount()));
                }
                // The virtual account block is shown only when the job has one and smartCollect is
                // on; otherwise it keeps the visibility set by the layout.
                if (job.getVirtualAccount() != null && job.isSmartCollect()) {
                    virtualAccountLayout.setVisibility(View.VISIBLE);
                    accountNoView.setText(job.getVirtualAccount().getAccountNumber());
                    accountNameView.setText(job.getVirtualAccount().getName());
                    ifscCodeView.setText(job.getVirtualAccount().getIfscCode());
                }
                certificates.setText(job.getCertificates() + "");
                reportsCount.setText(job.getReportsCount() + "");
                estimates.setText(job.getEstimates() + "");
                // A job without a first name shows its whole jName uppercased in the first-name
                // field and an empty last name; the job save later rebuilds jName from both
                // fields.
                if (job.getfName() == null || job.getfName().length() <= 0) {
                    firstName.setText(job.getjName().toUpperCase());
                    lastName.setText("");
                } else {
                    firstName.setText(job.getfName().toUpperCase());
                    lastName.setText(job.getlName().toUpperCase());
                }
                // Job type 1 checks direct and 2 checks indirect; any other value leaves both
                // unchecked.
                if (job.getJobType() == 1)
                    directTypeButton.setChecked(true);
                else if (job.getJobType() == 2)
                    inDirectTypeButton.setChecked(true);
                jobPhoneEdit.setText(job.getjPhone());
                jobEmailEdit.setText(job.getjEmail());
                jobAddressEdit.setText(job.getjAddress());
                jobOpenRemarksEdit.setText(job.getJdOpenRemarks());
                cashExpEdit.setText(job.getCashExp() + "");
                kmExpEdit.setText(job.getKmExp() + "");
                payReceivedEdit.setText(job.getPayReceived() + "");
                payEdit.setText(job.getPay() + "");
                if (job.getcDate() != null) {
                    cDateEdit.setText(new SimpleDateFormat("dd MMM yyyy").format(job.getcDate()));
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Job Error" + e.getMessage().toString(), Toast.LENGTH_LONG).show();
            }
            // Runs after the try block whatever happened inside it. The section listeners are
            // attached only here, so taps on those views do nothing until the job has been filled.
            loadCompanyBank();
            teamView.setOnClickListener(this);
            paymentDetailsView.setOnClickListener(this);
            bankDetailsView.setOnClickListener(this);
            companyBankDetailsView.setOnClickListener(this);
            addLrReferenceView.setOnClickListener(this);
            addSiteVisitView.setOnClickListener(this);
        }
    }

    /**
     * Shows a visit's expenses in a dialog and, unless they are verified, lets them be edited and
     * saved back to the visit's document. An expensesVerified of 1 hides the save button and
     * disables every input; saving sets it to 2.
     */
    private void showExpenseDialog(final FieldVisitBean visit) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.add_update_expenses_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final MaterialEditText cashExpInput = dialog.findViewById(R.id.cashExp);
        final MaterialEditText kmExpInput = dialog.findViewById(R.id.kmExp);
        final MaterialEditText cashRemarksInput = dialog.findViewById(R.id.cashExpRemarks);
        final MaterialEditText kmRemarksInput = dialog.findViewById(R.id.kmExpRemarks);
        RadioGroup vehicleGroup = dialog.findViewById(R.id.vehicleGroup);
        final RadioButton twoWheeler = dialog.findViewById(R.id.twoWheeler);
        final RadioButton fourWheeler = dialog.findViewById(R.id.fourWheeler);
        final Button saveBtn = dialog.findViewById(R.id.save);
        TextView jobIdView = dialog.findViewById(R.id.jobId);

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A vehicle must be chosen; the amounts themselves may be left blank.
                if (!twoWheeler.isChecked() && !fourWheeler.isChecked()) {
                    Toast.makeText(getApplicationContext(), "Please Select Your Vehicle", Toast.LENGTH_LONG).show();
                } else {
                    ProgressHelper.show(JobDetailsActivity.this);
                    // An amount that does not parse as a double, such as an empty field or "12,5",
                    // is saved as 0 instead of stopping the save.
                    String amount = cashExpInput.getText().toString().trim();
                    try {
                        visit.setCashExp(Double.parseDouble(amount));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        visit.setCashExp(0);
                    }
                    try {
                        visit.setKmExp(Double.parseDouble(kmExpInput.getText().toString().trim()));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        visit.setKmExp(0);
                    }
                    visit.setCashExpRemarks(cashRemarksInput.getText().toString().trim());
                    // The stored vehicle group is 1 for two-wheeler and 2 otherwise.
                    visit.setVehicleGroup(vehicleGroup.getCheckedRadioButtonId() == twoWheeler.getId() ? 1 : 2);
                    visit.setKmExpRemarks(kmRemarksInput.getText().toString().trim());
                    visit.setExpensesVerified(2);

                    // Writes the whole visit over its document, located through the visit's own
                    // job and document ids rather than the screen's job.
                    FirebaseFirestore.getInstance().collection(AppConstants.JOBS_COLLECTION)
                            .document(visit.getJobFirestoreId())
                            .collection(AppConstants.SITE_VISITS_COLLECTION)
                            .document(visit.getFirestoreId())
                            .set(visit)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    ProgressHelper.dismiss();
                                    if (task.isSuccessful()) {
                                        Toast.makeText(getApplicationContext(), "Expenses Saved", Toast.LENGTH_LONG).show();
                                        dialog.dismiss();
                                    } else
                                        Toast.makeText(getApplicationContext(), "Some Error Try again later", Toast.LENGTH_LONG).show();
                                }
                            });
                }
            }
        });
        // The heading is the job id, plus " - " and the visit id when that id is not "0"; job id
        // 120 with visit id 2 shows "120 - 2", and visit id 0 shows just "120".
        jobIdView.setText(visit.getJobId() + (visit.getFirestoreId().equals("0") ? "" : " - " + visit.getFirestoreId()));
        cashExpInput.setText(visit.getCashExp() + "");
        cashRemarksInput.setText(visit.getCashExpRemarks());
        if (visit.getVehicleGroup() == 1)
            twoWheeler.setChecked(true);
        else if (visit.getVehicleGroup() == 2)
            fourWheeler.setChecked(true);
        kmExpInput.setText(visit.getKmExp() + "");
        kmRemarksInput.setText(visit.getKmExpRemarks());

        boolean editable = true;
        if (visit.getExpensesVerified() == 1) {
            saveBtn.setVisibility(View.GONE);
            editable = false;
        } else {
            saveBtn.setVisibility(View.VISIBLE);
        }
        cashExpInput.setEnabled(editable);
        cashRemarksInput.setEnabled(editable);
        kmExpInput.setEnabled(editable);
        twoWheeler.setEnabled(editable);
        fourWheeler.setEnabled(editable);
        kmRemarksInput.setEnabled(editable);
        if (!isFinishing()) {
            dialog.show();
        }
    }

    private void updateVisitCounts(int type) {
        // Type 1 syncs the land-rate count. Any other value syncs the site-visit count and last
        // visit date. The job keeps them too, for the saves that write it whole.
        if (type == 1) {
            job.setLandRateReferences(landRateList.size());
            // These updates have no completion listener, so a failed write is not reported to the
            // user.
            FirebaseFirestore.getInstance().collection(AppConstants.JOBS_COLLECTION)
                    .document(job.getFirestore_id())
                    .update("landRateReferences", landRateList.size());
        } else {
            job.setSiteVisitsCount(siteVisitList.size());
            // The last element is the most recent visit in the listener's order, so this branch
            // needs a non-empty list; listenSiteVisits calls it only when the list has items.
            job.setLastVisitDate(siteVisitList.get(siteVisitList.size() - 1).getAttDate());
            FirebaseFirestore.getInstance().collection(AppConstants.JOBS_COLLECTION)
                    .document(job.getFirestore_id())
                    .update("siteVisitsCount", siteVisitList.size(),
                            "lastVisitDate", siteVisitList.get(siteVisitList.size() - 1).getAttDate());
        }
    }

    /**
     * Saves the remarks, plus the pay amount when its field is unlocked, by writing the whole job
     * document. A pay value that is not an int, such as "" or "12.5", stops the save before
     * anything is written. On success the fields are locked and the save button hidden.
     */
    public void saveJobRemarks() {
        ProgressHelper.show(JobDetailsActivity.this);
        if (payEdit.isEnabled()) {
            try {
                job.setPay(Integer.parseInt(payEdit.getText().toString()));
            } catch (NumberFormatException e) {
                ProgressHelper.dismiss();
                Toast.makeText(getApplicationContext(), "Invalid Values", Toast.LENGTH_LONG).show();
                return;
            }
        }
        job.setJdRemarks(jobRemarksEdit.getText().toString());
        // set replaces the document with the in-memory job, which is why that job is kept in step
        // with the prepared flag and the visit counts.
        FirebaseFirestore.getInstance().collection(AppConstants.JOBS_COLLECTION).document(job.getFirestore_id())
                .set(job)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        ProgressHelper.dismiss();
                        if (task.isSuccessful()) {
                            setPaymentEditable(false);
                            findViewById(R.id.save).setVisibility(View.GONE);
                        } else {
                            Toast.makeText(getApplicationContext(), "Some Error", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Remarks always follow editable. The pay field is unlocked only while status and lock are
     * both 0, and otherwise keeps its current state.
     */
    public void setPaymentEditable(boolean editable) {
        jobRemarksEdit.setEnabled(editable);
        if (job.getStatus() == 0 && job.getLock() == 0) {
            payEdit.setEnabled(editable);
            payEdit.setFocusable(editable);
            payEdit.setFocusableInTouchMode(editable);
        }
    }

    /**
     * Completes the action that asked for a location, chosen by the pending flags in priority
     * order: the address fill, then the land-rate reference, and with neither flag set the camera
     * from the menu. Each flag is cleared once used. The camera branch also finishes this
     * activity, and every branch closes the progress indicator started by the request.
     */
    @Override
    public void onLocationFetched() {
        if (pendingAddressLocation) {
            jobAddressEdit.setText(reverseGeocode(LocationHelper.latitude, LocationHelper.longitude));
            pendingAddressLocation = false;
        } else if (pendingLrLocation) {
            // The latlng extra is preformatted text: "Location: " followed by the latitude and
            // longitude separated by a comma.
            startActivity(new Intent(getApplicationContext(), AddLandRateRefrenceActivity.class)
                    .putExtra("latlng", "Location: " + LocationHelper.latitude + "," + LocationHelper.longitude)
                    .putExtra("jobId", job.getJob_id())
                    .putExtra("companyname", companyName)
                    .putExtra("firestoreId", job.getFirestore_id()));
            pendingLrLocation = false;
        } else {
            startActivity(new Intent(getApplicationContext(), ImageViewCameraActivity.class)
                    .putExtra("latlng", "Location: " + LocationHelper.latitude + "," + LocationHelper.longitude)
                    .putExtra("jobId", job.getJob_id())
                    .putExtra("companyname", companyName));
            ProgressHelper.dismiss();
            finish();
            return;
        }
        ProgressHelper.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result for request code 123 either retries the location fetch on RESULT_OK or reports
        // the failure and closes the progress indicator.
        if (requestCode == 123) {
            if (resultCode == RESULT_OK) {
                LocationHelper.getInstance(this).fetchLocation(this);
            } else {
                Toast.makeText(getApplicationContext(), "Location Fetch Failed", Toast.LENGTH_SHORT).show();
                ProgressHelper.dismiss();
            }
        }
    }

    /**
     * Dispatches by comparing the clicked view with fields or with findViewById results. Most edit
     * actions first require edit mode and a signed-in email equal to the job's empId; a failed
     * check shows a toast and changes nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == teamView) {
            // TeamActivity gets the job and the edit flag, and this screen finishes instead of
            // staying behind it.
            startActivity(new Intent(getApplicationContext(), TeamActivity.class)
                    .putExtra("job", job)
                    .putExtra("isEdit", isEdit));
            finish();
        } else if (v == paymentDetailsView) {
            if (!isEdit) {
                Toast.makeText(getApplicationContext(), "Can not be done for this job", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!job.getEmpId().equals(currentUserEmail)) {
                Toast.makeText(getApplicationContext(), "Only Executive can edit this", Toast.LENGTH_LONG).show();
                return;
            }
            // Shows the remarks save button and unlocks the fields; pressing Enter or the D-pad
            // centre in the remarks field saves at once.
            findViewById(R.id.save).setVisibility(View.VISIBLE);
            setPaymentEditable(true);
            payEdit.requestFocus();
            jobRemarksEdit.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if ((event.getAction() == KeyEvent.ACTION_DOWN)
                            && ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER))) {
                        saveJobRemarks();
                        return true;
                    }
                    return false;
                }
            });
        } else if (v == addLrReferenceView) {
            if (!isEdit) {
                Toast.makeText(getApplicationContext(), "Can not be done for this job", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!job.getEmpId().equals(currentUserEmail)) {
                Toast.makeText(getApplicationContext(), "Only Executive can edit this", Toast.LENGTH_LONG).show();
                return;
            }
            ProgressHelper.show(this);
            // The flag makes onLocationFetched open AddLandRateRefrenceActivity instead of the
            // camera.
            pendingLrLocation = true;
            LocationHelper.getInstance(this).fetchLocation(this);
        } else if (v == companyBankDetailsView) {
            if (!isEdit) {
                Toast.makeText(getApplicationContext(), "Can not be done for this job", Toast.LENGTH_SHORT).show();
                return;
            }
            if (job.getEmpId().equals(currentUserEmail)) {
                findViewById(R.id.saveCompanyBank).setVisibility(View.VISIBLE);
                // The save button is wired only here, so it responds only after this section has
                // been opened.
                findViewById(R.id.saveCompanyBank).setOnClickListener(this);

                companyBankSpinner.setEnabled(true);
            } else {
                Toast.makeText(getApplicationContext(), "Only Executive can edit this", Toast.LENGTH_LONG).show();
            }
        } else if (v == bankDetailsView) {
            if (!isEdit) {
                Toast.makeText(getApplicationContext(), "Can not be done for this job", Toast.LENGTH_SHORT).show();
                return;
            }
            if (job.getEmpId().equals(currentUserEmail)) {
                findViewById(R.id.saveBank).setVisibility(View.VISIBLE);
                // As with the other sections, this save button gets its listener only when the
                // section is opened; Enter in the address field also saves.
                findViewById(R.id.saveBank).setOnClickListener(this);
                setBankEditsEnabled(true);
                bankNameEdit.requestFocus();
                bankAddressEdit.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                                && ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER))) {
                            saveBankDetails();
                            return true;
                        }
                        return false;
                    }
                });
            } else {
                Toast.makeText(getApplicationContext(), "Only Executive can edit this", Toast.LENGTH_LONG).show();
            }
        } else if (v == editIcon) {
            // Editing needs the signed-in user to be the job's executive and is refused only when
            // status and lock are both 1, so status 1 with lock 0 is still editable.
            if (job.getEmpId().equals(FirebaseAuth.getInstance().getCurrentUser().getEmail())) {
                if (!(job.getStatus() == 1 && job.getLock() == 1)) {
                    setJobEditsEnabled(true);
                    // Outside edit mode the names, contacts and counts open, but the address,
                    // email, phone and open remarks are disabled again and the job-type buttons
                    // stop responding.
                    if (!isEdit) {
                        jobAddressEdit.setEnabled(false);
                        jobEmailEdit.setEnabled(false);
                        jobPhoneEdit.setEnabled(false);
                        inDirectTypeButton.setClickable(false);
                        directTypeButton.setEnabled(false);
                        jobOpenRemarksEdit.setEnabled(false);
                    }
                    fetchAddressButton.setVisibility(View.VISIBLE);
                    fetchAddressButton.setOnClickListener(this);
                    saveJobButton.setVisibility(View.VISIBLE);
                    saveJobButton.setOnClickListener(this);
                } else {
                    Toast.makeText(getApplicationContext(), "Can not be done for this job", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Only Executive can edit this", Toast.LENGTH_SHORT).show();
            }
        } else if (v == saveJobButton) {
            // Both mobiles must be exactly 10 characters. Landlines may be empty but otherwise
            // must also be 10, so "" passes and "12345" fails. The first failing field gets the
            // error and focus.
            if (contactMobile.getText().toString().length() != 10) {
                contactMobile.setError("Valid Mobile Number Required");
                contactMobile.requestFocus();
                return;
            }
            if (!landline.getText().toString().isEmpty() && landline.getText().toString().length() != 10) {
                landline.setError("Valid Landline Number Required");
                landline.requestFocus();
                return;
            }
            if (contactMobile1.getText().toString().length() != 10) {
                contactMobile1.setError("Valid Mobile Number Required");
                contactMobile1.requestFocus();
                return;
            }
            if (!landline1.getText().toString().isEmpty() && landline1.getText().toString().length() != 10) {
                landline1.setError("Valid Landline Number Required");
                landline1.requestFocus();
                return;
            }
            ProgressHelper.show(JobDetailsActivity.this);
            // jName is rebuilt from the uppercased first and last names joined by a space, so an
            // empty last name leaves a trailing space.
            job.setjName(firstName.getText().toString().toUpperCase() + " " + lastName.getText().toString().toUpperCase());
            job.setContactPersonMobileNumber(contactMobile.getText().toString());
            job.setContactPersonLandline(landline.getText().toString());
            job.setContactPersonMobileNumber1(contactMobile1.getText().toString());
            job.setContactPersonLandline1(landline1.getText().toString());
            job.setContactPersonName(contactPersonNameEdit.getText().toString().toUpperCase());
            job.setContactPersonName1(contactPerson1Name.getText().toString().toUpperCase());
            job.setMarketValue(marketValue.getText().toString());
            // Each count must parse as an int, and an empty field fails. The values set above are
            // already on the in-memory job when this returns.
            try {
                job.setCertificates(Integer.parseInt(certificates.getText().toString()));
                job.setEstimates(Integer.parseInt(estimates.getText().toString()));
                job.setReportsCount(Integer.parseInt(reportsCount.getText().toString()));
            } catch (NumberFormatException e) {
                ProgressHelper.dismiss();
                Toast.makeText(getApplicationContext(), "Invalid Values", Toast.LENGTH_LONG).show();
                return;
            }

            job.setfName(firstName.getText().toString().toUpperCase());
            job.setlName(lastName.getText().toString().toUpperCase());
            job.setjAddress(jobAddressEdit.getText().toString());
            job.setjEmail(jobEmailEdit.getText().toString());
            job.setjPhone(jobPhoneEdit.getText().toString());
            job.setJdOpenRemarks(jobOpenRemarksEdit.getText().toString());
            // Anything but direct, including neither button being checked, is stored as type 2.
            if (directTypeButton.isChecked())
                job.setJobType(1);
            else
                job.setJobType(2);
            FirebaseFirestore.getInstance().collection(AppConstants.JOBS_COLLECTION).document(job.getFirestore_id())
                    .set(job)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            ProgressHelper.dismiss();
                            // Success locks the fields, hides the save and fetch-address buttons
                            // and drops their listeners, so the edit icon must be tapped again to
                            // edit.
                            if (task.isSuccessful()) {
                                setJobEditsEnabled(false);
                                saveJobButton.setVisibility(View.GONE);
                                saveJobButton.setOnClickListener(null);
                                fetchAddressButton.setVisibility(View.GONE);
                                fetchAddressButton.setOnClickListener(null);
                            } else {
                                Toast.makeText(getApplicationContext(), "Some Error", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        } else if (v == messageAdminButton) {
            showMessageDialog();
        } else if (v == findViewById(R.id.save)) {
            saveJobRemarks();
        } else if (v == findViewById(R.id.saveBank)) {
            saveBankDetails();
        } else if (v == findViewById(R.id.saveCompanyBank)) {
            saveCompanyBankAccount();
        } else if (v == callIcon) {
            // ACTION_DIAL only opens the dialer with the job phone filled in, so no call
            // permission is needed.
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + job.getjPhone()));
            startActivity(callIntent);
        } else if (v == fetchAddressButton) {
            ProgressHelper.show(this);
            // The flag makes onLocationFetched put the geocoded address into the address field and
            // keep this screen open.
            pendingAddressLocation = true;
            LocationHelper.getInstance(this).fetchLocation(this);
        } else if (v == addSiteVisitView) {
            // New site visits are allowed only while the job's status is 0.
            if (job.getStatus() == 0) {
                Intent intent = new Intent(getApplicationContext(), MapsActivity.class);
                String siteVisitId = "0";
                if (siteVisitList != null && siteVisitList.size() > 0) {
                    // The list follows the listener's order on VISIT_DATE_FIELD, so the last
                    // element is taken as the most recent visit.
                    Date lastVisitDate = siteVisitList.get(siteVisitList.size() - 1).getAttDate();
                    if (lastVisitDate == null) {
                        Toast.makeText(getApplicationContext(), "Something went wrong Please reopen the app and try again.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    long difference = new Date().getTime() - lastVisitDate.getTime();
                    // The gap must be at least 600000 ms, ten minutes: a last visit 9 minutes ago
                    // gives 540000 and is refused, while 11 minutes gives 660000 and goes ahead.
                    if (difference < 600000) {
                        Toast.makeText(getApplicationContext(), "New Site Visit not allowed till 10 mins from the last visit", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The new visit id is the latest visit's id plus one, so ids must parse as
                    // decimal integers; a latest id of "3" gives "4". With no visits the id stays
                    // "0".
                    int count = Integer.parseInt(siteVisitList.get(siteVisitList.size() - 1).getFirestoreId());
                    count++;
                    siteVisitId = count + "";
                }
                // Started for a result with code 9876, carrying the new visit id, the job's ids,
                // name, phone and date, and the company name.
                startActivityForResult(intent.putExtra("siteVisitId", siteVisitId)
                        .putExtra("jobFirestoreId", job.getFirestore_id())
                        .putExtra("jName", job.getjName())
                        .putExtra("jPhone", job.getjPhone())
                        .putExtra("jDate", job.getjDate())
                        .putExtra("jobId", job.getJob_id())
                        .putExtra("companyName", companyName), 9876);
            } else {
                Toast.makeText(getApplicationContext(), "Can not Be done for this job", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_details);
        // The job is read before the sign-in check, and a missing user finishes the activity
        // early, so every later method can rely on a signed-in user.
        job = (JobBean) getIntent().getSerializableExtra("job");
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            Toast.makeText(getApplicationContext(), "Something went wrong Please reopen the app.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        currentUserEmail = FirebaseAuth.getInstance().getCurrentUser().getEmail();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        // bindViews performs the rest of the setup: view lookups, the data loads and both snapshot
        // listeners.
        bindViews();
    }

    /**
     * Menu items are addressed by position in jobmenu. Users who are not the executive get a PDF
     * icon on item 2 and lose items 0 and 1. Item 3 shows only for a job at status 3 and lock 1
     * whose pay differs from payReceived and whose billPrepared is 2; pay 5000 with 5000 received
     * hides it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.jobmenu, menu);
        if (!job.getEmpId().equals(currentUserEmail)) {
            menu.getItem(2).setIcon(R.drawable.pdf);
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
        }
        if (job.getStatus() == 3 && job.getLock() == 1 && job.getPay() != job.getPayReceived() && job.getBillPrepared() == 2) {
            menu.getItem(3).setVisible(true);
        } else {
            menu.getItem(3).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The performa, opened from here, marks the job prepared on the server; a later save of
        // the job must keep that.
        FirebaseFirestore.getInstance().collection(AppConstants.JOBS_COLLECTION).document(job.getFirestore_id()).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        // Only the prepared flag is copied from the server; a missing or
                        // non-boolean value reads as false, and other local edits are kept.
                        if (task.isSuccessful() && task.getResult().exists()) {
                            job.setPrepared(Boolean.TRUE.equals(task.getResult().get("prepared")));
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Removing both snapshot listeners stops callbacks that would touch this activity's lists
        // and views after it is gone.
        if (landRateListener != null) {
            landRateListener.remove();
        }
        if (siteVisitListener != null) {
            siteVisitListener.remove();
        }
        super.onDestroy();
    }

    /**
     * Runs the mail function behind the progress indicator and reports the outcome in a toast: the
     * exception message on failure, or the text the function returned.
     */
    private void sendJobReport() {
        ProgressHelper.show(JobDetailsActivity.this);
        sendJobEmail().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                ProgressHelper.dismiss();
                if (!task.isSuccessful()) {
                    Exception e = task.getException();
                    Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                } else {
                    String result = task.getResult();
                    Toast.makeText(getApplicationContext(), "Message: " + result, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.camera) {
            // The camera item sets no pending flag, so onLocationFetched takes its camera branch
            // and finishes this screen; it is allowed only while the job's status is 0.
            if (job.getStatus() == 0) {
                ProgressHelper.show(this);
                LocationHelper.getInstance(this).fetchLocation(this);
            } else
                Toast.makeText(getApplicationContext(), "Can not Be done for this job", Toast.LENGTH_SHORT).show();
        } else if (itemId == R.id.document) {
            openPerformaDocument();
        } else if (itemId == R.id.chat) {
            // The chat gets the team ids in the order built by buildReceiversString.
            startActivity(new Intent(getApplicationContext(), JobChatActivity.class)
                    .putExtra("firestoreId", job.getFirestore_id())
                    .putExtra("jobId", job.getJob_id())
                    .putExtra("receiversString", buildReceiversString()));
        } else if (itemId == R.id.email) {
            sendJobReport();
        }
        return super.onOptionsItemSelected(item);
    }
}
