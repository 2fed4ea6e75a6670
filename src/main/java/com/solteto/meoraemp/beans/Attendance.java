/*
 * Plain data holder for one attendance record, pairing an entry and an exit, each with a time, an
 * int marking source, a message and a GeoPoint location, plus the user id, a stored difference and
 * the employee's name and roll number. No constructor is declared, so the implicit no-argument one
 * and the public getters and setters are what Firestore's object mapping uses.
 */
package com.solteto.meoraemp.beans;

import com.google.firebase.firestore.GeoPoint;

import java.util.Date;

public class Attendance {
    /**
     * docId is a string key and id a separate int; neither is filled in or checked here.
     */
    String docId; int id;
    String uid;
    /**
     * entry and exit are independent; nothing here requires exit to follow entry or be set at all.
     */
    Date entry; int entryMarkedFrom;
    String entryMessage; GeoPoint entryLocation;
    Date exit; int exitMarkedFrom;
    String exitMessage; GeoPoint exitLocation;
    /**
     * Stored exactly as given; no method here computes it from entry and exit.
     */
    long difference;
    String empName;
    String empRollNo;

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Date getEntry() {
        return entry;
    }

    public void setEntry(Date entry) {
        this.entry = entry;
    }

    public int getEntryMarkedFrom() {
        return entryMarkedFrom;
    }

    public void setEntryMarkedFrom(int entryMarkedFrom) {
        this.entryMarkedFrom = entryMarkedFrom;
    }

    public String getEntryMessage() {
        return entryMessage;
    }

    public void setEntryMessage(String entryMessage) {
        this.entryMessage = entryMessage;
    }

    public GeoPoint getEntryLocation() {
        return entryLocation;
    }

    public void setEntryLocation(GeoPoint entryLocation) {
        this.entryLocation = entryLocation;
    }

    public Date getExit() {
        return exit;
    }

    public void setExit(Date exit) {
        this.exit = exit;
    }

    public int getExitMarkedFrom() {
        return exitMarkedFrom;
    }

    public void setExitMarkedFrom(int exitMarkedFrom) {
        this.exitMarkedFrom = exitMarkedFrom;
    }

    public String getExitMessage() {
        return exitMessage;
    }

    public void setExitMessage(String exitMessage) {
        this.exitMessage = exitMessage;
    }

    public GeoPoint getExitLocation() {
        return exitLocation;
    }

    public void setExitLocation(GeoPoint exitLocation) {
        this.exitLocation = exitLocation;
    }

    public long getDifference() {
        return difference;
    }

    public void setDifference(long difference) {
        this.difference = difference;
    }

    public String getEmpName() {
        return empName;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public String getEmpRollNo() {
        return empRollNo;
    }

    public void setEmpRollNo(String empRollNo) {
        this.empRollNo = empRollNo;
    }
}
