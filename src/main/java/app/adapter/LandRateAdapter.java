/*
 * Lists land rate references, each with a name, a rate and a round picture that Picasso loads from
 * its URL. Tapping a picture that has a URL opens ShowImageActivity with the URL as the "picUrl"
 * extra. The context for that comes from onCreateViewHolder, so a holder must be created before
 * any tap.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solteto.meoraemp.R;
import com.solteto.meoraemp.activities.ShowImageActivity;
import com.solteto.meoraemp.beans.LandRateRecord;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class LandRateAdapter extends RecyclerView.Adapter<LandRateAdapter.LandRateViewHolder> {

    /**
     * The caller's list, used as is; getItemCount and every bind read it directly.
     */
    ArrayList<LandRateRecord> items;
    Context context;


    public LandRateAdapter(ArrayList<LandRateRecord> items){
        this.items = items;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder( LandRateViewHolder holder, int position) {
        holder.landRate.setText(items.get(position).getLandRate());
        holder.name.setText(items.get(position).getName());

        // A picture is loaded only for a non-empty URL. Otherwise the holder drops the load and
        // image of the row it showed before, and shows the blank placeholder.
        if (items.get(position).getPicUrl()!=null && items.get(position).getPicUrl().length()>0){
            Picasso.get().load(items.get(position).getPicUrl()).into(holder.picture);
        } else {
            Picasso.get().cancelRequest(holder.picture);
            holder.picture.setImageResource(R.color.lightgrey);
        }

        // The URL is checked again at tap time, so tapping a placeholder picture does nothing.
        holder.picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (items.get(position).getPicUrl()!=null && items.get(position).getPicUrl().length()>0){
                    context.startActivity(new Intent(context, ShowImageActivity.class).putExtra("picUrl",items.get(position).getPicUrl()));
                }

            }
        });
    }

    @Override
    public LandRateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept for the picture listener, which starts the image screen with it.
        context=parent.getContext();
        return new LandRateViewHolder(LayoutInflater.from(context).inflate(R.layout.land_rate_refere, parent, false));
    }


    class LandRateViewHolder extends RecyclerView.ViewHolder {

        TextView name,landRate;
        LinearLayout  imageCard ;
        CircleImageView picture;

        public LandRateViewHolder(View v) {
            super(v);

            picture=v.findViewById(R.id.picture);

            imageCard=v.findViewById(R.id.imageCard);

            name = v.findViewById(R.id.name);
            landRate=v.findViewById(R.id.landRate);

        }
    }
}
