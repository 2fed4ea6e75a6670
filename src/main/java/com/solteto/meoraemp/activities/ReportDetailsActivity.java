/*
 * Shows marketing totals for one EmployeeReportBean passed in the intent. It counts certificates,
 * estimates and reports over the jobsNoIncentive list, adds up the incentive earned and shows it
 * formatted as Indian rupees, with the jobs listed below. The rates come from a slab list in
 * Dashboard.companySettings, chosen by the report's employee category.
 */
package com.solteto.meoraemp.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solteto.meoraemp.R;
import app.adapter.MarketingAdapter;
import com.solteto.meoraemp.beans.EmployeeReportBean;
import com.solteto.meoraemp.beans.JobBean;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ReportDetailsActivity extends AppCompatActivity {

    EmployeeReportBean report;

    TextView employeeNameView;
    RecyclerView jobsRecycler;
    MarketingAdapter jobsAdapter;
    TextView certificatesView;
    TextView estimatesView;
    TextView reportsView;
    TextView incentiveView;

    /**
     * The en-IN currency format prints totals with the rupee sign and Indian digit grouping.
     */
    NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(new Locale("en","IN"));
    int totalCertificates=0;
    int totalEstimates=0;
    int totalReports=0;
    double totalIncentive=0 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_details);

        report = (EmployeeReportBean) getIntent().getSerializableExtra("reportBean");

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        employeeNameView = findViewById(R.id.employeeName);
        jobsRecycler = findViewById(R.id.jobsRecycler);
        certificatesView = findViewById(R.id.totalCertificates);
        estimatesView = findViewById(R.id.totalEstimates);
        reportsView = findViewById(R.id.totalReports);
        incentiveView = findViewById(R.id.totalIncentive);

        if(report == null){
            Toast.makeText(getApplicationContext(),"Error Please Try Again",Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        employeeNameView.setText("Marketing Stats");

        // A missing job list becomes empty, so the totals below show zeros rather than failing.
        if(report.jobsNoIncentive==null){
            report.jobsNoIncentive = new ArrayList<>();
        }

        // Every rate stays zero when there are no company settings, the category is not 1 or 2, or
        // the slab list has fewer than four entries.
        double certificateP=0;
        double estimateP=0;
        double reportUP=0;
        double reportMax=0;

        if(Dashboard.companySettings!=null) {
            ArrayList<Double> slabs = new ArrayList<>();

            if (report.empCategory == 1) {
                slabs = Dashboard.companySettings.getCerSlabls1();
            } else if (report.empCategory == 2) {
                slabs = Dashboard.companySettings.getCerSlabls();
            }

            // slab order: certificate rate, estimate rate, rate per report, report cap
            if (slabs != null && slabs.size() >= 4) {
                certificateP = slabs.get(0);
                estimateP = slabs.get(1);
                reportUP = slabs.get(2);
                reportMax = slabs.get(3);
            }
        }

        for(int i=0 ; i< report.jobsNoIncentive.size() ; i++){
            JobBean jb = report.jobsNoIncentive.get(i);
            totalCertificates += jb.getCertificates();
            totalEstimates += jb.getEstimates();

            totalReports += jb.getReportsCount();

            // Report pay is capped for each job before certificate and estimate pay is added. For
            // example, 5 reports at 200 with a cap of 800 gives 800, and 2 certificates at 100
            // brings it to 1000.
            double incentive = jb.getReportsCount() * reportUP;

            if(incentive > reportMax){
                incentive = reportMax;
            }

            incentive += jb.getCertificates() * certificateP;
            incentive += jb.getEstimates() * estimateP;

            // Every job adds to the counts, but only jobs with pay above zero add to the
            // incentive.
            if(jb.getPay() > 0) {
                totalIncentive += incentive;
            }

        }

        incentiveView.setText(currencyFormat.format(totalIncentive));
        reportsView.setText(""+totalReports);
        certificatesView.setText(""+totalCertificates);
        estimatesView.setText(""+totalEstimates);

        jobsAdapter = new MarketingAdapter(report.jobsNoIncentive);
        jobsRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        jobsRecycler.setAdapter(jobsAdapter);
    }
}
