/*
 * Reports the status of one item as a flat record: a branch code, dates, origin and destination, a
 * packet count, a mode, a marka, a starting serial and a print type. Gson's SerializedName maps
 * each lower-case field to its capitalised JSON key. For example, the key Brn_Cd fills brnCd and
 * PrevDate fills prevDate. The string fields keep the server's text unchanged.
 */
package com.telvetec.transqr.models.response;

import com.google.gson.annotations.SerializedName;

public class CnStatusResponse {
    @SerializedName("Success")
    private boolean success;
    @SerializedName("Message")
    private String message;
    @SerializedName("Brn_Cd")
    private String brnCd;
    @SerializedName("CnNo")
    private String cnNo;
    @SerializedName("PrevDate")
    private String prevDate;
    @SerializedName("DestiFrom")
    private String destiFrom;
    @SerializedName("DestiTo")
    private String destiTo;
    /**
     * If the Packet or FromSl keys are absent, the int fields stay at 0, which cannot be told
     * apart from a real zero.
     */
    @SerializedName("Packet")
    private int packet;
    @SerializedName("Mode")
    private String mode;
    @SerializedName("Marka")
    private String marka;
    @SerializedName("FromSl")
    private int fromSl;
    @SerializedName("PrintType")
    private String printType;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getBrnCd() {
        return brnCd;
    }

    public String getCnNo() {
        return cnNo;
    }

    public String getPrevDate() {
        return prevDate;
    }

    public String getDestiFrom() {
        return destiFrom;
    }

    public String getDestiTo() {
        return destiTo;
    }

    public int getPacket() {
        return packet;
    }

    public String getMode() {
        return mode;
    }

    public String getMarka() {
        return marka;
    }

    public int getFromSl() {
        return fromSl;
    }

    public String getPrintType() {
        return printType;
    }
}
