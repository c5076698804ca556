/*
 * Holds the nine string values of an arrival-manifest request, all set once in the constructor;
 * with no setters or getters, the object is built and handed on whole.
 */
package com.telvetec.transqr.models.request;

public class ArrivalManifestRequest {
    private String CoCode;
    private String YearCode;
    private String UserCode;
    private String TransDb;
    private String MfNo;
    private String MfBranch;
    private String Date;
    private String Godown;
    private String LUPerson;

    // 🔹 Constructor
    public ArrivalManifestRequest(String coCode, String yearCode, String userCode,
                                  String tranDb, String mfNo, String branch,
                                  String date, String godown, String luPerson) {
        this.CoCode = coCode;
        this.YearCode = yearCode;
        this.UserCode = userCode;
        this.TransDb = tranDb;
        this.MfNo = mfNo;
        // The argument named branch lands in MfBranch and tranDb in TransDb, so callers pass the
        // manifest branch here.
        this.MfBranch = branch;
        this.Date = date;
        this.Godown = godown;
        this.LUPerson = luPerson;
    }
}
