/*
 * Holds what a sticker update needs for one consignment: company, year, database, branch,
 * consignment number, a packet count and user.
 */
package com.telvetec.transqr.models.request;

public class UpdateStickerRequest {
    private String CoCode;
    private String YearCode;
    private String TransDb;
    private String BranchCode;
    private String CnNo;
    private int PacketCount;
    private String UserCode;

    /**
     * Argument order differs from the fields: cnNo, then lastSerial, then branchCode; lastSerial
     * is what PacketCount stores, so a last serial of 12 goes out as PacketCount 12.
     */
    public UpdateStickerRequest(String coCode, String yearCode, String transactionDatabase,String cnNo ,int lastSerial,String branchCode , String userCode) {
        CoCode = coCode;
        YearCode = yearCode;
        TransDb = transactionDatabase;
        BranchCode = branchCode;
        CnNo = cnNo ;
        PacketCount = lastSerial;
        UserCode = userCode;
    }
}
