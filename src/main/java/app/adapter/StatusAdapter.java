/*
 * Shows status labels as selectable cards. The selected card has white text on the primary colour,
 * and the others have the colours reversed. A tap stores the tapped position in selectedPosition
 * and passes it to the StatusCallback. The card colours change only when rows are bound again.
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

import app.util.StatusCallback;

import java.util.ArrayList;

public class StatusAdapter extends RecyclerView.Adapter<StatusAdapter.StatusHolder> {

    ArrayList<String> labels;
    Context context;

    /**
     * Starts at 0, so the first label is highlighted until another card is tapped.
     */
    int selectedPosition=0;

    StatusCallback listener;

    public StatusAdapter(ArrayList<String> labels, StatusCallback callback) {
        this.labels = labels;
        this.listener = callback;
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    @Override
    public void onBindViewHolder(StatusHolder holder, final int position) {
        holder.statusText.setText(labels.get(position));

        // Both branches set both colours, because a recycled card may have been the selected one.
        if(selectedPosition==position){
            holder.statusText.setTextColor(context.getResources().getColor(R.color.white));
            holder.card.setCardBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
        }
        else {
            holder.statusText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            holder.card.setCardBackgroundColor(context.getResources().getColor(R.color.white));
        }

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener captures the position it was bound with and stores it before the
                // callback, so the callback and the next bind see the same selection.
                selectedPosition=position;
                listener.onStatus(selectedPosition);
            }
        });
    }

    @Override
    public StatusHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Set here because binding needs it to resolve colour resources.
        context = parent.getContext();
        return new StatusHolder(LayoutInflater.from(context).inflate(R.layout.status, parent, false));
    }

    class StatusHolder extends RecyclerView.ViewHolder {
        TextView statusText;
        CardView card;

        public StatusHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.cardView);
            statusText = itemView.findViewById(R.id.status);
        }
    }

}
