/*
 * Binds job records to cards in a RecyclerView and lets the signed-in employee act on them. The
 * shown list jobs is the caller's own list; filter rebuilds it from allJobs, and refresh empties
 * allJobs for the caller to refill. Each bind fills the texts, picks a colour from the critical
 * and faulty flags, then status, lock and age, and attaches a tap that opens JobDetailsActivity
 * and a long press. The long press either runs field checks before requestValidation writes status
 * 3, or asks to approve a fully paid job. context and vibrator come from onCreateViewHolder, which
 * must run before any bind.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solteto.meoraemp.R;
import com.solteto.meoraemp.activities.JobDetailsActivity;
import com.solteto.meoraemp.activities.JobsActivity;
import com.solteto.meoraemp.beans.JobBean;
import com.gdacciaro.iOSDialog.iOSDialog;
import com.gdacciaro.iOSDialog.iOSDialogClickListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import app.util.AppConstants;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class JobListAdapter extends RecyclerView.Adapter<JobListAdapter.JobViewHolder> {

    /**
     * One formatter for every date in the dates line: two-digit day and month and four-digit year,
     * joined by hyphens, in the device's default locale.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * Formats pay and received amounts as currency in the en-IN locale, so both figures carry the
     * same symbol and digit grouping.
     */
    NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(new Locale("en", "IN"));

    /**
     * jobs is what the list shows and counts; allJobs is the unfiltered source that filter copies
     * from. They must be two different list objects, because filter clears jobs before it reads
     * allJobs.
     */
    public ArrayList<JobBean> jobs, allJobs;

    /**
     * The caller's list is kept, not copied, so rows the caller adds to it show after a notify.
     * allJobs starts empty, so until the caller fills it, any non-empty query leaves the list
     * empty.
     */
    public JobListAdapter(ArrayList<JobBean> jobs) {
        this.jobs = jobs;
        this.allJobs = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, so after a filter with no matches no rows show even though
        // allJobs still holds them.
        return jobs.size();
    }

    /**
     * Matches case-insensitively against each job's search() text: client name, address, job id,
     * bank name and phone numbers. An empty query restores all of allJobs. A null query throws on
     * length().
     */
    public void filter(String query) {
        jobs.clear();

        if(query.length() == 0) {
            jobs.addAll(allJobs);
        } else {
            for(JobBean j : allJobs) {
                // A substring test on lowercased text on both sides: the query "ban" keeps a job
                // whose search text holds "Bank".
                if(j.search().toLowerCase().contains(query.toLowerCase())) {
                    jobs.add(j);
                }
            }
        }

        // Any row may have appeared or gone, so the whole list is redrawn rather than single
        // items.
        notifyDataSetChanged();
    }

    /**
     * Shows jobs after the caller has refilled it. allJobs is emptied for the caller to refill from
     * jobs, so the search filters the new list only.
     */
    public void refresh() {
        allJobs.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(JobViewHolder holder, int position) {

        // final lets the listeners below capture this row's bean; each bind replaces both
        // listeners, so a recycled card acts on the job it now shows.
        final JobBean job = jobs.get(position);

        // When the name is null the name view is emptied, so a recycled holder shows neither the
        // name nor the id of the row it showed before.
        if(job.getjName()!=null) {
            holder.name.setText(job.getjName().toUpperCase());
        } else {
            holder.name.setText("");
        }
        holder.jobId.setText(job.getJob_id());

        // String concatenation turns a null address into the text "Address : null"; the bank line
        // below behaves the same way.
        holder.address.setText("Address : " + job.getjAddress());
        holder.phone.setText(job.getjPhone());
        holder.pay.setText("Total Pay : "+currencyFormat.format(job.getPay())+"");

        // Status 0 opens the details screen in edit mode and every other status in view mode. The
        // bean travels as the "job" extra, which putExtra accepts only for a Serializable or
        // Parcelable object.
        holder.jobCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(job.getStatus()== 0) {
                    context.startActivity(new Intent(context, JobDetailsActivity.class).putExtra("job", job).putExtra( "isEdit", true)); //Edit Mode
                } else {
                    context.startActivity(new Intent(context, JobDetailsActivity.class).putExtra("job", job).putExtra( "isEdit", false)); // View Mode
                }
            }
        });
        // Every path returns true, so the long press is consumed and the card's click listener
        // does not fire when the finger lifts. Only two cases act: an open job (status 0), and a
        // status 3 job with lock 1. In both, the job's empId must equal the signed-in user's
        // email.
        holder.jobCard.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {

                // Vibrate for 100 milliseconds
                vibrator.vibrate(100);
                Toast toast = null;

                // The checks below run in a fixed order and stop at the first one that fails,
                // showing its message. The status is tested first, so the signed-in user's email
                // is read only for status 0. That read needs a signed-in user and a non-null
                // empId, as getCurrentUser() returns null when nobody is signed in.
                if (job.getStatus() == 0 && job.getEmpId().equals(FirebaseAuth.getInstance().getCurrentUser().getEmail())) {


                    // if marketvalue is not available ---- show message for marketValue
                    if (job.getMarketValue() ==null || job.getMarketValue().length() == 0){
                        toast = Toast.makeText(context, "Kindly update Market Value First", Toast.LENGTH_SHORT);
                        toast.show();
                        return true;
                    }
                    // if pay is greater than zero and all categories are Zero, then can't send
                    if (job.getPay() > 0 && job.getCertificates() == 0 && job.getEstimates() == 0 && job.getReportsCount() == 0) {
                        toast = Toast.makeText(context, "Kindly add atleast a Certificate or Report etc.", Toast.LENGTH_SHORT);
                        toast.show();
                        return true;
                    }

                    // A job with pay 0 skips both this check and the certificate check above; only
                    // a paid job needs a company bank account.
                    if (job.getPay() > 0 && job.getCompanyBankAccount()==null) {
                        toast = Toast.makeText(context, "Kindly add Company Bank Account for Payment", Toast.LENGTH_SHORT);
                        toast.show();
                        return true;
                    }

                    // A "~" anywhere in the name blocks sending, while a null name passes.
                    if (job.getjName() != null && job.getjName().contains("~")) {
                        toast = Toast.makeText(context, "Kindly update Job Name First", Toast.LENGTH_SHORT);
                        toast.show();
                        return true;
                    }

                    // Exactly ten characters are required; a null number fails as well.
                    if (job.getjPhone() == null || job.getjPhone().length() != 10) {
                        toast = Toast.makeText(context, "Kindly update Valid Client Mobile Number First", Toast.LENGTH_SHORT);
                        toast.show();
                        return true;
                    }

                    // The client email is optional: null or empty passes, and only a non-empty
                    // value must pass isValidEmail.
                    if (job.getjEmail() != null && job.getjEmail().length() > 0 && !AppConstants.isValidEmail(job.getjEmail())) {
                        toast = Toast.makeText(context, "Kindly update Valid Client Email First", Toast.LENGTH_SHORT);
                        toast.show();
                        return true;
                    }

                    // Open remarks must be non-empty; the message asks for the landmark there.
                    if (job.getJdOpenRemarks() == null || job.getJdOpenRemarks().length() == 0) {
                        toast = Toast.makeText(context, "Kindly update Landmark in Remarks First", Toast.LENGTH_SHORT);
                        toast.show();
                        return true;
                    }

                    if (job.getjAddress() == null || job.getjAddress().length() == 0) {
                        toast = Toast.makeText(context, "Kindly update Valid Address First", Toast.LENGTH_SHORT);
                        toast.show();
                        return true;
                    }

                    // Job type 0 blocks sending; the card's label names only types 1 and 2.
                    if (job.getJobType()==0){
                        toast = Toast.makeText(context, "Kindly update Job Type ", Toast.LENGTH_SHORT);
                        toast.show();
                        return true;
                    }

                    // A land rate reference is demanded only when the job has at least one report;
                    // a job with only certificates passes with none.
                    if(job.getReportsCount()>0 && job.getLandRateReferences()==0){
                        toast = Toast.makeText(context, "Add Atleast a Land Rate Reference", Toast.LENGTH_SHORT);
                        toast.show();
                        return true;
                    }

                    // This holds even when the job has no reports: a report status of 0 always
                    // blocks.
                    if(job.getReportStatus()==0){
                        toast = Toast.makeText(context, "Report Not Uploaded", Toast.LENGTH_SHORT);
                        toast.show();
                        return true;
                    }

                    // Reached only when every check passes. The status changes only if the user
                    // confirms the dialog, so until the list is rebound with new data the card
                    // keeps its open colour.
                    requestValidation(job, 2);

                    return true;

                } else if (job.getStatus() == 3 && job.getLock() == 1 && job.getEmpId().equals(FirebaseAuth.getInstance().getCurrentUser().getEmail()) ){

                    // Approval needs full payment. With pay 5000 and 3000 received, or with more
                    // received than pay, the long toast below shows instead of the dialog.
                    if (job.getPay() == job.getPayReceived()) {

                        iOSDialog sentApprovalDialog = new iOSDialog(context, "", "", false, null, true);
                        sentApprovalDialog.setTitle("Request for Approval Job");
                        sentApprovalDialog.setSubtitle("Are you sure to request for this job?");
                        sentApprovalDialog.setPositive("Yes", new iOSDialogClickListener() {
                            @Override
                            public void onClick(final iOSDialog dialog) {
                                // Sets status 1, unlocks the job and stamps aDate, the third of
                                // the dates the card's dates line can list.
                                HashMap<String,Object> updatedStatus = new HashMap<>();
                                updatedStatus.put("status", 1);
                                updatedStatus.put("lock", 0);
                                updatedStatus.put("aDate", new Date());
                                ((JobsActivity) context).showLoader();

                                // The cast above means this path works only when context is a
                                // JobsActivity. The completion listener runs whether the write
                                // succeeded or failed, so the loader is hidden and the dialog
                                // closed in both cases.
                                FirebaseFirestore.getInstance().collection(AppConstants.JOBS_COLLECTION).document(job.getFirestore_id())
                                        .update(updatedStatus)
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                ((JobsActivity) context).hideLoader();
                                                // dismiss dialog
                                                dialog.dismiss();

                                                // show toast message

                                                String message = "Error in sending Job";

                                                // The error text is the default and is replaced only
                                                // on success.
                                                if (task.isSuccessful()) {
                                                message = "Successfully Sent";
                                                }

                                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                                            }
                                        });

                            }
                        });
                        // Declining closes the dialog without writing anything.
                        sentApprovalDialog.setNegative("No", new iOSDialogClickListener() {
                            @Override
                            public void onClick(iOSDialog dialog) {
                                dialog.dismiss();
                            }
                        });
                        sentApprovalDialog.show();

                    } else {

                        toast = Toast.makeText(context, "Total Payment is not recieved", Toast.LENGTH_LONG);
                        toast.show();
                    }

                }

                return true;
            }
        });

        // age of the job in whole days, 0 when the job has no date
        int daysAge = 0;
        // Whole days by integer division: a job dated 8.5 days ago gives 8. The divisor 86,400,000
        // fits in an int. A jDate in the future gives a negative age, which never reaches the
        // 7-day mark below.
        if (job.getjDate() != null) {
            Date date = new Date();
            long timeDiff = date.getTime() - job.getjDate().getTime();
            daysAge = (int) (timeDiff / (1000 * 60 * 60 * 24));
        }

        // Starts with jDate, or "NA" without one, then appends each later date that exists after "
        // / ". A job with only jDate and aDate shows two dates and no gap for the missing vDate,
        // so a date's position doesn't say which one it is.
        String datesLine = "";
        if (job.getjDate() != null)
            datesLine = dateFormat.format(job.getjDate());
        else
            datesLine = "NA";

        if (job.getvDate() != null)
            datesLine = datesLine + " / " + dateFormat.format(job.getvDate());

        if (job.getaDate() != null)
            datesLine = datesLine + " / " + dateFormat.format(job.getaDate());

        if (job.getcDate() != null)
            datesLine = datesLine + " / " + dateFormat.format(job.getcDate());

        holder.payReceived.setText("Received : "+currencyFormat.format(job.getPayReceived())+"");
        holder.dates.setText(datesLine);
        holder.bank.setText("Bank: "+job.getBankName()+" ");

        // Type 1 is direct, 2 indirect, and any other value, including 0, shows "No Job Type".
        if(job.getJobType()==2){
            holder.jobType.setText("Indirect Job");
        }else if(job.getJobType()==1){
            holder.jobType.setText("Direct Job");
        }else{
            holder.jobType.setText("No Job Type");
        }

        // Colour precedence: critical with delay type 0, critical with delay type 1, faulty, then
        // the status colours. A critical job with any other delay type falls through to the later
        // branches. Every branch sets all nine text colours and the backgrounds, so a recycled
        // card keeps nothing from its previous row. The age colouring lives only in the last
        // branch, so critical and faulty cards never get it.
        if (job.isCritical() && job.getDelayType() == 0) {

            holder.name.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.jobId.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.address.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.phone.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.pay.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.payReceived.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.dates.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.bank.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.jobType.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.linearLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.mostCriticalJobs));
            holder.jobCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.mostCriticalJobs));

        } else if (job.isCritical() && (job.getDelayType() == 1)) {

            holder.name.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.jobId.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.address.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.phone.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.pay.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.payReceived.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.dates.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.bank.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.jobType.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.linearLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.criticalJobs));
            holder.jobCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.criticalJobs));

        } else if (job.isFaulty()) {

            holder.name.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.jobId.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.address.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.phone.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.pay.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.payReceived.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.dates.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.bank.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.jobType.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.jobCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.textColor1));
            holder.linearLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.textColor1));

        } else {

            holder.name.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.jobId.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.address.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.phone.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.pay.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            holder.payReceived.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            holder.dates.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.bank.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.jobType.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.linearLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            // the card's own white for a status and lock that no colour below is set for
            holder.jobCard.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

            // Later writes win. Status 3 first takes the validated colour when received equals
            // pay, else light grey. Status 3 with lock 0 is then repainted with three whatever the
            // payment, so only status 3 with another lock keeps the payment colour. Status 2 with
            // a lock other than 1, and any status outside 0 to 4, keep the white set above.
            if (job.getStatus() == 3) {
                if (job.getPayReceived() == job.getPay())
                    holder.jobCard.setBackgroundColor(context.getResources().getColor(R.color.validatedJobs));
                else
                    holder.jobCard.setBackgroundColor(context.getResources().getColor(R.color.lightgrey));
            }
            // if status of job is open
            if (job.getStatus() == 0)
                holder.jobCard.setBackgroundColor(ContextCompat.getColor(context, R.color.openJobs));
            else if (job.getStatus() == 1)
                holder.jobCard.setBackgroundColor(ContextCompat.getColor(context, R.color.closeJobs));
            else if (job.getStatus() == 4)
                holder.jobCard.setBackgroundColor(ContextCompat.getColor(context, R.color.cancelledJobs));
            else if (job.getStatus() == 3 && job.getLock() == 0)
                holder.jobCard.setBackgroundColor(ContextCompat.getColor(context, R.color.three));
            else if(job.getStatus() == 2 && job.getLock() == 1)
                holder.jobCard.setBackgroundColor(ContextCompat.getColor(context, R.color.approveJobs));

            // mark jobs that are 7 or more days old, unless closed
            if (daysAge >= 7 && job.getStatus() != 1) {
                // Age overrides every status colour except on closed jobs: a 9-day-old open job
                // turns critical.
                holder.jobCard.setBackgroundColor(ContextCompat.getColor(context, R.color.criticalJobs));
            }

            // Runs after the 7-day check, so a job 20 days old ends with the most critical colour.
            if(daysAge >= 15 && job.getStatus() != 1) {
                holder.jobCard.setBackgroundColor(ContextCompat.getColor(context, R.color.mostCriticalJobs));
            }

        }  // end of else for normal cases
    }

    /**
     * Both are set in onCreateViewHolder each time a holder is created, and are read by binding,
     * the listeners and the dialogs.
     */
    Context context;
    Vibrator vibrator;

    @Override
    public JobViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This context opens screens and shows toasts and dialogs, and it is cast to JobsActivity
        // in the approval path.
        context = parent.getContext();
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        return new JobViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.jobitem, parent, false));
    }

    /**
     * Looks up the card's views once per holder, so binding only sets their text and colours.
     */
    class JobViewHolder extends RecyclerView.ViewHolder {

        TextView jobId, name, address, phone, pay, dates, payReceived,bank,jobType;

        CardView jobCard;

        LinearLayout linearLayout;

        public JobViewHolder(View v) {
            super(v);
            jobId = v.findViewById(R.id.n);
            name = v.findViewById(R.id.name);
            address = v.findViewById(R.id.address);
            phone = v.findViewById(R.id.phone);
            pay = v.findViewById(R.id.pay);
            dates = v.findViewById(R.id.date);
            payReceived = v.findViewById(R.id.payReceived);
            bank=v.findViewById(R.id.bank);

            jobCard = v.findViewById(R.id.jobcard);

            linearLayout = v.findViewById(R.id.linearLayout);

            jobType=v.findViewById(R.id.jobType);
        }

    }


    /**
     * Asks for confirmation, then marks the job as sent for validation.
     * @param job
     * @param i
     */
    public void requestValidation(final JobBean job, int i) {

        // Sets status 3 and clears critical, so on rebind the card no longer takes a critical
        // colour. The dialog closes when the write finishes, and a failed write shows an error.
        iOSDialog requestDialog = new iOSDialog(context, "", "", false, null, true);
        requestDialog.setTitle("Request Validation");
        requestDialog.setSubtitle("Are you sure to request for validation?");
        requestDialog.setPositive("Yes", new iOSDialogClickListener() {
            @Override
            public void onClick(final iOSDialog dialog) {
                FirebaseFirestore.getInstance().collection(AppConstants.JOBS_COLLECTION).document(job.getFirestore_id())
                        .update("status",3, "critical",false)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {

                                // The dialog closes on success and failure alike; only a failure
                                // shows a toast, and success shows no message.
                                dialog.dismiss();
                                if (!task.isSuccessful())
                                    Toast.makeText(context, "Error in sending Job", Toast.LENGTH_SHORT).show();

                            }
                        });

            }
        });
        // Declining closes the dialog and leaves the job unchanged.
        requestDialog.setNegative("No", new iOSDialogClickListener() {
            @Override
            public void onClick(iOSDialog dialog) {
                dialog.dismiss();

            }
        });
        requestDialog.show();

    }

}
