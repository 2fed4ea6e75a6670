/*
 * Shows a single-choice list of type labels in which one position is highlighted. The selection
 * starts at the first item. setSelectedPosition changes it and redraws every row. The Context
 * captured when a row view is created supplies the colours used while binding.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.solteto.meoraemp.R;

import java.util.List;

public class EmpTypeAdapter extends RecyclerView.Adapter<EmpTypeAdapter.EmpTypeViewHolder> {
    List<String> items;
    Context context;

    public EmpTypeAdapter(List<String> items) {
        this.items = items;
    }

    /**
     * Only compared with bind positions; a value outside 0 to size-1 leaves every row
     * unhighlighted.
     */
    int selectedPosition=0;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @NonNull
    @Override
    public EmpTypeViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        context=viewGroup.getContext();
        return new EmpTypeViewHolder(LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.emp_type_list_item,viewGroup,false));

    }

    @Override
    public void onBindViewHolder(@NonNull EmpTypeViewHolder empTypeViewHolder, int i) {
        empTypeViewHolder.typeText.setText(items.get(i));

        // The selected row gets the primary-colour card with white text, and the others get the
        // inverse. Both branches set both colours because holders are recycled.
        if(i==selectedPosition){
            empTypeViewHolder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            empTypeViewHolder.typeText.setTextColor(context.getResources().getColor(R.color.white));
        }
        else{
            empTypeViewHolder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.white));
            empTypeViewHolder.typeText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A full refresh is needed because both the old and the new highlighted rows must be rebound.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    class EmpTypeViewHolder extends RecyclerView.ViewHolder{
        CardView cardView;
        TextView typeText;
        public EmpTypeViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView=itemView.findViewById(R.id.cardView);
            typeText=itemView.findViewById(R.id.empType);
        }
    }
}
