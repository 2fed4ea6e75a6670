/*
 * Shows a form for a bank's name, email, address and up to three landline numbers, checks it, and
 * returns the filled BankDetails to the caller. initViews chooses add or edit from the intent
 * extra and pre-fills the fields on edit. The submit button runs validateInputs and then saveBank.
 * An edit returns at once, while a new bank first gets a Firestore document id and then a
 * sequential bank id from a counter document, which incrementCounter reads and rewrites; its
 * listeners deliver the result. bankBean and isUpdate carry the state between these steps.
 */
package com.solteto.meoraemp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.solteto.meoraemp.R;
import com.solteto.meoraemp.beans.BankDetails;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Map;

import app.util.AppConstants;
import app.util.ProgressHelper;

/**
 * Adds a new bank, or edits one passed in as the "bankBean" extra. Either way it finishes with
 * result code 2001, carrying the bean under "bankBean" and "addBank" set to true. A new bank's
 * counter that can't be read or written is told in a toast, and the form stays open.
 */
public class AddBankActivity extends AppCompatActivity {
    EditText bankNameEdit,bankEmailEdit,bankAddressEdit,landlineEdit,landline1Edit,landline2Edit;
    TextView titleText;
    Button submitButton;
    /**
     * The bean being edited or built; saveBank fills it from the fields, and it is the object
     * returned to the caller.
     */
    BankDetails bankBean;
    /**
     * Set in initViews when a bean arrives in the intent; it decides whether saveBank takes the
     * counter path.
     */
    boolean isUpdate = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank);
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button finishes without setting a result, so the caller receives RESULT_CANCELED
        // and no bean.
        if(item.getItemId()==android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    void initViews(){
        bankNameEdit = findViewById(R.id.bankname);
        landlineEdit = findViewById(R.id.landline);
        landline1Edit = findViewById(R.id.landline1);
        landline2Edit = findViewById(R.id.landline2);
        bankEmailEdit = findViewById(R.id.bankemail);
        bankAddressEdit = findViewById(R.id.bankadd);
        titleText = findViewById(R.id.txtTitle);
        submitButton = findViewById(R.id.bankbutton);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(validateInputs()){
                    saveBank();
                }
            }
        });

        // The extra is read once, after the listener is set, so the title and fields reflect edit
        // or add mode before any tap.
        bankBean = (BankDetails) getIntent().getSerializableExtra("bankBean");
        if (bankBean == null) {
            bankBean = new BankDetails();
            titleText.setText("Add Bank");
        } else {
            isUpdate = true;
            titleText.setText("Update Bank");
            fillFields();
        }
    }

    /**
     * Checks the fields in the order name, email, landline, landline1, landline2, address,
     * stopping at the first failure and marking only that field. The first two landlines must be
     * exactly 10 characters long, and length is the only rule checked. For example, "98765" in
     * landline fails there, while an empty landline2 skips straight to the address check.
     */
    private boolean validateInputs(){
        String error="Please Enter the field";
        if(bankNameEdit.getText().toString().isEmpty()){
            bankNameEdit.setError(error);
            return false;
        }
        else {
            if(!AppConstants.isValidEmail(bankEmailEdit.getText().toString())){
                bankEmailEdit.setError("Please Enter Valid Email");
                return false;
            }
            else if(landlineEdit.getText().toString().length()!=10){
                landlineEdit.setError(error);
                return false;
            }
            else if(landline1Edit.getText().toString().length()!=10){
                landline1Edit.setError(error);
                return false;
            }
            else if(landline2Edit.getText().toString().length()>0){
                if(landline2Edit.getText().toString().length()!=10){
                    landline2Edit.setError(error);
                    return false;
                }
                else if(bankAddressEdit.getText().toString().isEmpty()){
                    bankAddressEdit.setError(error);
                    return false;
                }
                else {
                    return true;
                }
            }
            else if(bankAddressEdit.getText().toString().isEmpty()){
                bankAddressEdit.setError(error);
                return false;
            }
            else {
                return true;
            }
        }
    }

    private void fillFields() {
        bankNameEdit.setText(bankBean.getBank_name());
        landlineEdit.setText(bankBean.getLandline());
        landline1Edit.setText(bankBean.getLandline1());
        landline2Edit.setText(bankBean.getLandline2());
        bankAddressEdit.setText(bankBean.getBank_address());
        bankEmailEdit.setText(bankBean.getBank_email());
    }
    public void saveBank() {
        ProgressHelper.show(AddBankActivity.this);

        // The name, address and email are stored in upper case, while the phone numbers are kept
        // exactly as typed.
        bankBean.setBank_name(bankNameEdit.getText().toString().toUpperCase());
        bankBean.setBank_address(bankAddressEdit.getText().toString().toUpperCase());
        bankBean.setBank_email(bankEmailEdit.getText().toString().toUpperCase());
        bankBean.setLandline(landlineEdit.getText().toString());
        bankBean.setLandline1(landline1Edit.getText().toString());
        bankBean.setLandline2(landline2Edit.getText().toString());
        // A signed-in user is needed here; their uid goes into admin_id and their email into
        // updatedBy on every save.
        bankBean.setAdmin_id(FirebaseAuth.getInstance().getCurrentUser().getUid());
        // Activate is set to 1 on each save, edits included.
        bankBean.setActivate(1);
        bankBean.setUpdatedBy(FirebaseAuth.getInstance().getCurrentUser().getEmail());
        if(!isUpdate) {
            // document() with no path makes a new random id on the client without writing
            // anything; the bean keeps that id, and the bank document itself is not written in
            // this class.
            bankBean.setFirestore_id(FirebaseFirestore.getInstance().collection(AppConstants.BANKS_COLLECTION).document().getId());
            incrementCounter(AppConstants.BANKS_COLLECTION, AppConstants.BANK_COUNTER);
        }
        else{
            // An edit keeps the bean's existing bank_id and firestore_id and returns without
            // touching the counter.
            Intent intent = new Intent();
            ProgressHelper.dismiss();
            intent.putExtra("bankBean", bankBean);
            intent.putExtra("addBank",true);
            setResult(2001, intent);
            finish();
        }
    }
    /**
     * Reads the counter document named by field inside collection and writes back the stored value
     * plus one. On success it stores the new value as the bean's bank_id and finishes with the
     * result. For example, a stored 41 is written back as 42, and the bank gets id "42".
     */
    int incrementCounter(final String collection, final String field){
        // A one-element array lets the anonymous listener assign a value, because captured locals
        // must be effectively final.
        final int []counter = {0};
        FirebaseFirestore.getInstance()
                .collection(collection)
                .document(field)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();
                            if (document != null && document.exists()) {
                                Map<String, Object> map = document.getData();
                                // The value is parsed from its string form, so a stored number or
                                // a numeric string both work; a stored Long 41 becomes "41" and
                                // then 41.
                                counter[0] = Integer.parseInt(map.get(field).toString());
                                int next = Integer.parseInt(map.get(field).toString()) + 1;
                                final Map<String, Object> docData = new HashMap<>();
                                // set() replaces the whole counter document, which afterwards
                                // holds only this one field.
                                docData.put(field, next);
                                FirebaseFirestore.getInstance()
                                        .collection(collection)
                                        .document(field)
                                        .set(docData)
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                ProgressHelper.dismiss();

                                                Intent intent = new Intent();
                                                bankBean.setBank_id(String.valueOf(next));
                                                intent.putExtra("bankBean", bankBean);
                                                intent.putExtra("addBank", true);
                                                setResult(2001, intent);
                                                finish();
                                            }
                                        })
                                        .addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                ProgressHelper.dismiss();
                                                Toast.makeText(getApplicationContext(), "Error : " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                                            }
                                        });
                            } else {
                                // Counter document missing: start the counter at 1
                                final Map<String, Object> docData = new HashMap<>();
                                docData.put(field, 1);
                                FirebaseFirestore.getInstance()
                                        .collection(collection)
                                        .document(field)
                                        .set(docData)
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                Intent intent = new Intent();
                                                // The first bank gets id "1", matching the counter
                                                // value just written.
                                                bankBean.setBank_id(String.valueOf(1));
                                                ProgressHelper.dismiss();

                                                intent.putExtra("bankBean", bankBean);
                                                intent.putExtra("addBank", true);
                                                setResult(2001, intent);
                                                finish();
                                            }
                                        })
                                        .addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                ProgressHelper.dismiss();
                                                Toast.makeText(getApplicationContext(), "Error : " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                                            }
                                        });
                            }
                        } else {
                            // Every failure branch dismisses the progress dialog, so the form
                            // stays usable and can be submitted again.
                            ProgressHelper.dismiss();
                            Toast.makeText(getApplicationContext(), "Error : " + task.getException().getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
        return counter[0];
    }

}
