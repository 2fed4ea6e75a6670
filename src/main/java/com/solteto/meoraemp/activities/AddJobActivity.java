/*
 * Activity for entering a new job record, or editing one passed in, and writing it to the
 * Firestore "RequestedJobs" collection. onCreate calls bindViews, which reads the intent extras,
 * wires the listeners and starts loadBanks. The bank snapshot listener refills the shared banks
 * list, enables the bank picker, and on its first non-empty delivery fills the form from a passed
 * job. Picking a bank in the dialog sets selectedBank and bankId. Submit runs validateForm and
 * then saveJob, which writes the job and clears the form on success. Bank additions from
 * AddBankActivity and phone-contact picks come back through onActivityResult.
 */
package com.solteto.meoraemp.activities;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solteto.meoraemp.R;
import com.solteto.meoraemp.beans.BankDetails;
import com.solteto.meoraemp.beans.Employee;
import com.solteto.meoraemp.beans.JobBean;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.adapter.BankAdapter;

import app.util.AppConstants;
import app.util.ProgressHelper;
import app.util.RecyclerItemClickDetector;

public class AddJobActivity extends AppCompatActivity implements View.OnClickListener {


    FloatingActionButton fab;

    EditText fName;
    EditText lName;
    EditText address;
    EditText phone;
    EditText remarks;
    EditText personName;
    EditText personMobile;
    EditText landline;
    EditText personName1;
    EditText personMobile1;
    EditText landline1;

    EditText email;

    TextView titleView;
    TextView bankDetailsView;
    Button submitButton;
    AutoCompleteTextView bankInput;

    ImageView personMobilePickButton;
    ImageView personMobile1PickButton;

    /**
     * Job being edited, taken from the "jobBean" extra; null means add mode. saveJob creates it
     * when null, and clearForm sets it back to null.
     */
    JobBean job;
    /**
     * Bank last chosen in the dialog or matched in populateForm. showBankDetails reads it, and
     * openAddBank hands it to AddBankActivity for editing.
     */
    BankDetails selectedBank;
    /**
     * Active banks from the snapshot listener, cleared and refilled on every delivery.
     */
    ArrayList<BankDetails> banks;
    /**
     * Nothing here changes it, so saveJob writes 0 as the job status.
     */
    int status = 0;
    String TAG = "ADD_JOB_A";
    /**
     * "0" means no bank has been picked from the list yet, and validateForm rejects the form while
     * it holds that value.
     */
    String bankId = "0";

    /**
     * Handle of the bank snapshot listener, kept so onDestroy can detach it.
     */
    ListenerRegistration registration;
    /**
     * Set when populateForm runs for a passed job. It stops a refill on later snapshots and picks
     * "Updated" over "Added" in the save message.
     */
    boolean isUpdate = false;
    /**
     * Optional employee from the "empBean" extra. When it is null, saveJob leaves the added-by
     * fields unset.
     */
    Employee employee;


    /**
     * validateForm checks every field and marks each failing one before it returns, so nothing is
     * saved until all checks pass.
     */
    View.OnClickListener submitClickListener = v -> {

        if (validateForm()){
            saveJob();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job);
        // The list must exist before bindViews starts loadBanks, whose listener clears and fills
        // it.
        banks = new ArrayList<>();
        bindViews();

    }

    @Override
    protected void onDestroy() {

        // Detaching the listener stops snapshot callbacks from toasting and writing into views
        // after the activity is destroyed.
        if (registration != null) {
            registration.remove();
        }
        super.onDestroy();
    }

    void bindViews() {
        if(getIntent().getSerializableExtra("empBean") != null){
            employee = (Employee) getIntent().getSerializableExtra("empBean");
        }

        fName = findViewById(R.id.fName);
        personName = findViewById(R.id.personName);
        personName1 = findViewById(R.id.personName1);
        landline = findViewById(R.id.landline);
        personMobile = findViewById(R.id.personMobile);
        personMobile1 = findViewById(R.id.personMobile1);
        landline1 = findViewById(R.id.landline1);
        lName = findViewById(R.id.lName);

        email = findViewById(R.id.txtcemail);

        personMobilePickButton = findViewById(R.id.personMobilePickContact);
        personMobile1PickButton = findViewById(R.id.personMobile1PickContact);


        bankDetailsView = findViewById(R.id.selectedBankDetails);

        address = findViewById(R.id.txtcadd);
        phone = findViewById(R.id.txtcphn);

        remarks = findViewById(R.id.txtrem);
        fab = findViewById(R.id.fab);

        // Opens AddBankActivity with no bank extra, so it starts on an empty bank. The result
        // arrives in onActivityResult under request code 2001.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddJobActivity.this, AddBankActivity.class);
                // 2001: add/update bank request code
                startActivityForResult(intent, 2001);

            }
        });


        titleView = findViewById(R.id.txtTitle);


        bankInput = findViewById(R.id.spinbank);

        submitButton = findViewById(R.id.imageView1);

        submitButton.setOnClickListener(submitClickListener);

        personMobilePickButton.setOnClickListener(this);
        personMobile1PickButton.setOnClickListener(this);


        // Casting a missing extra gives null, which leaves the activity in add mode.
        job = (JobBean) getIntent().getSerializableExtra("jobBean");

        // Called only after every view is bound, because the listener may call populateForm, which
        // writes into those views.
        loadBanks();
    }

    /**
     * Runs on each non-empty bank snapshot and replaces the click listener every time. A bank is
     * chosen through the dialog, not by typing, because only a dialog pick sets bankId.
     */
    void setupBankDropdown() {

        bankInput.setThreshold(0);
        bankInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBankDialog();
            }
        });

    }


    /**
     * Builds a new dialog on each call from the banks present at that moment. A bank added later
     * shows up only the next time the dialog opens.
     */
    private void showBankDialog() {
        final Dialog dialog = new Dialog(AddJobActivity.this);
        dialog.setContentView(R.layout.bankdialogs);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        // The adapter filters a copy, so the form's banks stay whole for the next dialog.
        final ArrayList<BankDetails> shown = new ArrayList<>(banks);
        final BankAdapter adapter = new BankAdapter(getApplicationContext(), shown);
        RecyclerView bankRecycler = dialog.findViewById(R.id.recyclerview);


        bankRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        bankRecycler.setAdapter(adapter);

        MaterialEditText bankSearch = dialog.findViewById(R.id.searchJob);
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs on every keystroke. Row positions from the click listener below
                // are looked up in shown.
                adapter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        bankSearch.addTextChangedListener(textWatcher);

        bankRecycler.addOnItemTouchListener(new RecyclerItemClickDetector(AddJobActivity.this, new RecyclerItemClickDetector.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Assigned before the checks, so a bank that fails them is still handed to
                // openAddBank as the bank to complete. For example, a landline of 9 characters
                // goes that way.
                selectedBank = shown.get(position);

                // Only banks with a 10 digit landline and a valid email can be selected
                if (selectedBank.getLandline() != null && selectedBank.getLandline().length() == 10) {
                    if (selectedBank.getBank_email() != null && AppConstants.isValidEmail(selectedBank.getBank_email())) {
                        // bankId is set only through this list pick or populateForm, and clearForm
                        // resets it. Text typed into bankInput alone never sets it.
                        bankId = shown.get(position).getFirestore_id();
                        bankInput.setText(shown.get(position).getBank_name() + " " + shown.get(position).getBank_address());
                        // Overwrites whatever the user typed in both landline fields with the
                        // bank's two landline numbers.
                        landline.setText(selectedBank.getLandline1());
                        landline1.setText(selectedBank.getLandline());

                        showBankDetails();
                        dialog.dismiss();

                    } else {
                        dialog.dismiss();
                        openAddBank();
                    }
                } else {
                    dialog.dismiss();
                    openAddBank();
                }

            }
        }));

        // The dialog is also opened from the saveBank callback, which can run after the activity
        // has started finishing, and showing a dialog at that point would fail.
        if (!isFinishing())
            dialog.show();

    }


    /**
     * selectedBank stays null when populateForm finds no bank matching the job's id, and the panel
     * then keeps its current visibility.
     */
    private void showBankDetails() {
        if (selectedBank != null) {
            bankDetailsView.setVisibility(View.VISIBLE);
            bankDetailsView.setText(selectedBank.getDetails());

        }
    }

    /**
     * Sends the incomplete bank to AddBankActivity to be completed. selectedBank is cleared, but
     * bankId keeps any earlier valid pick.
     */
    private void openAddBank() {

        Toast.makeText(getApplicationContext(), "Please Update Bank First", Toast.LENGTH_LONG).show();
        Intent intent = new Intent(AddJobActivity.this, AddBankActivity.class);
        intent.putExtra("bankBean", selectedBank);
        selectedBank = null;
        startActivityForResult(intent, 2001);

    }

    /**
     * set() creates or replaces the document whose id is the bank's firestore_id. On success the
     * dialog reopens so the user can pick again; a bank appears in it only if it matches the
     * active-status query in loadBanks.
     */
    private void saveBank(BankDetails bankDetails) {


        FirebaseFirestore.getInstance().collection(AppConstants.BANKS_COLLECTION)
                .document(bankDetails.getFirestore_id())
                .set(bankDetails)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Toast.makeText(getApplicationContext(), "Bank List Updated", Toast.LENGTH_LONG).show();
                            showBankDialog();
                        } else {
                            Toast.makeText(getApplicationContext(), "Bank not Inserted", Toast.LENGTH_LONG).show();
                        }
                    }
                });


    }

    public void saveJob() {
        // The progress indicator is dismissed in the write callback on both success and failure.
        ProgressHelper.show(AddJobActivity.this);
        // For a new job, document() with no path makes a random id locally without writing
        // anything. That id is then used for the set() below.
        if (job == null) {
            job = new JobBean();
            DocumentReference documentReference = FirebaseFirestore.getInstance().collection("RequestedJobs").document();
            job.setFirestore_id(documentReference.getId());
        }
        // The combined name is both parts in upper case joined by a space, for example "ann" and
        // "lee" become "ANN LEE". Email, phone and remarks keep their case.
        job.setjName(fName.getText().toString().toUpperCase() + " " + lName.getText().toString().toUpperCase());
        job.setfName(fName.getText().toString().toUpperCase());

        job.setContactPersonName(personName.getText().toString().toUpperCase());
        job.setContactPersonName1(personName1.getText().toString().toUpperCase());
        job.setContactPersonMobileNumber(personMobile.getText().toString().toUpperCase());
        job.setContactPersonLandline(landline.getText().toString().toUpperCase());
        job.setContactPersonMobileNumber1(personMobile1.getText().toString().toUpperCase());
        job.setContactPersonLandline1(landline1.getText().toString().toUpperCase());

        job.setlName(lName.getText().toString().toUpperCase());
        job.setjEmail(email.getText().toString());
        job.setjPhone(phone.getText().toString());
        job.setjAddress(address.getText().toString().toUpperCase());
        job.setJdOpenRemarks(remarks.getText().toString());
        // Assumes a signed-in user. admin_id takes the user's uid and jobProcId takes the user's
        // email.
        job.setAdmin_id(FirebaseAuth.getInstance().getCurrentUser().getUid());
        if(employee!= null){
            job.setJobAddedBy(employee.getEmpName() + " " + employee.getEmp_id());
            job.setEmpRollno(employee.getEmp_id());
        }

        job.setJobProcId(FirebaseAuth.getInstance().getCurrentUser().getEmail());
        // The date is reset on every save, including edits of an existing job.
        job.setjDate(new Date());
        job.setBankId(bankId);
        // Stores the text shown in the field, which after a dialog pick is the bank name and
        // address joined by a space.
        if (bankInput.getText() != null) {
            job.setBankName(bankInput.getText().toString());
        }

        job.setStatus(status);

        // set() replaces the whole document, so an edit writes every field of the job again.
        DocumentReference documentReference = FirebaseFirestore.getInstance().collection("RequestedJobs").document(job.getFirestore_id());
        documentReference.set(job).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                ProgressHelper.dismiss();
                if (task.isSuccessful()) {

                    Toast.makeText(getApplicationContext(), "Job " + (isUpdate ? "Updated" : "Added") + " Successfully", Toast.LENGTH_LONG).show();
                    // On success the form returns to add mode. On failure the fields stay filled
                    // so the user can retry.
                    clearForm();


                } else {
                    Toast.makeText(getApplicationContext(), "Some Error Please Try Again", Toast.LENGTH_LONG).show();
                }
            }
        });

    }


    void loadBanks() {

        // Listens to banks whose status field equals 1, sorted by bank_name. The callback runs
        // once at start and again on every change. The exception argument is not read, and a null
        // snapshot is treated like an empty one.
        registration = FirebaseFirestore.getInstance().collection(AppConstants.BANKS_COLLECTION).whereEqualTo(AppConstants.BANK_STATUS_FIELD, 1).orderBy("bank_name").addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot documentSnapshots, @Nullable FirebaseFirestoreException e) {

                // The list is emptied before the null check, so an error or empty result leaves no
                // banks to choose. Each dialog shows a copy of this list.
                banks.clear();

                if (documentSnapshots == null || documentSnapshots.size() <= 0) {
                    Toast.makeText(AddJobActivity.this, "Add First Any Bank", Toast.LENGTH_LONG).show();
                } else {
                    List<DocumentSnapshot> snapshots = documentSnapshots.getDocuments();
                    for (DocumentSnapshot snapshot : snapshots) {

                        // Each document is mapped onto BankDetails by matching field names.
                        BankDetails bankDetails = snapshot.toObject(BankDetails.class);

                        banks.add(bankDetails);

                    }

                    // Skipped when there are no banks, so clicking the bank field does nothing
                    // until a bank exists.
                    setupBankDropdown();
                    // A non-null job means the activity was opened to edit an existing job. The
                    // form is filled once, so a later change of the banks keeps the user's edits.
                    // isUpdate also changes the success message.
                    if (job != null && !isUpdate) {
                        isUpdate = true;
                        populateForm();
                    }

                }

            }
        });

    }


    /**
     * Fills the form from job. Bank fields are set only if job's bankId matches a loaded bank.
     */
    void populateForm() {

        // Jobs with no stored first name get the whole jName in the first field. For example,
        // fName "" and jName "ANN LEE" give "ANN LEE" and an empty last name.
        if (job.getfName() != null && job.getfName().length() > 0) {
            fName.setText(job.getfName());
            lName.setText(job.getlName());
        } else {
            fName.setText(job.getjName());
            lName.setText("");
        }
        email.setText(job.getjEmail());

        personName.setText(job.getContactPersonName());
        personName1.setText(job.getContactPersonName1());
        personMobile.setText(job.getContactPersonMobileNumber());
        landline.setText(job.getContactPersonLandline());

        landline1.setText(job.getContactPersonLandline1());
        personMobile1.setText(job.getContactPersonMobileNumber1());


        address.setText(job.getjAddress());
        phone.setText(job.getjPhone());
        if (!job.getJdOpenRemarks().isEmpty()) {
            remarks.setText(job.getJdOpenRemarks());
        }

        // If no bank matches, the field shows " " and bankId stays "0". The text passes the empty
        // check, but validateForm still asks for a bank from the list.
        String bName = "";
        String bAddress = "";
        if (banks != null) {

            for (BankDetails branch : banks) {

                if (branch.getFirestore_id().equals(job.getBankId())) {
                    bName = branch.getBank_name();
                    bAddress = branch.getBank_address();

                    bankId = branch.getFirestore_id();
                    selectedBank = branch;
                    break;
                }
            }
        }

        bankInput.setText(bName + " " + bAddress);
        showBankDetails();

    }


    /**
     * Every check runs without stopping early, so all errors appear at once. Names, phone and
     * address must be non-empty. Both mobiles must be exactly 10 characters. Landlines may be
     * empty or exactly 10 characters, and email may be empty or valid. The local status hides the
     * field of the same name.
     */
    boolean validateForm() {
        boolean status = true;


        if (fName.getText().toString().isEmpty()) {

            fName.setError("Please Enter the field");
            status = false;
        }

        if (personMobile.getText().toString().length() != 10) {
            personMobile.setError("Please Enter the field");
            status = false;
        }
        if (!landline.getText().toString().isEmpty() && landline.getText().toString().length() != 10) {
            landline.setError("Please Enter the field");
            status = false;
        }
        if (personMobile1.getText().toString().length() != 10) {
            personMobile1.setError("Please Enter the field");
            status = false;
        }
        if (!landline1.getText().toString().isEmpty() && landline1.getText().toString().length() != 10) {
            landline1.setError("Please Enter the field");
            status = false;
        }

        if (personName.getText().toString().isEmpty()) {
            personName.setError("Please Enter the field");
            status = false;
        }

        if (personName1.getText().toString().isEmpty()) {
            personName1.setError("Please Enter the field");
            status = false;
        }

        if (lName.getText().toString().isEmpty()) {
            lName.setError("Please Enter the field");

            status = false;
        }

        if (!email.getText().toString().isEmpty() && !AppConstants.isValidEmail(email.getText().toString())) {
            email.setError("Please Enter Valid Email Id");
            status = false;
        }

        if (phone.getText().toString().isEmpty()) {
            phone.setError("Please Enter the field");
            status = false;
        }
        if (address.getText().toString().isEmpty()) {
            address.setError("Please Enter the field");
            status = false;
        }
        if (bankInput.getText().toString().isEmpty()) {
            bankInput.setError("Please Enter the field");
            status = false;
        }
        // When both bank checks fail, this later message replaces the first one. Typed text with
        // no list pick ends up showing this message.
        if (bankId.equals("0")) {
            bankInput.setError("Please Enter Banks among the list only");
            status = false;
        }

        return status;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2001 must match as both request and result code. The bank is written here only when the
        // "addBank" extra is true; otherwise the result is ignored.
        if (requestCode == 2001 && resultCode == 2001) {

            BankDetails bankDetails;

            bankDetails = (BankDetails) data.getSerializableExtra("bankBean");

            boolean isAdd;

            isAdd = data.getBooleanExtra("addBank", false);


            if (isAdd) {
                saveBank(bankDetails);

            }
        }

        // A cancelled pick returns a code other than RESULT_OK and leaves the fields as they were.
        if (requestCode == 101 || requestCode == 102) {
            if (resultCode == android.app.Activity.RESULT_OK) {

                onPickContactResult(requestCode, data);

            }

        }
    }

    /**
     * Registered only on the two pick buttons. Each button launches a phone-number picker with its
     * own request code.
     */
    @Override
    public void onClick(View v) {

        Intent in;

        // 101 / 102: pick a contact for the first / second contact person
        if (v == personMobilePickButton) {
            in = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            startActivityForResult(in, 101);
        } else if (v == personMobile1PickButton) {
            in = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            startActivityForResult(in, 102);
        }

    }

    private void onPickContactResult(int requestCode, Intent data) {

        Uri uri = data.getData();

        String number, name;

        // The cursor is closed on every path when the try ends.
        try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
            // Only the first row of the picked entry is read.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                number = cursor.getString(cursor.getColumnIndex
                        (ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Spaces are removed, for example "98765 43210" becomes "9876543210". Other
                // characters such as dashes are kept.
                number = number.replaceAll(" ", "");

                // Remove This prefix from number in 10 digit number in EditText

                number = number.replaceAll("\\+" + "91", "");

                // Request code 101 fills the first contact person and 102 fills the second,
                // matching the codes used in onClick.
                if (requestCode == 101) {
                    personMobile.setText(number);
                } else if (requestCode == 102) {
                    personMobile1.setText(number);
                }

                name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                if (requestCode == 101) {
                    personName.setText(name);
                } else if (requestCode == 102) {
                    personName1.setText(name);
                }
            }

        } catch (IndexOutOfBoundsException e) {

            e.printStackTrace();

        }
    }

    /**
     * Empties every field and hides the bank details panel. The next submit adds a new job, with
     * a bank picked anew.
     */
    public void clearForm() {
        // With job null, later bank snapshots no longer call populateForm, so the emptied form
        // stays empty.
        job = null;
        isUpdate = false;
        bankId = "0";
        selectedBank = null;

        fName.setText(null);
        lName.setText(null);
        personName.setText(null);
        personName1.setText(null);
        personMobile.setText(null);
        landline.setText(null);
        personMobile1.setText(null);
        landline1.setText(null);
        email.setText(null);
        phone.setText(null);
        address.setText(null);
        remarks.setText(null);
        bankInput.setText(null);
        // Hidden with GONE so the empty panel takes no space until a new bank is shown.
        bankDetailsView.setVisibility(View.GONE);


    }
}
