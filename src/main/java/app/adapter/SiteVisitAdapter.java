/*
 * Lists field visits. Each row shows a visit id built from the job id and Firestore id, the
 * attendance date-time or a blank, and a location summary cut down to its address part. Each bind
 * sets all three fields, so a recycled row keeps no text from its previous visit.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solteto.meoraemp.R;
import com.solteto.meoraemp.beans.FieldVisitBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class SiteVisitAdapter extends RecyclerView.Adapter<SiteVisitAdapter.SiteVisitHolder> {

    ArrayList<FieldVisitBean> visits;
    Context context;

    public SiteVisitAdapter(ArrayList<FieldVisitBean> visits) {
        this.visits = visits;
    }

    @Override
    public int getItemCount() {
        return visits.size();
    }

    @Override
    public void onBindViewHolder(SiteVisitHolder holder, int position) {
        FieldVisitBean visit=visits.get(position);
        // The id is built the same way as in the discussion list but without a suffix. Job J7 with
        // Firestore id "0" shows "J7".
        holder.visitId.setText(visit.getJobId()+(visit.getFirestoreId().equals("0") ? "" : (" - "+visit.getFirestoreId())));

        // When there is no attendance date yet, the date view is blank.
        if (visit.getAttDate() != null) {
            holder.visitDate.setText(SimpleDateFormat.getDateTimeInstance().format(visit.getAttDate()));
        } else {
            holder.visitDate.setText("");
        }
        // Stays empty when there is no location text, which clears any text left on a recycled
        // row.
        String details = "";
        if (visit.getLocationText() != null) {
            // Only the text before the first "~" is used. The text shown starts from the word
            // "Address", or is all of it when that word is missing.
            details = visit.getLocationText().split("~")[0];
            // For "Site 1 Address Main St~12.3,45.6", split keeps "Site 1 Address Main St".
            // indexOf returns 7, so the row shows "Address Main St". A missing word gives -1,
            // which Math.max turns into 0.
            details = details.substring(Math.max(0, details.indexOf("Address")));
        }

        holder.visitDetails.setText(details);
    }

    @Override
    public SiteVisitHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stored for inflation. Binding uses no resources.
        context = parent.getContext();
        return
                new SiteVisitHolder(LayoutInflater.from(context).inflate(R.layout.site_visit, parent, false));
    }

    class SiteVisitHolder extends RecyclerView.ViewHolder {
        TextView visitId, visitDate, visitDetails;

        public SiteVisitHolder(View itemView) {
            super(itemView);
            visitId = itemView.findViewById(R.id.visitId);
            visitDate = itemView.findViewById(R.id.visitDate);
            visitDetails = itemView.findViewById(R.id.visitDetails);
        }
    }
}
