/*
 * Four strings with getters and setters and only the implicit no-argument constructor, so each
 * field starts null. The account number and IFSC are named bankAccNumber and ifsc here, where
 * BankAccount uses accountNumber and ifscCode, so values do not carry between the two beans by
 * matching names.
 */
package com.solteto.meoraemp.beans;

/**
 * A company bank account as a bill names it for payment: read from "CompanyAccounts" and stored as
 * the bill's linkedBank.
 */
public class LinkedBank {

    String uid;
    String bankName;
    String bankAccNumber;
    String ifsc;

    public String getBankAccNumber() {
        return bankAccNumber;
    }

    public String getBankName() {
        return bankName;
    }

    public String getIfsc() {
        return ifsc;
    }

    public String getUid() {
        return uid;
    }

    public void setBankAccNumber(String bankAccNumber) {
        this.bankAccNumber = bankAccNumber;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setIfsc(String ifsc) {
        this.ifsc = ifsc;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        // Joins the bank name, account number and IFSC with ", "; any null field prints as "null".
        // The uid is not included.
        return bankName+", "+bankAccNumber+", "+ifsc;
    }
}
