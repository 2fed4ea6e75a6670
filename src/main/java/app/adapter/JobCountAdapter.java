/*
 * Binds a list of StatBean items to rows from the jobcount layout, each row showing a title and
 * its stats value.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solteto.meoraemp.R;
import com.solteto.meoraemp.beans.StatBean;

import java.util.ArrayList;

public class JobCountAdapter extends RecyclerView.Adapter<JobCountAdapter.JobCountHolder> {

    ArrayList<StatBean> items;
    Context context;

    /**
     * No Context is passed in. It is taken from the parent in onCreateViewHolder.
     */
    public JobCountAdapter(ArrayList<StatBean> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(JobCountHolder holder, int position) {
        holder.title.setText(items.get(position).getTitle());
        // getStatsValue is passed to setText directly, so its type decides which TextView overload
        // is used.
        holder.stats.setText(items.get(position).getStatsValue());
    }

    @Override
    public JobCountHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stored for inflation only. Binding uses no resources.
        context = parent.getContext();
        return new JobCountHolder(LayoutInflater.from(context).inflate(R.layout.jobcount, parent, false));
    }

    class JobCountHolder extends RecyclerView.ViewHolder {
        TextView title, stats;

        public JobCountHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            stats = itemView.findViewById(R.id.stats);

        }
    }
}
