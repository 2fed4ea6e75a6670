/*
 * Holds one bill: the job id it belongs to, bank name and address, construction and property
 * address, who it is billed to, the bill value and valuation charges, a chosen bill date, a
 * server-set creation time, the creator and a LinkedBank value. All fields are reached only
 * through getters and setters, and no totals or checks are computed here.
 */
package com.solteto.meoraemp.beans;

import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;

public class Bill {
    String jobId;
    String bankName;
    String bankAddress;
    String construction;
    String address;
    String billedTo;
    /**
     * billValue and valuationCharges are separate doubles; nothing here adds them or relates one
     * to the other.
     */
    double billValue;
    double valuationCharges;
    /**
     * billDate is set by the caller, while billCreationDate below is filled in by the Firestore
     * server on write when left null.
     */
    Date billDate;
    @ServerTimestamp
    Date billCreationDate;
    String generatedBy;
    LinkedBank linkedBank;


    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankAddress() {
        return bankAddress;
    }

    public void setBankAddress(String bankAddress) {
        this.bankAddress = bankAddress;
    }

    public String getConstruction() {
        return construction;
    }

    public void setConstruction(String construction) {
        this.construction = construction;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBilledTo() {
        return billedTo;
    }

    public void setBilledTo(String billedTo) {
        this.billedTo = billedTo;
    }

    public double getBillValue() {
        return billValue;
    }

    public void setBillValue(double billValue) {
        this.billValue = billValue;
    }

    public double getValuationCharges() {
        return valuationCharges;
    }

    public void setValuationCharges(double valuationCharges) {
        this.valuationCharges = valuationCharges;
    }

    public Date getBillDate() {
        return billDate;
    }

    public void setBillDate(Date billDate) {
        this.billDate = billDate;
    }

    public Date getBillCreationDate() {
        return billCreationDate;
    }

    public void setBillCreationDate(Date billCreationDate) {
        this.billCreationDate = billCreationDate;
    }

    public String getGeneratedBy() {
        return generatedBy;
    }

    public void setGeneratedBy(String generatedBy) {
        this.generatedBy = generatedBy;
    }

    public LinkedBank getLinkedBank() {
        return linkedBank;
    }

    public void setLinkedBank(LinkedBank linkedBank) {
        this.linkedBank = linkedBank;
    }
}
