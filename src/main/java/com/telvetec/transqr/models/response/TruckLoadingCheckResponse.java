package com.telvetec.transqr.models.response;

import java.io.Serializable;

/**
 * Reports the result of a truck loading check: a date, a truck number, godown and branch
 * identifiers, a code, a success flag and a message. Being Serializable, it can be passed around
 * whole. Several getters are named differently from their fields, so a renamed JSON key changes
 * only the field.
 */
public class TruckLoadingCheckResponse implements Serializable {
    private boolean Success;
    private String Message;
    private String PrevDate, TruckNo, Name, GodownCode, Brn_Cd, Brn_Nm, Code;

    /**
     * getBranchName reads Brn_Nm, getBranchCode reads Brn_Cd, and getGodownName reads Name.
     */
    public String getBranchName() {
        return Brn_Nm;
    }

    public String getBranchCode() {
        return Brn_Cd;
    }

    public String getPrevDate() {
        return PrevDate;
    }

    public String getTruckNo() {
        return TruckNo;
    }

    public String getGodownName() {
        return Name;
    }

    public String getGodownCode() {
        return GodownCode;
    }

    /**
     * getLtNo returns the field named Code.
     */
    public String getLtNo() {
        return Code;
    }

    public boolean isSuccess() {
        return Success;
    }

    public String getMessage() {
        return Message;
    }
}
