/*
 * Holds one job's record (names, phone numbers, addresses, assigned staff ids, several dates, pay
 * and expense figures, bill and report data) as a serializable bean read and written through
 * getters and setters. Two static comparators order lists of jobs: one by report date, falling
 * back to vDate, and one by bank name. fetchTotalAdjustment turns the day gap between the report
 * or upload date and cDate into a signed pay adjustment. It reads company settings held statically
 * on Dashboard, so those must be loaded before it runs. search joins several fields into one
 * string for text matching.
 */
package com.solteto.meoraemp.beans;

import com.solteto.meoraemp.activities.Dashboard;
import app.util.AppConstants;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

/**
 * Implements Serializable, so for Java serialization of a bean to succeed every non-transient
 * field, including the BankAccount and HashMap ones, must itself be serializable.
 */
public class JobBean implements Serializable {

    private String jName;
    /**
     * Fields declared without an access modifier are package-private, so other classes in this
     * package can reach them directly as well as through the accessors.
     */
    String fName, lName;
    private String jEmail;
    private String jPhone;
    private String jRefId;
    private String job_id;

    /**
     * vDate stands in for a missing reportDate in reportDateComparator, and cDate is the end of
     * the day count in fetchTotalAdjustment; jDate and aDate are only stored and read back here.
     */
    private Date jDate, vDate, aDate, cDate;
    private String jdOpenRemarks, jdRemarks;

    private String empId;
    String empRollno;
    private String firestore_id;
    private String bankId;
    String bankName;
    private String typistId;
    private String helperId;
    private String jobProcId;
    private String payProcId;

    private int jRefType;
    private int status;
    /**
     * fetchTotalAdjustment scales pay by the company slab percentage before it applies any
     * day-based change.
     */
    private int pay;
    private int payReceived;
    /**
     * reportDate is the first choice both as the sort key of reportDateComparator and as the start
     * date of the day count in fetchTotalAdjustment.
     */
    Date reportDate;
    private String jAddress;
    private int lock;
    /**
     * cashExp and kmExp are doubles, but the long constructor fills them from int arguments, so
     * values set that way have no fractional part.
     */
    private double cashExp;
    private double kmExp;

    /**
     * Explicitly false, so a bean built by the no-argument constructor starts unprepared.
     */
    boolean prepared = false;
    private String admin_id;
    String contactPersonName;
    String contactPersonMobileNumber;
    String marketValue;

    private String jobAddedBy;
    private Date personContactDate;
    private Date person1ContactDate;
    private int jobPaymentStatus;
    /**
     * A jobType of 1 makes fetchTotalAdjustment return zero.
     */
    private int jobType;

    int siteVisitsCount;
    int certificates;
    int estimates;

    public String jPName;
    public String empPhone;
    public String empName;
    String uploadedBy, uploadedByName;
    /**
     * fetchTotalAdjustment returns zero while uploadDate is null, and uses uploadDate as its start
     * date whenever reportDate is null.
     */
    Date uploadDate;
    boolean special;
    /**
     * This map and the other HashMap fields are stored and returned as the same objects, so a
     * change made through a getter's result shows up in the bean.
     */
    HashMap<String, String> logs;
    boolean faulty;
    boolean critical;
    private int completed;
    private Date completedAt;
    BankAccount companyBankAccount;


    String contactPersonName1, contactPersonMobileNumber1, contactPersonLandline, contactPersonLandline1;

    int billPrepared;
    String billBankName;
    String billPersonName;
    String billPDFString;

    boolean smartCollect;
    BankAccount virtualAccount;

    HashMap<String, String> bills;
    HashMap<String, String> reportPathMap;

    Date lastVisitDate;
    int delayType;
    int reportStatus;
    int landRateReferences;
    int reportsCount;

    /**
     * Sorts ascending by reportDate, using vDate when reportDate is null; if either job still has
     * no date after that, the pair compares as equal.
     */
    public static Comparator<JobBean> reportDateComparator = new Comparator<JobBean>() {
        @Override
        public int compare(JobBean o1, JobBean o2) {
            // Local copies carry the vDate fallback, so the beans' own reportDate fields are never
            // changed by sorting.
            Date date1 = o1.reportDate, date2 = o2.reportDate;

            if (date1 == null) {
                if (o1.vDate != null) {
                    date1 = o1.vDate;
                }
            }
            if (date2 == null) {
                if (o2.vDate != null) {
                    date2 = o2.vDate;
                }
            }

            if (date1 != null && date2 != null) {
                return date1.compareTo(date2);
            }
            // Returning 0 on a missing date means a sort never calls compareTo on null.
            return 0;
        }
    };

    /**
     * Orders by bankName with String.compareTo, which compares UTF-16 code units, so it is
     * case-sensitive and uppercase letters sort before lowercase ones; a null name on either side
     * yields 0.
     */
    public static Comparator<JobBean> bankNameComparator = new Comparator<JobBean>() {
        @Override
        public int compare(JobBean o1, JobBean o2) {
            String bankName1 = o1.getBankName();
            String bankName2 = o2.getBankName();

            if (bankName1 != null && bankName2 != null)
                return bankName1.compareTo(bankName2);

            return 0;
        }
    };

    /**
     * Leaves every field at its Java default (null, 0 or false) until setters run.
     */
    public JobBean() {
    }

    /**
     * Sets only the fields it lists. uploadDate, reportDate, jobType, the bill, report and
     * second-contact fields and others stay at their defaults until a setter runs, so a bean made
     * here returns zero from fetchTotalAdjustment until uploadDate is set. cashExpense and
     * kmExpense are widened from int into the double fields.
     */
    public JobBean(String jName, String fName, String lName, String jEmail, String jPhone, String jAddress, Date jDate, Date vDate, Date aDate, Date cDate, String jdOpenRemarks, String jdRemarks, String jRefId, String empId, String firestore_id, String bankId, String typistId, String helperId, String jobProcId, String payProcId, String empRollno, int status, int pay, int payReceived, int jRefType, int lock, int cashExpense, int kmExpense, String job_id, String bankName, String admin_id, boolean prepared, String contactPersonName, String contactPersonMobileNumber, String marketValue) {
        this.jName = jName;
        this.fName = fName;
        this.lName = lName;
        this.jEmail = jEmail;
        this.jPhone = jPhone;
        this.jAddress = jAddress;
        this.jDate = jDate;
        this.vDate = vDate;
        this.aDate = aDate;
        this.cDate = cDate;
        this.jdOpenRemarks = jdOpenRemarks;
        this.jdRemarks = jdRemarks;
        this.jRefId = jRefId;
        this.empId = empId;
        this.firestore_id = firestore_id;
        this.bankId = bankId;
        this.typistId = typistId;
        this.helperId = helperId;
        this.jobProcId = jobProcId;
        this.payProcId = payProcId;
        this.empRollno = empRollno;
        this.status = status;
        this.pay = pay;
        this.payReceived = payReceived;
        this.jRefType = jRefType;
        this.lock = lock;
        this.cashExp = cashExpense;
        this.kmExp = kmExpense;
        this.job_id = job_id;
        this.bankName = bankName;
        this.admin_id = admin_id;
        this.prepared = prepared;
        this.contactPersonName = contactPersonName;
        this.contactPersonMobileNumber = contactPersonMobileNumber;
        this.marketValue = marketValue;
    }

    /**
     * Returns the change against the slab-scaled pay, not a new pay amount. The result is positive
     * for short delays and negative for long ones. It is zero when AdjProc is 2, when the settings
     * turn adjustments off, when uploadDate or cDate is null, or when jobType is 1.
     */
    public double fetchTotalAdjustment(int AdjProc){

        double totalAdjustment = 0;

        // This check comes before the settings are read, so AdjProc 2 returns zero even if
        // Dashboard.companySettings has not been loaded.
        if(AdjProc == 2){
            return totalAdjustment;
        }

        // Dashboard.companySettings is static shared state and must be non-null here, or this line
        // throws NullPointerException.
        if(!Dashboard.companySettings.isApplyAdjustments()){
            return totalAdjustment;
        }

        // Both dates are needed to count days; if either is null the method skips to the final
        // zero.
        if(uploadDate != null && cDate != null){

            // direct jobs get no adjustment
            if(jobType == 1){
                return totalAdjustment;
            }
            // reportDate wins over uploadDate when both are set, and the days are counted from
            // this date to cDate.
            Date beginDate = (reportDate != null) ? reportDate : uploadDate;
            int diffDays = AppConstants.daysBetween(beginDate, cDate);

            double originalPay = pay, changedPay = 0;
            // Treats the element returned by getEmpSlabs().get(1) as a percentage of pay. It must
            // be a non-null Double, or the cast or unboxing throws. Example: pay 10000 with a slab
            // of 50 gives originalPay 5000.
            originalPay = originalPay * (Double) Dashboard.companySettings.getEmpSlabs().get(1) * 0.01;

            // from 80 days on the whole amount is deducted
            if(diffDays < 80){
                // Below 80 days the calculation starts from the full slab-scaled pay; from 80 days
                // on changedPay stays 0, so the result below is minus originalPay, e.g. -5000.
                changedPay = originalPay;
                // For positive Adjustments
                if(diffDays <= 30){
                    // Adds 1% per day under 30: diffDays 20 gives 5000 + 5000*10*0.01 = 5500, an
                    // adjustment of +500; diffDays 30 adds nothing.
                    changedPay += originalPay * (30 - diffDays) * 0.01;
                }
                // For negative Adjustments
                else{
                    // Subtracts 2% per day over 30: diffDays 50 gives 5000 - 5000*20*0.02 = 3000,
                    // an adjustment of -2000; at 79 days only 100 is left.
                    changedPay -= originalPay * (diffDays-30) * 0.02;
                }
            }

            // Subtracting originalPay turns the adjusted figure back into a signed delta.
            totalAdjustment = changedPay - originalPay;
            return totalAdjustment;
        }
        return totalAdjustment;
    }

    public String getAdmin_id() {
        return admin_id;
    }

    public String getBankId() {
        return bankId;
    }

    /**
     * bankNameComparator reads this value, and search lowercases it, so search needs it non-null.
     */
    public String getBankName() {
        return bankName;
    }

    public String getBillBankName() {
        return billBankName;
    }

    public String getBillPDFString() {
        return billPDFString;
    }

    public String getBillPersonName() {
        return billPersonName;
    }

    public int getBillPrepared() {
        return billPrepared;
    }

    public HashMap<String, String> getBills() {
        return bills;
    }

    public double getCashExp() {
        return cashExp;
    }

    public int getCertificates() {
        return certificates;
    }

    public BankAccount getCompanyBankAccount() {
        return companyBankAccount;
    }

    public int getCompleted() {
        return completed;
    }

    public Date getCompletedAt() {
        return completedAt;
    }

    public String getContactPersonLandline() {
        return contactPersonLandline;
    }

    public String getContactPersonLandline1() {
        return contactPersonLandline1;
    }

    public String getContactPersonMobileNumber() {
        return contactPersonMobileNumber;
    }

    public String getContactPersonMobileNumber1() {
        return contactPersonMobileNumber1;
    }

    public String getContactPersonName() {
        return contactPersonName;
    }

    public String getContactPersonName1() {
        return contactPersonName1;
    }

    public int getDelayType() {
        return delayType;
    }

    public String getEmpId() {
        return empId;
    }

    public String getEmpRollno() {
        return empRollno;
    }

    public int getEstimates() {
        return estimates;
    }

    public String getFirestore_id() {
        return firestore_id;
    }

    public String getHelperId() {
        return helperId;
    }

    public String getJdOpenRemarks() {
        return jdOpenRemarks;
    }

    public String getJdRemarks() {
        return jdRemarks;
    }

    public String getJobAddedBy() {
        return jobAddedBy;
    }

    public int getJobPaymentStatus() {
        return jobPaymentStatus;
    }

    public String getJobProcId() {
        return jobProcId;
    }

    public int getJobType() {
        return jobType;
    }

    public String getJob_id() {
        return job_id;
    }

    public double getKmExp() {
        return kmExp;
    }

    public int getLandRateReferences() {
        return landRateReferences;
    }

    public Date getLastVisitDate() {
        return lastVisitDate;
    }

    public int getLock() {
        return lock;
    }

    public HashMap<String, String> getLogs() {
        return logs;
    }

    public String getMarketValue() {
        return marketValue;
    }

    public int getPay() {
        return pay;
    }

    public String getPayProcId() {
        return payProcId;
    }

    public int getPayReceived() {
        return payReceived;
    }

    public Date getPerson1ContactDate() {
        return person1ContactDate;
    }

    public Date getPersonContactDate() {
        return personContactDate;
    }

    public Date getReportDate() {
        return reportDate;
    }

    public HashMap<String, String> getReportPathMap() {
        return reportPathMap;
    }

    public int getReportStatus() {
        return reportStatus;
    }

    public int getReportsCount() {
        return reportsCount;
    }

    public int getSiteVisitsCount() {
        return siteVisitsCount;
    }

    public int getStatus() {
        return status;
    }

    public String getTypistId() {
        return typistId;
    }

    public Date getUploadDate() {
        return uploadDate;
    }

    public String getUploadedBy() {
        return uploadedBy;
    }

    public String getUploadedByName() {
        return uploadedByName;
    }

    public BankAccount getVirtualAccount() {
        return virtualAccount;
    }

    public Date getaDate() {
        return aDate;
    }

    public Date getcDate() {
        return cDate;
    }

    public String getfName() {
        return fName;
    }

    public String getjAddress() {
        return jAddress;
    }

    public Date getjDate() {
        return jDate;
    }

    public String getjEmail() {
        return jEmail;
    }

    /**
     * Uppercases on each read while the stored value keeps its case; a null jName makes this throw
     * NullPointerException.
     */
    public String getjName() {
        return jName.toUpperCase();
    }

    public String getjPhone() {
        return jPhone;
    }

    public String getjRefId() {
        return jRefId;
    }

    public int getjRefType() {
        return jRefType;
    }

    public String getlName() {
        return lName;
    }

    public Date getvDate() {
        return vDate;
    }

    public boolean isCritical() {
        return critical;
    }

    public boolean isFaulty() {
        return faulty;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isSmartCollect() {
        return smartCollect;
    }

    public boolean isSpecial() {
        return special;
    }

    /**
     * Joins name, address and bank name in lower case with job_id, jPhone and both contact mobile
     * numbers into one string, so a single substring test can match any of them. jName, jAddress
     * and bankName must be non-null; any other null part appears as the text null. A query must be
     * lowercased to match the lowercased parts.
     */
    public String search(){
        return jName.toLowerCase()+jAddress.toLowerCase()+job_id+bankName.toLowerCase()+jPhone+contactPersonMobileNumber+contactPersonMobileNumber1;
    }

    public void setAdmin_id(String admin_id) {
        this.admin_id = admin_id;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setBillBankName(String billBankName) {
        this.billBankName = billBankName;
    }

    public void setBillPDFString(String billPDFString) {
        this.billPDFString = billPDFString;
    }

    public void setBillPersonName(String billPersonName) {
        this.billPersonName = billPersonName;
    }

    public void setBillPrepared(int billPrepared) {
        this.billPrepared = billPrepared;
    }

    public void setBills(HashMap<String, String> bills) {
        this.bills = bills;
    }

    public void setCashExp(double cashExp) {
        this.cashExp = cashExp;
    }

    public void setCertificates(int certificates) {
        this.certificates = certificates;
    }

    public void setCompanyBankAccount(BankAccount companyBankAccount) {
        this.companyBankAccount = companyBankAccount;
    }

    public void setCompleted(int completed) {
        this.completed = completed;
    }

    public void setCompletedAt(Date completedAt) {
        this.completedAt = completedAt;
    }

    public void setContactPersonLandline(String contactPersonLandline) {
        this.contactPersonLandline = contactPersonLandline;
    }

    public void setContactPersonLandline1(String contactPersonLandline1) {
        this.contactPersonLandline1 = contactPersonLandline1;
    }

    public void setContactPersonMobileNumber(String contactPersonMobileNumber) {
        this.contactPersonMobileNumber = contactPersonMobileNumber;
    }

    public void setContactPersonMobileNumber1(String contactPersonMobileNumber1) {
        this.contactPersonMobileNumber1 = contactPersonMobileNumber1;
    }

    public void setContactPersonName(String contactPersonName) {
        this.contactPersonName = contactPersonName;
    }

    public void setContactPersonName1(String contactPersonName1) {
        this.contactPersonName1 = contactPersonName1;
    }

    public void setCritical(boolean critical) {
        this.critical = critical;
    }

    public void setDelayType(int delayType) {
        this.delayType = delayType;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public void setEmpRollno(String empRollno) {
        this.empRollno = empRollno;
    }

    public void setEstimates(int estimates) {
        this.estimates = estimates;
    }

    public void setFaulty(boolean faulty) {
        this.faulty = faulty;
    }

    public void setFirestore_id(String firestore_id) {
        this.firestore_id = firestore_id;
    }

    public void setHelperId(String helperId) {
        this.helperId = helperId;
    }

    public void setJdOpenRemarks(String jdOpenRemarks) {
        this.jdOpenRemarks = jdOpenRemarks;
    }

    public void setJdRemarks(String jdRemarks) {
        this.jdRemarks = jdRemarks;
    }

    public void setJobAddedBy(String jobAddedBy) {
        this.jobAddedBy = jobAddedBy;
    }

    public void setJobPaymentStatus(int jobPaymentStatus) {
        this.jobPaymentStatus = jobPaymentStatus;
    }

    public void setJobProcId(String jobProcId) {
        this.jobProcId = jobProcId;
    }

    public void setJobType(int jobType) {
        this.jobType = jobType;
    }

    public void setJob_id(String job_id) {
        this.job_id = job_id;
    }

    public void setKmExp(double kmExp) {
        this.kmExp = kmExp;
    }

    public void setLandRateReferences(int landRateReferences) {
        this.landRateReferences = landRateReferences;
    }

    public void setLastVisitDate(Date lastVisitDate) {
        this.lastVisitDate = lastVisitDate;
    }

    public void setLock(int lock) {
        this.lock = lock;
    }

    public void setLogs(HashMap<String, String> logs) {
        this.logs = logs;
    }

    public void setMarketValue(String marketValue) {
        this.marketValue = marketValue;
    }

    public void setPay(int pay) {
        this.pay = pay;
    }

    public void setPayProcId(String payProcId) {
        this.payProcId = payProcId;
    }

    public void setPayReceived(int payReceived) {
        this.payReceived = payReceived;
    }

    public void setPerson1ContactDate(Date person1ContactDate) {
        this.person1ContactDate = person1ContactDate;
    }

    public void setPersonContactDate(Date personContactDate) {
        this.personContactDate = personContactDate;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public void setReportDate(Date reportDate) {
        this.reportDate = reportDate;
    }

    public void setReportPathMap(HashMap<String, String> reportPathMap) {
        this.reportPathMap = reportPathMap;
    }

    public void setReportStatus(int reportStatus) {
        this.reportStatus = reportStatus;
    }

    public void setReportsCount(int reportsCount) {
        this.reportsCount = reportsCount;
    }

    public void setSiteVisitsCount(int siteVisitsCount) {
        this.siteVisitsCount = siteVisitsCount;
    }

    public void setSmartCollect(boolean smartCollect) {
        this.smartCollect = smartCollect;
    }

    public void setSpecial(boolean special) {
        this.special = special;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTypistId(String typistId) {
        this.typistId = typistId;
    }

    public void setUploadDate(Date uploadDate) {
        this.uploadDate = uploadDate;
    }

    public void setUploadedBy(String uploadedBy) {
        this.uploadedBy = uploadedBy;
    }

    public void setUploadedByName(String uploadedByName) {
        this.uploadedByName = uploadedByName;
    }

    public void setVirtualAccount(BankAccount virtualAccount) {
        this.virtualAccount = virtualAccount;
    }

    public void setaDate(Date aDate) {
        this.aDate = aDate;
    }

    public void setcDate(Date cDate) {
        this.cDate = cDate;
    }

    public void setfName(String fName) {
        this.fName = fName;
    }

    public void setjAddress(String jAddress) {
        this.jAddress = jAddress;
    }

    public void setjDate(Date jDate) {
        this.jDate = jDate;
    }

    public void setjEmail(String jEmail) {
        this.jEmail = jEmail;
    }

    /**
     * Stored exactly as given; only getjName and search change its case.
     */
    public void setjName(String jName) {
        this.jName = jName;
    }

    public void setjPhone(String jPhone) {
        this.jPhone = jPhone;
    }

    public void setjRefId(String jRefId) {
        this.jRefId = jRefId;
    }

    public void setjRefType(int jRefType) {
        this.jRefType = jRefType;
    }

    public void setlName(String lName) {
        this.lName = lName;
    }

    public void setvDate(Date vDate) {
        this.vDate = vDate;
    }

    @Override
    public String toString() {
        // Covers the core contact, date, staff-id, status and money fields only; fName, lName,
        // vDate, aDate, reportDate and the bill, report and contact-person fields are left out.
        return "com.solteto.meoserver.JobBean{" +
                "jName='" + jName + '\'' +
                ", jEmail='" + jEmail + '\'' +
                ", jPhone='" + jPhone + '\'' +
                ", jAddress='" + jAddress + '\'' +
                ", jDate=" + jDate +
                ", cDate=" + cDate +
                ", jdOpenRemarks='" + jdOpenRemarks + '\'' +
                ", jdRemarks='" + jdRemarks + '\'' +
                ", jRefId='" + jRefId + '\'' +
                ", empId='" + empId + '\'' +
                ", firestore_id='" + firestore_id + '\'' +
                ", bankId='" + bankId + '\'' +
                ", typistId='" + typistId + '\'' +
                ", helperId='" + helperId + '\'' +
                ", jobProcId='" + jobProcId + '\'' +
                ", payProcId='" + payProcId + '\'' +
                ", status=" + status +
                ", pay=" + pay +
                ", payReceived=" + payReceived +
                ", jRefType=" + jRefType +
                ", lock=" + lock +
                ", cashExp=" + cashExp +
                ", kmExp=" + kmExp +
                ", job_id='" + job_id + '\'' +
                '}';
    }
}
