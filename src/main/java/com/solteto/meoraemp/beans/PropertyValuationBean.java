/*
 * Holds the fields of one property valuation report: reference and parties, location and
 * boundaries, building construction details, land area and rate, and remarks. Almost every value,
 * including date, coordinates, area and floor count, is kept as free text, so parsing and
 * validation fall to whoever reads or writes it. Only landrate is numeric and withinMCLimit a
 * flag. Each field has a plain getter and setter. The default no-argument constructor leaves
 * strings null, landrate 0.0 and withinMCLimit false.
 */
package com.solteto.meoraemp.beans;

import java.io.Serializable;

public class PropertyValuationBean implements Serializable {
    /**
     * refno and refnumber are two independent fields; writing one never changes the other.
     */
    String refno;
    /**
     * Plain text with no format enforced here, so two reports may store dates in different forms.
     */
    String date;
    String preparedfor;
    String address;
    String locality;
    String name;
    String building;
    /**
     * floors, the per-floor fields and heights are all free text, so a floor count here need not
     * match which floor fields are filled.
     */
    String floors;
    String unit;
    String refnumber;
    String owner;
    String mobileno;
    String purchaser;
    String refName;
    String pMobile;
    String yearC;
    String occupiedby;
    String groundFloor;
    String firstFloor;
    String secondFloor;
    String superstructure;
    String foundations;
    String electrical;
    String sanitary;
    String joinery;
    String whitewashpaints;
    String preparedby;
    String poa;
    /**
     * Area is text while landrate is a double, so any area-times-rate calculation must parse this
     * first and handle text that is not a number.
     */
    String totalareaYards;
    double landrate;
    /**
     * The four boundary fields are independent strings; none is required.
     */
    String north;
    String south;
    String east;
    String west;
    /**
     * Coordinates are kept as strings; converting them to numbers and checking their range is up
     * to the caller.
     */
    String lat, lng;
    String remarks;
    /**
     * Defaults to false, so a report whose limit was never set looks the same as one outside the
     * limit.
     */
    boolean withinMCLimit;
    String roof;
    String heights;

    public String getAddress() {
        return address;
    }

    public String getBuilding() {
        return building;
    }

    public String getDate() {
        return date;
    }

    public String getEast() {
        return east;
    }

    public String getElectrical() {
        return electrical;
    }

    public String getFirstFloor() {
        return firstFloor;
    }

    public String getFloors() {
        return floors;
    }

    public String getFoundations() {
        return foundations;
    }

    public String getGroundFloor() {
        return groundFloor;
    }

    public String getHeights() {
        return heights;
    }

    public String getJoinery() {
        return joinery;
    }

    /**
     * Returns 0.0 when never set, which cannot be told apart from a rate of zero.
     */
    public double getLandrate() {
        return landrate;
    }

    /**
     * Returns the text as stored, or null if never set.
     */
    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getLocality() {
        return locality;
    }

    public String getMobileno() {
        return mobileno;
    }

    public String getName() {
        return name;
    }

    public String getNorth() {
        return north;
    }

    public String getOccupiedby() {
        return occupiedby;
    }

    public String getOwner() {
        return owner;
    }

    public String getPoa() {
        return poa;
    }

    public String getPreparedby() {
        return preparedby;
    }

    public String getPreparedfor() {
        return preparedfor;
    }

    public String getPurchaser() {
        return purchaser;
    }

    public String getRefName() {
        return refName;
    }

    public String getRefno() {
        return refno;
    }

    public String getRefnumber() {
        return refnumber;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getRoof() {
        return roof;
    }

    public String getSanitary() {
        return sanitary;
    }

    public String getSecondFloor() {
        return secondFloor;
    }

    public String getSouth() {
        return south;
    }

    public String getSuperstructure() {
        return superstructure;
    }

    public String getTotalareaYards() {
        return totalareaYards;
    }

    public String getUnit() {
        return unit;
    }

    public String getWest() {
        return west;
    }

    public String getWhitewashpaints() {
        return whitewashpaints;
    }

    public String getYearC() {
        return yearC;
    }

    /**
     * Accessor names follow the field names as they stand, so pMobile is read and written through
     * getpMobile and setpMobile.
     */
    public String getpMobile() {
        return pMobile;
    }

    public boolean isWithinMCLimit() {
        return withinMCLimit;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEast(String east) {
        this.east = east;
    }

    public void setElectrical(String electrical) {
        this.electrical = electrical;
    }

    public void setFirstFloor(String firstFloor) {
        this.firstFloor = firstFloor;
    }

    public void setFloors(String floors) {
        this.floors = floors;
    }

    public void setFoundations(String foundations) {
        this.foundations = foundations;
    }

    public void setGroundFloor(String groundFloor) {
        this.groundFloor = groundFloor;
    }

    public void setHeights(String heights) {
        this.heights = heights;
    }

    public void setJoinery(String joinery) {
        this.joinery = joinery;
    }

    /**
     * Accepts any double, including negative values, NaN or infinity; no range is checked.
     */
    public void setLandrate(double landrate) {
        this.landrate = landrate;
    }

    /**
     * No check is made that the text is a valid latitude.
     */
    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public void setMobileno(String mobileno) {
        this.mobileno = mobileno;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNorth(String north) {
        this.north = north;
    }

    public void setOccupiedby(String occupiedby) {
        this.occupiedby = occupiedby;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setPoa(String poa) {
        this.poa = poa;
    }

    public void setPreparedby(String preparedby) {
        this.preparedby = preparedby;
    }

    public void setPreparedfor(String preparedfor) {
        this.preparedfor = preparedfor;
    }

    public void setPurchaser(String purchaser) {
        this.purchaser = purchaser;
    }

    public void setRefName(String refName) {
        this.refName = refName;
    }

    public void setRefno(String refno) {
        this.refno = refno;
    }

    public void setRefnumber(String refnumber) {
        this.refnumber = refnumber;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setRoof(String roof) {
        this.roof = roof;
    }

    public void setSanitary(String sanitary) {
        this.sanitary = sanitary;
    }

    public void setSecondFloor(String secondFloor) {
        this.secondFloor = secondFloor;
    }

    public void setSouth(String south) {
        this.south = south;
    }

    public void setSuperstructure(String superstructure) {
        this.superstructure = superstructure;
    }

    public void setTotalareaYards(String totalareaYards) {
        this.totalareaYards = totalareaYards;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setWest(String west) {
        this.west = west;
    }

    public void setWhitewashpaints(String whitewashpaints) {
        this.whitewashpaints = whitewashpaints;
    }

    /**
     * Overwrites the flag with no link to the location or address fields.
     */
    public void setWithinMCLimit(boolean withinMCLimit) {
        this.withinMCLimit = withinMCLimit;
    }

    public void setYearC(String yearC) {
        this.yearC = yearC;
    }

    public void setpMobile(String pMobile) {
        this.pMobile = pMobile;
    }
}
