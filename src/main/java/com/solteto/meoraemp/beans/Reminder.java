/*
 * Holds who sent the message (name, id and email), its text, a status code and the JobBean it
 * concerns, with only getters and setters. status is an int field, so it stays 0 until setStatus
 * runs; nothing here changes it.
 */
package com.solteto.meoraemp.beans;

/**
 * A message from an employee to the admin about a job, stored in "Reminders" under its uid.
 * status starts at 0.
 */
public class Reminder {
    String uid;
    String senderName;
    /**
     * The job is kept as a nested JobBean object rather than an id, so a reminder that is read
     * back carries the job's fields with it.
     */
    JobBean jobBean;
    String senderId;
    String senderEmail;
    String description;
    int status;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public JobBean getJobBean() {
        return jobBean;
    }

    public void setJobBean(JobBean jobBean) {
        this.jobBean = jobBean;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderEmail() {
        return senderEmail;
    }

    public void setSenderEmail(String senderEmail) {
        this.senderEmail = senderEmail;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
