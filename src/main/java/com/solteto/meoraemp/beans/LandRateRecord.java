/*
 * Holds one land-rate entry as a bean that Firestore can map: a uid, a name, a rate kept as text,
 * and a picture's file name and URL. It relies on the implicit no-argument constructor and public
 * getters and setters.
 */
package com.solteto.meoraemp.beans;

import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;

public class LandRateRecord {

    String uid;
    String name;
    String landRate;

    String picFileName;
    String picUrl;

    @ServerTimestamp Date creationDate;

    public Date getCreationDate() {
        return creationDate;
    }

    public String getLandRate() {
        return landRate;
    }

    public String getName() {
        return name;
    }

    public String getPicFileName() {
        return picFileName;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getUid() {
        return uid;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public void setLandRate(String landRate) {
        this.landRate = landRate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPicFileName(String picFileName) {
        this.picFileName = picFileName;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
