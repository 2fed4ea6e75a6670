/*
 * Employee record holding contact, department, salary, login, location, device and job-count
 * fields, along with a yearly increment calculation. It implements Serializable so it can be
 * passed as an Intent extra, and the public no-argument constructor with getters and setters
 * serves Firestore's object mapping. calculateFinalFactor uses joinDate, addition and factorValue
 * through getDiffYears and stores its result in finalValue. setDummyCases keeps dummyCasesCount in
 * step with the list, and toString masks the password.
 */
package com.solteto.meoraemp.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Employee implements Serializable {
    String empName;
    String empEmail;
    String empPhone;
    String empDept;
    String empAddress;
    double empSalary;
    String empPassword;
    Date empDate;
    int empType;
    double latitude;
    double longitude;

    String firestore_id;
    String admin_id;
    String emp_id;
    String token;
    String picUrl;
    int status;
    Date lastSeen;
    String deviceManufacturer;
    String instanceId;
    /**
     * Public fields, so writes that bypass setDummyCases leave the count out of step with the
     * list.
     */
    public ArrayList<String> dummyCases;
    public int dummyCasesCount;
    /**
     * The three job counts are stored separately; nothing here keeps allJobs equal to openJobs
     * plus closedJobs.
     */
    long openJobs;
    long closedJobs;
    long allJobs;
    int empCategory;
    Date joinDate;

    /**
     * finalValue is overwritten by each calculateFinalFactor call; factorValue is the fixed amount
     * that call adds or subtracts.
     */
    public double factorValue;
    public double finalValue;
    /**
     * Chooses whether calculateFinalFactor adds factorValue (true) or subtracts it (false).
     */
    boolean addition;
    int workingHours;

    /**
     * Required by Firestore's toObject and by the mapping that fills the fields through setters.
     */
    public Employee() {
    }

    /**
     * Sets the core profile without ids; the next constructor adds firestore_id, emp_id and
     * admin_id.
     */
    public Employee(String empName, String empEmail, String empPhone, String empDept, String empAddress, double empSalary, String empPassword, Date empDate, int status, int empType, double latitude, double longitude) {
        this.empName = empName;
        this.empEmail = empEmail;
        this.empPhone = empPhone;
        this.empDept = empDept;
        this.empAddress = empAddress;
        this.empSalary = empSalary;
        this.empPassword = empPassword;
        this.empDate = empDate;
        this.status = status;
        this.empType = empType;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public Employee(String firestore_id, String empName, String empEmail, String empPhone, String empDept, String empAddress, double empSalary, String empPassword, Date empDate, int status, int empType, double latitude, double longitude, String emp_id, String admin_id) {
        this.firestore_id = firestore_id;
        this.empName = empName;
        this.empEmail = empEmail;
        this.empPhone = empPhone;
        this.empDept = empDept;
        this.empAddress = empAddress;
        this.empSalary = empSalary;
        this.empPassword = empPassword;
        this.empDate = empDate;
        this.status = status;
        this.empType = empType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.emp_id = emp_id;
        this.admin_id = admin_id;
    }

    // whole years between the dates, minus the given offset (never below 0)
    public static int getDiffYears(Date first, Date last, int offset) {
        Calendar start = getCalendar(first);
        Calendar end = getCalendar(last);
        // Starts from the calendar-year difference and drops one when the month and day of last
        // fall before those of first, so only completed years count.
        int diff = end.get(Calendar.YEAR) - start.get(Calendar.YEAR);
        if (start.get(Calendar.MONTH) > end.get(Calendar.MONTH) ||
                (start.get(Calendar.MONTH) == end.get(Calendar.MONTH) && start.get(Calendar.DATE) > end.get(Calendar.DATE))) {
            // Example: first in June, last in March three calendar years later, so 3 drops to 2
            // because June is later than March; with offset 1 the method returns 1, and with
            // offset 3 it returns 0.
            diff--;
        }
        if(diff<offset)return 0;
        return (diff-offset);
    }
    public static Calendar getCalendar(Date date) {
        // A new Calendar in the default time zone and locale on each call, so the two dates in
        // getDiffYears never share one.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    public double calculateFinalFactor(double baseValue, int offset){
        // Completed years since joinDate minus offset, counting from today; with no joinDate this
        // is 0.
        double increamentCycles = joinDate != null ? getDiffYears(joinDate, new Date(), offset):0;
        double percentIncrement = increamentCycles * 0.01;
        // Example: baseValue 20000, four completed years, offset 1 gives 3 cycles, 0.03 and an
        // increment of 600.
        double increamentValue = baseValue*percentIncrement;
        // Continuing the example with factorValue 100: addition gives 700, otherwise 500; with no
        // joinDate the result is plus or minus factorValue alone.
        finalValue = addition?increamentValue+factorValue:increamentValue-factorValue;
        return finalValue;
    }

    public boolean isAddition() {
        return addition;
    }

    public void setAddition(boolean addition) {
        this.addition = addition;
    }

    public Date getJoinDate() {
        return joinDate;
    }

    public void setJoinDate(Date joinDate) {
        this.joinDate = joinDate;
    }

    public double getFactorValue() {
        return factorValue;
    }

    public void setFactorValue(double factorValue) {
        this.factorValue = factorValue;
    }

    public int getEmpCategory() {
        return empCategory;
    }

    public void setEmpCategory(int empCategory) {
        this.empCategory = empCategory;
    }

    public String getEmp_id() {
        return emp_id;
    }

    public void setEmp_id(String emp_id) {
        this.emp_id = emp_id;
    }

    public String getEmpName() {
        return empName;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public String getEmpEmail() {
        return empEmail;
    }

    public void setEmpEmail(String empEmail) {
        this.empEmail = empEmail;
    }

    public String getEmpPhone() {
        return empPhone;
    }

    public void setEmpPhone(String empPhone) {
        this.empPhone = empPhone;
    }

    public String getEmpDept() {
        return empDept;
    }

    public void setEmpDept(String empDept) {
        this.empDept = empDept;
    }

    public String getEmpAddress() {
        return empAddress;
    }

    public void setEmpAddress(String empAddress) {
        this.empAddress = empAddress;
    }

    public double getEmpSalary() {
        return empSalary;
    }

    public void setEmpSalary(double empSalary) {
        this.empSalary = empSalary;
    }

    public String getEmpPassword() {
        return empPassword;
    }

    public void setEmpPassword(String empPassword) {
        this.empPassword = empPassword;
    }

    public Date getEmpDate() {
        return empDate;
    }

    public void setEmpDate(Date empDate) {
        this.empDate = empDate;
    }

    public String getFirestore_id() {
        return firestore_id;
    }

    public void setFirestore_id(String firestore_id) {
        this.firestore_id = firestore_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getEmpType() {
        return empType;
    }

    public void setEmpType(int empType) {
        this.empType = empType;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAdmin_id() {
        return admin_id;
    }

    public void setAdmin_id(String admin_id) {
        this.admin_id = admin_id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public Date getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(Date lastSeen) {
        this.lastSeen = lastSeen;
    }

    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    public void setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public ArrayList<String> getDummyCases() {
        return dummyCases;
    }

    public void setDummyCases(ArrayList<String> dummyCases) {
        this.dummyCases = dummyCases;
        // A null list leaves the previous count in place rather than resetting it to 0.
        if(dummyCases != null)
        dummyCasesCount = dummyCases.size();
    }

    public long getOpenJobs() {
        return openJobs;
    }

    public void setOpenJobs(long openJobs) {
        this.openJobs = openJobs;
    }

    public long getClosedJobs() {
        return closedJobs;
    }

    public void setClosedJobs(Long closedJobs) {
        // Takes a boxed Long so a missing value maps to 0; the other count setters take
        // primitives.
        this.closedJobs = closedJobs != null?closedJobs:0;
    }

    public long getAllJobs(){
        return allJobs;
    }

    public void setAllJobs(long allJobs) {
        this.allJobs = allJobs;
    }

    public int getWorkingHours() {
        return workingHours;
    }

    public void setWorkingHours(int workingHours) {
        this.workingHours = workingHours;
    }

    @Override
    public String toString() {
        // The password prints as "****" when set and as null when unset; joinDate, job counts,
        // category and several other fields are left out.
        return "EmpBean{" +
                "empName='" + empName + '\'' +
                ", empEmail='" + empEmail + '\'' +
                ", empPassword='" + (empPassword != null ? "****" : null) + '\'' +
                ", empPhone='" + empPhone + '\'' +
                ", empAddress='" + empAddress + '\'' +
                ", empDept='" + empDept + '\'' +
                ", empDate=" + empDate +
                ", admin_id='" + admin_id + '\'' +
                ", firestore_id='" + firestore_id + '\'' +
                ", token='" + token + '\'' +
                ", emp_id='" + emp_id + '\'' +
                ", picUrl='" + picUrl + '\'' +
                ", status=" + status +
                ", empType=" + empType +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", empSalary=" + empSalary +
                '}';
    }
}
