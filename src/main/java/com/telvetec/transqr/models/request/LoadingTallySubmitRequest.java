/*
 * Describes a loading-tally submission: header values for company, year, user, branch, from, to,
 * memo, date, truck and godown, plus three lists of consignment numbers, consignment branches and
 * packages.
 */
package com.telvetec.transqr.models.request;

import java.util.List;

public class LoadingTallySubmitRequest {
    private String CoCode;
    private String YearCode;
    private String UserCode;
    private String TransDb;
    private String LoadBranch;
    private String LoadFrom;
    private String LoadTo;
    private String MemoNo;
    private String Date;
    private String TruckNo;
    private String Godown;
    /**
     * The three lists are stored as given, not copied, so a caller that edits a list after
     * construction changes what this request holds; the constructor does not compare their sizes.
     */
    private List<String> CnNo;
    private List<String> CnBranch;
    private List<String> Pkg;

    // Constructor
    public LoadingTallySubmitRequest(String companyCode, String yearCode, String userCode, String transDb,
                                     String ltBranchCode, String ltFrom, String ltTo, String ltMemoNo,
                                     String ltDate, String ltTruckNo, String ltGodown,
                                     List<String> cnNo, List<String> cnBranchCode, List<String> pkg) {
        // The lt-prefixed and other parameters map one to one, in declared order, onto the fields,
        // so the fourteen arguments line up by position.
        this.CoCode = companyCode;
        this.YearCode = yearCode;
        this.UserCode = userCode;
        this.TransDb = transDb;
        this.LoadBranch = ltBranchCode;
        this.LoadFrom = ltFrom;
        this.LoadTo = ltTo;
        this.MemoNo = ltMemoNo;
        this.Date = ltDate;
        this.TruckNo = ltTruckNo;
        this.Godown = ltGodown;
        this.CnNo = cnNo;
        this.CnBranch = cnBranchCode;
        this.Pkg = pkg;

    }

}
