/*
 * Binds a list of attendance records to rows showing the day, whole hours worked, and separate
 * entry and exit panels with a timestamp, a message and a looked-up street address.
 * onCreateViewHolder captures the Context and builds the Geocoder, so every bind relies on at
 * least one holder having been created first. onBindViewHolder calls addressFromPoint
 * synchronously for each panel that has a message, and each lookup overwrites the shared addresses
 * field.
 */
package app.adapter;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solteto.meoraemp.R;
import com.solteto.meoraemp.beans.Attendance;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.firestore.GeoPoint;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AttendanceAdapter extends RecyclerView.Adapter<AttendanceAdapter.AttendanceViewHolder> {
    ArrayList<Attendance> items;
    Context context;

    @NonNull
    @Override
    public AttendanceViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        context=viewGroup.getContext();
        // A new Geocoder using the device's default locale replaces the previous one each time a
        // row view is created.
        geocoder = new Geocoder(context, Locale.getDefault());
        return new AttendanceViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.attendance_view,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(@NonNull AttendanceViewHolder holder, int i) {
        Attendance item=items.get(i);
        holder.dayText.setText(item.getEntry() !=null ? dateFormat.format(item.getEntry()) : "");
        // Integer division by 3,600,000 treats the difference as milliseconds and truncates, so
        // 9,000,000 ms (2.5 hours) shows as 2.
        long hours=item.getDifference()/(60 *60*1000);
        holder.hoursText.setText(""+hours);
        // Both branches set visibility because holders are recycled; without the GONE branch a row
        // with no entry would keep a panel from an earlier record.
        if (item.getEntry() !=null) {
            holder.entryDetails.setVisibility(View.VISIBLE);
            holder.entryDateText.setText(entryFormat.format(item.getEntry()));
            // A null message shows the fixed text "In Office" without a location, while a message
            // gets the looked-up address appended.
            if(item.getEntryMessage() !=null)
                holder.entryMessageText.setText(item.getEntryMessage()+"\n\nLocation: "+ addressFromPoint(item.getEntryLocation()));
            else
                holder.entryMessageText.setText("In Office");
        }
        else
        {
            holder.entryDetails.setVisibility(View.GONE);
        }
        if (item.getExit() !=null) {
            holder.exitDetails.setVisibility(View.VISIBLE);
            holder.exitDateText.setText(entryFormat.format(item.getExit()));
            if(item.getExitMessage() !=null)
                holder.exitMessageText.setText(item.getExitMessage()+"\n\nLocation: "+ addressFromPoint(item.getExitLocation()));
            else
                holder.exitMessageText.setText("In Office");
        }
        else
        {
            holder.exitDetails.setVisibility(View.GONE);
        }
    }

    /**
     * Uses a 12-hour clock with an AM/PM marker; the day-only format below is used for the row
     * heading.
     */
    SimpleDateFormat entryFormat=new SimpleDateFormat("dd MMM yyyy, hh:mm:ss a");
    SimpleDateFormat dateFormat=new SimpleDateFormat("E, dd MMM yyyy");
    Geocoder geocoder;
    List<Address> addresses;

    public class AttendanceViewHolder extends RecyclerView.ViewHolder {

        TextView dayText,hoursText,entryDateText,exitDateText,entryMessageText,exitMessageText;
        LinearLayout entryDetails,exitDetails;
        public AttendanceViewHolder(@NonNull View itemView) {
            super(itemView);
            dayText=itemView.findViewById(R.id.empRollNo);
            hoursText=itemView.findViewById(R.id.hours);
            entryDateText=itemView.findViewById(R.id.dateTimeEntry);
            exitDateText=itemView.findViewById(R.id.dateTimeExit);
            entryDetails=itemView.findViewById(R.id.entryDetails);
            entryMessageText=itemView.findViewById(R.id.entryMessage);
            exitDetails=itemView.findViewById(R.id.exitDetails);
            exitMessageText=itemView.findViewById(R.id.exitMessage);
        }
    }

    /**
     * Returns "" for a null point, for no results, or when the lookup throws IOException;
     * otherwise it returns the first address line of the first of up to two results.
     */
    private String addressFromPoint(GeoPoint point)
    {
        if(point==null)
            return "";

        LatLng position = new LatLng(point.getLatitude(), point.getLongitude());

        try {
            // Stores the result in the adapter-wide field, so the value is only meaningful until
            // the next lookup.
            addresses = geocoder.getFromLocation(position.latitude, position.longitude, 2);

            if(addresses.size() > 0)
                return addresses.get(0).getAddressLine(0);
        }catch (IOException ioException) {
            ioException.printStackTrace();
        }
        return "";
    }

    public AttendanceAdapter(ArrayList<Attendance> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
