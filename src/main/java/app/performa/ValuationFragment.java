/*
 * Shows and saves the property-and-valuation page of a performa. onCreateView fills three spinners
 * from string arrays, copies the held PropertyValuationBean into the widgets and starts fetching
 * the company name and address. The next button runs savePerforma, which passes the form through
 * validateForm, writes every widget back into the same bean, replaces the job's performa document
 * in Firestore, then builds the PDF from that bean and marks the job prepared. The bean is edited
 * in place and never copied here, so the object passed to setDetails sees every change, including
 * the partial ones left by a failed validation.
 */
package app.performa;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.solteto.meoraemp.R;
import com.solteto.meoraemp.activities.PerformaActivity;
import com.solteto.meoraemp.beans.PropertyValuationBean;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.util.AppConstants;
import app.util.PdfGenerator;

/**
 * Third form page, the valuation of the property. setDetails, setJobId and setAdminId must be
 * called before the view is created, because onCreateView reads details at once and the save path
 * uses jobId as a document key. The host must be a PerformaActivity, since its progress
 * methods are called through a cast of the context.
 */
public class ValuationFragment extends Fragment {
    /**
     * Key of the Admin document holding the company name and address; null or empty makes
     * loadCompanyInfo use fixed values instead of fetching.
     */
    String adminId;
    /**
     * Key of the job document: the performa is written to its Performa sub-collection and the
     * prepared flag to the job itself.
     */
    String jobId;
    /**
     * Read by populateForm, written by validateForm and savePerforma, and then saved whole and
     * turned into the PDF.
     */
    PropertyValuationBean details;
    RadioGroup electricalGroup, occupiedGroup;
    MaterialEditText eastField, westField, northField, southField;
    RadioGroup sanitaryGroup, localityGroup;
    MaterialEditText remarksField, dealerNameField, dealerMobileField, plotAreaField;

    Spinner heightsSpinner, unitSpinner, buildingSpinner;
    Button nextButton;

    /**
     * Kept as fields so populateForm can turn saved text back into a position; each holds one
     * resource array's strings in array order.
     */
    ArrayAdapter<String> heightsAdapter, unitAdapter, buildingAdapter;

    MaterialEditText landRateField, groundFloorField, firstFloorField, secondFloorField, constructionYearField;
    RadioGroup mcLimitGroup;

    /**
     * Set only by loadCompanyInfo and read when the PDF is built; both stay null until a fetch
     * finds the Admin document.
     */
    String companyName, companyAddress;
    /**
     * Every fetch result rewrites this, so a later successful fetch clears it; it is false while a
     * fetch is still running.
     */
    boolean companyInfoFailed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_performa3, container, false);

        // Each id must exist in fragment_performa3, since every widget found here is used below
        // without a null check.
        electricalGroup = view.findViewById(R.id.electrical);
        occupiedGroup = view.findViewById(R.id.occupied);
        eastField = view.findViewById(R.id.eats);
        westField = view.findViewById(R.id.west);
        northField = view.findViewById(R.id.north);
        southField = view.findViewById(R.id.south);
        sanitaryGroup = view.findViewById(R.id.sanitary);
        localityGroup = view.findViewById(R.id.locality);
        remarksField = view.findViewById(R.id.remarks);
        dealerNameField = view.findViewById(R.id.pname);
        dealerMobileField = view.findViewById(R.id.pmobile);
        plotAreaField = view.findViewById(R.id.totalplotarea);
        heightsSpinner = view.findViewById(R.id.heightspiner);
        unitSpinner = view.findViewById(R.id.unitspiner);
        buildingSpinner = view.findViewById(R.id.bspiner);
        nextButton = view.findViewById(R.id.next);
        landRateField = view.findViewById(R.id.landrate);
        groundFloorField = view.findViewById(R.id.groundFloor);
        firstFloorField = view.findViewById(R.id.firstFloor);
        secondFloorField = view.findViewById(R.id.secondFloor);
        mcLimitGroup = view.findViewById(R.id.mcLimit);
        constructionYearField = view.findViewById(R.id.year);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePerforma();
            }
        });

        // No drop-down layout is set, so the open list uses simple_list_item_1 too.
        heightsAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        unitAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        buildingAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);

        // Entries are added in array order, so the positions findAdapterPosition returns are
        // indexes into these arrays.
        String[] heights = getContext().getResources().getStringArray(R.array.heights);
        for (String height : heights) {
            heightsAdapter.add(height);
        }

        String[] units = getContext().getResources().getStringArray(R.array.units);
        for (String unit : units) {
            unitAdapter.add(unit);
        }

        String[] buildings = getContext().getResources().getStringArray(R.array.building);
        for (String building : buildings) {
            buildingAdapter.add(building);
        }

        heightsSpinner.setAdapter(heightsAdapter);
        unitSpinner.setAdapter(unitAdapter);
        buildingSpinner.setAdapter(buildingAdapter);

        // The spinner adapters must be filled and attached before this call, or
        // findAdapterPosition has nothing to match and every spinner stays at position 0.
        populateForm();
        // Runs on every view creation, so coming back to this page fetches the company details
        // again.
        loadCompanyInfo();
        // The spinners and groups already show the saved values when the view is returned; only
        // the company details may still be loading.
        return view;
    }

    /**
     * Fetches the company name and address shown on the PDF. The fetch is asynchronous, so a save
     * made before it finishes, or after it finds no document, passes null values to the PDF
     * generator. After a failed fetch, a save fetches them again and stops. The placeholder values
     * are used only when no admin id was given.
     */
    private void loadCompanyInfo(){
        // Without an admin id no fetch is made and the fields are set at once, so
        // companyInfoFailed stays false.
        if(adminId != null && !adminId.isEmpty()){
            FirebaseFirestore.getInstance().collection("Admin")
                    .document(adminId)
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            // Written before the success test so each completion, good or bad,
                            // replaces the previous result.
                            companyInfoFailed = !task.isSuccessful();
                            if(task.isSuccessful()){
                                DocumentSnapshot snapshot = task.getResult();
                                // A missing document still counts as success, so no failure is
                                // flagged and the fields keep what they held.
                                if(snapshot != null && snapshot.exists()){
                                    companyName = snapshot.getString("companyN");
                                    companyAddress = snapshot.getString("address");
                                }
                            }
                        }
                    });
        }else{
            companyAddress = "Address";
            companyName = "Example Co";
        }
    }

    /**
     * Returns the index of the first entry equal to the given value. A null value or one not in
     * the list gives 0, so the spinner falls back to its first entry.
     */
    private int findAdapterPosition(ArrayAdapter<String> items, String value) {
        // Linear scan with a case-sensitive equals: for entries A, B, C the value C gives 2, while
        // c gives 0.
        for(int i=0;i<items.getCount();i++){
            if(items.getItem(i) != null && items.getItem(i).equals(value)){
                return i;
            }
        }
        // Zero doubles as the fallback, so a missing value and a value equal to the first entry
        // select the same row.
        return 0;
    }

    /**
     * Order of steps: validate, write the fields into details, overwrite the "Performa Details"
     * document, build the PDF, and then flag the job as prepared. The prepared flag is set
     * only when both the save and the PDF succeed. A failed save or a failed PDF leaves the flag
     * unchanged.
     */
    private void savePerforma(){
        // validateForm already copies the radio-group choices into details as each one passes. A
        // later failed check returns here with those earlier choices already written into details.
        if(!validateForm()){
            // Nothing is saved; validateForm has already shown a toast or an inline error for the
            // failing field.
            return;
        }
        // Tested after validation, so form errors are reported first; while a fetch is still
        // running the flag is false and the save goes ahead with whatever companyName and
        // companyAddress hold.
        if(companyInfoFailed){
            Toast.makeText(getContext(), "Company details not loaded", Toast.LENGTH_LONG).show();
            // Starts a new fetch; the user must tap next again once it completes.
            loadCompanyInfo();
            return;
        }

        // The host is kept for the save's callback, which may come after this page has left it.
        final PerformaActivity host = (PerformaActivity)getContext();
        // Hidden again in the save callback, on success and on failure alike.
        host.showProgress();

        // getSelectedItem needs a filled adapter; each one was filled from its resource array in
        // onCreateView.
        details.setHeights(heightsSpinner.getSelectedItem().toString().trim());
        details.setTotalareaYards(plotAreaField.getText().toString().trim());
        details.setBuilding(buildingSpinner.getSelectedItem().toString().trim());
        // The year is kept as the field's trimmed text, not as a number.
        details.setYearC(constructionYearField.getText().toString().trim());
        // This parse repeats the one in validateForm on the same trimmed text, so input like 1,500
        // never reaches here; 1e3 does, and is stored as 1000.0.
        details.setLandrate(Double.parseDouble(landRateField.getText().toString().trim()));
        // Remarks alone are kept untrimmed, so leading and trailing spaces and line breaks are
        // saved as typed; the PDF later shows line breaks as spaces.
        details.setRemarks(remarksField.getText().toString());
        details.setEast(eastField.getText().toString().trim());
        details.setWest(westField.getText().toString().trim());
        details.setNorth(northField.getText().toString().trim());
        details.setSouth(southField.getText().toString().trim());
        details.setName(dealerNameField.getText().toString().trim());
        details.setpMobile(dealerMobileField.getText().toString().trim());
        // The unit is stored exactly as the array entry, without the trim applied to heights and
        // building.
        details.setUnit(unitSpinner.getSelectedItem().toString());
        details.setGroundFloor(groundFloorField.getText().toString().trim());
        details.setFirstFloor(firstFloorField.getText().toString().trim());
        // Floors are optional text and are saved empty when left blank.
        details.setSecondFloor(secondFloorField.getText().toString().trim());

        // set() replaces the whole document with the current contents of details. Fields that this
        // page does not edit are kept only if details already held them.
        FirebaseFirestore.getInstance().collection(AppConstants.JOBS_COLLECTION)
                .document(jobId)
                .collection("Performa")
                .document("Performa Details")
                .set(details)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    // Task listeners added without an executor run on the main thread, so the PDF
                    // below is written on it.
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Dismissed before the PDF step, so no progress is shown while the file is
                        // written.
                        host.dismissProgress();
                        if(task.isSuccessful()){
                            // create Pdf from the Data Stored
                            PdfGenerator generator = new PdfGenerator();
                            // The PDF is built from the bean in memory, not from the stored
                            // document, so it holds exactly what was just sent.
                            if(generator.generate(host, details, companyName, companyAddress)){
                                // Pdf Creation Successful
                                Toast.makeText(host, "PDF Generated Successfully", Toast.LENGTH_LONG).show();
                                // update changes only the prepared field and, unlike set, fails if
                                // the job document does not exist.
                                FirebaseFirestore.getInstance().collection(AppConstants.JOBS_COLLECTION)
                                        .document(jobId)
                                        .update("prepared", true)
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                // Only failure is reported here; the PDF success
                                                // toast has already been shown, so both messages can
                                                // appear.
                                                if(!task.isSuccessful()){
                                                    Toast.makeText(host, "Error in Saving", Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        });
                            }else{
                                // Error in Creation of PDF
                                Toast.makeText(host, "Error occured in PDF Creation", Toast.LENGTH_LONG).show();
                            }
                        }else{
                            // A failed save skips the PDF and the prepared flag, leaving the local
                            // bean holding the new values.
                            Toast.makeText(host, "Error in Saving", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Restores the saved state into the widgets. Radio choices are matched against the exact
     * resource string text, because validateForm stores that text. A stored value that matches
     * none of the options leaves its group unchecked.
     */
    private void populateForm() {
        // A null value means the choice was never saved, so the group keeps the state it was
        // inflated with; the same holds for the three groups below.
        if(details.getElectrical() != null){
            if(details.getElectrical().equals(getContext().getResources().getString(R.string.pvc_concealed))){
                electricalGroup.check(R.id.pvc);
            }else if(details.getElectrical().equals(getContext().getResources().getString(R.string.surface))){
                electricalGroup.check(R.id.surface);
            }else if(details.getElectrical().equals(getContext().getResources().getString(R.string.open))){
                electricalGroup.check(R.id.open);
            }
        }
        if(details.getSanitary() != null){
            if(details.getSanitary().equals(getContext().getResources().getString(R.string.poor))){
                sanitaryGroup.check(R.id.poor);
            }else if(details.getSanitary().equals(getContext().getResources().getString(R.string.medium))){
                sanitaryGroup.check(R.id.medium);
            }else if(details.getSanitary().equals(getContext().getResources().getString(R.string.a_class))){
                sanitaryGroup.check(R.id.aclass);
            }else if(details.getSanitary().equals(getContext().getResources().getString(R.string.aa_class))){
                sanitaryGroup.check(R.id.aaclass);
            }
        }
        if(details.getOccupiedby() != null){
            if(details.getOccupiedby().equals(getContext().getResources().getString(R.string.tenanted))){
                occupiedGroup.check(R.id.tenanted);
            }else if(details.getOccupiedby().equals(getContext().getResources().getString(R.string.both))){
                occupiedGroup.check(R.id.both);
            }else if(details.getOccupiedby().equals(getContext().getResources().getString(R.string.owner_occupied))){
                occupiedGroup.check(R.id.owner);
            }else if(details.getOccupiedby().equals(getContext().getResources().getString(R.string.others))){
                occupiedGroup.check(R.id.others);
            }
        }
        if(details.getLocality() != null){
            if(details.getLocality().equals(getContext().getResources().getString(R.string.residential))){
                localityGroup.check(R.id.residential);
            }else if(details.getLocality().equals(getContext().getResources().getString(R.string.commercial))){
                localityGroup.check(R.id.commercial);
            }else if(details.getLocality().equals(getContext().getResources().getString(R.string.industrial))){
                localityGroup.check(R.id.industrial);
            }else if(details.getLocality().equals(getContext().getResources().getString(R.string.mixed))){
                localityGroup.check(R.id.mixed);
            }else if(details.getLocality().equals(getContext().getResources().getString(R.string.agriculture))){
                localityGroup.check(R.id.agriculture);
            }
        }
        // false is shown as "no", so this group is always checked after the form is filled, unlike
        // the other groups.
        if(details.isWithinMCLimit()){
            mcLimitGroup.check(R.id.yes);
        }else{
            mcLimitGroup.check(R.id.no);
        }
        // A null getter result shows as an empty field, because setText treats null as empty text.
        constructionYearField.setText(details.getYearC());
        // The double is shown in its Java string form. A rate of 1500 shows as "1500.0", and an
        // unset rate shows as "0.0", which passes the land-rate check in validateForm.
        landRateField.setText(""+details.getLandrate());
        eastField.setText(details.getEast());
        westField.setText(details.getWest());
        southField.setText(details.getSouth());
        northField.setText(details.getNorth());
        dealerMobileField.setText(details.getpMobile());
        remarksField.setText(details.getRemarks());
        plotAreaField.setText(details.getTotalareaYards());
        dealerNameField.setText(details.getName());
        groundFloorField.setText(details.getGroundFloor());
        firstFloorField.setText(details.getFirstFloor());
        secondFloorField.setText(details.getSecondFloor());

        // Spinner values are matched by text against the resource arrays. A value that is missing
        // from the array selects the first entry, and saving then writes that entry back.
        heightsSpinner.setSelection(findAdapterPosition(heightsAdapter, details.getHeights()));
        unitSpinner.setSelection(findAdapterPosition(unitAdapter, details.getUnit()));
        buildingSpinner.setSelection(findAdapterPosition(buildingAdapter, details.getBuilding()));
    }

    /**
     * Checks run in screen order and stop at the first failure, so only one message is shown at a
     * time. Radio groups report the problem with a toast, while text fields get an inline error
     * and take focus. Boundaries, floors and remarks are optional and may be saved empty.
     */
    private boolean validateForm() {
        String electrical = null;
        // getCheckedRadioButtonId gives -1 when nothing is checked, which falls to the default
        // branch and stops validation.
        switch (electricalGroup.getCheckedRadioButtonId()){
            case R.id.pvc:
                electrical = getResources().getString(R.string.pvc_concealed);
                break;
            case R.id.surface:
                electrical = getResources().getString(R.string.surface);
                break;
            case R.id.open:
                electrical = getResources().getString(R.string.open);
                break;
            default:
                Toast.makeText(getContext(), "Electrical Required", Toast.LENGTH_LONG).show();
                return false;
        }
        // The stored value is the resource text of the chosen option, not the view id, so
        // populateForm can match it back after a reload.
        details.setElectrical(electrical.trim());

        String sanitary = null;
        switch (sanitaryGroup.getCheckedRadioButtonId()){
            case R.id.poor:
                sanitary = getResources().getString(R.string.poor);
                break;
            case R.id.medium:
                sanitary = getResources().getString(R.string.medium);
                break;
            case R.id.aclass:
                sanitary = getResources().getString(R.string.a_class);
                break;
            case R.id.aaclass:
                sanitary = getResources().getString(R.string.aa_class);
                break;
            default:
                Toast.makeText(getContext(), "Sanitary Required", Toast.LENGTH_LONG).show();
                return false;
        }
        details.setSanitary(sanitary.trim());

        // Only emptiness is tested; the plot area is stored as text with no numeric check, unlike
        // the land rate.
        if(plotAreaField.getText().toString().isEmpty()){
            plotAreaField.setError("Plot Area is required");
            plotAreaField.requestFocus();
            return false;
        }

        // Options map one to one onto the resource strings that populateForm compares against, so
        // a new option needs a case here and a branch there.
        String occupiedBy = null;
        switch (occupiedGroup.getCheckedRadioButtonId()){
            case R.id.tenanted:
                occupiedBy = getResources().getString(R.string.tenanted);
                break;
            case R.id.both:
                occupiedBy = getResources().getString(R.string.both);
                break;
            case R.id.owner:
                occupiedBy = getResources().getString(R.string.owner_occupied);
                break;
            case R.id.others:
                occupiedBy = getResources().getString(R.string.others);
                break;
            default:
                Toast.makeText(getContext(), "Occupied By Required", Toast.LENGTH_LONG).show();
                return false;
        }
        details.setOccupiedby(occupiedBy.trim());

        String locality = null;
        switch (localityGroup.getCheckedRadioButtonId()){
            case R.id.residential:
                locality = getResources().getString(R.string.residential);
                break;
            case R.id.commercial:
                locality = getResources().getString(R.string.commercial);
                break;
            case R.id.industrial:
                locality = getResources().getString(R.string.industrial);
                break;
            case R.id.agriculture:
                locality = getResources().getString(R.string.agriculture);
                break;
            case R.id.mixed:
                locality = getResources().getString(R.string.mixed);
                break;
            default:
                Toast.makeText(getContext(), "Locality Required", Toast.LENGTH_LONG).show();
                return false;
        }
        details.setLocality(locality.trim());

        // An unchecked group counts as "no", so this choice is never reported as missing.
        if(mcLimitGroup.getCheckedRadioButtonId() == R.id.yes){
            details.setWithinMCLimit(true);
        }else{
            details.setWithinMCLimit(false);
        }

        // Only emptiness is tested, so any text, such as a word, is accepted and saved as the
        // year.
        if(constructionYearField.getText().toString().isEmpty()){
            constructionYearField.setError("Year of Construction is required");
            constructionYearField.requestFocus();
            return false;
        }

        // savePerforma parses this text as a double, so only text that reads as one passes.
        try{
            Double.parseDouble(landRateField.getText().toString().trim());
        }catch (NumberFormatException e){
            // Empty text lands here as well, because parseDouble throws NumberFormatException on
            // an empty string, which is why the message says required.
            landRateField.setError("Land Rate is required");
            landRateField.requestFocus();
            return false;
        }

        // Dealer name and mobile are checked only for presence; no length or number format is
        // enforced.
        if(dealerNameField.getText().toString().isEmpty()){
            dealerNameField.setError("Property Dealer Name is required");
            dealerNameField.requestFocus();
            return false;
        }

        if(dealerMobileField.getText().toString().isEmpty()){
            dealerMobileField.setError("Property Dealer Mobile is required");
            dealerMobileField.requestFocus();
            return false;
        }

        // Reaching here means all four radio choices and the MC flag are already in details; the
        // text fields are copied later by savePerforma.
        return true;
    }

    /**
     * Read once per view creation by loadCompanyInfo, so a later call has no effect until the view
     * is made again.
     */
    public void setAdminId(String adminId) {
        this.adminId = adminId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public void setDetails(PropertyValuationBean details) {
        this.details = details;
    }
}
