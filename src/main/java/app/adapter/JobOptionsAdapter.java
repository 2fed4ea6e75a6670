/*
 * Shows job option cards. Each card pairs a title with the icon at the same index, gets a
 * background colour from the rainbow array, and opens JobsActivity with its position as the "type"
 * extra. The titles list and the icons array are matched only by position, so their orders must
 * agree. onCreateViewHolder stores the context and colours that binding and the click listener
 * use.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.solteto.meoraemp.R;
import com.solteto.meoraemp.activities.JobsActivity;

import java.util.ArrayList;

public class JobOptionsAdapter extends RecyclerView.Adapter<JobOptionsAdapter.OptionHolder> {

    ArrayList<String> titles;

    Context context;
    int[] colors;

    /**
     * Seven icons, matched to titles by index. The title at position 2 shows R.drawable.closed.
     */
    int[] icons = {R.drawable.requestedjobs,
            R.drawable.validated,
            R.drawable.closed,
            R.drawable.ic_employee,
            R.drawable.typist,
            R.drawable.ic_employee,
            R.drawable.payment
    };

    public JobOptionsAdapter(ArrayList<String> titles) {
        this.titles = titles;
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    @Override
    public void onBindViewHolder(OptionHolder holder, final int position) {
        holder.title.setText(titles.get(position));
        holder.icon.setImageResource(icons[position]);

        // Positions 0 through 5 use their own colour, and later positions use colour 0. Position 6
        // therefore gets colors[0].
        int pos=position;
        if(position<=5)
            pos=position;
        else {
            pos=0;
        }

        holder.card.setCardBackgroundColor(colors[pos]);

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bound position is sent as the "type" int extra, so the order of titles
                // decides which type each card opens.
                context.startActivity(new Intent(context, JobsActivity.class).putExtra("type", position));
            }
        });
    }

    @Override
    public OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        // Loaded here because a Context is first available in this method. Binding reads the array
        // afterwards.
        colors=context.getResources().getIntArray(R.array.rainbow);

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.optionitem, parent, false);
        return new OptionHolder(view);
    }

    class OptionHolder extends RecyclerView.ViewHolder {
        CardView card;
        TextView title;
        ImageView icon;

        public OptionHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.cardview);
            title = itemView.findViewById(R.id.jobs);
            icon = itemView.findViewById(R.id.icon);
        }
    }

}
