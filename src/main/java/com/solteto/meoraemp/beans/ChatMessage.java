/*
 * Carries one message as eight string fields with getters and setters and no other logic, and
 * every field starts null. time and receivers are plain strings, so whatever format they hold is
 * set by the code that writes and reads them.
 */
package com.solteto.meoraemp.beans;

/**
 * One chat message, in the general chat or a job's chat. url is set for an image message;
 * receivers and jobId only for a job's chat.
 */
public class ChatMessage {
    String id;
    String sender;
    String senderId;
    String text;
    String time;
    String url;
    String receivers;
    /**
     * Nothing in this bean checks that url, receivers and jobId agree with the kind of chat the
     * message belongs to.
     */
    String jobId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getReceivers() {
        return receivers;
    }

    public void setReceivers(String receivers) {
        this.receivers = receivers;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }
}
