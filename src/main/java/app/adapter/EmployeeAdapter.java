/*
 * Lists employees, showing each one's name, id and department. onBindViewHolder passes the
 * employee at a position to the holder's bind method. bind fills the three text views and reports
 * failures with a toast using the Context captured when a row view is created.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.solteto.meoraemp.R;
import com.solteto.meoraemp.beans.Employee;

import java.util.ArrayList;

public class EmployeeAdapter extends RecyclerView.Adapter<EmployeeAdapter.EmployeeViewHolder> {
    Context context;
    ArrayList<Employee> employees;

    public EmployeeAdapter(ArrayList<Employee> employees) {
        this.employees = employees;
    }

    @Override
    public int getItemCount() {
        return employees.size();
    }

    @Override
    public void onBindViewHolder(EmployeeViewHolder employeeViewHolder, int i) {
        employeeViewHolder.bind(employees.get(i));
    }

    @Override
    public EmployeeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Kept for bind's error toast, so a row must be created before any bind can report an
        // error.
        context=viewGroup.getContext();
        return new EmployeeViewHolder(LayoutInflater.from(context).
                inflate(R.layout.employee,viewGroup,false));
    }

    class EmployeeViewHolder extends RecyclerView.ViewHolder {

        TextView typeText,nameText,empIdText;
        public EmployeeViewHolder(View view) {
            super(view);
            nameText=view.findViewById(R.id.name);
            typeText=view.findViewById(R.id.type);
            empIdText=view.findViewById(R.id.empId);
        }

        /**
         * Any exception thrown while reading the employee or setting text is caught and shown as a
         * toast. Fields set before the failure keep their new text, and the rest keep whatever the
         * recycled row held. Null values do not throw here; they print as "null".
         */
        public void bind(Employee employee) {
            try {
                nameText.setText("Name : "+employee.getEmpName());
                empIdText.setText("Employee Id : "+employee.getEmp_id());
                // Appending "" makes setText receive a String. If the department were numeric,
                // TextView would otherwise read it as a resource id.
                typeText.setText(employee.getEmpDept()+"");
            }catch (Exception exception){
                Toast.makeText(context,"Error Emp Detials",Toast.LENGTH_LONG).show();
            }

        }
    }
}
