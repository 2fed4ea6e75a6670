/*
 * Lets a user create or edit the single bill stored for one job, which arrives as the "jobBean"
 * extra. onCreate starts four independent Firestore reads: the existing bill, the typist's emp_id,
 * the helper's emp_id when there is a helper, and the company accounts that fill the spinner.
 * Their callbacks can land in any order, so the spinner selection is applied from both the bill
 * callback and the accounts callback. saveBill uses each emp_id only if its read has finished by
 * the time Generate is pressed. Generate runs validateForm and then saveBill, which overwrites the
 * bill document and closes the screen on success.
 */
package com.solteto.meoraemp.activities;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.solteto.meoraemp.R;
import com.solteto.meoraemp.beans.Bill;
import com.solteto.meoraemp.beans.LinkedBank;
import com.solteto.meoraemp.beans.JobBean;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.util.AppConstants;
import app.util.ProgressHelper;

public class GenerateBillActivity extends AppCompatActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * Job being billed, read once in onCreate; its ids pick the Firestore documents and its fields
     * prefill a new bill.
     */
    JobBean job;
    /**
     * Stays null until loadBill finishes; populateFields then sets it to the stored bill or to a
     * fresh one dated now, and saveBill, showLinkedBank and the date picker all read it.
     */
    Bill bill;

    MaterialEditText billDateField;

    MaterialEditText billedToField;

    MaterialEditText bankNameField;

    MaterialEditText bankAddressField;

    MaterialEditText constructionField;

    MaterialEditText addressField;

    MaterialEditText billValueField;

    MaterialEditText valuationChargesField;

    Button generateButton;

    /**
     * Used for every "Bill Date:" label: two-digit day, short month name and four-digit year, in
     * the device's default locale.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
    /**
     * Shared by the date picker and onDateSet, so a picked date keeps the time of day of the bill
     * date the picker was opened with.
     */
    Calendar calendar = Calendar.getInstance();
    DatePickerDialog datePickerDialog;

    /**
     * emp_id strings from the employee documents; each is null until its lookup succeeds, and a
     * null one is left out of the bill's job id.
     */
    String helperEmpId;
    String typistEmpId;

    /**
     * Backing list of bankAdapter; it is cleared and refilled in place so the adapter keeps the
     * same instance, and spinner positions index straight into it.
     */
    ArrayList<LinkedBank> linkedBanks;
    ArrayAdapter<LinkedBank> bankAdapter;

    Spinner companyAccountsSpinner;

    private void loadTypistEmpId(){
        // Reads the typist's employee document; a failed read, a missing document or an absent
        // emp_id field leaves typistEmpId null.
        FirebaseFirestore.getInstance().collection(AppConstants.EMPLOYEES_COLLECTION).document(job.getTypistId()).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if (task.isSuccessful() && task.getResult() != null && task.getResult().exists()) {
                  typistEmpId = (String) task.getResult().get("emp_id");
                } else {
                    typistEmpId = null;
                }
            }
        });
    }

    private void saveBill() {
        if (bill == null) {
            bill = new Bill();
        }

        bill.setBilledTo(billedToField.getText().toString());
        bill.setBankName(bankNameField.getText().toString());
        bill.setBankAddress(bankAddressField.getText().toString());
        bill.setConstruction(constructionField.getText().toString());
        bill.setAddress(addressField.getText().toString());
        // Builds job_id/roll[/typist][/helper] with each number padded to two digits; for example
        // job_id J12, roll 7, typist 3 and no helper give J12/07/03. A non-numeric id makes
        // padTwoDigits throw.
        bill.setJobId(job.getJob_id()+"/"+ padTwoDigits(job.getEmpRollno()) + (typistEmpId!=null?("/"+ padTwoDigits(typistEmpId)):"") + (helperEmpId!=null?("/"+padTwoDigits(helperEmpId)):""));
        bill.setGeneratedBy(FirebaseAuth.getInstance().getCurrentUser().getEmail());

        // The position comes from the spinner, which shares linkedBanks through bankAdapter, so it
        // maps to the matching LinkedBank; validateForm has already checked that a selection
        // exists.
        bill.setLinkedBank(linkedBanks.get(companyAccountsSpinner.getSelectedItemPosition()));

        // Parsing happens after the text fields are copied, so a bad number stops the save but
        // leaves those copies on the bill object.
        try{
            bill.setBillValue(Double.parseDouble(billValueField.getText().toString()));
        }catch (Exception e){
            billValueField.setError("Valid Bill Value Required");
            return;
        }

        try {
            bill.setValuationCharges(Double.parseDouble(valuationChargesField.getText().toString()));
        }catch (Exception e){
            valuationChargesField.setError("Valid Valuation Charges Required");
            return;
        }

        ProgressHelper.show(this);

        // Each job has one bill document, with AppConstants.BILL as both the subcollection and the
        // document id; set replaces the whole document, so saving again overwrites the earlier
        // bill.
        FirebaseFirestore.getInstance().collection(AppConstants.JOBS_COLLECTION)
                .document(job.getFirestore_id())
                .collection(AppConstants.BILL)
                .document(AppConstants.BILL).set(bill).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                ProgressHelper.dismiss();
                if(task.isSuccessful()){
                    Toast.makeText(getApplicationContext(),"Bill Generated Successfully",Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    // A failure with no exception attached leaves the screen open and shows no
                    // message.
                    if(task.getException()!=null){
                        Toast.makeText(getApplicationContext(),"Error : "+task.getException().getLocalizedMessage(),Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Runs from loadBill's callback. With no stored bill it starts a new one dated now and
     * prefills it from the job, leaving bill value, bank address and construction empty. Otherwise
     * it shows every stored field and reselects the stored account.
     */
    private void populateFields(){
        if(bill==null){
            bill = new Bill();
            bill.setBillDate(new Date());
            billDateField.setText("Bill Date: " + dateFormat.format(bill.getBillDate()));

            billedToField.setText(job.getjName());
            bankNameField.setText(job.getBankName());
            addressField.setText(job.getjAddress());
            valuationChargesField.setText(""+job.getPay());

        }else{
            billedToField.setText(bill.getBilledTo());
            billDateField.setText("Bill Date: " + dateFormat.format(bill.getBillDate()));
            billValueField.setText(""+bill.getBillValue());
            valuationChargesField.setText(""+bill.getValuationCharges());
            constructionField.setText(bill.getConstruction());
            bankAddressField.setText(bill.getBankAddress());
            bankNameField.setText(bill.getBankName());
            addressField.setText(bill.getAddress());
            showLinkedBank();
        }
    }

    /**
     * Puts the spinner on the stored bill's company account, once both have loaded.
     */
    private void showLinkedBank() {
        if (bill != null && bill.getLinkedBank() != null) {
            for (int i = 0; i < linkedBanks.size(); i++) {
                // Matches by toString rather than by object identity, because Firestore builds new
                // LinkedBank instances on each read; when several entries match, the last one
                // wins.
                if (linkedBanks.get(i).toString().equals(bill.getLinkedBank().toString())) {
                    companyAccountsSpinner.setSelection(i);
                }
            }
        }
    }

    private void loadBill(){
        // The progress dialog covers only this read; the emp_id and account reads run without it.
        ProgressHelper.show(this);
        FirebaseFirestore.getInstance().collection(AppConstants.JOBS_COLLECTION)
                .document(job.getFirestore_id()).collection(AppConstants.BILL).document(AppConstants.BILL)
                .get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {

                ProgressHelper.dismiss();

                // A failed read is treated like a missing bill, so the form opens as a new bill.
                if(task.isSuccessful()){
                    if(task.getResult()!=null && task.getResult().exists()){
                        bill = task.getResult().toObject(Bill.class);
                    }
                }

                populateFields();
            }
        });
    }

    private void loadCompanyAccounts(){
        FirebaseFirestore.getInstance().collection("CompanyAccounts").get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            if (task.getResult() != null) {
                                // An empty or failed result leaves any earlier list and spinner
                                // untouched.
                                if (task.getResult().getDocuments().size() > 0) {
                                    linkedBanks.clear();
                                    for (DocumentSnapshot documentSnapshot : task.getResult().getDocuments()) {
                                        linkedBanks.add(documentSnapshot.toObject(LinkedBank.class));
                                    }

                                    bankAdapter.notifyDataSetChanged();
                                    // Covers the case where the bill loaded first and its account
                                    // had nothing to match against yet.
                                    showLinkedBank();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Adds one leading zero below 10, so "7" becomes "07" and "12" stays "12". The value is parsed
     * only for the comparison, and the original text is what gets returned.
     */
    private String padTwoDigits(String number) {
        int sno = Integer.parseInt(number);
        if (sno < 10) {
            number = "0" + number;
        }
        return number;
    }

    private void loadHelperEmpId(){
        FirebaseFirestore.getInstance().collection(AppConstants.EMPLOYEES_COLLECTION).document(job.getHelperId()).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if (task.isSuccessful() && task.getResult() != null && task.getResult().exists()) {
                    helperEmpId = (String) task.getResult().get("emp_id");
                } else {
                    helperEmpId = null;
                }
            }
        });
    }

    /**
     * Checks fields from top to bottom, flags and focuses only the first empty one, and returns
     * false at once. It checks only that each field has text; numeric format is checked by
     * saveBill.
     */
    public boolean validateForm() {
        if (billedToField.getText() == null || billedToField.getText().length() <= 0) {
            billedToField.setError("Billed To Required");
            billedToField.requestFocus();
            return false;
        }
        if (bankNameField.getText() == null || bankNameField.getText().length() <= 0) {
            bankNameField.setError("Bank Name Required");
            bankNameField.requestFocus();
            return false;
        }
        if (bankAddressField.getText() == null || bankAddressField.getText().length() <= 0) {
            bankAddressField.setError("Bank Address Required");
            bankAddressField.requestFocus();
            return false;
        }
        if (constructionField.getText() == null || constructionField.getText().length() <= 0) {
            constructionField.setError("Construction of Required");
            constructionField.requestFocus();
            return false;
        }
        if (addressField.getText() == null || addressField.getText().length() <= 0) {
            addressField.setError("Address Value Required");
            addressField.requestFocus();
            return false;
        }

        if (billValueField.getText() == null || billValueField.getText().length() <= 0) {
            billValueField.setError("Bill Value Required");
            billValueField.requestFocus();
            return false;
        }

        if (valuationChargesField.getText() == null || valuationChargesField.getText().length() <= 0) {
            valuationChargesField.setError("Valuation Charges Required");
            valuationChargesField.requestFocus();
            return false;
        }

        // Null while linkedBanks is still empty, for example before loadCompanyAccounts returns or
        // when it found no accounts.
        if(companyAccountsSpinner.getSelectedItem() == null){
            Toast.makeText(getApplicationContext(),"Company Account Required",Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        if(v == generateButton){
            if(validateForm()){
                saveBill();
            }
        }else if(v==billDateField){

            if (calendar == null) {
                calendar = Calendar.getInstance();
            }
            // Opens on the bill's current date; the picker's max date blocks any date after today.
            calendar.setTime(bill.getBillDate());

            datePickerDialog = new DatePickerDialog(
                    this,
                    this,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());

            datePickerDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_bill);

        // Without a job there are no ids to read or write, so the activity closes before any view
        // or Firestore work.
        job = (JobBean) getIntent().getSerializableExtra("jobBean");
        if(job==null){
            Toast.makeText(getApplicationContext(),"Invalid JOB",Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("Job : "+job.getJob_id());

        billDateField = findViewById(R.id.billDate);
        billDateField.setOnClickListener(this);
        billedToField = findViewById(R.id.billedTo);
        billValueField = findViewById(R.id.billValue);
        bankNameField = findViewById(R.id.bankName);
        bankAddressField = findViewById(R.id.bankAddress);
        constructionField = findViewById(R.id.construction);
        addressField = findViewById(R.id.address);
        valuationChargesField = findViewById(R.id.valuationCharges);
        generateButton = findViewById(R.id.generateBill);
        companyAccountsSpinner = findViewById(R.id.companyAccounts);
        generateButton.setOnClickListener(this);

        // The reads below are asynchronous and their callbacks run on the main thread after
        // onCreate returns, so linkedBanks and bankAdapter, which are set further down, already
        // exist when loadBill's callback reaches showLinkedBank.
        loadBill();

        // The helper lookup runs only for an id longer than two characters; otherwise helperEmpId
        // stays null and drops out of the job id.
        if(job.getHelperId()!=null && job.getHelperId().length()>2){
            loadHelperEmpId();
        }
        loadTypistEmpId();

        linkedBanks = new ArrayList<>();
        bankAdapter = new ArrayAdapter<LinkedBank>(getApplicationContext(),R.layout.spinner,linkedBanks);
        companyAccountsSpinner.setAdapter(bankAdapter);
        loadCompanyAccounts();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // DatePicker months are zero-based like Calendar.MONTH, so month is stored as is; the time
        // of day is kept from the earlier bill date.
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.YEAR, year);
        bill.setBillDate(calendar.getTime());
        billDateField.setText("Bill Date: " + dateFormat.format(bill.getBillDate()));
    }
}
