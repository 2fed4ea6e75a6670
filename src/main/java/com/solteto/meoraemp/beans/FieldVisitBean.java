/*
 * Carries one field visit record between the app and Cloud Firestore: the employee, the linked job
 * and its contact, visit and meeting dates, call status, and cash and distance expenses with
 * remarks. Every private or package field has a plain getter and setter. With no declared
 * constructor, the default no-argument one serves Firestore's object mapping. It implements
 * Serializable so the whole record can go through Java serialization.
 */
package com.solteto.meoraemp.beans;

import com.google.firebase.firestore.ServerTimestamp;

import java.io.Serializable;
import java.util.Date;

public class FieldVisitBean implements Serializable {

    /**
     * Holds the record's own id, kept apart from the job link fields jobId and jobFirestoreId.
     */
    String firestoreId;
    String empId;
    String empName;
    String empRollNo;
    String jobId;
    String jobFirestoreId;
    private int vehicleGroup;
    String locationText;
    Date jDate;
    String jPhone;
    String jName;
    String empPhone;
    /**
     * Date fields stay null until set, so callers formatting them need a null check.
     */
    Date empMeetingDate;
    Date eVDate;
    /**
     * Any int is accepted; no value is checked here.
     */
    int expensesVerified;
    /**
     * called and lastCallUpdate are set independently; nothing here keeps them in step.
     */
    boolean called;
    Date lastCallUpdate;
    /**
     * Public field with no getter or setter. Java serialization of this object also writes the
     * JobBean it refers to, which fails at runtime unless that object is serializable too.
     */
    public JobBean jobBean;

    /**
     * Primitive amounts default to 0.0, so an expense never set reads the same as a zero expense.
     */
    private double cashExp;
    private String cashExpRemarks;
    private double kmExp;
    private String kmExpRemarks;


    /**
     * Firestore fills this field with the server's write time when it is null on save; a value set
     * beforehand is written as given.
     */
    @ServerTimestamp
    Date attDate;

    public Date getAttDate() {
        return attDate;
    }

    public double getCashExp() {
        return cashExp;
    }

    public String getCashExpRemarks() {
        return cashExpRemarks;
    }

    public String getEmpId() {
        return empId;
    }

    public Date getEmpMeetingDate() {
        return empMeetingDate;
    }

    public String getEmpName() {
        return empName;
    }

    public String getEmpPhone() {
        return empPhone;
    }

    public String getEmpRollNo() {
        return empRollNo;
    }

    public int getExpensesVerified() {
        return expensesVerified;
    }

    public String getFirestoreId() {
        return firestoreId;
    }

    public String getJobFirestoreId() {
        return jobFirestoreId;
    }

    public String getJobId() {
        return jobId;
    }

    public double getKmExp() {
        return kmExp;
    }

    public String getKmExpRemarks() {
        return kmExpRemarks;
    }

    public Date getLastCallUpdate() {
        return lastCallUpdate;
    }

    public String getLocationText() {
        return locationText;
    }

    public int getVehicleGroup() {
        return vehicleGroup;
    }

    public Date geteVDate() {
        return eVDate;
    }

    public Date getjDate() {
        return jDate;
    }

    public String getjName() {
        return jName;
    }

    public String getjPhone() {
        return jPhone;
    }

    public boolean isCalled() {
        return called;
    }

    /**
     * Setting a non-null date here stops the server timestamp from being applied on the next
     * write.
     */
    public void setAttDate(Date attDate) {
        this.attDate = attDate;
    }

    public void setCalled(boolean called) {
        this.called = called;
    }

    public void setCashExp(double cashExp) {
        this.cashExp = cashExp;
    }

    public void setCashExpRemarks(String cashExpRemarks) {
        this.cashExpRemarks = cashExpRemarks;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public void setEmpMeetingDate(Date empMeetingDate) {
        this.empMeetingDate = empMeetingDate;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public void setEmpPhone(String empPhone) {
        this.empPhone = empPhone;
    }

    public void setEmpRollNo(String empRollNo) {
        this.empRollNo = empRollNo;
    }

    public void setExpensesVerified(int expensesVerified) {
        this.expensesVerified = expensesVerified;
    }

    public void setFirestoreId(String firestoreId) {
        this.firestoreId = firestoreId;
    }

    public void setJobFirestoreId(String jobFirestoreId) {
        this.jobFirestoreId = jobFirestoreId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public void setKmExp(double kmExp) {
        this.kmExp = kmExp;
    }

    public void setKmExpRemarks(String kmExpRemarks) {
        this.kmExpRemarks = kmExpRemarks;
    }

    public void setLastCallUpdate(Date lastCallUpdate) {
        this.lastCallUpdate = lastCallUpdate;
    }

    public void setLocationText(String locationText) {
        this.locationText = locationText;
    }

    public void setVehicleGroup(int vehicleGroup) {
        this.vehicleGroup = vehicleGroup;
    }

    public void seteVDate(Date eVDate) {
        this.eVDate = eVDate;
    }

    public void setjDate(Date jDate) {
        this.jDate = jDate;
    }

    public void setjName(String jName) {
        this.jName = jName;
    }

    public void setjPhone(String jPhone) {
        this.jPhone = jPhone;
    }

}
