/*
 * Renders job billing rows with contacts, a dated age in days, the company bank account, market
 * value and pay totals. Tapping a row opens a dialog whose options view the job, dial one of five
 * numbers, or, depending on the bill state, generate a bill or email it. Emailing sends a payload
 * to the Firebase callable "sendMailFunction" while a progress indicator shows. The Context
 * captured in onCreateViewHolder is shared by the dialog, dialling, activity launches and toasts.
 * userType decides whether the executive or the job procurer name is shown.
 */
package app.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.solteto.meoraemp.R;
import com.solteto.meoraemp.activities.GenerateBillActivity;
import com.solteto.meoraemp.activities.JobDetailsActivity;
import com.solteto.meoraemp.beans.JobBean;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;

import app.util.AppConstants;
import app.util.ProgressHelper;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BillAdapter extends RecyclerView.Adapter<BillAdapter.BillViewHolder> {
    private ArrayList<JobBean> items;
    private Context context;

    /**
     * A value of 1 shows the executive label and name; any other value shows the job procurer.
     */
    int userType;
    private SimpleDateFormat dateFormat=new SimpleDateFormat("dd MMM yyyy");
    private SimpleDateFormat dateTimeFormat=new SimpleDateFormat("dd MMM yyyy hh:mm:ss a");

    public BillAdapter(ArrayList<JobBean> items,int userType) {
        this.items = items;
        this.userType=userType;
    }

    /**
     * Captured once when the adapter is built, so the day counts in each row are measured against
     * this instant and do not advance while the adapter lives.
     */
    Date date=new Date();
    private NumberFormat currencyFormat=NumberFormat.getCurrencyInstance(new Locale("en","IN"));
    String currencySymbol="Rs.";

    @Override
    public BillViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
        // sendEmail later casts this Context to AppCompatActivity, so the list must be hosted
        // inside one.
        context = viewGroup.getContext();
        return new BillViewHolder(LayoutInflater.from(context).inflate(R.layout.bill_list_item, viewGroup, false));
    }

    void showContactOptions(final JobBean job) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        String[] items;
        // A billPrepared value of 2 makes entry 6 "Send Email"; a job still awaiting its bill gets
        // "Generate Bill" there. The array order must stay aligned with the switch cases below.
        if(job.getBillPrepared()==2)
            items = new String[]{
                "View Job",
                "Call Client",
                "Call Assignee - Mobile",
                "Call Assignee - Landline",
                "Call Branch Head - Mobile",
                "Call Branch Head - Landline",
                "Send Email"
            };
        else
            items = new String[]{
                "View Job",
                "Call Client",
                "Call Assignee - Mobile",
                "Call Assignee - Landline",
                "Call Branch Head - Mobile",
                "Call Branch Head - Landline",
                "Generate Bill"
            };

        dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int position) {

                // Position 0 opens the job details screen read-only with isEdit set to false.
                // Positions 1 to 5 dial the client, then the assignee's mobile and landline, then
                // the second person's mobile and landline. Position 6 rechecks billPrepared,
                // because the label shown there depends on it.
                switch (position) {
                    case 0:
                        Intent intent = new Intent(context, JobDetailsActivity.class);
                        intent.putExtra("isEdit", false);
                        intent.putExtra("job", job);
                        context.startActivity(intent);
                        break;
                    case 1:
                        dial(job.getjPhone());
                        break;
                    case 2:
                        dial(job.getContactPersonMobileNumber());
                        break;
                    case 3:
                        dial(job.getContactPersonLandline());
                        break;
                    case 4:
                        dial(job.getContactPersonMobileNumber1());
                        break;
                    case 5:
                        dial(job.getContactPersonLandline1());
                        break;
                    case 6:
                        if(job.getBillPrepared()==2)
                            sendEmail(job);
                        else
                            context.startActivity(new Intent(context, GenerateBillActivity.class).putExtra("jobBean", job));
                        break;
                }
            }
        });
        dialogBuilder.create().show();
    }

    /**
     * The progress indicator is dismissed in the completion callback whatever the outcome. A
     * failure toasts the exception message, and success toasts the string returned by the server
     * function.
     */
    private void sendEmail(JobBean job) {
        ProgressHelper.show((AppCompatActivity) context);

        callSendMailFunction(job)
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        ProgressHelper.dismiss();
                        if (!task.isSuccessful()) {
                            Exception e = task.getException();
                            Toast.makeText(context, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(context, "Message: "+task.getResult(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Builds the callable payload with the keys email, bankName, jobId, jobName, vDate and pdf.
     * When the job has a non-empty bills collection, pdf is that collection. Otherwise pdf is a
     * map holding the single PDF string under the key "65", or an empty map when there is no PDF
     * string.
     */
    private Task<String> callSendMailFunction(JobBean job) {
        Map<String, Object> data = new HashMap<>();
        data.put("email", job.getjEmail());
        data.put("bankName", job.getBillBankName());
        data.put("jobId", job.getJob_id());
        data.put("jobName", job.getBillPersonName());
        // The report date is preferred over vDate. The format is the full month name, a two-digit
        // day, a comma, then a four-digit year; with neither date it is empty.
        Date billDate = job.getReportDate() !=null ?job.getReportDate() :job.getvDate();
        data.put("vDate",billDate !=null ?new SimpleDateFormat("MMMM dd,yyyy").format(billDate) :"");

        if(job.getBills()!=null && job.getBills().size()>0)
            data.put("pdf",job.getBills());
        else {
            HashMap<String, String> map = new HashMap<>();
            if (job.getBillPDFString() != null)
                map.put("65", job.getBillPDFString());
            data.put("pdf", map);
        }

        // The callable's data is cast to String. A non-String payload or a null one makes this
        // continuation throw, so the returned task fails and sendEmail shows the error toast.
        return FirebaseFunctions.getInstance()
                .getHttpsCallable("sendMailFunction")
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, String>() {
                    @Override
                    public String then(@NonNull Task<HttpsCallableResult> task) {

                        // This continuation runs on either success or failure, but if the task
                        // has failed then getResult() will throw an Exception which will be
                        // propagated down.
                        String result = (String) task.getResult().getData();
                        result.toString();
                        return result;
                    }
                });
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and does not place the call. A
     * null number shows a toast instead, while an empty string still opens the dialer.
     */
    private void dial(String phone) {
        if (phone != null) {
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            context.startActivity(callIntent);
        } else {
            Toast.makeText(context, "Number not Available", Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onBindViewHolder(BillViewHolder viewHolder, int i) {
        // Declared final so the click listener below can capture the job bound to this position.
        final JobBean job=items.get(i);
        // A null name or phone appears as the text "null" here, because string concatenation
        // renders it that way.
        viewHolder.primaryContactText.setText(job.getjName()+"\n"+job.getjPhone());
        if(job.getContactPersonName()!=null)
            viewHolder.personText.setText(job.getContactPersonName());
        else
            viewHolder.personText.setText("");

        // Newlines are appended even when a number is missing, so the block always has three
        // lines: name, mobile, landline. setText above clears any text left over from a recycled
        // row before the appends.
        viewHolder.personText.append("\n");
        if(job.getContactPersonMobileNumber()!=null)
            viewHolder.personText.append( job.getContactPersonMobileNumber());

        viewHolder.personText.append("\n");
        if(job.getContactPersonLandline()!=null)
            viewHolder.personText.append( job.getContactPersonLandline());

        viewHolder.jobIdText.setText(job.getJob_id());
        // The report date wins over vDate, and a blank appears when both are null. The day count
        // in parentheses comes from AppConstants.daysBetween against the adapter's construction
        // time.
        if(job.getReportDate()!=null)
            viewHolder.dateText.setText(dateFormat.format(job.getReportDate())+" ( "+AppConstants.daysBetween(job.getReportDate(),date)+" days)");
        else if(job.getvDate()==null)
            viewHolder.dateText.setText("");
        else
            viewHolder.dateText.setText(dateFormat.format(job.getvDate())+" ( "+AppConstants.daysBetween(job.getvDate(),date)+" days)");

        if(job.getCompanyBankAccount()!=null) {
            viewHolder.bankAccountText.setText(job.getCompanyBankAccount().getName() +"\n"+ job.getCompanyBankAccount().getAccountNumber());
            viewHolder.bankDetailsText.setText(job.getCompanyBankAccount().getBankName() +"\n"+ job.getCompanyBankAccount().getIfscCode());
        }else {
            viewHolder.bankAccountText.setText("NA");
            viewHolder.bankDetailsText.setText("NA");
        }
        // The market value is stored as text and parsed to a double. A null or unparseable value,
        // such as "abc", shows "NA" instead of failing the bind.
        try {
            if(job.getMarketValue()!=null)
                viewHolder.marketValueText.setText(currencyFormat.format(Double.parseDouble(job.getMarketValue())));
            else
                viewHolder.marketValueText.setText("NA");
        }catch (NumberFormatException exc){
            viewHolder.marketValueText.setText("NA");
            exc.printStackTrace();
        }

        if(job.getContactPersonName1()!=null)
            viewHolder.person1Text.setText(job.getContactPersonName1());
        else
            viewHolder.person1Text.setText("");

        viewHolder.person1Text.append("\n");
        if(job.getContactPersonMobileNumber1()!=null)
            viewHolder.person1Text.append( job.getContactPersonMobileNumber1());

        viewHolder.person1Text.append("\n");
        if(job.getContactPersonLandline1()!=null)
            viewHolder.person1Text.append( job.getContactPersonLandline1());

        // A recorded contact time shows the timestamp on a green background. Without one the
        // background is grey and the text is cleared, which resets recycled rows.
        if(job.getPersonContactDate()!=null) {
            viewHolder.personLastContactText.setText(dateTimeFormat.format(job.getPersonContactDate()));
            viewHolder.personContactLayout.setBackgroundColor(context.getResources().getColor(R.color.green));
        }
        else {
            viewHolder.personLastContactText.setText("");
            viewHolder.personContactLayout.setBackgroundColor(context.getResources().getColor(R.color.grey1));
        }

        if(job.getPerson1ContactDate()!=null) {
            viewHolder.person1LastContactText.setText(dateTimeFormat.format(job.getPerson1ContactDate()));
            viewHolder.person1ContactLayout.setBackgroundColor(context.getResources().getColor(R.color.green));
        }
        else {
            viewHolder.person1LastContactText.setText("");
            viewHolder.person1ContactLayout.setBackgroundColor(context.getResources().getColor(R.color.grey1));
        }

        // The listener is replaced on every bind so that a recycled row opens the dialog for its
        // current job.
        viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showContactOptions(job);
            }
        });
        // A null or empty bank name shows "N/A"; otherwise it is shown upper-cased.
        if(job.getBankName() !=null && !job.getBankName().equals(""))
            viewHolder.bankText.setText(job.getBankName().toUpperCase());
        else
            viewHolder.bankText.setText("N/A");

        if(userType==1) {
            viewHolder.roleLabel.setText("EXECUTIVE");
            viewHolder.executiveText.setText(job.empName);
        }
        else {
            viewHolder.roleLabel.setText("JOB PROCURER");
            viewHolder.executiveText.setText(job.jPName);
        }

        // The pending amount is pay minus pay received; for example, 10000 pay with 4000 received
        // shows 6000 pending. Overpayment yields a negative amount.
        viewHolder.payReceivedText.setText(currencyFormat.format(job.getPayReceived()));
        viewHolder.totalPayText.setText(currencyFormat.format(job.getPay()));
        viewHolder.payPendingText.setText(currencyFormat.format(job.getPay()-job.getPayReceived()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Shows items after the caller has changed it.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    public int getUserType() {
        return userType;
    }

    /**
     * Changing the type does not redraw anything on its own; call refresh so that bound rows pick
     * up the new label and name.
     */
    public void setUserType(int userType) {
        this.userType = userType;
    }

    public class BillViewHolder extends RecyclerView.ViewHolder {

        TextView jobIdText,bankText,executiveText;
        TextView totalPayText,payReceivedText,payPendingText;
        TextView personText,person1Text,dateText,primaryContactText;
        TextView person1LastContactText,personLastContactText;
        TextView roleLabel,bankAccountText,bankDetailsText,marketValueText;
        LinearLayout rootLayout,personContactLayout,person1ContactLayout;

        public BillViewHolder(View view) {
            super(view);
            rootLayout = view.findViewById(R.id.linear_layout);
            personContactLayout = view.findViewById(R.id.personContact);
            person1ContactLayout = view.findViewById(R.id.person1Contact);
            jobIdText = view.findViewById(R.id.bill_job_id_value);
            bankText = view.findViewById(R.id.bill_bank_value);
            executiveText = view.findViewById(R.id.bill_executive_value);
            totalPayText = view.findViewById(R.id.totalPay);
            payReceivedText = view.findViewById(R.id.payReceived);
            payPendingText = view.findViewById(R.id.payPending);
            dateText = view.findViewById(R.id.dateValue);
            primaryContactText = view.findViewById(R.id.primaryContact);
            personText = view.findViewById(R.id.throughPerson);
            person1Text = view.findViewById(R.id.throughPerson1);
            person1LastContactText = view.findViewById(R.id.throughPersonLastContact1);
            personLastContactText = view.findViewById(R.id.throughPersonLastContact);
            marketValueText = view.findViewById(R.id.marketValue);
            roleLabel = view.findViewById(R.id.nameText);
            bankAccountText = view.findViewById(R.id.companyBankAccount);
            bankDetailsText = view.findViewById(R.id.companyBankDetails);

        }
    }
}
