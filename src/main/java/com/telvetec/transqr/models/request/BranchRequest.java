/*
 * Carries company code, year code, accounting year and user code, all four fixed at construction
 * and never exposed by any method.
 */
package com.telvetec.transqr.models.request;

public class BranchRequest {
    // This class is for Branch API
    private String CoCode;
    private String YearCode;
    private String AcYear;
    private String UserCode;

    public BranchRequest(String coCode, String yearCode, String acYear, String userCode) {
        this.CoCode = coCode;
        this.YearCode = yearCode;
        this.AcYear = acYear;
        this.UserCode = userCode;
    }
}
