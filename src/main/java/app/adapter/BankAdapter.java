/*
 * Shows bank records as cards coloured by their activation flag and supports text filtering. The
 * adapter keeps the caller's list as the visible items and a separate snapshot in allItems. filter
 * clears the visible list and rebuilds it from the snapshot. resetFilter replaces the snapshot
 * with whatever is visible at the time it is called. The list passed in is therefore changed in
 * place by filtering.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solteto.meoraemp.R;
import com.solteto.meoraemp.beans.BankDetails;

import java.util.ArrayList;
import java.util.Locale;

public class BankAdapter extends RecyclerView.Adapter<BankAdapter.BankViewHolder> {


    ArrayList<BankDetails> items;
    // Full, unfiltered copy of the list used as the source when filtering
    ArrayList<BankDetails> allItems;

    /**
     * The caller's list becomes the visible list itself and is not copied, while allItems starts
     * as a separate copy of its current contents.
     */
    public BankAdapter(Context context, ArrayList<BankDetails> items) {
        this.context = context;
        this.items = items;
        this.allItems = new ArrayList<>();
        this.allItems.addAll(items);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    Context context;


    @Override
    public BankViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.bank_listitem, viewGroup, false);
        return new BankViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BankViewHolder recyclerViewHolder, final int i) {

        recyclerViewHolder.nameText.setText(items.get(i).getBank_name().toUpperCase());
        recyclerViewHolder.addressText.setText("Address: " + items.get(i).getBank_address());
        recyclerViewHolder.emailText.setText("Email: " + items.get(i).getBank_email());
        recyclerViewHolder.phoneText.setText("Lanline: " + items.get(i).getLandline());


        // An activate value of 0 gives the deactive colour; any other value, such as 1 or 2, gives
        // the active colour.
        if (items.get(i).getActivate() == 0)
            recyclerViewHolder.cardView.setBackgroundColor(
                    ContextCompat.getColor(context, R.color.deactive));
        else
            recyclerViewHolder.cardView.setBackgroundColor(
                    ContextCompat.getColor(context, R.color.active));
    }


    public class BankViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, addressText, emailText, phoneText;
        CardView cardView;

        public BankViewHolder(final View view) {
            super(view);
            nameText = view.findViewById(R.id.libankname);
            addressText = view.findViewById(R.id.libankaddress);
            cardView = view.findViewById(R.id.bankcard);
            emailText = view.findViewById(R.id.libankEmail);
            phoneText = view.findViewById(R.id.libankPhone);


        }
    }

    /**
     * text must be non-null, since it is lower-cased directly. An empty query restores every
     * snapshot item; otherwise an item is kept when its lower-cased search() text contains the
     * query, so "Ban" matches search text containing "BANK".
     */
    public void filter(String text) {
        String search = text.toLowerCase(Locale.getDefault());

        items.clear();


        if (search.length() == 0) {
            items.addAll(allItems);
        } else {


            for (BankDetails bankitem : allItems) {
                if (bankitem.search().toLowerCase(Locale.getDefault()).contains(search.toLowerCase())) {
                    items.add(bankitem);
                }


            }
        }
        // Every row is redrawn because the visible list may have changed in any position.
        notifyDataSetChanged();

    }

    /**
     * Call this after reloading the visible list. If it runs while a filter is active, the
     * filtered subset becomes the new source, and later searches cannot bring back the hidden
     * items.
     */
    public void resetFilter() {
        allItems = new ArrayList<>();
        allItems.addAll(items);
    }
}
