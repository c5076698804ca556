/*
 * Carries a quick-booking entry: company, year, database, user and branch context plus the
 * consignment note number and date, from and to locations, packet count and mode, and private
 * marka. Every value is a string set once by the constructor, and only the note number, note date
 * and packet count can be read back.
 */
package com.telvetec.transqr.models.request;

public class QuickBookingRequest {
    private String CoCode;
    private String YearCode;
    private String TransDb;
    private String UserCode;
    private String BranchCode;
    private String CNoteNo;
    private String CNoteDate;
    private String FromLocation;
    private String ToLocation;
    private String PacketCount;
    private String PacketMode;
    private String PrivateMarka;

    /**
     * The twelve arguments follow field order exactly, so each maps by position.
     */
    public QuickBookingRequest(String coCode, String yearCode, String transDb, String userCode, String branchCode, String CNoteNo, String CNoteDate, String fromLocation, String toLocation, String packetCount, String packetMode, String privateMarka) {
        CoCode = coCode;
        YearCode = yearCode;
        TransDb = transDb;
        UserCode = userCode;
        BranchCode = branchCode;
        this.CNoteNo = CNoteNo;
        this.CNoteDate = CNoteDate;
        FromLocation = fromLocation;
        ToLocation = toLocation;
        PacketCount = packetCount;
        PacketMode = packetMode;
        PrivateMarka = privateMarka;
    }

    public String getCNoteNo() {
        return CNoteNo;
    }

    public String getCNoteDate() {
        return CNoteDate;
    }

    /**
     * PacketCount comes back as the string it was given; Integer.parseInt on it throws
     * NumberFormatException for non-numeric text such as an empty string.
     */
    public String getPacketCount() {
        return PacketCount;
    }
}
