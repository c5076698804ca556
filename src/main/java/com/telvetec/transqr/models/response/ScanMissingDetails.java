package com.telvetec.transqr.models.response;

/**
 * Describes one entry in a missing-scan statement: the branch, number, date, serial number,
 * booking origin, destination and user name. Every field is a String, so the date and serial
 * number arrive as text and are never parsed or ordered here.
 */
public class ScanMissingDetails {
    private String BranchName, CnNo, Date, SerialNo, BookingFrom, Destination, UserName;

    public String getBranchName() {
        return BranchName;
    }

    public String getCnNo() {
        return CnNo;
    }

    public String getDate() {
        return Date;
    }

    public String getSerialNo() {
        return SerialNo;
    }

    public String getBookingFrom() {
        return BookingFrom;
    }

    public String getDestination() {
        return Destination;
    }

    public String getUserName() {
        return UserName;
    }
}
