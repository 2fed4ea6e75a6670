/*
 * Adapts a list of BankAccount objects for list or spinner views. Each row is inflated from the
 * layout id given to the constructor and shows the account's toString() in its spinner_text view.
 * getCount reads the list kept by this class, and getItemId returns 0 for every row.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solteto.meoraemp.R;
import com.solteto.meoraemp.beans.BankAccount;

import java.util.ArrayList;

public class TextArrayAdapter extends ArrayAdapter<BankAccount> {


    Context context;
    private ArrayList<BankAccount> items;
    int layoutResId;
    public TextArrayAdapter(Context context, int textViewResourceId, ArrayList<BankAccount> objects) {
        // The superclass gets the same layout id and list, so inherited methods such as getItem
        // work on the same objects that getView shows.
        super(context, textViewResourceId, objects);
        this.context=context;
        this.layoutResId=textViewResourceId;
        items = objects;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, and convertView is ignored.
        View row = LayoutInflater.from(context).inflate(layoutResId,parent,false);
        TextView text = row.findViewById(R.id.spinner_text);
        text.setText(items.get(position).toString());

        return row;
    }

}
