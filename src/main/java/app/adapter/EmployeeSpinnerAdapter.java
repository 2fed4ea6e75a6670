/*
 * Lists employees in a BaseAdapter, one row per employee, showing the employee id and the
 * upper-cased name. Every call to getView inflates a new row from the layout id given to the
 * constructor and does not reuse convertView. getItem returns null and getItemId returns 0 for
 * every index, so a caller that needs the chosen Employee must look it up in its own list by
 * position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solteto.meoraemp.R;
import com.solteto.meoraemp.beans.Employee;

import java.util.ArrayList;

public class EmployeeSpinnerAdapter extends BaseAdapter {
    Context context;
    private ArrayList<Employee> employees;

    private int layoutResId;

    public EmployeeSpinnerAdapter(Context c, int id, ArrayList<Employee> list) {
        layoutResId = id;
        this.context= c;
        this.employees=list;
    }

    @Override
    public int getCount() {
        return employees.size();

    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View row = LayoutInflater.from(context).inflate(layoutResId, viewGroup,false);
        TextView text = row.findViewById(R.id.spinner_text);
        // An id of E12 and a name of ravi show as "E12      RAVI", with six spaces between them. A
        // null name would throw at toUpperCase.
        text.setText(employees.get(i).getEmp_id()+"      " +
                employees.get(i).getEmpName().toUpperCase()
        );


        return row;
    }
}
