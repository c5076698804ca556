/*
 * Describes a truck-unloading submission: context codes, branch, arrival date and point, manifest
 * branch, number and date, truck, godown, person, one remark, and labour charge rate and amount.
 * The seventeen arguments follow field order and are stored as given, with no way to read them
 * back.
 */
package com.telvetec.transqr.models.request;

public class TruckUnLoadingSubmitRequest {
    private String CoCode;
    private String YearCode;
    private String AcYear;
    private String UserCode;
    private String TransDb;
    private String Branch;
    private String ArvDate;
    private String MfBranch;
    private String MfNo;
    private String MfDate;
    private String ArvPoint;
    private String TruckNo;
    private String Godown;
    private String LUPerson;
    private String Rem;
    /**
     * Rate and amount are float primitives, so an absent charge must be passed as 0 rather than
     * null.
     */
    private float LbRate;
    private float LbAmount;

    public TruckUnLoadingSubmitRequest(String coCode, String yearCode, String acYear, String userCode, String transDb, String branch, String arvDate, String mfBranch, String mfNo, String mfDate, String arvPoint, String truckNo, String godown, String lUPerson, String rem, float lbRate, float lbAmount) {
        CoCode = coCode;
        YearCode = yearCode;
        AcYear = acYear;
        UserCode = userCode;
        TransDb = transDb;
        Branch = branch;
        ArvDate = arvDate;
        MfBranch = mfBranch;
        MfNo = mfNo;
        MfDate = mfDate;
        ArvPoint = arvPoint;
        TruckNo = truckNo;
        Godown = godown;
        LUPerson = lUPerson;
        Rem = rem;
        LbRate = lbRate;
        LbAmount = lbAmount;
    }
}
