/*
 * Holds company code, year code, user code, transaction database and company name for a
 * scan-missing statement, each stored unchanged by the constructor.
 */
package com.telvetec.transqr.models.request;

public class ScanMissingStatementRequest {
    private String CoCode;
    private String YearCode;
    private String UserCode;
    private String TransDb;
    private String CoName;

    public ScanMissingStatementRequest(String coCode, String yearCode, String userCode, String transDb, String coName) {
        CoCode = coCode;
        YearCode = yearCode;
        UserCode = userCode;
        TransDb = transDb;
        CoName = coName;
    }
}
