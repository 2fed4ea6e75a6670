/*
 * Shows each job of a list as a card in a RecyclerView and reports taps to a listener. The item
 * count and every bound position come from the list passed to the constructor. onCreateViewHolder
 * inflates one card and JobHolder looks up its text views once, then onBindViewHolder fills them
 * for the job at a position. It sets the card color first from the job's status and lock, then may
 * override it by how many days have passed since the job date.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solteto.meoraemp.R;
import com.solteto.meoraemp.beans.JobBean;
import app.util.AppConstants;
import app.util.JobClickListener;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Lists requested jobs as cards. The card color comes from the job's status and lock, and taps are forwarded
 * to the listener.
 */
public class RequestedJobListAdapter extends RecyclerView.Adapter<RequestedJobListAdapter.JobHolder> {

    /**
     * Held by reference, so positions and the count follow whatever the caller's list holds at
     * bind time.
     */
    ArrayList<JobBean> jobs;
    ArrayList<JobBean> allJobs;

    /**
     * Pay is formatted as currency for the en-IN locale.
     */
    NumberFormat currencyFormat= NumberFormat.getCurrencyInstance(new Locale("en", "IN"));
    /**
     * Gets the tapped JobBean itself, not its position, and only for jobs whose status is not 1.
     */
    JobClickListener listener;

    /**
     * Used both to inflate the item layout and to resolve the card colors.
     */
    Context context;

    public RequestedJobListAdapter(Context context, ArrayList<JobBean> jobs, JobClickListener listener) {
        this.jobs = jobs;
        this.context = context;
        // allJobs is a separate copy of the list given at construction. Later changes to jobs do
        // not reach it.
        this.allJobs=new ArrayList<>();
        this.listener = listener;
        allJobs.addAll(jobs);
    }

    @Override
    public int getItemCount() {
        // Counts jobs, not allJobs, so only the live list decides what is shown.
        return jobs.size();
    }

    @Override
    public void onBindViewHolder(JobHolder holder, final int position) {
        // position must be within jobs, which holds as long as the count and the list agree.
        final JobBean job = jobs.get(position);
        // When a job has no id, the card shows who added it in place of the id.
        if(job.getJob_id()==null){
            holder.jobId.setText(job.getJobAddedBy());
        }
        else
            holder.jobId.setText(job.getJob_id());


        // The name is upper-cased with the default locale, and a null name throws
        // NullPointerException during binding.
        holder.nameText.setText(job.getjName().toUpperCase());
        holder.addressText.setText("Address :" + job.getjAddress());
        holder.phoneText.setText(job.getjPhone());
        holder.payText.setText("" + currencyFormat.format(job.getPay()));
        holder.bankText.setText("Bank:" + job.getBankName() + " ");

        // A new listener is set on each bind and captures this position's job, so a recycled card
        // never reports the job it showed before.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // closed jobs are not passed to the listener
                if (job.getStatus() != 1)
                    listener.onJobClicked(job);
            }
        });

        // diff is the day count that AppConstants.daysBetween gives from jDate to now. A job
        // without a jDate gets 0, so it never takes an age color.
        int diff=job.getjDate() != null ? AppConstants.daysBetween(job.getjDate(), new Date()) : 0;
        // The result is "dd-MM-yyyy" dates joined by " / " in the order j, v, a, c. Missing v, a
        // and c dates are left out, and a missing j date shows as "NA".
        String date="";
        if (job.getjDate() != null) {
            date=new SimpleDateFormat("dd-MM-yyyy").format(job.getjDate());
        } else {
            date = "NA";
        }
        if (job.getvDate() != null)
            date += " / " + new SimpleDateFormat("dd-MM-yyyy").format(job.getvDate());
        if (job.getaDate() != null)
            date += " / " + new SimpleDateFormat("dd-MM-yyyy").format(job.getaDate());
        if (job.getcDate() != null)
            date += " / " + new SimpleDateFormat("dd-MM-yyyy").format(job.getcDate());
        // The employee roll number is shown as it is, with no check for null.
        holder.empIdText.setText("Emp id: " + job.getEmpRollno());
        holder.dateText.setText(date);
        // Only the status/lock pairs listed here set a color. Any other pair is white.
        if (job.getStatus() == 0) {
            //Requested
            holder.card.setBackgroundColor(ContextCompat.getColor(context, R.color.openJobs));

        } else if (job.getStatus() == 1) {
            // closed
            holder.card.setBackgroundColor(ContextCompat.getColor(context, R.color.closeJobs));
        } else if (job.getStatus() == 3 && job.getLock() == 0) {
            // verification
            holder.card.setBackgroundColor(ContextCompat.getColor(context, R.color.validationJobs));
        } else if (job.getStatus() == 3 && job.getLock() == 1) {
            // Validated
            holder.card.setBackgroundColor(ContextCompat.getColor(context, R.color.validatedJobs));
        } else if (job.getStatus() == 4) {
            //cancelled
            holder.card.setBackgroundColor(ContextCompat.getColor(context, R.color.cancelledJobs));
        } else if (job.getStatus() == 2 && job.getLock() == 1) {
            //Approved
            holder.card.setBackgroundColor(ContextCompat.getColor(context, R.color.approveJobs));
        } else {
            // For example status 2 with lock 0, or status 3 with a lock other than 0 or 1, lands
            // here.
            holder.card.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }

        //Critical Jobs

        if(diff>=7 && job.getStatus()!=1){
            // This replaces any status color. For example, diff 10 with status 0 ends critical
            // instead of open, and a closed job (status 1) keeps its closed color at any age.
            holder.card.setBackgroundColor(ContextCompat.getColor(context, R.color.criticalJobs));
        }

        // This check comes after the check for 7, so when both are true its color is the one that
        // stays.
        if(diff>=15 && job.getStatus()!=1){
            holder.card.setBackgroundColor(ContextCompat.getColor(context, R.color.mostCriticalJobs));
        }

    }

    @Override
    public JobHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the returned view to the parent
        // itself. Passing parent still lets the layout's own size settings apply.
        View view = LayoutInflater.from(context).inflate(R.layout.requestedjobitem, parent, false);
        return new JobHolder(view);
    }

    /**
     * Caches the views of one inflated card, so binding does no view-tree lookups.
     */
    class JobHolder extends RecyclerView.ViewHolder {
        TextView jobId, nameText, addressText, phoneText, payText, dateText, empIdText, bankText;
        CardView card;

        public JobHolder(View itemView) {
            super(itemView);
            // The job id text goes into the view with id R.id.n.
            jobId = itemView.findViewById(R.id.n);
            nameText = itemView.findViewById(R.id.name);
            addressText = itemView.findViewById(R.id.address);
            phoneText = itemView.findViewById(R.id.phone);
            payText = itemView.findViewById(R.id.pay);
            dateText = itemView.findViewById(R.id.date);
            empIdText = itemView.findViewById(R.id.empId);
            bankText = itemView.findViewById(R.id.bank);
            // The card gets both the background color and the click listener.
            card = itemView.findViewById(R.id.jobcard);
        }
    }

}
