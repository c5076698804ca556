/*
 * Bundles company, year, transaction database and consignment number for one status query; only
 * the constructor sets them.
 */
package com.telvetec.transqr.models.request;

public class CnStatusRequest {
    private String CoCode;
    private String YearCode;
    private String TransDb;
    private String CnNo;


    public CnStatusRequest(String coCode, String yearCode, String transDb, String cnNo) {
        CoCode = coCode;
        YearCode = yearCode;
        TransDb = transDb;
        CnNo = cnNo;
    }
}
