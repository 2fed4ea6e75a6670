/*
 * Lists field visits as discussion cards. Each card shows the job id, the Firestore id when it is
 * not "0", and the suffix " - Discussion". The card is green with a formatted meeting date-time
 * when a meeting date exists, and red with "Not Discussed" otherwise. The context that binding
 * uses for colour lookups is captured in onCreateViewHolder.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.solteto.meoraemp.R;
import com.solteto.meoraemp.beans.FieldVisitBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class SiteMeetingAdapter extends RecyclerView.Adapter<SiteMeetingAdapter.MeetingHolder> {

    ArrayList<FieldVisitBean> meetings;
    Context context;

    /**
     * The list is kept by reference, so changes to it show after the adapter is notified.
     */
    public SiteMeetingAdapter(ArrayList<FieldVisitBean> meetings) {
        this.meetings = meetings;
    }

    @Override
    public int getItemCount() {
        return meetings.size();
    }

    @Override
    public void onBindViewHolder(MeetingHolder holder, int position) {
        FieldVisitBean meeting = meetings.get(position);
        // Job J7 with Firestore id "0" shows "J7 - Discussion". With Firestore id "abc" it shows
        // "J7 - abc - Discussion". getFirestoreId must not be null, because equals is called on
        // it.
        holder.visitId.setText(meeting.getJobId()+(meeting.getFirestoreId().equals("0") ? "" : (" - "+meeting.getFirestoreId()))+" - Discussion");

        // A non-null meeting date marks the card green and shows the meeting date-time.
        // Otherwise the card is red and shows "Not Discussed".
        if (meeting.getEmpMeetingDate() != null) {
            holder.card.setCardBackgroundColor(context.getResources().getColor(R.color.green));
            // getDateTimeInstance formats with the device's default locale and style.
            holder.discussionTime.setText(SimpleDateFormat.getDateTimeInstance().format(meeting.getEmpMeetingDate()));

        } else {
            holder.card.setCardBackgroundColor(context.getResources().getColor(R.color.red));
            holder.discussionTime.setText("Not Discussed");
        }
    }

    @Override
    public MeetingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept for onBindViewHolder, which resolves the green and red colour resources through it.
        context = parent.getContext();
        return new MeetingHolder(LayoutInflater.from(context).inflate(R.layout.site_visit_meeting_view, parent, false));
    }

    class MeetingHolder extends RecyclerView.ViewHolder {
        TextView discussionTime, visitId;
        CardView card;

        public MeetingHolder(View itemView) {
            super(itemView);
            discussionTime = itemView.findViewById(R.id.discussiontime);
            visitId = itemView.findViewById(R.id.visitId);
            card = itemView.findViewById(R.id.cardView);
        }
    }


}
