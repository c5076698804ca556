package com.telvetec.transqr.models.response;

/**
 * Carries a manifest's truck number, date and destination, plus a success flag and a message. All
 * values stay as raw strings, and the date is never parsed.
 */
public class ArrivalManifestDetailsResponse {
    private String TruckNo, MfDate, DestiTo, Message;
    private boolean Success;

    public String getTruckNo() {
        return TruckNo;
    }

    public String getMfDate() {
        return MfDate;
    }

    public String getDestiTo() {
        return DestiTo;
    }

    public boolean isSuccess() {
        return Success;
    }

    public String getMessage() {
        return Message;
    }
}
