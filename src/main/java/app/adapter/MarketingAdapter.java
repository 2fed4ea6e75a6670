/*
 * Shows a read-only row per job with its id and its counts of certificates, estimates and reports.
 * The list is the caller's own, shown as is, and rows have no listeners.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solteto.meoraemp.R;
import com.solteto.meoraemp.beans.JobBean;

import java.util.ArrayList;

public class MarketingAdapter extends RecyclerView.Adapter<MarketingAdapter.MarketingViewHolder> {

    ArrayList<JobBean> jobs;

    public MarketingAdapter(ArrayList<JobBean> jobs){
        this.jobs = jobs;
    }

    @Override
    public int getItemCount() {
        return jobs.size();
    }

    @Override
    public void onBindViewHolder(final MarketingViewHolder holder, int position) {
        JobBean job = jobs.get(position);

        // A zero pay is flagged in the id text: id J7 with pay 0 reads "J7 (PAY = 0)", while any
        // other pay shows the id alone.
        holder.jobId.setText(job.getJob_id() + (job.getPay()==0?" (PAY = 0)":""));
        // Appending "" turns each count into a String, so the number itself is shown.
        // TextView.setText given an int reads it as a string resource id instead.
        holder.certificates.setText(job.getCertificates()+"");
        holder.estimates.setText(job.getEstimates()+"");
        holder.reports.setText(job.getReportsCount()+"");
    }

    @Override
    public MarketingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MarketingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.job_marketing_view, parent, false));
    }

    class MarketingViewHolder extends RecyclerView.ViewHolder {

        TextView jobId, certificates, estimates, reports;

        public MarketingViewHolder(View v) {
            super(v);

            jobId = v.findViewById(R.id.jobId);
            certificates = v.findViewById(R.id.totalCertificates);
            estimates = v.findViewById(R.id.totalEstimates);
            reports = v.findViewById(R.id.totalReports);
        }

    }
}
