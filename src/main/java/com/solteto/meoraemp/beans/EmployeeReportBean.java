/*
 * Holds one employee's report figures in public fields and derives pay from them. Callers fill in
 * the incentive components, salary, worked time, deductions and jobsNoIncentive, then call
 * calculateIncentiveTotal and calculateSalary. calculateTotalSalary reads netIncentive and the
 * empSalary that calculateSalary overwrites, so it must come after both. The first two methods
 * change their inputs in place, so each is meant to run once per report.
 */
package com.solteto.meoraemp.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class EmployeeReportBean implements Serializable {


    public double netIncentive;
    public double incentiveAfterAddition;
    public String empId;
    public String empName;
    public int empType;
    public double empSalary;
    public double executiveIncentive;
    public double typistIncentive;
    public double helperIncentive;
    public double payProcIncentive;
    public double jobProcIncentive;
    public double referenceIncentive;
    public double empIncentive;
    public double empTotalSalary;
    /**
     * Worked time in milliseconds; calculateSalary turns it into whole hours.
     */
    public long timeInMilliSeconds;
    public ArrayList<JobBean> jobsNoIncentive;
    public double jobProcTotalNoIncentive = 0;
    public int jobNoIncentiveCount = 0;

    public int empCategory;

    public double totalSubtraction;

    public double executiveTotal, typistTotal, helperTotal, payProcTotal, jobProcTotal, referenceTotal;


    public EmployeeReportBean() {
    }


    /**
     * Adds a per-job amount for each job in jobsNoIncentive onto jobProcIncentive, then sums the
     * six components into empIncentive. Example: a job with 2 estimates, 1 certificate and 5
     * reports adds 100 + 50 + 600 = 750.
     */
    public void calculateIncentiveTotal(double multiplier) {
        if (jobsNoIncentive != null) {
            for (int i = 0; i < jobsNoIncentive.size(); i++) {
                JobBean job = jobsNoIncentive.get(i);
                jobProcIncentive = jobProcIncentive + (double) (job.getEstimates() * 50);
                jobProcIncentive = jobProcIncentive + (double) (job.getCertificates() * 50);
                // at most 3 reports per job count towards the incentive
                jobProcIncentive = jobProcIncentive + (double) (job.getReportsCount() > 3 ? 3 * 200 : job.getReportsCount() * 200);

            }
        }
        empIncentive = executiveIncentive + typistIncentive + helperIncentive + payProcIncentive
                + referenceIncentive + jobProcIncentive;

        // With empIncentive 1000, multiplier 1.2 and totalSubtraction 100, netIncentive is 1100
        // and incentiveAfterAddition is 200, the part the multiplier added.
        netIncentive = empIncentive * multiplier;
        netIncentive = netIncentive - totalSubtraction;

        incentiveAfterAddition = (empIncentive * multiplier) - empIncentive;

    }

    /**
     * Replaces empSalary with a day rate times the worked hours. A null empId throws at equals. A
     * zero workingDays yields Infinity or NaN rather than an exception, because the division is
     * done in double.
     */
    public void calculateSalary(long officeTiming, long workingDays) {
        double createdSalary = empSalary / workingDays;
        // Integer division drops partial hours, so 5.9 hours counts as 5.
        long total = timeInMilliSeconds / 3600000;
        if (empId.equals("2")) {
            new StringBuilder().append(createdSalary).append(" ").append(total);
        }
        // hours beyond the office timing are cut, by at most 8
        if (total > officeTiming) {
            // Example: officeTiming 200 and 215 worked hours give 15 extra hours, capped to 8,
            // leaving 207.
            double extraHours = total - officeTiming;
            if (extraHours > 8) {
                extraHours = 8;
            }
            total = total - (long) extraHours;
        }
        if (empId.equals("2")) {
            new StringBuilder().append(createdSalary).append(" ").append(total);
        }
        createdSalary *= total;
        empSalary = createdSalary;

    }

    public void calculateTotalSalary() {
        empTotalSalary = netIncentive + empSalary;

    }

    @Override
    public String toString() {
        return "ReportBean{" +
                "empId='" + empId + '\'' +
                ", empName='" + empName + '\'' +
                ", empType=" + empType +
                ", empSalary=" + empSalary +
                ", executiveIncentive=" + executiveIncentive +
                ", typistIncentive=" + typistIncentive +
                ", helperIncentive=" + helperIncentive +
                ", payProcIncentive=" + payProcIncentive +
                ", jobProcIncentive=" + jobProcIncentive +
                ", referenceIncentive=" + referenceIncentive +
                ", empIncentive=" + empIncentive +
                ", empTotalSalary=" + empTotalSalary +
                '}';
    }
}
