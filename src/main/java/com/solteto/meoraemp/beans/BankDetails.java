/*
 * Holds one bank's name, address, email, three landline numbers, owner admin_id, an activate flag
 * and a pending-bill count, and builds display and search strings from them. It implements
 * Serializable, so it can travel in an Intent extra, and its getters and setters follow
 * Firestore's object mapping.
 */
package com.solteto.meoraemp.beans;

import com.google.firebase.firestore.ServerTimestamp;

import java.io.Serializable;
import java.util.Date;

public class BankDetails implements Serializable {
    String bank_id;
    String bank_name;
    String bank_address;
    String bank_email;
    String landline;
    String landline1;
    String landline2;
    String admin_id;
    int activate;

    /**
     * Getter and setter sit above the field they use, which is declared below with a default of 0.
     */
    public int getPendingBills() {
        return pendingBills;
    }

    public void setPendingBills(int pendingBills) {
        this.pendingBills = pendingBills;
    }

    int pendingBills = 0;

    String firestore_id;
    /**
     * On a Firestore write with this left null, the server fills in its own time.
     */
    @ServerTimestamp
    Date lastUpdate;
    String updatedBy;
    public String getDetails(){
        // Each value is joined on its own line after a heading, with no check for unset fields.
        return "Bank Details: \n"+bank_name+ "\n"+bank_address+ "\n"+bank_email+ "\n"+landline+ "\n"+landline1+ "\n"+landline2;
    }
    // falls back to the address when no name is set
    public String getBankNameAddress(){
        // Only the address form gets a leading space; with both fields null the result is an empty
        // string.
        return bank_name != null ? bank_name : (bank_address != null ? " " + bank_address : "");
    }

    public String search(){
        // Joins name and address with no separator, giving one string to match search text
        // against.
        return bank_name+""+bank_address;
    }

    public String getBank_address() {
        return bank_address;
    }

    public void setBank_address(String bank_address) {
        this.bank_address = bank_address;
    }

    public String getBank_email() {
        return bank_email;
    }

    public void setBank_email(String bank_email) {
        this.bank_email = bank_email;
    }

    public String getBank_id() {
        return bank_id;
    }

    public void setBank_id(String bank_id) {
        this.bank_id = bank_id;
    }

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public String getLandline() {
        return landline;
    }

    public void setLandline(String landline) {
        this.landline = landline;
    }

    public String getLandline1() {
        return landline1;
    }

    public void setLandline1(String landline1) {
        this.landline1 = landline1;
    }

    public String getLandline2() {
        return landline2;
    }

    public void setLandline2(String landline2) {
        this.landline2 = landline2;
    }

    public String getAdmin_id() {
        return admin_id;
    }

    public void setAdmin_id(String admin_id) {
        this.admin_id = admin_id;
    }

    public int getActivate() {
        return activate;
    }

    public void setActivate(int activate) {
        this.activate = activate;
    }

    public String getFirestore_id() {
        return firestore_id;
    }

    public void setFirestore_id(String firestore_id) {
        this.firestore_id = firestore_id;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }
}
