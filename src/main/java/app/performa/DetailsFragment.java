/*
 * Eleven text fields that fill the reference, date and party fields of the shared valuation bean.
 * onCreateView binds the fields and calls populateForm, which shows the bean's values or, where
 * the bean has none, the defaults from the setters and today's date. The next button runs
 * saveDetails: it checks five required fields in order, copies all eleven trimmed values into the
 * bean, writes the whole bean, and on completion hides progress and goes to page 1 or shows a
 * toast. The document path is the same one ConstructionFragment writes, so each page's set() must
 * carry the other page's fields on the same bean.
 */
package app.performa;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.solteto.meoraemp.R;
import com.solteto.meoraemp.activities.PerformaActivity;
import com.solteto.meoraemp.beans.PropertyValuationBean;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.util.AppConstants;

/**
 * First page of the performa: the report's reference, date and parties. The setters must be
 * called before the view is created, and the host must be a PerformaActivity. Saving writes the
 * shared details to the job's "Performa Details" document and moves on to page 1.
 */
public class DetailsFragment extends Fragment {
    /**
     * Read without a null check in populateForm, so it must be set before the view is created or
     * onCreateView throws.
     */
    PropertyValuationBean details;
    /**
     * refNo and refId are only defaults for fields the bean has not saved yet.
     */
    String jobId, refNo, refId;

    MaterialEditText refnoField, dateField, preparedForField, addressField, ownerField, mobileField;
    MaterialEditText purchaserField, refNameField, refNumberField, poaField, preparedByField;
    Button nextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_performa1, container, false);

        refnoField = view.findViewById(R.id.refno);
        dateField = view.findViewById(R.id.date);
        preparedForField = view.findViewById(R.id.preparedfor);
        addressField = view.findViewById(R.id.address);
        ownerField = view.findViewById(R.id.owner);
        mobileField = view.findViewById(R.id.mobileno);
        purchaserField = view.findViewById(R.id.purchaser);
        refNameField = view.findViewById(R.id.refName);
        refNumberField = view.findViewById(R.id.refnumber);
        poaField = view.findViewById(R.id.poa);
        preparedByField = view.findViewById(R.id.preparedby);
        nextButton = view.findViewById(R.id.next);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDetails();
            }
        });
        populateForm();
        return view;
    }

    /**
     * A performa not yet saved starts from the job's reference number, its reference id and today's
     * date.
     */
    private void populateForm() {
        // A null refNo with no saved value leaves the field empty, and saveDetails then reports
        // Reference No as required.
        refnoField.setText(details.getRefno() != null ? details.getRefno() : refNo);
        // A new pattern object per call in "dd-MM-yyyy", the same pattern the job list uses.
        dateField.setText(details.getDate() != null ? details.getDate() : new SimpleDateFormat("dd-MM-yyyy").format(new Date()));
        preparedForField.setText(details.getPreparedfor());
        addressField.setText(details.getAddress());
        ownerField.setText(details.getOwner());
        mobileField.setText(details.getMobileno());
        purchaserField.setText(details.getPurchaser());
        // refId fills the reference-name field, not the reference-number field.
        refNameField.setText(details.getRefName() != null ? details.getRefName() : refId);
        refNumberField.setText(details.getRefnumber());
        poaField.setText(details.getPoa());
        preparedByField.setText(details.getPreparedby());
    }

    /**
     * Shows an inline error on an empty field and gives it the focus.
     */
    private boolean isMissing(MaterialEditText field, String label) {
        // Trimmed first, so a field holding only spaces counts as missing.
        if (!field.getText().toString().trim().isEmpty()) {
            return false;
        }
        field.setError(label + " is required");
        field.requestFocus();
        return true;
    }

    private void saveDetails() {
        // The || chain stops at the first missing field. For example, with the date and the
        // address both empty, only the date gets the error and the focus.
        if (isMissing(refnoField, "Reference No") || isMissing(dateField, "Date") || isMissing(preparedForField, "Prepared For")
                || isMissing(addressField, "Address") || isMissing(ownerField, "Owner")) {
            return;
        }
        ((PerformaActivity) getContext()).showProgress();

        // Optional fields are copied as well, so an empty optional field is stored as an empty
        // string, not null.
        details.setRefno(refnoField.getText().toString().trim());
        details.setDate(dateField.getText().toString().trim());
        details.setPreparedfor(preparedForField.getText().toString().trim());
        details.setAddress(addressField.getText().toString().trim());
        details.setOwner(ownerField.getText().toString().trim());
        details.setMobileno(mobileField.getText().toString().trim());
        details.setPurchaser(purchaserField.getText().toString().trim());
        details.setRefName(refNameField.getText().toString().trim());
        details.setRefnumber(refNumberField.getText().toString().trim());
        details.setPoa(poaField.getText().toString().trim());
        details.setPreparedby(preparedByField.getText().toString().trim());

        // set() sends the whole bean, replacing anything at this path that the bean does not hold.
        FirebaseFirestore.getInstance().collection(AppConstants.JOBS_COLLECTION)
                .document(jobId)
                .collection("Performa")
                .document("Performa Details")
                .set(details)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // A page that has left its screen meanwhile has nothing left to show.
                        if (getContext() == null)
                            return;
                        ((PerformaActivity) getContext()).dismissProgress();
                        // Page 1 follows only a confirmed write.
                        if (task.isSuccessful()) {
                            ((PerformaActivity) getContext()).goToPage(1);
                        } else {
                            // The form stays open and the bean keeps the copied values, so another
                            // tap writes them again.
                            Toast.makeText(getContext(), "Error in Saving", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Kept by reference. saveDetails writes into the caller's object.
     */
    public void setDetails(PropertyValuationBean details) {
        this.details = details;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public void setRefNo(String refNo) {
        this.refNo = refNo;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }
}
