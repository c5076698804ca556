package com.telvetec.transqr.models.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Groups a truck loading list with its LtNo, its origin and destination, a success flag and a
 * message. Only cnList is annotated, binding it to the key CnList. The other fields match keys
 * spelled like their own names, and getCnList returns the stored list or null.
 */
public class TruckLoadingCnInfoResponse {


    @SerializedName("CnList")
    private List<TruckLoadingCnDetails> cnList;
    private String LtNo, DestiFrom, DestiTo, Message;
    private boolean Success;

    public List<TruckLoadingCnDetails> getCnList() {
        return cnList;
    }

    public String getLtNo() {
        return LtNo;
    }

    public String getDestiFrom() {
        return DestiFrom;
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
