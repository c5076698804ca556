/*
 * Gathers the twelve string values of a loading-tally consignment query; the constructor fixes
 * them all and no method exposes them afterwards.
 */
package com.telvetec.transqr.models.request;

public class LoadingTallyCnInfoRequest {
    private String CoCode;
    private String YearCode;
    private String UserCode;
    private String AcYear;
    private String TransDb;
    private String StartDate;
    private String TruckNo;
    private String LoadBranch;
    private String TransitBranch;
    private String LoadFrom;
    private String Date;
    private String Godown;

    /**
     * Argument order differs from field order: date and godown come before loadBrnText, which is
     * last yet fills LoadFrom, so positional callers must follow this list, not the fields.
     */
    public LoadingTallyCnInfoRequest(String coCode, String yearCode, String userCode, String acYear, String tranDb,
                                   String startDate, String truckNo, String loadBrn, String transitBrn, String date, String godown,
                                   String loadBrnText) {
        this.CoCode = coCode;
        this.YearCode = yearCode;
        this.UserCode = userCode;
        this.AcYear = acYear;
        this.TransDb = tranDb;
        this.StartDate = startDate;
        this.TruckNo = truckNo;
        this.LoadBranch = loadBrn;
        this.TransitBranch = transitBrn;
        // LoadFrom gets loadBrnText, a separate value from the loadBrn argument stored in
        // LoadBranch.
        this.LoadFrom = loadBrnText;
        this.Date = date;
        this.Godown = godown;
    }


}
