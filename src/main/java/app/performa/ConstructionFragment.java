/*
 * Second performa page, for the building's construction: coordinates, three radio groups
 * (foundation, superstructure, wall finish) and three spinners (floors, joinery, roof).
 * onCreateView binds the views, fills the spinners from string arrays, then populateForm restores
 * saved choices from the shared details bean. A tap on the location view shows progress and asks
 * LocationHelper for a fix, and onLocationFetched copies the static coordinates into the fields.
 * The next button runs submitDetails: validateInputs writes the radio labels into the bean, the
 * coordinates and spinner text are copied, the bean is written to Firestore, and the activity
 * moves to page 2 once the write completes.
 */
package app.performa;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.solteto.meoraemp.R;
import com.solteto.meoraemp.activities.PerformaActivity;
import com.solteto.meoraemp.beans.PropertyValuationBean;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.List;

import app.util.AppConstants;
import app.util.LocationFetchListener;
import app.util.LocationHelper;

/**
 * Hosted only by PerformaActivity: every getContext() cast to it throws ClassCastException under
 * any other host. setDetails and setJobId must be called before the view is created, because
 * onCreateView fills the form from details right away.
 */
public class ConstructionFragment extends Fragment implements View.OnClickListener, LocationFetchListener {

    /**
     * Filled by hand, by populateForm from the bean, or by onLocationFetched. Their text is stored
     * on the bean as strings.
     */
    MaterialEditText latitudeField, longitudeField;
    /**
     * Each checked button id maps to one label resource in validateInputs and back to a button in
     * populateForm.
     */
    RadioGroup foundationGroup, superstructureGroup, whitewashGroup;
    Spinner floorSpinner, joinerySpinner, roofSpinner;
    /**
     * Kept as fields so indexOfItem can search the items they were filled with.
     */
    ArrayAdapter<String> floorAdapter, joineryAdapter, roofAdapter;
    Button nextButton;
    /**
     * Tapping it starts a location fetch with the progress indicator shown.
     */
    TextView locationView;
    /**
     * Document id under AppConstants.JOBS_COLLECTION that submitDetails writes below.
     */
    String jobId;
    /**
     * Held by reference and changed in place by validateInputs and submitDetails, so the caller's
     * bean holds the edits even when the Firestore write fails.
     */
    PropertyValuationBean details;

    /**
     * Only ACCESS_FINE_LOCATION is asked for. When it is already granted, the location is fetched
     * at once without a request.
     */
    private void requestLocationPermission() {
        // Checked each time, so a permission granted earlier skips the dialog.
        int accessFineLocation = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (accessFineLocation != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
            if (!listPermissionsNeeded.isEmpty()) {
                // The result is expected back in onRequestPermissionsResult, which does not read
                // the request code 7567.
                ActivityCompat.requestPermissions(getActivity(), listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 7567);
            }

        } else {
            // fetchLocation reports back through onLocationFetched on this fragment.
            LocationHelper.getInstance(getActivity()).fetchLocation(this);
        }
    }

       // index of the given item in the adapter, 0 if it is not there
        private int indexOfItem(ArrayAdapter<String> adapter, String item) {
        // Linear search where the first match wins. With duplicate entries the earliest position
        // is restored, and a value not in the array selects position 0.
        for (int index = 0; index < adapter.getCount(); index++) {
            // Null adapter items are skipped. A null item matches nothing and so falls through to 0.
            if (adapter.getItem(index) != null && adapter.getItem(index).equals(item)) {
                return index;
            }
        }
        return 0;
    }

       // populating the form using valuationbean
    private void populateForm() {
        // With no bean the form stays empty and every spinner stays at position 0.
        if (details == null) {
            Toast.makeText(getContext(), "Error", Toast.LENGTH_LONG).show();
        } else {
            try {
                // Each group is restored on its own. A null value leaves that group unchecked, and
                // validateInputs then blocks submit until one is chosen.
                if (details.getFoundations() != null) {
                    // These labels must match the resource strings validateInputs stores, or a
                    // saved choice leaves the group unchecked. A value matching no label is
                    // ignored.
                    if (details.getFoundations().equals(getContext().getResources().getString(R.string.brickwork))) {
                        foundationGroup.check(R.id.brickwork);
                    } else if (details.getFoundations().equals(getContext().getResources().getString(R.string.rcc_footing))) {
                        foundationGroup.check(R.id.rccfooting);
                    } else if (details.getFoundations().equals(getContext().getResources().getString(R.string.both))) {
                        foundationGroup.check(R.id.both);
                    } else if (details.getFoundations().equals(getContext().getResources().getString(R.string.others))) {
                        foundationGroup.check(R.id.others);
                    }
                }

                if (details.getSuperstructure() != null) {
                    if (details.getSuperstructure().equals(getContext().getResources().getString(R.string.brickwork))) {
                        // The superstructure group has its own button ids (brickwork2, both1,
                        // others1) but reuses the foundation labels, so the stored strings alone
                        // don't say which group they came from.
                        superstructureGroup.check(R.id.brickwork2);
                    } else if (details.getSuperstructure().equals(getContext().getResources().getString(R.string.rcc_frame))) {
                        superstructureGroup.check(R.id.rccframe);
                    } else if (details.getSuperstructure().equals(getContext().getResources().getString(R.string.both))) {
                        superstructureGroup.check(R.id.both1);
                    } else if (details.getSuperstructure().equals(getContext().getResources().getString(R.string.others))) {
                        superstructureGroup.check(R.id.others1);
                    } else if (details.getSuperstructure().equals(getContext().getResources().getString(R.string.rcc_columns_beams))) {
                        superstructureGroup.check(R.id.rcccolumns);
                    }
                }

                if (details.getWhitewashpaints() != null) {
                    if (details.getWhitewashpaints().equals(getContext().getResources().getString(R.string.plastered_and_whitewash))) {
                        whitewashGroup.check(R.id.plaster);
                    } else if (details.getWhitewashpaints().equals(getContext().getResources().getString(R.string.colorwash))) {
                        whitewashGroup.check(R.id.colorwash);
                    } else if (details.getWhitewashpaints().equals(getContext().getResources().getString(R.string.plastics))) {
                        whitewashGroup.check(R.id.plastics);
                    } else if (details.getWhitewashpaints().equals(getContext().getResources().getString(R.string.paints))) {
                        whitewashGroup.check(R.id.paints);
                    } else if (details.getWhitewashpaints().equals(getContext().getResources().getString(R.string.polish))) {
                        whitewashGroup.check(R.id.polish);
                    }
                }

                // setText with a null coordinate leaves the field empty, which validateInputs then
                // reports as required.
                latitudeField.setText(details.getLat());
                longitudeField.setText(details.getLng());

                // A null or unknown saved value selects position 0, the first entry of the array.
                floorSpinner.setSelection(indexOfItem(floorAdapter, details.getFloors()));
                joinerySpinner.setSelection(indexOfItem(joineryAdapter, details.getJoinery()));
                roofSpinner.setSelection(indexOfItem(roofAdapter, details.getRoof()));

            } catch (Exception e) {
                // An exception stops restoring partway. Groups and fields set before it keep their
                // values, and the rest stay at their defaults.
                Toast.makeText(getContext(), "Exception", Toast.LENGTH_LONG).show();
            }
        }

    }

        //for validating the user inputs
       private boolean validateInputs() {


        // Only emptiness is checked. Any non-empty text passes, with no numeric or range test.
        String lat = latitudeField.getText().toString();
        if (lat.isEmpty()) {
            latitudeField.setError("Latitude is required");
            latitudeField.requestFocus();
            return false;
        }

        String lng = longitudeField.getText().toString();
        if (lng.isEmpty()) {
            longitudeField.setError("Longitude is required");
            longitudeField.requestFocus();
            return false;
        }

        // An empty entry in the string arrays fails this check, so an empty first item acts as a
        // required choice.
        String floor = floorSpinner.getSelectedItem().toString();
        if (floor.isEmpty()) {
            Toast.makeText(getContext(), "Floor is required", Toast.LENGTH_LONG).show();
            floorSpinner.requestFocus();
            return false;
        }

           // Same rule as the floor spinner: an empty selected entry blocks submit.
           String joinery = joinerySpinner.getSelectedItem().toString();
           if (joinery.isEmpty()) {
               Toast.makeText(getContext(), "Joinery is required", Toast.LENGTH_LONG).show();
               joinerySpinner.requestFocus();
               return false;
           }

           String roof = roofSpinner.getSelectedItem().toString();
           if (roof.isEmpty()) {
               Toast.makeText(getContext(), "Roof is required", Toast.LENGTH_LONG).show();
               roofSpinner.requestFocus();
               return false;
           }

        // Radio choices are written into details here, while validating. A later group that fails
        // still leaves the earlier choices set on the bean. Text fields and spinners are checked
        // first, and the first failure stops the checks that follow.
        switch (foundationGroup.getCheckedRadioButtonId()) {
            // The stored value is the trimmed resource string. populateForm compares it with the
            // untrimmed string, so a label restores only if its resource has no surrounding
            // spaces.
            case R.id.brickwork:
                details.setFoundations(getContext().getResources().getString(R.string.brickwork).trim());
                break;
            case R.id.rccfooting:
                details.setFoundations(getContext().getResources().getString(R.string.rcc_footing).trim());
                break;
            case R.id.both:
                details.setFoundations(getContext().getResources().getString(R.string.both).trim());
                break;
            case R.id.others:
                details.setFoundations(getContext().getResources().getString(R.string.others).trim());
                break;

            // Reached when no button is checked, for which getCheckedRadioButtonId returns -1.
            default:
                Toast.makeText(getContext(), "Foundation Required", Toast.LENGTH_LONG).show();
                return false;
        }

        // For example, brickwork2 here and brickwork in the foundation group both store the same
        // brickwork label, each in its own bean field.
        switch (superstructureGroup.getCheckedRadioButtonId()) {
            case R.id.brickwork2:
                details.setSuperstructure(getContext().getResources().getString(R.string.brickwork).trim());
                break;
            case R.id.rccframe:
                details.setSuperstructure(getContext().getResources().getString(R.string.rcc_frame).trim());
                break;
            case R.id.both1:
                details.setSuperstructure(getContext().getResources().getString(R.string.both).trim());
                break;
            case R.id.others1:
                details.setSuperstructure(getContext().getResources().getString(R.string.others).trim());
                break;
            case R.id.rcccolumns:
                details.setSuperstructure(getContext().getResources().getString(R.string.rcc_columns_beams).trim());
                break;
            default:
                Toast.makeText(getContext(), "SuperStructure Required", Toast.LENGTH_LONG).show();
                return false;
        }

        // Reached only after foundation and superstructure were both written to the bean.
        switch (whitewashGroup.getCheckedRadioButtonId()) {
            case R.id.plaster:
                details.setWhitewashpaints(getContext().getResources().getString(R.string.plastered_and_whitewash).trim());
                break;
            case R.id.colorwash:
                details.setWhitewashpaints(getContext().getResources().getString(R.string.colorwash).trim());
                break;
            case R.id.plastics:
                details.setWhitewashpaints(getContext().getResources().getString(R.string.plastics).trim());
                break;
            case R.id.paints:
                details.setWhitewashpaints(getContext().getResources().getString(R.string.paints).trim());
                break;
            case R.id.polish:
                details.setWhitewashpaints(getContext().getResources().getString(R.string.polish).trim());
                break;

            default:
                Toast.makeText(getContext(), "WhiteWash Required", Toast.LENGTH_LONG).show();
                return false;
        }

        // True only when both coordinates and all three spinners are non-empty and all three radio
        // labels are on the bean.
        return true;

    }

    /**
     * Callback from LocationHelper.fetchLocation, used after a tap, a granted permission or an OK
     * result for code 123.
     */
    @Override
    public void onLocationFetched() {
        // Reads the static coordinates left by LocationHelper, turned into text with + "". This
        // hides the progress shown before a fetch from onClick. A page that has left its screen
        // meanwhile has nothing to show.
        if (getContext() == null)
            return;
        latitudeField.setText(LocationHelper.latitude + "");
        longitudeField.setText(LocationHelper.longitude + "");
        ((PerformaActivity) getContext()).dismissProgress();
    }

    /**
     * On validation failure page 1 is shown and nothing is written. On success the progress
     * indicator stays up until the Firestore write completes.
     */
    public void submitDetails() {
        // The bean is changed and progress is shown only after validation passes, so a rejected
        // form starts no write.
        if (validateInputs()) {
            ((PerformaActivity) getContext()).showProgress();

            // Latitude, longitude and spinner values are copied only after validation, so a
            // rejected form leaves these bean fields as they were.
            details.setLat(latitudeField.getText().toString().trim());
            // Trimmed here although validation checked the untrimmed text.
            details.setLng(longitudeField.getText().toString().trim());
            // Spinner text is stored trimmed. indexOfItem later compares it with untrimmed array
            // entries.
            details.setFloors(floorSpinner.getSelectedItem().toString().trim());
            details.setRoof(roofSpinner.getSelectedItem().toString().trim());
            details.setJoinery(joinerySpinner.getSelectedItem().toString().trim());

            // One fixed document per job under Jobs/{jobId}/Performa/"Performa Details"; jobId
            // must already be set. set() replaces the whole stored document with details.
            DocumentReference reference = FirebaseFirestore.getInstance().
                    collection(AppConstants.JOBS_COLLECTION).
                    document(jobId).collection("Performa").document("Performa Details");

            // The listener runs once the write has either succeeded or failed.
            reference.set(details).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    // A page that has left its screen meanwhile has nothing left to show.
                    if (getContext() == null)
                        return;
                    ((PerformaActivity) getContext()).dismissProgress();
                    // Page 2 follows only a confirmed write.
                    if (task.isSuccessful()) {
                        ((PerformaActivity) getContext()).goToPage(2);
                    } else {
                        // The page stays open with the bean already updated, so pressing next
                        // again rewrites the same document.
                        Toast.makeText(getContext(), "Error", Toast.LENGTH_LONG).show();
                    }
                }
            });


        } else {
            ((PerformaActivity) getContext()).goToPage(1);
        }
    }

    /**
     * Read only at submit time, so it can change up to the moment next is pressed.
     */
    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    /**
     * No copy is made. Form edits land directly on this object.
     */
    public void setDetails(PropertyValuationBean details) {
        this.details = details;
    }

        @Override
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            // Only request code 123 is handled; any other result is ignored. Anything but
            // RESULT_OK hides the progress shown by onClick.
            if (requestCode == 123) {
                // Any result other than RESULT_OK for code 123 ends the wait that onClick started.
                if (resultCode != Activity.RESULT_OK) {
                    Toast.makeText(getContext(), "Location Fetch Failed", Toast.LENGTH_SHORT).show();
                    ((PerformaActivity) getContext()).dismissProgress();
                } else {
                    // On RESULT_OK the fetch is retried, and the progress indicator stays up until
                    // onLocationFetched hides it.
                    LocationHelper.getInstance(getActivity()).fetchLocation(this);
                }
            }
        }

    @Override
    public void onClick(View v) {

        // The two checks are independent; a click matches at most one of these views.
        if (v == locationView) {
            ((PerformaActivity) getContext()).showProgress();
            // Progress is shown before the fetch, and only onLocationFetched or a non-OK result
            // for code 123 hides it.
            LocationHelper.getInstance(getActivity()).fetchLocation(this);
        }

        if (v == nextButton) {
            // submitDetails decides whether to stay, go back to page 1 or move to page 2.
            submitDetails();
        }

    }

            @Nullable
            @Override
            public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
                // Every view is looked up once here, so the fields stay null until this has run.
                View view = inflater.inflate(R.layout.fragment_performa2, container, false);

                latitudeField = view.findViewById(R.id.latitude);
                longitudeField = view.findViewById(R.id.longitude);
                locationView = view.findViewById(R.id.location);
                foundationGroup = view.findViewById(R.id.foundations);
                roofSpinner = view.findViewById(R.id.roofspinner);
                floorSpinner = view.findViewById(R.id.floorspinner);
                superstructureGroup = view.findViewById(R.id.superstructure);
                nextButton = view.findViewById(R.id.next);
                joinerySpinner = view.findViewById(R.id.joineryspinner);
                whitewashGroup = view.findViewById(R.id.whitewash);

                // Both clicks are routed through the fragment's own onClick, which tells them
                // apart by view identity.
                locationView.setOnClickListener(this);
                nextButton.setOnClickListener(this);
               // populating the floor spinner
                 floorAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
                // Spinner positions follow the order of the string arrays, which indexOfItem
                // relies on when restoring saved values.
                for (String item : getContext().getResources().getStringArray(R.array.floor)) {
                floorAdapter.add(item);
            }
                floorSpinner.setAdapter(floorAdapter);

                // Filled the same way as the floor adapter, from the joinery array in order.
                joineryAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
                String[] myJoinery = getContext().getResources().getStringArray(R.array.joinery);
                for (String joinery : myJoinery) {
                    joineryAdapter.add(joinery);
                }
                joinerySpinner.setAdapter(joineryAdapter);

                // Same pattern for the roof array.
                roofAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
                String[] myRoof = getContext().getResources().getStringArray(R.array.roof);
                for (String roof : myRoof) {
                    roofAdapter.add(roof);
                }
                roofSpinner.setAdapter(roofAdapter);

                // Must run after all three adapters are filled, since indexOfItem searches them.
                // Called any earlier, every spinner would select position 0.
                populateForm();
                return view;
            }


    /**
     * The request code and grant results are not read; the permission is checked again directly.
     * Each denial shows a toast and asks again, unless the permission was denied for good.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The grant state is read again instead of trusting grantResults, so the outcome matches
        // the system's current state.
        int accessFineLocation = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        if (accessFineLocation == PackageManager.PERMISSION_GRANTED)
            LocationHelper.getInstance(getActivity()).fetchLocation(this);
        else {
            Toast.makeText(getContext(), "Please grant Permissions", Toast.LENGTH_SHORT).show();
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION))
                requestLocationPermission();
        }
    }
}
