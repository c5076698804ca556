/*
 * Identifies one truck loading by truck number, branch, date and godown, alongside company, year,
 * user and database context, and keeps all eight as strings.
 */
package com.telvetec.transqr.models.request;

public class TruckLoadingCnInfoRequest {
    private String CoCode;
    private String YearCode;
    private String UserCode;
    private String TransDb;
    private String TruckNo;
    private String Branch;
    private String Date;
    private String Godown;

    /**
     * Arguments match field order one to one; tranDb fills TransDb.
     */
    public TruckLoadingCnInfoRequest(String coCode, String yearCode, String userCode,
                                   String tranDb, String truckNo, String branch, String date, String godown) {
        this.CoCode = coCode;
        this.YearCode = yearCode;
        this.UserCode = userCode;
        this.TransDb = tranDb;
        this.TruckNo = truckNo;
        this.Branch = branch;
        this.Date = date;
        this.Godown = godown;
    }
}
