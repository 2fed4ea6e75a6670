/*
 * onCreate reads the job id, reference fields, admin id, the performa bean and two flags from the
 * intent. setupViewPager then hands each fragment the data it needs and starts loading the company
 * name and address. The pages rotate about their vertical centre as they slide. The menu item runs
 * generatePdf only when the intent's performa has a mobile number. generatePdf reads the stored
 * performa from Firestore and passes it, with the company fields, to PdfGenerator. Fragments can
 * move the pager and show or hide the progress dialog through this activity.
 */
package com.solteto.meoraemp.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solteto.meoraemp.R;
import app.performa.DetailsFragment;
import app.performa.ConstructionFragment;
import app.performa.ValuationFragment;
import app.util.AppConstants;
import app.util.PdfGenerator;
import app.util.ProgressHelper;
import com.solteto.meoraemp.beans.PropertyValuationBean;
import com.eftimoff.viewpagertransformers.BaseTransformer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

/**
 * Three-page pager of the details, construction and valuation fragments for one job's performa, with
 * PDF export from the menu.
 */
public class PerformaActivity extends AppCompatActivity{

    ViewPager pager;
    PerformaPagerAdapter pagerAdapter;
    String jobId, refId, refNo, adminId;
    PropertyValuationBean performa;
    DetailsFragment detailsFragment;
    ConstructionFragment constructionFragment;
    ValuationFragment valuationFragment;
    boolean isPrepared;

    private String companyAddress;
    private String companyName;
    /**
     * Set after each admin read completes: true when that read failed, and generatePdf then
     * retries the read instead of making a PDF.
     */
    private boolean companyInfoFailed;
    /**
     * Public, and read from the edit extra with true as the default.
     */
    public boolean editable=true;

    class PerformaPagerAdapter extends FragmentPagerAdapter{

        public PerformaPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 3;
        }

        /**
         * Returns the instances built in setupViewPager, so each page keeps the data set on it;
         * any position outside 0 to 2 gets a fresh DetailsFragment, which getCount never asks for.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position){
                case 0 :  fragment = detailsFragment;
                    break;

                case 1 :  fragment = constructionFragment;
                    break;

                case 2 :  fragment = valuationFragment;
                    break;

                default: fragment = new DetailsFragment();
            }
            return fragment;
        }
    }


    class RotationTransformer extends BaseTransformer {

        @Override
        protected void onTransform(View page, float position) {


            // Position is the page's offset from the centre, so a page halfway out at 0.5 turns 90
            // degrees and a fully adjacent page at 1 turns 180.
            float rotation = 180 * position;

            // Past 90 degrees the page faces away from the viewer, so it is hidden.
            if (rotation > 90f || rotation < -90f) {
                page.setVisibility(View.INVISIBLE);
            } else {
                page.setVisibility(View.VISIBLE);
            }
            page.setPivotX(page.getWidth() * 0.5f);
            page.setPivotY(page.getHeight() * 0.5f);
            page.setRotationY(rotation);
        }

    }

    /**
     * Animates the move to the given page index.
     */
    public void goToPage(int position){
        pager.setCurrentItem(position,true);
    }

    private void setupViewPager() {
        detailsFragment = new DetailsFragment();
        constructionFragment = new ConstructionFragment();
        valuationFragment = new ValuationFragment();

        detailsFragment.setDetails(performa);
        detailsFragment.setJobId(jobId);
        detailsFragment.setRefNo(refNo);
        detailsFragment.setRefId(refId);

        constructionFragment.setDetails(performa);
        constructionFragment.setJobId(jobId);

        valuationFragment.setDetails(performa);
        valuationFragment.setJobId(jobId);
        valuationFragment.setAdminId(adminId);

        // The adapter is built after the three fragment fields are set, because getItem returns
        // those fields.
        pagerAdapter = new PerformaPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.viewpager);
        pager.setAdapter(pagerAdapter);
        pager.setPageTransformer(true, new RotationTransformer());
        // This load is asynchronous. Until it completes, companyName and companyAddress are null,
        // and generatePdf uses whatever they hold at that moment. After a failed load, generatePdf
        // reads them again and makes no PDF.
        loadCompanyInfo();
    }

    private void generatePdf() {

        // Asks for permission and stops only when both storage permissions are missing; holding
        // either one goes on to the next checks.
        if(ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
            Toast.makeText(getApplicationContext(),"Please Grant Permissions",Toast.LENGTH_LONG).show();

        } else if (companyInfoFailed) {
            Toast.makeText(getApplicationContext(),"Company details not loaded",Toast.LENGTH_LONG).show();
            // Starts a new admin read; the user must press the menu item again once it succeeds.
            loadCompanyInfo();
        } else {
            ProgressHelper.show(this);
            Toast.makeText(getApplicationContext(),"Generating...",Toast.LENGTH_SHORT).show();

            // Reads the stored performa document rather than the copy from the intent. A failed
            // read is told in a toast.
            FirebaseFirestore.getInstance().collection(AppConstants.JOBS_COLLECTION)
                    .document(jobId)
                    .collection("Performa")
                    .document("Performa Details")
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {

                            ProgressHelper.dismiss();

                            if (task.isSuccessful()) {
                                PropertyValuationBean bean;

                                // A missing document gives an empty bean, so a PDF is still
                                // attempted with blank fields.
                                if (task.getResult() != null && task.getResult().exists()) {
                                    bean = task.getResult().toObject(PropertyValuationBean.class);
                                } else {
                                    bean = new PropertyValuationBean();
                                }
                                PdfGenerator generator = new PdfGenerator();
                                boolean pdfGenerated = generator.generate(getApplicationContext(), bean, companyName, companyAddress);

                                if(pdfGenerated){
                                    Toast.makeText(getApplicationContext(),"PDF Generated Successfully",Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getApplicationContext(),"Error occured in PDF Creation",Toast.LENGTH_LONG).show();
                                }

                            } else {
                                Toast.makeText(getApplicationContext(),"Error : "+task.getException().getLocalizedMessage(),Toast.LENGTH_LONG).show();
                            }

                        }
                    });
        }

    }

    private void loadCompanyInfo() {

        // With no admin id, the fixed name and address are used at once and no read is made, so
        // companyInfoFailed stays false.
        if(adminId == null || adminId.isEmpty()) {
            companyName = "Example Co";
            companyAddress = "Address";
            return;
        }

        FirebaseFirestore.getInstance().collection("Admin")
                .document(adminId)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        companyInfoFailed = !task.isSuccessful();
                        if(task.isSuccessful()) {

                            DocumentSnapshot ds = task.getResult();
                            // A missing admin document leaves the name and address as they were.
                            if(ds!=null && ds.exists()) {
                                companyName = ds.getString("companyN");
                                companyAddress = ds.getString("address");
                            }
                        } else {
                            Toast.makeText(getApplicationContext(),"Error : "+task.getException().getLocalizedMessage(),Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    public void dismissProgress(){
        ProgressHelper.dismiss();
    }

    public void showProgress(){
        ProgressHelper.show(this);
        // Made non-cancelable, so the dialog stays up until dismissProgress is called.
        ProgressHelper.dialog.setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_performa);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        jobId = getIntent().getStringExtra("jobId");
        refId = getIntent().getStringExtra("refId");
        refNo = getIntent().getStringExtra("refno");
        adminId = getIntent().getStringExtra("adminId");
        performa = (PropertyValuationBean) getIntent().getSerializableExtra("performa");
        editable = getIntent().getBooleanExtra("edit",true);
        isPrepared = getIntent().getBooleanExtra("isPrepared",false);

        // Runs after every extra is read, because it passes them to the fragments.
        setupViewPager();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pdfmenu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == R.id.pdf){
            // A set pMobile is the test for a prepared performa; without it no PDF is attempted.
            if(performa.getpMobile() != null){
                generatePdf();
            } else {
                Toast.makeText(getApplicationContext(),"Not Prepared Yet",Toast.LENGTH_SHORT).show();
            }


        }
        return super.onOptionsItemSelected(item);
    }
}
