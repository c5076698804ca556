package com.telvetec.transqr.models.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Returns a code, a list of item details, a success flag and a message. The first two fields use
 * SerializedName. Success and Message are unannotated, so under Gson's default naming they match
 * JSON keys spelled exactly like the fields.
 */
public class LoadingTallyCnInfoResponse {

    @SerializedName("CnList")
    private List<LtCnDetail> cnList;

    @SerializedName("Code")
    private String code;
    private boolean Success;
    private String Message;

    public List<LtCnDetail> getCnList() {
        return cnList;
    }

    public String getCode() {
        return code;
    }

    public boolean isSuccess() {
        return Success;
    }

    public String getMessage() {
        return Message;
    }
}
