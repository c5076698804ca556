/*
 * Carries only company, year, user and transaction database, with no truck, branch or date value;
 * the tranDb argument fills TransDb.
 */
package com.telvetec.transqr.models.request;

public class TruckLoadingCheckRequest {
    private String CoCode;
    private String YearCode;
    private String UserCode;
    private String TransDb;

    public TruckLoadingCheckRequest(String coCode, String yearCode, String userCode, String tranDb) {
        CoCode = coCode;
        YearCode = yearCode;
        UserCode = userCode;
        TransDb = tranDb;
    }
}
