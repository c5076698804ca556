package com.telvetec.transqr.models.response;

import com.google.gson.annotations.SerializedName;

/**
 * Carries only a success flag and a message, bound to the Success and Message keys.
 */
public class RootCheckingResponse {
    @SerializedName("Success")
    private boolean success;
    @SerializedName("Message")
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
