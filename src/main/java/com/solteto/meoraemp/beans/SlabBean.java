/*
 * Groups the slab lists used per role or activity with a single slab amount, plus an adjustments
 * flag that starts as true. Setters store the given list references and getters return them as
 * they are, so a caller editing a returned list changes this bean. isSlabAllNotEmpty is the only
 * check. Unlike the other beans here, it is not Serializable.
 */
package com.solteto.meoraemp.beans;

import java.util.ArrayList;

public class SlabBean {

    private ArrayList<Double> empSlabs;
    private ArrayList<Double> helperSlabs;
    private ArrayList<Double> category2Slabs;
    private ArrayList<Double> typistSlabs;
    private ArrayList<Double> jobProcsSlabs;
    private ArrayList<Double> payProcSlabs;
    /**
     * These four lists are read and written through accessors but are left out of
     * isSlabAllNotEmpty and toString.
     */
    private ArrayList<Double> referencesSlabs, cerSlabls, cerSlabls1, petrolSlabs;
    private double slabAmount;
    /**
     * Starts true, so adjustments apply unless a caller sets it false.
     */
    private boolean applyAdjustments=true;



    public SlabBean() {
    }

    public ArrayList<Double> getCategory2Slabs() {
        return category2Slabs;
    }

    public ArrayList<Double> getCerSlabls() {
        return cerSlabls;
    }

    public ArrayList<Double> getCerSlabls1() {
        return cerSlabls1;
    }

    public ArrayList<Double> getEmpSlabs() {
        return empSlabs;
    }

    public ArrayList<Double> getHelperSlabs() {
        return helperSlabs;
    }

    public ArrayList<Double> getJobProcsSlabs() {
        return jobProcsSlabs;
    }

    public ArrayList<Double> getPayProcSlabs() {
        return payProcSlabs;
    }

    public ArrayList<Double> getPetrolSlabs() {
        return petrolSlabs;
    }

    public ArrayList<Double> getReferencesSlabs() {
        return referencesSlabs;
    }

    public double getSlabAmount() {
        return slabAmount;
    }

    public ArrayList<Double> getTypistSlabs() {
        return typistSlabs;
    }

    public boolean isApplyAdjustments() {
        return applyAdjustments;
    }

    /**
     * Returns true only when the six main lists are all non-null and slabAmount is nonzero. A list
     * that is present but empty still passes, and category2Slabs, cerSlabls, cerSlabls1 and
     * petrolSlabs are not checked. Example: all six lists set and slabAmount 0.0 gives false.
     */
    public boolean isSlabAllNotEmpty(){
        if(empSlabs != null && helperSlabs != null && jobProcsSlabs != null
                && payProcSlabs != null && typistSlabs != null && referencesSlabs != null && slabAmount != 0){
            return true;
        }else{
            return false;
        }

    }

    public void setApplyAdjustments(boolean applyAdjustments) {
        this.applyAdjustments = applyAdjustments;
    }

    public void setCategory2Slabs(ArrayList<Double> category2Slabs) {
        this.category2Slabs = category2Slabs;
    }

    public void setCerSlabls(ArrayList<Double> cerSlabls) {
        this.cerSlabls = cerSlabls;
    }

    public void setCerSlabls1(ArrayList<Double> cerSlabls1) {
        this.cerSlabls1 = cerSlabls1;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through this bean.
     */
    public void setEmpSlabs(ArrayList<Double> empSlabs) {
        this.empSlabs = empSlabs;
    }

    public void setHelperSlabs(ArrayList<Double> helperSlabs) {
        this.helperSlabs = helperSlabs;
    }

    public void setJobProcsSlabs(ArrayList<Double> jobProcsSlabs) {
        this.jobProcsSlabs = jobProcsSlabs;
    }

    public void setPayProcSlabs(ArrayList<Double> payProcSlabs) {
        this.payProcSlabs = payProcSlabs;
    }

    public void setPetrolSlabs(ArrayList<Double> petrolSlabs) {
        this.petrolSlabs = petrolSlabs;
    }

    public void setReferencesSlabs(ArrayList<Double> referencesSlabs) {
        this.referencesSlabs = referencesSlabs;
    }

    public void setSlabAmount(double slabAmount) {
        this.slabAmount = slabAmount;
    }

    public void setTypistSlabs(ArrayList<Double> typistSlabs) {
        this.typistSlabs = typistSlabs;
    }

    @Override
    public String toString() {
        // Prints the six main lists and slabAmount only.
        return "SlabBean{" +
                "empSlabs=" + empSlabs +
                ", helperSlabs=" + helperSlabs +
                ", typistSlabs=" + typistSlabs +
                ", jobProcsSlabs=" + jobProcsSlabs +
                ", payProcSlabs=" + payProcSlabs +
                ", referencesSlabs=" + referencesSlabs +
                ", slabAmount=" + slabAmount +
                '}';
    }
}
