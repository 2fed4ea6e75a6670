/*
 * Holds six strings for one account with plain getters and setters. It can be filled through the
 * full constructor or field by field after the empty one, and toString gives the spinner label.
 * The fields are package-private, so other classes in beans can reach them directly.
 */
package com.solteto.meoraemp.beans;

import java.io.Serializable;

/**
 * One of the company's bank accounts, read from "CompanyAccounts" and kept on a job.
 * Serializable because it travels inside JobBean.
 */
public class BankAccount implements Serializable {
    String uid;
    String name;
    String accountNumber;
    String bankName;
    String ifscCode;
    String branch;

    /**
     * Leaves every field null until the setters run.
     */
    public BankAccount() {
    }

    public BankAccount(String uid, String name, String accountNumber, String bankName, String ifscCode, String branch) {
        this.uid = uid;
        this.name = name;
        this.accountNumber = accountNumber;
        this.bankName = bankName;
        this.ifscCode = ifscCode;
        this.branch = branch;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getIfscCode() {
        return ifscCode;
    }

    public void setIfscCode(String ifscCode) {
        this.ifscCode = ifscCode;
    }

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    /**
     * The spinner text: the name, then the account number when there is one.
     */
    @Override
    public String toString() {
        // For example, name "Salary" with number "00123" gives "Salary - 00123", and an empty or
        // null number gives just "Salary". A null name with no number makes toString return null
        // itself.
        return accountNumber == null || accountNumber.isEmpty() ? name : name + " - " + accountNumber;
    }
}
