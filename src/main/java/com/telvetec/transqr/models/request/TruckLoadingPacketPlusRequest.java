/*
 * Adds a memo number, consignment number and consignment serial to the truck-loading lookup values
 * of company, year, user, database, truck, branch, date and godown, so one request names a
 * consignment and its serial within a memo.
 */
package com.telvetec.transqr.models.request;

public class TruckLoadingPacketPlusRequest {
    private String CoCode;
    private String YearCode;
    private String UserCode;
    private String TransDb;
    private String TruckNo;
    private String Branch;
    private String Date;
    private String Godown;
    private String MemoNo;
    private String CnNo;
    private String CnSerial;

    /**
     * The eleven string arguments map to the fields in declared order; cnSerial stays a string, so
     * its text passes through unchanged.
     */
    public TruckLoadingPacketPlusRequest(String coCode, String yearCode, String userCode,
                                   String tranDb, String truckNo, String branch, String date, String godown, String memoNo, String cnNo, String cnSerial) {
        this.CoCode = coCode;
        this.YearCode = yearCode;
        this.UserCode = userCode;
        this.TransDb = tranDb;
        this.TruckNo = truckNo;
        this.Branch = branch;
        this.Date = date;
        this.Godown = godown;
        this.MemoNo = memoNo;
        this.CnNo = cnNo;
        this.CnSerial = cnSerial;
    }
}
